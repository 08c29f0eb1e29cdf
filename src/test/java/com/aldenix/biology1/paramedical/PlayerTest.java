/*
 * Robolectric tests of MediaPlayerActivity. They cover playback from the local file with its time
 * text, seek bar, pause and resume, control overlay and zoom, and the horizontal list that plays
 * or downloads other rows. They also cover a cancelled download, a cut-off one and an offline tap,
 * and the favourite star, which writes the favourites table and a preference. Most tests open the
 * player on Cell Biology's first video.
 */
package com.aldenix.biology1.paramedical;

import static com.aldenix.biology1.paramedical.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Jobs 4 to 6: MediaPlayerActivity, opened from the category screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Server path requested for row 1, Cell Division.
     */
    static final String CELL_DIVISION = "/Cell%20Biology/chapters/Cell%20Division.mp4";

    @Before
    public void setUp() {
        setUpDevice();
    }

    /**
     * Shadow of the player's VideoView, used to read its URI and play state.
     */
    static ShadowVideoView video(MediaPlayerActivity player) {
        return shadowOf((VideoView) player.findViewById(R.id.videoView));
    }

    @Test
    public void playsWithWorkingControls() throws Exception {
        ActivityController<MediaPlayerActivity> screen = startPlayer();
        MediaPlayerActivity player = screen.get();
        assertEquals("Cell Structure", ((TextView) player.findViewById(R.id.videoName)).getText().toString());
        // Plays from the app's files folder, then the category folder, chapters and videos10.mp4,
        // that is category 1, row 0.
        assertTrue(video(player).getVideoURIString().endsWith("/files/Cell Biology/chapters/videos10.mp4"));
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());

        // Playback reaches 0:30 of 2:00: the time text and the bar follow
        ((VideoView) player.findViewById(R.id.videoView)).seekTo(30000);
        // Advances the main looper so the player's posted updates run.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("0:30", ((TextView) player.findViewById(R.id.current)).getText().toString());
        SeekBar seekBar = player.findViewById(R.id.seekbar);
        // 30000 of 120000 ms is 25 on the 0 to 100 bar.
        assertEquals(25, seekBar.getProgress());

        // Dragging the bar to the middle seeks to 1:00
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        drag.onStopTrackingTouch(seekBar);
        // 50 on the bar of a 120000 ms video maps to 60000 ms.
        assertEquals(60000, ((VideoView) player.findViewById(R.id.videoView)).getCurrentPosition());

        // The same button pauses and resumes, and its icon shows the action the next press will
        // take.
        click(player, R.id.btnPauseResume);
        assertEquals(ShadowVideoView.PAUSE, video(player).getCurrentVideoState());
        assertEquals(R.drawable.play1, imageOf(player.findViewById(R.id.btnPauseResume)));
        click(player, R.id.btnPauseResume);
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        assertEquals(R.drawable.pause, imageOf(player.findViewById(R.id.btnPauseResume)));

        View controls = player.findViewById(R.id.linear);
        // The controls start hidden; a tap on the video area shows them after a short delay, and a
        // second tap hides them at once.
        assertEquals(View.INVISIBLE, controls.getVisibility());
        click(player, R.id.relate);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, controls.getVisibility());
        click(player, R.id.relate);
        assertEquals(View.INVISIBLE, controls.getVisibility());

        // Full screen hides the heading and list, asks for landscape and swaps the icon; a second
        // press restores the heading, list and icon.
        click(player, R.id.btnZoom);
        assertEquals(View.GONE, player.findViewById(R.id.videoHeading).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.twvItems).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(R.drawable.smallscreen, imageOf(player.findViewById(R.id.btnZoom)));
        click(player, R.id.btnZoom);
        assertEquals(View.VISIBLE, player.findViewById(R.id.videoHeading).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.twvItems).getVisibility());
        assertEquals(R.drawable.fullscreen, imageOf(player.findViewById(R.id.btnZoom)));
        leave(screen);
    }

    @Test
    public void listPlaysDownloadedAndDownloadsMissing() throws Exception {
        // Unlocks every row so rows 1 and 2 can play.
        context().getSharedPreferences("appInfo1", 0).edit().putBoolean("mIsPremium", true).commit();
        MediaPlayerActivity player = openPlayer();
        // The file is written after the player opened and the tap still plays it, so the check for
        // the file happens at the tap.
        writeVideo(CELL_BIOLOGY, 1, 2);
        clickRow(player, R.id.twvItems, 2);
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        assertTrue(video(player).getVideoURIString().endsWith("videos12.mp4"));
        assertEquals("Cell Membrane", ((TextView) player.findViewById(R.id.videoName)).getText().toString());

        byte[] body = videoBytes();
        addDuration(CELL_BIOLOGY, 1, 1);
        // Row 1 has no file, so the tap downloads it and the player then switches to it.
        download(player, R.id.twvItems, 1, CELL_DIVISION, body);
        assertArrayEquals(body, Files.readAllBytes(videoFile(CELL_BIOLOGY, 1, 1).toPath()));
        assertTrue(video(player).getVideoURIString().endsWith("videos11.mp4"));
        assertEquals("Cell Division", ((TextView) player.findViewById(R.id.videoName)).getText().toString());
    }

    @Test
    public void downloadCancelCutOffAndOffline() throws Exception {
        MediaPlayerActivity player = openPlayer();
        // A cancel and then a cut-off connection, neither of which leaves a file.
        cancelDownload(player, R.id.twvItems, 1, CELL_DIVISION, videoFile(CELL_BIOLOGY, 1, 1));
        downloadCutOff(player, R.id.twvItems, 1, CELL_DIVISION);
        assertFalse(videoFile(CELL_BIOLOGY, 1, 1).exists());

        goOffline();
        // Counted so the offline tap can be shown to open no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        clickRow(player, R.id.twvItems, 1);
        assertEquals("No internet connection available", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void starAddsAndRemovesFavourite() throws Exception {
        MediaPlayerActivity player = openPlayer();
        FavouriteDatabaseHelper favourites = new FavouriteDatabaseHelper(player);
        assertEquals(R.drawable.favorite, imageOf(player.findViewById(R.id.ivFavorite)));

        // Starring stores the current video under category 1, sets the uniqueId preference for its
        // title to 1 and fills the star.
        click(player, R.id.ivFavorite);
        ArrayList<ContentItem> stored = favourites.getFavouritesByPosition(1);
        assertEquals(1, stored.size());
        assertEquals("Cell Structure", stored.get(0).getTitle());
        assertEquals(CELL_BIOLOGY, stored.get(0).getChapterName());
        assertEquals(1, player.getSharedPreferences("favorite", 0).getInt("uniqueIdCell Structure", 0));
        assertEquals(R.drawable.favoritefill, imageOf(player.findViewById(R.id.ivFavorite)));

        // Unstarring removes the stored row, sets the preference to 0 and empties the star; the -1
        // default shows the key was really written.
        click(player, R.id.ivFavorite);
        assertTrue(favourites.getFavouritesByPosition(1).isEmpty());
        assertEquals(0, player.getSharedPreferences("favorite", 0).getInt("uniqueIdCell Structure", -1));
        assertEquals(R.drawable.favorite, imageOf(player.findViewById(R.id.ivFavorite)));
    }
}
