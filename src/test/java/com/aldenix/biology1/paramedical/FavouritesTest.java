/*
 * Robolectric tests of favourites. Two videos are starred in MediaPlayerActivity, listed per
 * category and played and switched in FavoritePlayer, including a download of a favourite whose
 * file has gone. A separate test checks that an upgrade empties the favourites table.
 */
package com.aldenix.biology1.paramedical;

import static com.aldenix.biology1.paramedical.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.nio.file.Files;

/** Job 7: favourites starred in the player, listed per category and played in FavoritePlayer. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void starredVideosPlayFromFavourites() throws Exception {
        setUpDevice();
        // The global premium flag unlocks every row, so rows 0 and 2 can both be played.
        context().getSharedPreferences("appInfo1", 0).edit().putBoolean("mIsPremium", true).commit();
        writeVideo(CELL_BIOLOGY, 1, 0);
        writeVideo(CELL_BIOLOGY, 1, 2);
        CategoryActivity category = openCategory(0);
        click(category, R.id.btnFavourites);
        FavouritesActivity favourites = next(category, FavouritesActivity.class);
        // Before any star, the list is empty and its message is visible.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.tvNoFavourites).getVisibility());
        assertEquals(0, ((ListView) favourites.findViewById(R.id.lvFavourites)).getAdapter().getCount());

        clickRow(category, R.id.lvVideos, 0);
        ActivityController<MediaPlayerActivity> playerScreen = started(category, MediaPlayerActivity.class);
        MediaPlayerActivity player = playerScreen.get();
        // Stars row 0, then switches the player to row 2 and stars that too.
        click(player, R.id.ivFavorite);
        clickRow(player, R.id.twvItems, 2);
        click(player, R.id.ivFavorite);
        // The player goes through its whole teardown before the category screen is used again.
        playerScreen.pause().stop().destroy();
        // The second favourite's file is gone by the time it is picked again
        assertTrue(videoFile(CELL_BIOLOGY, 1, 2).delete());

        click(category, R.id.btnFavourites);
        favourites = next(category, FavouritesActivity.class);
        assertEquals(View.GONE, favourites.findViewById(R.id.tvNoFavourites).getVisibility());
        // Both starred videos are listed and the message is hidden.
        assertEquals(2, ((ListView) favourites.findViewById(R.id.lvFavourites)).getAdapter().getCount());
        clickRow(favourites, R.id.lvFavourites, 0);
        ActivityController<FavoritePlayer> screen = started(favourites, FavoritePlayer.class);
        FavoritePlayer favoritePlayer = screen.get();
        ShadowVideoView video = shadowOf((VideoView) favoritePlayer.findViewById(R.id.videoView));
        assertEquals("Cell Structure", ((TextView) favoritePlayer.findViewById(R.id.videoName)).getText().toString());
        // The first favourite plays from videos10, category 1 row 0, and starts at once.
        assertTrue(video.getVideoURIString().endsWith("videos10.mp4"));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Zooming twice returns to the normal layout, where the video list is visible again.
        click(favoritePlayer, R.id.btnZoom);
        click(favoritePlayer, R.id.btnZoom);
        assertEquals(View.VISIBLE, favoritePlayer.findViewById(R.id.twvItems).getVisibility());

        // A cut-off download of the missing second favourite leaves no file and shows the
        // connection toast.
        downloadCutOff(favoritePlayer, R.id.twvItems, 1, "/Cell%20Biology/chapters/Cell%20Membrane.mp4");
        assertFalse(videoFile(CELL_BIOLOGY, 1, 2).exists());
        assertEquals("check your internet connection", ShadowToast.getTextOfLatestToast());
        byte[] body = videoBytes();
        addDuration(CELL_BIOLOGY, 1, 2);
        // The retry succeeds and the player switches to the downloaded Cell Membrane, videos12.
        download(favoritePlayer, R.id.twvItems, 1, "/Cell%20Biology/chapters/Cell%20Membrane.mp4", body);
        assertArrayEquals(body, Files.readAllBytes(videoFile(CELL_BIOLOGY, 1, 2).toPath()));
        assertTrue(video.getVideoURIString().endsWith("videos12.mp4"));
        assertEquals("Cell Membrane", ((TextView) favoritePlayer.findViewById(R.id.videoName)).getText().toString());
        // The transcript follows the picked video, the third of its category
        click(favoritePlayer, R.id.ivTranscript);
        // listpos 2 is the video's row in its category, not its row 1 in the favourites list.
        assertEquals(2, shadowOf(favoritePlayer).getNextStartedActivity().getIntExtra("listpos", -1));

        // Picking the first favourite again goes back to videos10 and restarts playback.
        clickRow(favoritePlayer, R.id.twvItems, 0);
        assertTrue(video.getVideoURIString().endsWith("videos10.mp4"));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        leave(screen);
    }

    @Test
    public void upgradeStartsAnEmptyFavouritesTable() {
        FavouriteDatabaseHelper favourites = new FavouriteDatabaseHelper(context());
        favourites.addFavourite(CELL_BIOLOGY, "Cell Structure", 1, 0, 1, "a.png");
        // Upgrading from version 1 to 2 drops the stored favourite, and the table still accepts
        // new ones afterwards.
        favourites.onUpgrade(favourites.getWritableDatabase(), 1, 2);
        assertTrue(favourites.getFavouritesByPosition(1).isEmpty());
        favourites.addFavourite(CELL_BIOLOGY, "Cell Structure", 1, 0, 1, "a.png");
        assertEquals(1, favourites.getFavouritesByPosition(1).size());
    }
}
