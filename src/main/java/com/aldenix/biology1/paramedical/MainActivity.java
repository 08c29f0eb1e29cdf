/*
 * Launcher that lists the category titles from ContentDatabaseHelper through ButtonImageAdapter
 * and opens CategoryActivity for the tapped one. The only value passed on is the category id,
 * which is derived from the tapped row.
 */
package com.aldenix.biology1.paramedical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: one image button per category of the content database.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ListView categoryList = findViewById(R.id.lvCategories);
        categoryList.setAdapter(new ButtonImageAdapter(this, new ContentDatabaseHelper(this).getCategoryTitles()));
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The titles come in CategoryId order, and CategoryId counts from 1.
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                // For example the second row, position 1, opens category 2.
                intent.putExtra("position", position + 1);
                startActivity(intent);
            }
        });
    }
}
