/*
 * A dialog with no title that shows a message and a progress value and cannot be cancelled by back
 * or by an outside touch. Tapping the progress bar is the only dismiss path in this class. It
 * closes the dialog first and then calls the CancelListener.
 */
package com.aldenix.biology1.paramedical;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DownloadProgressDialog extends Dialog implements View.OnClickListener {

	CancelListener cancelListener;
	private TextView messageView = null;

	/**
	 * ProgressBar resolves to a class in this package, since android.widget.ProgressBar is not
	 * imported. It takes a float progress.
	 */
	private ProgressBar progressBar = null;


	public DownloadProgressDialog(Context context,CancelListener cancelListener) {
		super(context);
		this.cancelListener=cancelListener;
		setupViews();

	}
	private void setupViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		messageView = findViewById(R.id.tv_download_dialog);
		progressBar = findViewById(R.id.progress_bar_download_dialog);
		// This listener is what lets the user stop the download, because setCancelable(false)
		// blocks the back button.
		progressBar.setOnClickListener(this);

	}

	public void updateProgress(String message, float progress) {
		messageView.setText(message);
		// The value passes through unchanged, and its range is set by this package's ProgressBar.
		progressBar.setProgress(progress);
	}

	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.progress_bar_download_dialog){
			// The dialog is dismissed before the callback runs, so the listener already sees it
			// closed.
			dismiss();
			cancelListener.cancel();
		}
	}
}
