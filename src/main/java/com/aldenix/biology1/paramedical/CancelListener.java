/*
 * Callback that DownloadProgressDialog calls after it dismisses itself when its progress bar is
 * tapped.
 */
package com.aldenix.biology1.paramedical;

public interface CancelListener {
	void cancel();
}
