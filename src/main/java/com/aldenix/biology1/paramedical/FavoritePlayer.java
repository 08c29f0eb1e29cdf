/*
 * Plays a category's saved favourite chapter videos from the app's files directory, downloading a
 * missing one first. onCreate reads the category and row from the intent extras, plays the local
 * file for that row, and fills a horizontal list from the favourites store. Tapping a list item
 * switches the title, favourite state and file name, then either plays the file or runs
 * DownloadTask, whose dialog id 0 can be cancelled through cancel(). A 100 ms handler loop keeps
 * the seek bar and time label in step with playback, and the seek bar callbacks stop and restart
 * that loop. The play, zoom and favourite buttons keep their on/off state only in the drawable
 * they show.
 */
package com.aldenix.biology1.paramedical;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

/**
 * Acts as its own seek bar listener and as the CancelListener that the download dialog calls back
 * into.
 */
public class FavoritePlayer extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, CancelListener {

	TextView titleView;
	RelativeLayout headingLayout, videoContainer;
	/**
	 * downloadUrl is baseUrl/category/chapters/title.mp4 with spaces written as %20, e.g. category
	 * "Cell Biology" and title "Mitosis" give baseUrl/Cell%20Biology/chapters/Mitosis.mp4.
	 */
	String chaptersPath, encodedTitle, encodedCategory, downloadUrl, categoryDir, chapterName, baseUrl, thumbnail;
	ImageView favoriteButton, transcriptButton, zoomButton, infoButton, helpButton;
	private PlaybackTimer timeFormatter;
	VideoView videoView;
	private Handler handler = new Handler();
	private Runnable progressUpdater;
	/**
	 * duration is the current file's length in milliseconds, read from its metadata; position is
	 * the category index from the intent, and with chapterIndex it names the local file, e.g. 2
	 * and 5 give videos25.mp4.
	 */
	int duration, chapterIndex, listPosition, favoriteId, savedProgress, position;
	SelectableVideoAdapter itemAdapter;
	/**
	 * Holds the stored favourite id per row, indexed by listPosition, so listPosition must stay
	 * below 116.
	 */
	int[] favoriteIds = new int[116];
	ImageView playButton;
	ContentDatabaseHelper chapterLoader;
	FavouriteDatabaseHelper favoriteStore;
	LinearLayout controlsLayout;
	RelativeLayout controlsToggleArea;
	SeekBar seekBar;
	ArrayList<ContentItem> chapterItems, loadedChapters;
	ContentItem currentChapter;
	File chaptersDir;
	boolean completed;
	/**
	 * Set to 1 by cancel() and back to 0 before each new download; the background loop polls it to
	 * stop reading.
	 */
	int cancelled;
	Uri videoUri;
	TextView currentTimeView;
	/**
	 * Built anew by onCreateDialog each time dialog 0 is shown after removeDialog, so it refers to
	 * the dialog of the running download.
	 */
	DownloadProgressDialog progressDialog;
	DownloadTask downloadTask;

	/**
	 * Runs before onCreate, so the views the updater touches are still null here; the runnable
	 * only dereferences them once it is first run.
	 */
	public FavoritePlayer() {
		chapterItems = new ArrayList<>();
		loadedChapters = new ArrayList<>();
		cancelled = 0;
		// This runnable reposts itself every 100 ms until handler.removeCallbacks stops it, at the
		// latest in onDestroy. It reads duration, so duration must be set before the first post.
		progressUpdater = new Runnable() {
			@Override
			public void run() {
				// duration is read fresh on every tick, so a newly loaded file's length takes
				// effect on the next run.
				long totalDuration = duration;
				long currentDuration = videoView.getCurrentPosition();
				currentTimeView.setText(""+timeFormatter.formatTime(currentDuration));
				int progress = timeFormatter.getProgressPercentage(currentDuration,totalDuration);
				seekBar.setProgress(progress);
				handler.postDelayed(this, 100);
			}
		};
	}

