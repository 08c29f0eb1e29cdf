/*
 * Screen holding two fragments from its layout, transcript and notes, plus a button for each.
 * onCreate hides the notes fragment so the transcript shows first. Each button sets its own
 * background to pressed and the other's to unpressed, then shows its fragment and hides the other
 * in one transaction.
 */
package com.aldenix.biology1.paramedical;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class Transcript extends androidx.appcompat.app.AppCompatActivity {
    Button transcriptButton,notesButton;
    Fragment transcriptFragment,notesFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcript);
        // Locks the screen to portrait only when this boolean resource is true for the current
        // configuration.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        transcriptButton=findViewById(R.id.btnTranscript);
        notesButton=findViewById(R.id.btnNotes1);
        androidx.fragment.app.FragmentManager mFragmentManager =getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // Both fragments are found by id, which works because setContentView above already created
        // them from the layout.
        transcriptFragment = mFragmentManager.findFragmentById(R.id.fragmentTranscript);
        notesFragment=mFragmentManager.findFragmentById(R.id.fragmentNotes1);
        // Only the visibility changes here. The button backgrounds keep their layout values until
        // the first click.
        mFragmentTransaction.hide(notesFragment);
        mFragmentTransaction.commit();
        transcriptButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                transcriptButton.setBackgroundResource(R.drawable.button_pressed);
                notesButton.setBackgroundResource(R.drawable.button_unpressed);

                androidx.fragment.app.FragmentManager mFragmentManager =getSupportFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                // Show and hide share one commit, so the two fragments switch together.
                mFragmentTransaction.show(transcriptFragment);
                mFragmentTransaction.hide(notesFragment);
                mFragmentTransaction.commit();
            }
        });
        notesButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                transcriptButton.setBackgroundResource(R.drawable.button_unpressed);
                notesButton.setBackgroundResource(R.drawable.button_pressed);
                androidx.fragment.app.FragmentManager mFragmentManager =getSupportFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                // This mirrors the transcript button, with the roles of the two fragments swapped.
                mFragmentTransaction.show(notesFragment);
                mFragmentTransaction.hide(transcriptFragment);
                mFragmentTransaction.commit();
            }
        });
    }
}
