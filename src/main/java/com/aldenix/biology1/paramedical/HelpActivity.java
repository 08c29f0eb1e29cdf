/*
 * Builds a padded, scrolling text view in code, with no layout file, and fills it from the
 * help_text string resource.
 */
package com.aldenix.biology1.paramedical;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen of help text, opened from the players' help icon.
 */
public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView helpText = new TextView(this);
        // setPadding takes pixels, not density-independent units.
        helpText.setPadding(32, 32, 32, 32);
        helpText.setText(R.string.help_text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(helpText);
        setContentView(scrollView);
    }
}
