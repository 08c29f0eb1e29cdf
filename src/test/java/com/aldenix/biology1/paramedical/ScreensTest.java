/*
 * Robolectric tests for the player's transcript, help and info buttons, and for the app list read
 * from the content database. Each player test opens the player through TestSupport, taps one icon,
 * and checks that the video paused and the play icon is shown. It then builds the activity the
 * player started from the recorded intent, as Android would, and inspects that activity's views.
 * The last test needs no screen and reads the database helper directly.
 */
package com.aldenix.biology1.paramedical;

import static com.aldenix.biology1.paramedical.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;

/** Jobs 8 to 11: transcript and notes, help, information page, the app list. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Both halves must hold: the video view's shadow reports PAUSE, and the pause/resume button
     * has switched to the play1 drawable.
     */
    static void assertPaused(MediaPlayerActivity player) {
        assertEquals(ShadowVideoView.PAUSE, shadowOf((VideoView) player.findViewById(R.id.videoView)).getCurrentVideoState());
        assertEquals(R.drawable.play1, imageOf(player.findViewById(R.id.btnPauseResume)));
    }

    /**
     * Compares backgrounds by the drawable resource they were created from, because two separately
     * inflated Drawable objects are never equal.
     */
    static int background(Transcript transcript, int id) {
        return shadowOf(transcript.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void transcriptAndNotesKeptAcrossVisits() throws Exception {
        MediaPlayerActivity player = openPlayer();
        click(player, R.id.ivTranscript);
        assertPaused(player);
        // The intent is kept because it is reused at the end of the test to build a second
        // Transcript that stands for a later visit.
        Intent intent = shadowOf(player).getNextStartedActivity();
        ActivityController<Transcript> controller = Robolectric.buildActivity(Transcript.class, intent).setup();
        Transcript transcript = controller.get();
        FragmentManager fragments = transcript.getSupportFragmentManager();
        Fragment transcriptFragment = fragments.findFragmentById(R.id.fragmentTranscript);
        Fragment notesFragment = fragments.findFragmentById(R.id.fragmentNotes1);
        // The transcript fragment's root is a ViewGroup whose first child holds the text.
        TextView text = (TextView) ((ViewGroup) transcriptFragment.getView()).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Every living thing is made of cells."));
        // On first open only the transcript shows and the notes fragment starts hidden.
        assertTrue(notesFragment.isHidden());

        // Switching tabs must swap which fragment is hidden and also swap the pressed and
        // unpressed backgrounds of the two buttons.
        click(transcript, R.id.btnNotes1);
        assertFalse(notesFragment.isHidden());
        assertTrue(transcriptFragment.isHidden());
        assertEquals(R.drawable.button_pressed, background(transcript, R.id.btnNotes1));
        assertEquals(R.drawable.button_unpressed, background(transcript, R.id.btnTranscript));
        ((EditText) notesFragment.getView()).setText("Nucleus keeps the DNA");
        click(transcript, R.id.btnTranscript);
        assertTrue(notesFragment.isHidden());
        assertFalse(transcriptFragment.isHidden());
        assertEquals(R.drawable.button_pressed, background(transcript, R.id.btnTranscript));
        assertEquals(R.drawable.button_unpressed, background(transcript, R.id.btnNotes1));
        // The whole activity is destroyed, so the note can only come back if it was saved outside
        // this Transcript instance.
        controller.pause().stop().destroy();

        // A new Transcript built from the same intent must show the note typed before the first
        // one was destroyed.
        Transcript again = Robolectric.buildActivity(Transcript.class, intent).setup().get();
        Fragment notes = again.getSupportFragmentManager().findFragmentById(R.id.fragmentNotes1);
        assertEquals("Nucleus keeps the DNA", ((EditText) notes.getView()).getText().toString());
    }

    @Test
    public void helpPausesAndShowsHelp() throws Exception {
        MediaPlayerActivity player = openPlayer();
        click(player, R.id.ivHelp);
        assertPaused(player);
        HelpActivity help = next(player, HelpActivity.class);
        ViewGroup content = help.findViewById(android.R.id.content);
        // The help layout's root is a ViewGroup whose first child is the TextView holding
        // help_text.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), text.getText().toString());
    }

    @Test
    public void infoPausesAndLoadsCategoryPage() throws Exception {
        MediaPlayerActivity player = openPlayer();
        click(player, R.id.ivInfo);
        assertPaused(player);
        InfoActivity info = next(player, InfoActivity.class);
        WebView page = (WebView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        // openPlayer enters category row 0 (Cell Biology), so the WebView's last loaded URL must
        // be that category's page.
        assertEquals("https://en.wikipedia.org/wiki/Cell_biology", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void appsComeFromAppTable() {
        // The helper needs only the application context, so this test starts no activity.
        ArrayList<ContentItem> apps = new ContentDatabaseHelper(context()).getApps();
        // The app table is expected to hold exactly two rows, and only the first row's fields are
        // checked.
        assertEquals(2, apps.size());
        ContentItem app = apps.get(0);
        assertEquals("Biology Quiz", app.getAppName());
        assertEquals("biology_quiz", app.getIap());
        assertEquals("quiz", app.getKey());
        assertEquals("market://details?id=org.example.biologyquiz", app.getDlink());
    }
}
