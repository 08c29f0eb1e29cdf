/*
 * Robolectric tests of the launcher and the category screen. They cover listing the categories,
 * the row icons that follow files and premium flags, a download that ends in playback, and the
 * cancel, failure, offline and locked paths. TestSupport drives the clicks, the started activities
 * and the download bodies.
 */
package com.aldenix.biology1.paramedical;

import static com.aldenix.biology1.paramedical.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Jobs 1 to 3: the launcher, the category screen and its downloads. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    /**
     * Server path requested for Cell Biology's first row, with spaces escaped as %20 the way
     * openVideo builds it.
     */
    static final String CELL_STRUCTURE = "/Cell%20Biology/chapters/Cell%20Structure.mp4";

    @Before
    public void setUp() {
        // Shared setup for every test; the counts and names asserted below depend on it.
        setUpDevice();
    }

    @Test
    public void launcherListsCategoriesAndOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView categories = main.findViewById(R.id.lvCategories);
        // Three categories, and the second row's button shows button2.
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals(R.drawable.button2, imageOf(categories.getAdapter().getView(1, null, categories)
                .findViewById(R.id.tvChapterName)));

        // Row 1 opens category 2, whose chapter name is Anatomy and which has three video rows.
        clickRow(main, R.id.lvCategories, 1);
        CategoryActivity category = next(main, CategoryActivity.class);
        assertEquals(2, category.position);
        assertEquals("Anatomy", category.categoryDir);
        assertEquals(3, ((ListView) category.findViewById(R.id.lvVideos)).getAdapter().getCount());
    }

    @Test
    public void emptyListsShowNoRows() {
        // A category without videos, then a database without categories
        new ContentDatabaseHelper(context()).getWritableDatabase().delete("Video", "CategoryId = ?", new String[]{"1"});
        // Opens the first category, id 1, whose videos were just deleted.
        assertEquals(0, ((ListView) openCategory(0).findViewById(R.id.lvVideos)).getAdapter().getCount());
        new ContentDatabaseHelper(context()).getWritableDatabase().delete("Category", null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((ListView) main.findViewById(R.id.lvCategories)).getAdapter().getCount());

        // The player's horizontal list adapter is also checked with an empty list.
        TwoWayView playerList = new TwoWayView(context());
        playerList.setAdapter(new HighlightVideoAdapter(context(), new ArrayList<>(), CELL_BIOLOGY, 1, 0,
                videoFile(CELL_BIOLOGY, 1, 0).getParentFile(), "Cell Structure"));
        assertEquals(0, playerList.getCount());
    }

    @Test
    public void rowsShowDownloadPlayOrCart() throws Exception {
        CategoryActivity category = openCategory(0);
        // Before any file or flag is set, row 0 is free but not downloaded and row 1 is locked.
        assertEquals(R.drawable.download, iconOfRow(category, R.id.lvVideos, 0));
        assertEquals(R.drawable.cart, iconOfRow(category, R.id.lvVideos, 1));

        writeVideo(CELL_BIOLOGY, 1, 0);
        // commit writes the flag before the screen is reopened; isPremium1 unlocks category 1
        // only.
        category.getSharedPreferences("appInfo", 0).edit().putBoolean("isPremium1", true).commit();
        // Reopened so the rows are built against the new file and flag.
        category = openCategory(0);
        assertEquals(R.drawable.play, iconOfRow(category, R.id.lvVideos, 0));
        assertEquals(R.drawable.download, iconOfRow(category, R.id.lvVideos, 1));
    }

    @Test
    public void downloadsThenPlays() throws Exception {
        byte[] body = videoBytes();
        addDuration(CELL_BIOLOGY, 1, 0);
        CategoryActivity category = openCategory(0);
        // After the download the file holds exactly the served bytes, the dialog is closed and the
        // row shows play.
        download(category, R.id.lvVideos, 0, CELL_STRUCTURE, body);
        assertArrayEquals(body, Files.readAllBytes(videoFile(CELL_BIOLOGY, 1, 0).toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.play, iconOfRow(category, R.id.lvVideos, 0));

        // Tapping the downloaded row starts the player with the category folder, id 1, row 0 and
        // the server root.
        clickRow(category, R.id.lvVideos, 0);
        Intent intent = shadowOf(category).peekNextStartedActivity();
        assertEquals(CELL_BIOLOGY, intent.getStringExtra("categoryDir"));
        assertEquals(1, intent.getIntExtra("position", 0));
        assertEquals(0, intent.getIntExtra("listpos", -1));
        assertEquals("http://127.0.0.1:8765", intent.getStringExtra("url"));
        assertEquals("Cell Structure", ((TextView) next(category, MediaPlayerActivity.class)
                .findViewById(R.id.videoName)).getText().toString());
    }

    @Test
    public void cancelFailureOfflineAndLock() throws Exception {
        CategoryActivity category = openCategory(0);
        File file = videoFile(CELL_BIOLOGY, 1, 0);

        // A cancelled download leaves no file, so the row goes back to the download icon.
        cancelDownload(category, R.id.lvVideos, 0, CELL_STRUCTURE, file);
        assertEquals(R.drawable.download, iconOfRow(category, R.id.lvVideos, 0));

        // The server does not have the file
        download(category, R.id.lvVideos, 0, "/elsewhere.mp4", videoBytes());
        assertFalse(file.exists());
        assertEquals("something went wrong...", ShadowToast.getTextOfLatestToast());

        // Kept so the later steps can show that no new download dialog opened.
        Dialog lastDialog = ShadowDialog.getLatestDialog();
        goOffline();
        clickRow(category, R.id.lvVideos, 0);
        assertEquals("No internet connection available", ShadowToast.getTextOfLatestToast());
        assertSame(lastDialog, ShadowDialog.getLatestDialog());

        // A locked row neither downloads nor plays, even once its file is there
        writeVideo(CELL_BIOLOGY, 1, 1);
        clickRow(category, R.id.lvVideos, 1);
        assertEquals(category.getString(R.string.locked), ShadowToast.getTextOfLatestToast());
        // Neither an activity nor a dialog was started.
        assertNull(shadowOf(category).getNextStartedActivity());
        assertSame(lastDialog, ShadowDialog.getLatestDialog());
    }
}
