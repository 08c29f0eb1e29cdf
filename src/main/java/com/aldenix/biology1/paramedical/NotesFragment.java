/*
 * Edits one video's note, kept in the "notes" shared preferences. onCreateView builds the key from
 * the host activity's extras and loads the saved text; onPause writes the text back with apply, so
 * leaving the screen saves it without blocking.
 */
package com.aldenix.biology1.paramedical;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * Transcript's fragmentNotes1: the user's own notes for the video named by the activity's extras,
 * kept in the "notes" preferences and saved whenever the screen is left.
 */
public class NotesFragment extends Fragment {
    EditText notesText;
    String notesKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle extras = getActivity().getIntent().getExtras();
        // For example category 1, row 2 gives notes1_2; the underscore keeps category 1 row 12
        // apart from category 11 row 2.
        notesKey = "notes" + extras.getInt("position") + "_" + extras.getInt("listpos");
        notesText = new EditText(getActivity());
        notesText.setGravity(Gravity.TOP);
        // An empty box when nothing has been saved for this key yet.
        notesText.setText(getActivity().getSharedPreferences("notes", Context.MODE_PRIVATE).getString(notesKey, ""));
        return notesText;
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getSharedPreferences("notes", Context.MODE_PRIVATE).edit()
                .putString(notesKey, notesText.getText().toString()).apply();
    }
}
