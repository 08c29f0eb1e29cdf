/*
 * Shows the favourites stored for one category and starts FavoritePlayer on a tap. onResume
 * rereads the list from FavouriteDatabaseHelper, and the click listener set in onCreate reads the
 * same field, so a tap plays from the latest list.
 */
package com.aldenix.biology1.paramedical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * A category's favourites (extras "position" and "categoryDir"); a tap plays one in FavoritePlayer.
 */
public class FavouritesActivity extends AppCompatActivity {
    ListView favouriteList;
    ArrayList<ContentItem> favourites;
    /**
     * Category id from the extra, 1 if missing; it selects the favourites and goes on to the
     * player unchanged.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);
        position = getIntent().getIntExtra("position", 1);
        favouriteList = findViewById(R.id.lvFavourites);
        favouriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                ContentItem favourite = favourites.get(row);
                Intent intent = new Intent(FavouritesActivity.this, FavoritePlayer.class);
                // Each favourite carries its own chapter name and row, so the player gets them
                // from the stored record rather than from this screen's extras.
                intent.putExtra("categoryDir", favourite.getChapterName());
                intent.putExtra("position", position);
                intent.putExtra("listpos", favourite.getListPosition());
                intent.putExtra("url", getString(R.string.content_server_url));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every return, since the players add and remove favourites.
        favourites = new FavouriteDatabaseHelper(this).getFavouritesByPosition(position);
        favouriteList.setAdapter(new VideoTitleAdapter(this, favourites, getIntent().getStringExtra("categoryDir")));
        // The empty message shows only while there are no favourites and hides again once one
        // exists.
        findViewById(R.id.tvNoFavourites).setVisibility(favourites.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