	/**
	 * Returns true when any network of type WIFI or MOBILE is connected; other network types are
	 * not counted, and with none connected it returns false.
	 */
	private boolean isOnline() {
		boolean connectWifi = false;
		boolean connectMobile = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo[] = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					connectWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					connectMobile = true;
		}
		return connectWifi || connectMobile;
	}

	/**
	 * Replaces whatever is playing with the given file, starts it together with the progress loop,
	 * and ends the activity when that video finishes.
	 */
	private void playVideo(Uri videoUri){
		if(videoView.isPlaying()){
			videoView.stopPlayback();
		}
		videoView.setVideoURI(videoUri);
		videoView.start();
		startProgressUpdates();
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				completed = false;
				// Playback reaching the end leaves this screen rather than moving on to the next
				// favourite.
				finish();
			}
		});
	}


	public void readPremiumPrefs(){
		boolean bIsPremiumPref;
		bIsPremiumPref = getSharedPreferences("appInfo", 0).getBoolean("isPremium"+position, false);
		bIsPremiumPref = getSharedPreferences("appInfo1",0).getBoolean("mIsPremium",false);

	}

	/**
	 * Posts the updater once after 100 ms; from then on the runnable keeps reposting itself.
	 */
	public void startProgressUpdates()
	{
		handler.postDelayed(progressUpdater, 100);
	}

	/**
	 * Called from the download dialog. It flags the task for the background loop, interrupts it,
	 * closes the dialog and deletes the partial file at the same path DownloadTask writes.
	 */
	@Override
	public void cancel() {
		cancelled = 1;
		// With cancel(true), onPostExecute is skipped and onCancelled runs in its place.
		downloadTask.cancel(true);
		progressDialog.dismiss();

		File file = new File(chaptersDir+"/videos"+position+chapterIndex+".mp4");
		if(file.exists()){
			file.delete();
		}

		Toast.makeText(getBaseContext(),"Download Cancelled",Toast.LENGTH_SHORT).show();
	}


	/**
	 * Needs the extras categoryDir, position, listpos and url; without an extras bundle the first
	 * getString call fails.
	 */
	@SuppressLint({"DefaultLocale", "NewApi"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		infoButton = toolbar.findViewById(R.id.ivInfo);
		helpButton = toolbar.findViewById(R.id.ivHelp);

		TwoWayView itemsView = findViewById(R.id.twvItems);
		videoView = findViewById(R.id.videoView);
		seekBar = findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		playButton = findViewById(R.id.btnPauseResume);
		controlsToggleArea = findViewById(R.id.relate);
		controlsLayout = findViewById(R.id.linear);
		zoomButton = findViewById(R.id.btnZoom);
		currentTimeView = findViewById(R.id.current);
		favoriteButton = findViewById(R.id.ivFavorite);
		transcriptButton = findViewById(R.id.ivTranscript);
		titleView =  findViewById(R.id.videoName);
		headingLayout = findViewById(R.id.videoHeading);
		videoContainer = findViewById(R.id.relativeLayout);
		controlsLayout.setVisibility(View.INVISIBLE);

		timeFormatter = new PlaybackTimer();

		chapterLoader = new ContentDatabaseHelper(this);
		favoriteStore = new FavouriteDatabaseHelper(this);


		final Bundle extras = getIntent().getExtras();
		categoryDir = extras.getString("categoryDir");
		position = extras.getInt("position");
		listPosition = extras.getInt("listpos");
		baseUrl = extras.getString("url");

		// Files live under the files directory in categoryDir/chapters; mkdirs also creates the
		// category folder when it is absent.
		chaptersPath = getFilesDir().getAbsolutePath()+ File.separator+categoryDir+File.separator+ "chapters";

		chaptersDir = new File(chaptersPath);
		if (!chaptersDir.exists()){ // true if the chapters folder does not exist yet
			chaptersDir.mkdirs();
		}

		// The title, favourite id and thumbnail come from content row listPosition + 1 of this
		// category, while chapterIndex comes from the first saved favourite; both lists must be
		// non-empty or get(0) throws.
		loadedChapters = chapterLoader.getVideo(position,listPosition+1);
		currentChapter = loadedChapters.get(0);
		chapterName = currentChapter.getVideoName();
		favoriteId = currentChapter.getUniqueId();
		titleView.setText(chapterName);
		thumbnail = currentChapter.getThumbnail();

		// chapterItems backs the list adapter and is reloaded on each tap, so tapped positions
		// match the favourites store's order.
		chapterItems = favoriteStore.getFavouritesByPosition(position);
		currentChapter = chapterItems.get(0);
		chapterIndex = currentChapter.getListPosition();
		itemAdapter = new SelectableVideoAdapter(this, chapterItems, categoryDir, position, listPosition, chaptersDir);

		itemsView.setAdapter(itemAdapter);

		readPremiumPrefs();

		SharedPreferences pref = getSharedPreferences("favorite", Context.MODE_PRIVATE);
		favoriteIds[listPosition] = pref.getInt("uniqueId" + chapterName, 0);

		// A stored id equal to favoriteId marks a favourite. 0 is both the default for a missing
		// key and the value written on removal, so it always means "not a favourite".
		if (favoriteId == favoriteIds[listPosition]) {
			favoriteButton.setImageResource(R.drawable.favoritefill);
		} else {
			favoriteButton.setImageResource(R.drawable.favorite);
		}

		encodedCategory = categoryDir.replaceAll(" ","%20");
		encodedTitle = chapterName.replaceAll(" ","%20");
		downloadUrl = baseUrl+"/"+encodedCategory+"/chapters/"+encodedTitle+".mp4";
		// The first file played is named from listPosition, not chapterIndex, e.g. position 3 and
		// listPosition 4 give videos34.mp4.
		videoUri =  Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/"+categoryDir+
				"/chapters/videos"+position+listPosition+".mp4");

		// duration must be known before playVideo starts the progress loop; the metadata value is
		// in milliseconds, and parseInt throws if the file has none.
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(this, Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/"+categoryDir+
				"/chapters/videos"+position+listPosition+".mp4"));
		String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		duration = Integer.parseInt(time);

		playVideo(videoUri);


		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Pausing and showing the play icon keeps the icon-based play state correct when
				// the user comes back.
				videoView.pause();
				playButton.setImageResource(R.drawable.play1);
				Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
				startActivity(intent);
			}
		});

		infoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				videoView.pause();
				playButton.setImageResource(R.drawable.play1);
				Intent intent = new Intent(FavoritePlayer.this, InfoActivity.class);
				intent.putExtra("position",position);
				startActivity(intent);
			}
		});

		// Inside this listener the parameter position is the tapped row;
		// FavoritePlayer.this.position is still the category index.
		itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long dbid) {

				// Clears the background of every visible row, then highlights the tapped one.
				for(int i = 0; i<parent.getChildCount();i++){
					parent.getChildAt(i).setBackgroundResource(R.color.lightblack);
				}
				view.setBackgroundResource(R.color.blue);
				chapterItems = favoriteStore.getFavouritesByPosition(FavoritePlayer.this.position);
				currentChapter = chapterItems.get(position);
				chapterName = currentChapter.getTitle();
				// From here on, listPosition is the tapped favourite's row in its category, the
				// index the transcript and a new favourite are kept under.
				listPosition = currentChapter.getListPosition();
				chapterIndex = currentChapter.getListPosition();
				favoriteId = currentChapter.getUniqueId();
				thumbnail = currentChapter.getThumbnail();
				encodedTitle = chapterName.replaceAll(" ","%20");

				downloadUrl = baseUrl + "/" + encodedCategory+"/chapters/"+encodedTitle + ".mp4";
				titleView.setText(chapterName);

				SharedPreferences pref = getSharedPreferences("favorite", Context.MODE_PRIVATE);
				favoriteIds[listPosition] = pref.getInt("uniqueId"+chapterName, 0);

				if(FavoritePlayer.this.favoriteId == favoriteIds[FavoritePlayer.this.listPosition]) {
					favoriteButton.setImageResource(R.drawable.favoritefill);
				}else{
					favoriteButton.setImageResource(R.drawable.favorite);
				}

				// Pauses first so the old video does not keep running while a new file downloads.
				videoView.pause();
				playButton.setImageResource(R.drawable.play1);

				// Row 0 and every other row take the same steps: play the local file if it exists,
				// otherwise download it when online and let onPostExecute play it.
				if (position==0){

					if (new File(chaptersDir + "/videos" + FavoritePlayer.this.position
							+ chapterIndex + ".mp4").exists()) {
						playButton.setImageResource(R.drawable.pause);
						videoUri = Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/"+categoryDir+
								"/chapters/videos"+FavoritePlayer.this.position+chapterIndex+".mp4");

						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						mmr.setDataSource(FavoritePlayer.this, Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/"+categoryDir+
								"/chapters/videos"+FavoritePlayer.this.position+chapterIndex+".mp4"));
						String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						duration = Integer.parseInt(time);

						playVideo(videoUri);
					}else{

						// Without a network the tap only updates the title and favourite icon and
						// leaves the old video paused.
						if (!isOnline()) {
							Toast.makeText(FavoritePlayer.this, "No internet connection available", Toast.LENGTH_LONG).show();
							return;
						}

						// Reset here so a flag left by an earlier cancel does not stop this
						// download at once.
						cancelled = 0;
						// An AsyncTask instance can run only once, so each download needs a new
						// task.
						downloadTask = new DownloadTask();
						downloadTask.execute(downloadUrl);
					}

				}else{
					if (new File(chaptersDir + "/videos" + FavoritePlayer.this.position
							+ chapterIndex + ".mp4").exists()) {
						playButton.setImageResource(R.drawable.pause);
						videoUri = Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/"+categoryDir+
								"/chapters/videos"+FavoritePlayer.this.position+chapterIndex+".mp4");

						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						mmr.setDataSource(FavoritePlayer.this, Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/"+categoryDir+
								"/chapters/videos"+FavoritePlayer.this.position+chapterIndex+".mp4"));
						String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						duration = Integer.parseInt(time);

						playVideo(videoUri);
					}else{
						if (!isOnline()){
							Toast.makeText(FavoritePlayer.this, "No internet connection available", Toast.LENGTH_LONG).show();
							return;
						}

						cancelled = 0;
						downloadTask = new DownloadTask();
						downloadTask.execute(downloadUrl);
					}
				}
			}
		});

		controlsToggleArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(controlsLayout.getVisibility() ==View.INVISIBLE){

					// Showing the controls waits 100 ms, while hiding them happens at once.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							controlsLayout.setVisibility(View.VISIBLE);

						}
					}, 100);
				}
				else{
					controlsLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The icon is the only play state: if it shows pause, the video is paused;
				// otherwise it is started. The themed getDrawable overload exists from API 21, and
				// older versions use the single-argument one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if(playButton.getDrawable().getConstantState() == (getResources().getDrawable(R.drawable.pause, getTheme())).getConstantState()) {
						videoView.pause();
						playButton.setImageResource(R.drawable.play1);
					}else{
						videoView.start();
						playButton.setImageResource(R.drawable.pause);
					}

				}else{
					if(playButton.getDrawable().getConstantState() == (getResources().getDrawable(R.drawable.pause)).getConstantState()) {
						videoView.pause();
						playButton.setImageResource(R.drawable.play1);
					}else{
						videoView.start();
						playButton.setImageResource(R.drawable.pause);
					}
				}
			}
		});

		// A fullscreen icon means the normal layout, so the list and heading are hidden and the
		// video is centred; otherwise they are restored and the video sits below the toolbar.
		zoomButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (zoomButton.getDrawable().getConstantState() == (getResources().getDrawable(R.drawable.fullscreen, getTheme())).getConstantState()) {
						itemsView.setVisibility(View.GONE);
						headingLayout.setVisibility(View.GONE);

						// The new params copy only width and height, so the earlier placement rule
						// is dropped and only the added rule applies.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoContainer.getLayoutParams());
						params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						videoContainer.setLayoutParams(params);

						zoomButton.setImageResource(R.drawable.smallscreen);
					} else {
						itemsView.setVisibility(View.VISIBLE);
						headingLayout.setVisibility(View.VISIBLE);

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoContainer.getLayoutParams());
						params.addRule(RelativeLayout.BELOW, R.id.toolbar);
						videoContainer.setLayoutParams(params);

						zoomButton.setImageResource(R.drawable.fullscreen);
					}
				}else{
					if (zoomButton.getDrawable().getConstantState() == (getResources().getDrawable(R.drawable.fullscreen)).getConstantState()) {
						itemsView.setVisibility(View.GONE);
						headingLayout.setVisibility(View.GONE);

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoContainer.getLayoutParams());
						params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						videoContainer.setLayoutParams(params);

						zoomButton.setImageResource(R.drawable.smallscreen);
					} else {
						itemsView.setVisibility(View.VISIBLE);
						headingLayout.setVisibility(View.VISIBLE);

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoContainer.getLayoutParams());
						params.addRule(RelativeLayout.BELOW, R.id.toolbar);
						videoContainer.setLayoutParams(params);

						zoomButton.setImageResource(R.drawable.fullscreen);
					}


				}

			}
		});

		// The outline icon means the chapter is not a favourite: a tap stores favoriteId under
		// "uniqueId" + chapterName and adds a row; otherwise it stores 0 and removes the row by
		// favoriteId.
		favoriteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (favoriteButton.getDrawable().getConstantState() == (getResources().getDrawable(R.drawable.favorite, getTheme())).getConstantState()) {
						SharedPreferences pref = getSharedPreferences("favorite", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();

						editor.putInt("uniqueId" + chapterName, favoriteId);

						// commit writes synchronously, so a later read in onCreate or a list tap
						// sees the new value.
						editor.commit();

						favoriteStore.addFavourite(categoryDir, chapterName, FavoritePlayer.this.position, listPosition, favoriteId, thumbnail);

						favoriteButton.setImageResource(R.drawable.favoritefill);
					} else {
						SharedPreferences pref = getSharedPreferences("favorite", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();

						editor.putInt("uniqueId" + chapterName, 0);

						editor.commit();

						favoriteButton.setImageResource(R.drawable.favorite);
						favoriteStore.removeFavourite(favoriteId);
					}
				}else{
					if (favoriteButton.getDrawable().getConstantState() == (getResources().getDrawable(R.drawable.favorite)).getConstantState()) {
						SharedPreferences pref = getSharedPreferences("favorite", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();

						editor.putInt("uniqueId" + chapterName, favoriteId);

						editor.commit();

						favoriteStore.addFavourite(categoryDir, chapterName, FavoritePlayer.this.position, listPosition, favoriteId, thumbnail);

						favoriteButton.setImageResource(R.drawable.favoritefill);
					} else {
						SharedPreferences pref = getSharedPreferences("favorite", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();

						editor.putInt("uniqueId" + chapterName, 0);

						editor.commit();

						favoriteButton.setImageResource(R.drawable.favorite);
						favoriteStore.removeFavourite(favoriteId);
					}


				}

			}
		});

		transcriptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				videoView.pause();
				playButton.setImageResource(R.drawable.play1);
				Intent intent = new Intent(FavoritePlayer.this, Transcript.class);
				// position here is the category index field, and listPosition is the current row
				// as set by the last tap.
				intent.putExtra("position",position);
				intent.putExtra("categoryDir", categoryDir);
				intent.putExtra("listpos",listPosition);

				startActivity(intent);
			}
		});

	}

	/**
	 * Only id 0 is handled; passing the activity as the listener lets the dialog's cancel reach
	 * cancel().
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 0:
				progressDialog = new DownloadProgressDialog(this,FavoritePlayer.this);
				progressDialog.show();
				return progressDialog;

		}
		return null;
	}

	/**
	 * Downloads downloadUrl into the local file for chapterIndex, reports integer percentages as
	 * strings, then plays the file if it exists.
	 */
	class DownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// showDialog(0) leads to onCreateDialog, which sets progressDialog before any progress
			// update arrives.
			showDialog(0);
		}

		@Override
		protected String doInBackground(String... fUrl) {

			int count;

			// Downloading
			try {
				URL url = new URL(fUrl[0]);
				URLConnection connection = url.openConnection();
				// Asking for an unencoded body keeps getContentLength in the same units as the
				// bytes read.
				connection.setRequestProperty("Accept-Encoding", "Identity");
				connection.connect();
				// Getting file length
				int lengthOfFile = connection.getContentLength();

				// Input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(url.openStream());

				// A cancel that arrives while connecting returns before the output file is
				// created.
				if(cancelled == 1){
					return null;
				}
				// Output stream to write file
				OutputStream output = new FileOutputStream(chaptersDir+"/"+"videos"+
						FavoritePlayer.this.position+chapterIndex+".mp4");

				byte data[] = new byte[1024];

				long total = 0;

				// total is a long, so total * 100 cannot overflow for large files; e.g. 512000 of
				// 2048000 bytes gives 25.
				while ((count = input.read(data)) != -1) {
					if(cancelled != 0){
						break;
					}
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					publishProgress("" + (int) ((total * 100) / lengthOfFile));
					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				// Failures are logged and the partial file deleted. onPostExecute then decides
				// success only by whether the target file exists.
				Log.e("Error: ", "" + e.getMessage());
				new File(chaptersDir+"/"+"videos"+FavoritePlayer.this.position+chapterIndex+".mp4").delete();
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// After a cancel, onPostExecute does not run to remove the dialog.
			removeDialog(0);
		}

		/**
		 * Parses the percentage back from its string and shows it in the dialog; reaching exactly
		 * 100 also shows a completion toast.
		 */
		protected void onProgressUpdate(String... progress) {
			int value = Integer.parseInt(progress[0]);
			progressDialog.updateProgress((value)
					+ "% Downloading...",value);
			if (value == 100){
				Toast.makeText(FavoritePlayer.this,"Download completed",Toast.LENGTH_SHORT).show();
			}
		}


		@Override
		protected void onPostExecute(String file_url) {
			// Removing rather than dismissing the dialog means the next showDialog(0) builds a new
			// one.
			removeDialog(0);
			File downloadedFile = new File(chaptersDir + "/" + "videos"
					+ FavoritePlayer.this.position +chapterIndex+ ".mp4");

			if (downloadedFile.exists()) {
				playButton.setImageResource(R.drawable.pause);
				videoUri = Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/"+categoryDir+
						"/chapters/videos"+FavoritePlayer.this.position+chapterIndex+".mp4");

				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				mmr.setDataSource(FavoritePlayer.this, Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/"+categoryDir+
						"/chapters/videos"+FavoritePlayer.this.position+chapterIndex+".mp4"));
				String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				duration = Integer.parseInt(time);
				playVideo(videoUri);

			}else{
				// A missing file means the download failed and its partial file was already
				// deleted.
				Toast.makeText(FavoritePlayer.this,"check your internet connection",Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Progress changes are not acted on here; seeking happens only when the drag ends.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {

	}

	/**
	 * Seeks to the saved millisecond position; with no "videoProgress" key, getInt gives 0.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restore value of members from saved state
			savedProgress = savedInstanceState.getInt("videoProgress");
			videoView.seekTo(savedProgress);
		}
		super.onRestoreInstanceState(savedInstanceState);  // Always call the superclass so it can restore the view hierarchy

	}


	/**
	 * Stores the playback position in milliseconds for onRestoreInstanceState.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Save the current video position
		savedInstanceState.putInt("videoProgress", videoView.getCurrentPosition());

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An empty bundle has no "videoProgress" key, so every start seeks the video back to 0.
		onRestoreInstanceState(new Bundle());
	}



	@Override
	protected void onDestroy() {
		// removeCallbacks drops every pending post of the updater, ending the loop before the
		// views go away.
		handler.removeCallbacks(progressUpdater);
		super.onDestroy();
	}

	/**
	 * Stopping the loop while dragging keeps it from moving the thumb under the user's finger.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
	}

	/**
	 * Converts the bar's progress back to milliseconds against duration, seeks there and restarts
	 * the loop; clearing pending posts first leaves just one loop running.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
		int totalDuration = duration;
		int currentPosition = timeFormatter.progressToPosition(seekBar.getProgress(),totalDuration);

		videoView.seekTo(currentPosition);
		startProgressUpdates();
	}
}
