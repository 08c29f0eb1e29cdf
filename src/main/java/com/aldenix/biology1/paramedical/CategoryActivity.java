/*
 * Lists one category's videos and turns a tap on a row into one of three outcomes: a toast for a
 * locked row, the player for a downloaded file, or a background download of the missing file.
 * onCreate looks up the category's folder name and its video rows once; onResume and every
 * finished download rebuild the adapter so the icons follow the files. The download runs in a
 * DownloadTask while a DownloadProgressDialog shows its percentage. The dialog's cancel comes back
 * through CancelListener and sets the shared cancelled flag, which the background loop reads
 * between chunks. A file stays on disk only when its download read to the end without a cancel.
 */
package com.aldenix.biology1.paramedical;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * A category's videos (extra "position", the category id). A tap plays a downloaded video,
 * downloads a missing one into the players' chapters folder, and leaves a locked one locked.
 */
public class CategoryActivity extends AppCompatActivity implements CancelListener {
    /**
     * Category id from the launcher's extra, 1 when the extra is missing; it picks the rows, the
     * premium flag and the file names.
     */
    int position;
    // 1 once the user cancels the running download, otherwise 0
    volatile int cancelled;
    /**
     * categoryDir is the category's chapter name, used both as the folder under the app's files
     * and as a path segment on the server; baseUrl is the server root, joined to paths with a "/".
     */
    String categoryDir, baseUrl;
    File chaptersDir;
    ArrayList<ContentItem> videos;
    ListView videoList;
    /**
     * Created anew for each download in onPreExecute and used by that task's later callbacks on
     * the main thread.
     */
    DownloadProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        position = getIntent().getIntExtra("position", 1);
        baseUrl = getString(R.string.content_server_url);
        ContentDatabaseHelper repository = new ContentDatabaseHelper(this);
        categoryDir = repository.getCategory(position).get(0).getChapterName();
        chaptersDir = new File(getFilesDir(), categoryDir + File.separator + "chapters");
        // Creates the folder tree on first open so downloads can write into it; on later opens it
        // already exists.
        chaptersDir.mkdirs();
        // The order of this list gives the row numbers that openVideo, videoFile and the players'
        // listpos use.
        videos = repository.getVideosByCategory(position);
        videoList = findViewById(R.id.lvVideos);
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                openVideo(row);
            }
        });
        findViewById(R.id.btnFavourites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryActivity.this, FavouritesActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("categoryDir", categoryDir);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate lets the icons reflect files downloaded or flags
        // set in other screens.
        showVideos();
    }

    // Rebuilt on every return and download, so the download, play and cart icons follow the files
    // and flags.
    void showVideos() {
        videoList.setAdapter(new DownloadVideoAdapter(this, videos, categoryDir, position, chaptersDir));
    }

    /**
     * Local path of a row's video; for example category 1, row 2 gives videos12.mp4 in
     * chaptersDir.
     */
    File videoFile(int row) {
        return new File(chaptersDir, "videos" + position + row + ".mp4");
    }

    void openVideo(int row) {
        // The same rule as DownloadVideoAdapter's cart: rows after the first need a premium flag.
        boolean unlocked = row == 0
                || getSharedPreferences("appInfo", 0).getBoolean("isPremium" + position, false)
                || getSharedPreferences("appInfo1", 0).getBoolean("mIsPremium", false);
        if (!unlocked) {
            Toast.makeText(this, R.string.locked, Toast.LENGTH_LONG).show();
        } else if (videoFile(row).exists()) {
            // The player receives the folder, category, row and server root rather than the file
            // itself.
            Intent intent = new Intent(this, MediaPlayerActivity.class);
            intent.putExtra("categoryDir", categoryDir);
            intent.putExtra("position", position);
            intent.putExtra("listpos", row);
            intent.putExtra("url", baseUrl);
            startActivity(intent);
        } else if (!MediaPlayerActivity.isNetworkAvailable(this)) {
            Toast.makeText(this, "No internet connection available", Toast.LENGTH_LONG).show();
        } else {
            // Reset before each download, since a cancel of an earlier download leaves the flag at
            // 1 and the new loop would otherwise stop at once.
            cancelled = 0;
            // Only spaces are escaped, as in the players
            new DownloadTask(videoFile(row)).execute(baseUrl + "/" + categoryDir.replaceAll(" ", "%20") + "/chapters/"
                    + videos.get(row).getVideoName().replaceAll(" ", "%20") + ".mp4");
        }
    }

    /**
     * Called through CancelListener, because the activity is handed to DownloadProgressDialog both
     * as context and as listener.
     */
    @Override
    public void cancel() {
        // The download loop stops at its next chunk and deletes the partial file.
        cancelled = 1;
        Toast.makeText(getBaseContext(), "Download Cancelled", Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the URL as its one parameter, reports whole percentages and returns nothing; target is
     * fixed at construction, so the file goes to the row that started the download.
     */
    class DownloadTask extends AsyncTask<String, Integer, Void> {
        final File target;

        DownloadTask(File target) {
            this.target = target;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new DownloadProgressDialog(CategoryActivity.this, CategoryActivity.this);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... urls) {
            boolean complete = false;
            try {
                URLConnection connection = new URL(urls[0]).openConnection();
                // Asks for the body without encoding, so the reported length matches the bytes
                // read and the percentage can reach 100.
                connection.setRequestProperty("Accept-Encoding", "Identity");
                long length = connection.getContentLength();
                try (InputStream input = connection.getInputStream();
                     OutputStream output = new FileOutputStream(target)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    // The flag is read before each read, so a cancel takes effect after at most
                    // one more 1024-byte chunk has been written.
                    while (cancelled == 0 && (count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                        total += count;
                        // For example 512 of 2048 bytes gives 25; total is a long, so multiplying
                        // by 100 stays in long arithmetic.
                        publishProgress((int) (total * 100 / length));
                    }
                }
                // Reached only when both streams closed without an exception; a cancel still
                // counts as incomplete because the loop left early.
                complete = cancelled == 0;
            } catch (Exception e) {
                // Any failure lands here with complete still false, including an error status from
                // the server, which makes getInputStream throw.
                Log.e("error", "" + e);
            }
            // A cancelled or broken download leaves no file, so the row still offers the download.
            if (!complete) {
                target.delete();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread; the same number goes to the dialog as text and as the bar
            // value.
            progressDialog.updateProgress(progress[0] + "% Downloading...", progress[0]);
        }

        @Override
        protected void onPostExecute(Void unused) {
            progressDialog.dismiss();
            // A cancel already showed its own toast, so only an uncancelled download that left no
            // file reports a failure.
            if (cancelled == 0 && !target.exists()) {
                Toast.makeText(CategoryActivity.this, "something went wrong...", Toast.LENGTH_SHORT).show();
            }
            // The new adapter shows the play icon after a success and the download icon again
            // after a failure or cancel.
            showVideos();
        }
    }
}
