/*
 * Opens a full-screen WebView on the information URL stored with the category whose id arrives in
 * the extra "position".
 */
package com.aldenix.biology1.paramedical;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the information page of the category given by the extra "position", its InformationURL.
 */
public class InfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links open inside this screen rather than in a browser
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Defaults to 0 when the extra is missing, while the other screens default to 1.
        int position = getIntent().getIntExtra("position", 0);
        webView.loadUrl(new ContentDatabaseHelper(this).getCategory(position).get(0).getInformationUrl());
    }
}
