/*
 * Plays one category's videos from the app's internal storage on a secured screen, with its own
 * play, seek, zoom, favourite and transcript controls and a horizontal playlist. The launch intent
 * picks the category index, the item index, the folder name and a base download URL, and the video
 * file's path is built from these. Tapping a playlist item plays the local copy if it exists, or
 * else runs DownloadTask behind a progress dialog and plays the file when the download finishes. A
 * Runnable on the main-thread handler runs every 100 ms to keep the seek bar and time label in
 * step with the VideoView. Favourite state is written both to SharedPreferences and to
 * FavouriteDatabaseHelper, and reaching the end of a video closes the activity.
 */
package com.aldenix.biology1.paramedical;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

@SuppressWarnings({"ResultOfMethodCallIgnored", "UnusedReturnValue"})
public class MediaPlayerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, CancelListener {

    // Built only in the playlist click handler, from baseUrl, the encoded category and the encoded
    // video name; DownloadTask receives it as its single argument.
    String downloadUrl;
    // position is the category index from the launch intent and listPos the zero-based item within
    // it; together they name the local file, so position 3 and listPos 0 give "videos30.mp4".
    // duration is the current video's length in milliseconds, and the seek bar math uses it.
    int position, listPos, favoriteId, duration, savedProgress;
    VideoView videoView;
    ImageView playPauseButton;
    LinearLayout controlsLayout;
    ImageView zoomButton, favoriteButton, transcriptButton, infoButton, helpButton;
    TextView currentTimeView, videoNameView;
    SeekBar seekBar;
    String baseUrl;
    boolean playbackFinished;
    // Created with the activity on the main thread, so the Runnables it runs may touch views.
    private Handler handler = new Handler();
    private PlaybackTimer playbackTimer;
    HighlightVideoAdapter playlistAdapter;
    ContentItem currentItem;
    ContentDatabaseHelper repository;
    FavouriteDatabaseHelper favoriteStore;
    DownloadProgressDialog downloadDialog;
    DownloadTask downloadTask;
    // encodedCategory and encodedVideoName only have spaces replaced by "%20"; any other character
    // goes into the URL unchanged.
    String categoryDir, videoName, chaptersPath, encodedVideoName, encodedCategory, thumbnail;
    RelativeLayout controlsToggle, headingLayout;
    TwoWayView listView;
    Uri videoPlaybackUri;
    private static File cacheFile;
    File chaptersDir;
    private Runnable progressUpdater;
    ArrayList<ContentItem> categoryVideos = new ArrayList<>();
    ArrayList<ContentItem> selectedVideos = new ArrayList<>();
    // Indexed by listPos, so item indexes must stay below 116; each slot holds the id read from
    // the "favorite" preferences for that item.
    int[] favoriteIds = new int[116];
    // Set to 1 by cancel() and back to 0 when a new download starts; the background copy loop
    // checks it between chunks.
    int downloadCancelled = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before the content view, so the window's content is kept out of
        // screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        infoButton = toolbar.findViewById(R.id.ivInfo);
        helpButton = toolbar.findViewById(R.id.ivHelp);
        listView = findViewById(R.id.twvItems);
        videoView = findViewById(R.id.videoView);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        playPauseButton = findViewById(R.id.btnPauseResume);
        controlsToggle = findViewById(R.id.relate);
        controlsLayout = findViewById(R.id.linear);
        zoomButton = findViewById(R.id.btnZoom);
        currentTimeView = findViewById(R.id.current);
        favoriteButton = findViewById(R.id.ivFavorite);
        transcriptButton = findViewById(R.id.ivTranscript);
        videoNameView = findViewById(R.id.videoName);
        headingLayout = findViewById(R.id.videoHeading);
        controlsLayout.setVisibility(View.INVISIBLE);
        playbackTimer = new PlaybackTimer();
        repository = new ContentDatabaseHelper(this);
        favoriteStore = new FavouriteDatabaseHelper(this);
        // The launch intent must carry these extras; getExtras() returns null for an intent that
        // has none.
        Bundle videoPlaybackBundle = getIntent().getExtras();
        categoryDir = videoPlaybackBundle.getString("categoryDir");
        position = videoPlaybackBundle.getInt("position");
        listPos = videoPlaybackBundle.getInt("listpos");
        baseUrl = videoPlaybackBundle.getString("url");
        // Downloads and playback share this per-category folder in internal storage; mkdirs
        // creates any missing parents and leaves an existing folder alone.
        chaptersPath =  getFilesDir().getAbsolutePath() + File.separator + categoryDir + File.separator + "chapters";
        chaptersDir = new File(chaptersPath);
        if (!chaptersDir.exists()) {
            chaptersDir.mkdirs();
        }
        // The item number passed is listPos + 1, one past the zero-based list index; only the
        // first returned row is used.
        selectedVideos = repository.getVideo(position, listPos + 1);
        currentItem = selectedVideos.get(0);
        videoName = currentItem.getVideoName();
        favoriteId = currentItem.getUniqueId();
        videoNameView.setText(videoName);
        thumbnail = currentItem.getThumbnail();
        SharedPreferences getdata = getSharedPreferences("favorite", Context.MODE_PRIVATE);
        // The stored value is the item's unique id while it is a favourite and 0 otherwise, with 0
        // also the default, so the filled icon shows only when the value matches favoriteId.
        favoriteIds[listPos] = getdata.getInt("uniqueId" + videoName, 0);
        if (favoriteId == favoriteIds[listPos]) {
            favoriteButton.setImageResource(R.drawable.favoritefill);
        } else {
            favoriteButton.setImageResource(R.drawable.favorite);
        }
        loadPremiumStatus();
        categoryVideos = repository.getVideosByCategory(position);
        // Along with the category's list, the adapter gets the current item index, its name and
        // the chapters folder.
        playlistAdapter = new HighlightVideoAdapter(MediaPlayerActivity.this, categoryVideos, categoryDir, position, listPos, chaptersDir, videoName);
        listView.setAdapter(playlistAdapter);
        encodedCategory = categoryDir.replaceAll(" ", "%20");
        encodedVideoName = videoName.replaceAll(" ", "%20");
        // This absolute path must name the same file as chaptersDir plus "videos" + position +
        // listPos + ".mp4", because downloads write to that file and playback reads from this
        // path.
        videoPlaybackUri = Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/" + categoryDir + "/chapters/videos" + position + listPos + ".mp4");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The duration is read from the local file before playback, so the starting item's file
        // has to be on disk when the activity opens. METADATA_KEY_DURATION gives milliseconds as
        // text, which parseInt turns into the seek bar's total.
        retriever.setDataSource(MediaPlayerActivity.this, Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/" + categoryDir + "/chapters/videos" + position + listPos + ".mp4"));
        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        duration = Integer.parseInt(durationStr);
        playVideo(videoPlaybackUri);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is switched to play along with the pause because the play/pause handler
                // reads the icon as its state.
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play1);
                Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
                startActivity(intent);
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play1);
                Intent infobox = new Intent(MediaPlayerActivity.this, InfoActivity.class);
                infobox.putExtra("position", position);
                startActivity(infobox);
            }
        });

        // A tap makes the tapped row the current item: it highlights the row, reloads the record
        // and favourite state, pauses, and then plays the local copy or downloads it first.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the rows on screen are children of the list, so the reset covers the
                // visible rows.
                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View v = parent.getChildAt(i);
                    v.setBackgroundResource(R.color.lightblack);
                }
                view.setBackgroundResource(R.color.blue);
                // The handler's position parameter hides the field, so the category index is read
                // as MediaPlayerActivity.this.position and the tapped row becomes listPos.
                listPos = position;
                selectedVideos = repository.getVideo(MediaPlayerActivity.this.position, listPos + 1);
                currentItem = selectedVideos.get(0);
                videoName = currentItem.getVideoName();
                favoriteId = currentItem.getUniqueId();
                thumbnail = currentItem.getThumbnail();
                encodedVideoName = videoName.replaceAll(" ", "%20");
                // For example, category "Cell Biology" and video "Intro Part 1" give baseUrl +
                // "/Cell%20Biology/chapters/Intro%20Part%201.mp4".
                downloadUrl = baseUrl + "/" + encodedCategory + "/chapters/" + encodedVideoName + ".mp4";
                videoNameView.setText(videoName);
                SharedPreferences getdata = getSharedPreferences("favorite", Context.MODE_PRIVATE);
                favoriteIds[listPos] = getdata.getInt("uniqueId" + videoName, 0);
                if (favoriteId == favoriteIds[listPos]) {
                    favoriteButton.setImageResource(R.drawable.favoritefill);
                } else {
                    favoriteButton.setImageResource(R.drawable.favorite);
                }
                // Playback pauses before the branch, so the old video does not keep running under
                // the download dialog.
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play1);
                Log.d("@shu","cat="+categoryDir+"pos="+MediaPlayerActivity.this.position+"list="+listPos);
                // The first item and the others take the same steps. A missing file is downloaded
                // if a WIFI or MOBILE network is connected, and a toast shows if none is. A file
                // already on disk is played after its duration is read.
                if (position == 0) {
                    if (!new File(chaptersDir + "/videos" + MediaPlayerActivity.this.position + listPos + ".mp4").exists()) {
                        if (isNetworkAvailable(MediaPlayerActivity.this)) {
                            // The flag goes back to 0 so that an earlier cancel does not stop the
                            // new copy loop.
                            downloadCancelled = 0;
                            downloadTask = new DownloadTask();
                            downloadTask.execute(downloadUrl);
                        } else {
                            Toast.makeText(MediaPlayerActivity.this, "No internet connection available", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        playPauseButton.setImageResource(R.drawable.pause);
                        videoPlaybackUri = Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/" + categoryDir + "/chapters/videos" + MediaPlayerActivity.this.position + listPos + ".mp4");
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(MediaPlayerActivity.this, Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/" + categoryDir + "/chapters/videos" + MediaPlayerActivity.this.position + listPos + ".mp4"));
                        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        duration = Integer.parseInt(durationStr);
                        playVideo(videoPlaybackUri);
                    }
                } else {
                    if (!new File(chaptersDir + "/videos" + MediaPlayerActivity.this.position + listPos + ".mp4").exists()) {
                        if (isNetworkAvailable(MediaPlayerActivity.this)) {
                            downloadCancelled = 0;
                            downloadTask = new DownloadTask();
                            downloadTask.execute(downloadUrl);
                        } else {
                            Toast.makeText(MediaPlayerActivity.this, "No internet connection available", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        playPauseButton.setImageResource(R.drawable.pause);
                        videoPlaybackUri = Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/" + categoryDir + "/chapters/videos" + MediaPlayerActivity.this.position + listPos + ".mp4");
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(MediaPlayerActivity.this, Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/" + categoryDir + "/chapters/videos" + MediaPlayerActivity.this.position + listPos + ".mp4"));
                        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        duration = Integer.parseInt(durationStr);
                        playVideo(videoPlaybackUri);
                    }
                }
            }
        });
        controlsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the controls waits 100 ms on a new Handler, while hiding them happens at
                // once.
                if (controlsLayout.getVisibility() == View.INVISIBLE) {
                    Handler hand = new Handler();
                    hand.postDelayed(new Runnable() {
                        public void run() {
                            controlsLayout.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                } else {
                    controlsLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button's icon is the only record of play state, and the pause icon shows
                // while playing. Drawables from the same resource share one ConstantState, so
                // comparing references tells whether the current icon is pause.
                Drawable.ConstantState constantState1;
                // Lollipop and later pass the theme to getDrawable and older releases use the
                // overload without it; both paths then do the same toggle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    constantState1 = playPauseButton.getDrawable().getConstantState();
                    Drawable drawable1 = getResources().getDrawable(R.drawable.pause, getTheme());
                    Drawable.ConstantState constantState2 = drawable1.getConstantState();
                    if (constantState1 == constantState2) {
                        videoView.pause();
                        playPauseButton.setImageResource(R.drawable.play1);
                    } else {
                        videoView.start();
                        playPauseButton.setImageResource(R.drawable.pause);
                    }
                } else {
                    constantState1 = playPauseButton.getDrawable().getConstantState();
                    Drawable drawable1 = getResources().getDrawable(R.drawable.pause);
                    Drawable.ConstantState constantState2 = drawable1.getConstantState();
                    if (constantState1 == constantState2) {
                        videoView.pause();
                        playPauseButton.setImageResource(R.drawable.play1);
                    } else {
                        videoView.start();
                        playPauseButton.setImageResource(R.drawable.pause);
                    }
                }
            }
        });

        zoomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fullscreen icon marks the normal layout. Pressing it hides the playlist and
                // heading and switches to the smallscreen icon, and pressing smallscreen shows
                // them again.
                Drawable.ConstantState constantState1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    constantState1 = zoomButton.getDrawable().getConstantState();
                    Drawable drawable1 = getResources().getDrawable(R.drawable.fullscreen, getTheme());
                    Drawable.ConstantState constantState2 = drawable1.getConstantState();
                    if (constantState1 == constantState2) {
                        // Landscape is requested only here; restoring the layout leaves the
                        // requested orientation as it is.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        listView.setVisibility(View.GONE);
                        headingLayout.setVisibility(View.GONE);
                        zoomButton.setImageResource(R.drawable.smallscreen);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        headingLayout.setVisibility(View.VISIBLE);
                        zoomButton.setImageResource(R.drawable.fullscreen);
                    }
                } else {
                    constantState1 = zoomButton.getDrawable().getConstantState();
                    Drawable drawable1 = getResources().getDrawable(R.drawable.fullscreen);
                    Drawable.ConstantState constantState2 = drawable1.getConstantState();
                    if (constantState1 == constantState2) {
                        listView.setVisibility(View.GONE);
                        headingLayout.setVisibility(View.GONE);
                        zoomButton.setImageResource(R.drawable.smallscreen);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        headingLayout.setVisibility(View.VISIBLE);
                        zoomButton.setImageResource(R.drawable.fullscreen);
                    }
                }

            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The outline favourite icon means the video is not a favourite. Tapping the
                // filled icon writes 0 under the video's key and removes the id from the store.
                // Tapping the outline writes favoriteId and adds a record with the category, both
                // indexes and the thumbnail.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Drawable.ConstantState constantState1 = favoriteButton.getDrawable().getConstantState();
                    Drawable drawable1 = getResources().getDrawable(R.drawable.favorite, getTheme());
                    Drawable.ConstantState constantState2 = drawable1.getConstantState();
                    if (constantState1 != constantState2) {
                        SharedPreferences.Editor putdata = getSharedPreferences("favorite", Context.MODE_PRIVATE).edit();
                        putdata.putInt("uniqueId" + videoName, 0);
                        // commit() writes synchronously, so the new value is stored before
                        // onCreate or the playlist handler reads the key again.
                        putdata.commit();
                        favoriteButton.setImageResource(R.drawable.favorite);
                        favoriteStore.removeFavourite(favoriteId);
                    } else {
                        SharedPreferences.Editor putdata = getSharedPreferences("favorite", Context.MODE_PRIVATE).edit();
                        putdata.putInt("uniqueId" + videoName, favoriteId);
                        putdata.commit();
                        favoriteStore.addFavourite(categoryDir, videoName, position, listPos, favoriteId, thumbnail);
                        favoriteButton.setImageResource(R.drawable.favoritefill);
                    }
                } else {
                    Drawable.ConstantState constantState1 = favoriteButton.getDrawable().getConstantState();
                    Drawable drawable1 = getResources().getDrawable(R.drawable.favorite);
                    Drawable.ConstantState constantState2 = drawable1.getConstantState();
                    if (constantState1 != constantState2) {
                        SharedPreferences.Editor putdata = getSharedPreferences("favorite", Context.MODE_PRIVATE).edit();
                        putdata.putInt("uniqueId" + videoName, 0);
                        putdata.commit();
                        favoriteButton.setImageResource(R.drawable.favorite);
                        favoriteStore.removeFavourite(favoriteId);
                    } else {
                        SharedPreferences.Editor putdata = getSharedPreferences("favorite", Context.MODE_PRIVATE).edit();
                        putdata.putInt("uniqueId" + videoName, favoriteId);
                        putdata.commit();
                        favoriteStore.addFavourite(categoryDir, videoName, position, listPos, favoriteId, thumbnail);
                        favoriteButton.setImageResource(R.drawable.favoritefill);
                    }
                }
            }
        });
        transcriptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play1);
                Intent trans = new Intent(MediaPlayerActivity.this, Transcript.class);
                // Transcript gets the same category index, folder and item index that name the
                // video file.
                trans.putExtra("position", position);
                trans.putExtra("categoryDir", categoryDir);
                trans.putExtra("listpos", listPos);
                startActivity(trans);
            }
        });

    }

    // Only networks whose type name is WIFI or MOBILE count. Other connected types, such as
    // Ethernet, return false. The category screen asks the same question through it.
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = cm.getAllNetworkInfo();
        boolean wifiDataAvailable = false;
        boolean mobileDataAvailable = false;
        // Each network entry is checked by its type name, and a connected entry of either kind is
        // enough.
        for (NetworkInfo netInfo : info) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (netInfo.isConnected())
                    wifiDataAvailable = true;
            }
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    mobileDataAvailable = true;
        }
        return wifiDataAvailable || mobileDataAvailable;
    }

    private void playVideo(Uri episodeUri) {
        // Playback is stopped only if something is playing; setVideoURI replaces the source in
        // either case.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        videoView.setVideoURI(episodeUri);
        videoView.start();
        // Each call posts the updater again, so the seek bar follows the new video.
        startProgressUpdates();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Reaching the end of a video closes the player and returns to the screen that
                // launched it.
                playbackFinished = false;
                finish();
            }
        });
    }

    // Reads the category's premium flag, keyed "isPremium" plus the category index in "appInfo",
    // and the app-wide flag in "appInfo1", both with false as the default; the values stay in
    // local variables.
    public void loadPremiumStatus() {
        SharedPreferences sharedpreferences = getSharedPreferences("appInfo", Context.MODE_PRIVATE);
        final boolean isCategoryPremium = sharedpreferences.getBoolean("isPremium" + position, false);
        SharedPreferences sharedpreferences1 = getSharedPreferences("appInfo1", Context.MODE_PRIVATE);
        boolean isAppPremium = sharedpreferences1.getBoolean("mIsPremium", false);
    }

    // The updater reposts itself every 100 ms once started. onStartTrackingTouch,
    // onStopTrackingTouch and onDestroy remove it by this same Runnable.
    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    // Reached through the CancelListener given to DownloadProgressDialog, and it relies on the
    // downloadTask and downloadDialog of a running download.
    @Override
    public void cancel() {
        // The flag is set before cancel(true) so the copy loop breaks at its next chunk even if
        // the interrupt does not end a blocking read.
        downloadCancelled = 1;
        downloadTask.cancel(true);
        downloadDialog.dismiss();
        // Deleting the partial file means the next tap downloads again rather than playing a
        // truncated video.
        File downloadFile = new File(chaptersDir + "/videos" + position + listPos + ".mp4");
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        Toast.makeText(getBaseContext(), "Download Cancelled", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 is the download progress dialog, shown by showDialog(0) in onPreExecute and removed
        // by removeDialog(0); other ids get no dialog.
        switch (id) {
            case 0:
                // Keeping the dialog in a field lets onProgressUpdate and cancel() reach it, and
                // the activity itself serves as its CancelListener.
                downloadDialog = new DownloadProgressDialog(MediaPlayerActivity.this, this);
                downloadDialog.show();
                return downloadDialog;
            default:
                return null;
        }
    }

    // Downloads one video into the chapters folder off the main thread, and reports progress,
    // cancellation and completion back to the activity's dialog and player.
    class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                URL url = new URL(sUrl[0]);
                URLConnection c = url.openConnection();
                // Asking for the identity encoding keeps the body uncompressed, so
                // getContentLength counts the same bytes the loop reads.
                c.setRequestProperty("Accept-Encoding", "Identity");
                c.connect();
                int lengthOfFile = c.getContentLength();
                // openStream opens its own connection for the data; the first connection only
                // supplies the length.
                InputStream input = new BufferedInputStream(url.openStream());
                // A cancel that arrives before this point skips creating the output file.
                if (downloadCancelled != 1) {
                    // FileOutputStream creates the file, or truncates one that already exists.
                    OutputStream output = new FileOutputStream((chaptersDir) + "/videos" + position + listPos + ".mp4");
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // stop as soon as the download has been cancelled
                        if (downloadCancelled != 0) {
                            break;
                        }
                        total += count;
                        // total is a long, so total * 100 does not overflow; with 1,024,000 bytes
                        // expected, 512,000 read gives (512,000 * 100) / 1,024,000 = 50.
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        output.write(data, 0, count);
                    }
                    // After a break for cancel, the output is still flushed and closed, and
                    // cancel() deletes what was written.
                    output.flush();
                    output.close();
                    input.close();
                }
            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                // Also removes a file named "Cache" in the cache directory.
                cacheFile = new File(getCacheDir(), "Cache");
                cacheFile.delete();
                // A cut-off download leaves no file to be taken for a complete one.
                new File(chaptersDir + "/videos" + position + listPos + ".mp4").delete();
                // Cancelling the task makes onCancelled run in place of onPostExecute.
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showDialog(0) runs on the UI thread before the background work, so onCreateDialog
            // has set downloadDialog before any progress arrives.
            showDialog(0);
        }

        @Override
        protected void onCancelled() {
            // After a failure or a cancel, onPostExecute does not run to remove the dialog.
            removeDialog(0);
        }

        protected void onProgressUpdate(String... progress) {
            // Values arrive from publishProgress as decimal strings of the percentage.
            int progresso = Integer.parseInt(progress[0]);
            downloadDialog.updateProgress(progresso + "% Downloading...", progresso);
            // The value reaches 100 once the bytes read equal the reported length.
            if (progresso == 100) {
                Toast.makeText(MediaPlayerActivity.this, "Download completed", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(String unused) {
            // Runs only when the task was not cancelled.
            removeDialog(0);
            // Plays the file only if it is there. Otherwise the error toast shows instead.
            if (new File((chaptersDir) + "/videos" + position + listPos + ".mp4").exists()) {
                playPauseButton.setImageResource(R.drawable.pause);
                videoNameView.setText(videoName);
                videoPlaybackUri = Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/" + categoryDir + "/chapters/videos" + position + listPos + ".mp4");
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(MediaPlayerActivity.this, Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/" + categoryDir + "/chapters/videos" + position + listPos + ".mp4"));
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // duration is refreshed before playVideo so the updater and later seeks use the
                // new video's length.
                duration = Integer.parseInt(durationStr);
                playVideo(videoPlaybackUri);
            } else {
                Toast.makeText(MediaPlayerActivity.this, "something went wrong...", Toast.LENGTH_SHORT).show();
            }
            // After a finished download, the playlist adapter is rebuilt with the current listPos,
            // videoName and chaptersDir.
            categoryVideos = repository.getVideosByCategory(position);
            playlistAdapter = new HighlightVideoAdapter(MediaPlayerActivity.this, categoryVideos, categoryDir, position, listPos, chaptersDir, videoName);
            listView.setAdapter(playlistAdapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored in milliseconds under "videoProgress".
        outState.putInt("videoProgress", videoView.getCurrentPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, when onCreate has already started the video from the
        // beginning, so the seek returns playback to the saved point.
        if (savedInstanceState != null) {
            savedProgress = savedInstanceState.getInt("videoProgress");
            videoView.seekTo(savedProgress);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Without this the updater keeps reposting itself and touching views after the activity is
        // gone.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    // Left empty because dragging only moves the thumb; the seek happens on release.
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the updater so it does not move the thumb back while the user drags.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing it once more before the restart keeps a single updater in the queue.
        handler.removeCallbacks(progressUpdater);
        int time = duration;
        int barProgress = seekBar.getProgress();
        // PlaybackTimer maps the bar value against duration to the target passed to seekTo.
        int seekResult = playbackTimer.progressToPosition(barProgress, time);
        videoView.seekTo(seekResult);
        startProgressUpdates();
    }

    {
        // The instance initializer runs during construction, before onCreate, so
        // startProgressUpdates always finds a Runnable; handler is declared above it and is
        // therefore set first.
        progressUpdater = new Runnable() {
            public void run() {
                // Each tick shows the elapsed time, sets the bar from elapsed time against
                // duration, and then posts itself again 100 ms later.
                long time = duration;
                long timeElapsed = videoView.getCurrentPosition();
                currentTimeView.setText("" + playbackTimer.formatTime(timeElapsed));
                int progress = playbackTimer.getProgressPercentage(timeElapsed, time);
                seekBar.setProgress(progress);
                handler.postDelayed(this, 100);
            }
        };
    }
}
