/*
 * Shows the AudioTranscript of one video in a padded, scrolling text view built in code. It reads
 * the category id and row from the host activity's extras and looks the video up in
 * ContentDatabaseHelper.
 */
package com.aldenix.biology1.paramedical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Transcript's fragmentTranscript: the AudioTranscript of the video named by the activity's extras
 * "position" (category id) and "listpos" (zero-based row).
 */
public class TranscriptFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle extras = getActivity().getIntent().getExtras();
        ContentItem video = new ContentDatabaseHelper(getActivity())
                .getVideo(extras.getInt("position"), extras.getInt("listpos") + 1).get(0);
        TextView transcriptView = new TextView(getActivity());
        transcriptView.setPadding(32, 32, 32, 32);
        transcriptView.setText(video.getAudioTranscript());
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(transcriptView);
        return scrollView;
    }
}
