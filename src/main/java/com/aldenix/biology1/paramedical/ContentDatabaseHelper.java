/*
 * Reads categories, videos and app entries from a prebuilt SQLite file and returns each result as
 * a list of ContentItem. Every query method follows the same steps. It opens the database, runs a
 * raw query with the id written into the SQL, copies columns by index onto ContentItem setters,
 * then closes the cursor and the database. An exception inside the try is logged, and the method
 * returns the rows it read before the failure.
 */
package com.aldenix.biology1.paramedical;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads the content database file "Biology.dll". onCreate and onUpgrade create nothing, so the
 * Category, Video and AppTable tables must already exist in that file. The app ships it in its
 * assets, and the constructor copies it to the databases folder the first time.
 */
public class ContentDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * The copy runs in the constructor, before any getReadableDatabase call, so the first open
     * finds the copied file. If the file already exists, it is not copied again.
     */
    public ContentDatabaseHelper(Context context) {
        super(context, "Biology.dll", null, 1);
        File databaseFile = context.getDatabasePath("Biology.dll");
        if (!databaseFile.exists()) {
            // On a fresh install the databases folder may not exist yet, and FileOutputStream
            // would fail without it.
            databaseFile.getParentFile().mkdirs();
            try (InputStream input = context.getAssets().open("Biology.dll");
                 OutputStream output = new FileOutputStream(databaseFile)) {
                byte data[] = new byte[1024];
                int count;
                // The last read can return fewer than 1024 bytes, so only count bytes are written
                // each time.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // A failed copy is only logged and the constructor still returns. Later queries
                // use whatever file is at that path.
                Log.e("error", "" + e);
            }
        }
    }

    /**
     * CategoryDir survives as chapterName and InformationURL as informationUrl; the title setter
     * stores nothing. IAPIdentifier is selected but not read.
     */
    public ArrayList<ContentItem> getCategory(int categoryId)
    {
        ArrayList<ContentItem> items = null;
        // This opens outside the try, so a failure to open reaches the caller instead of being
        // logged.
        SQLiteDatabase sqLiteDataBase = this.getReadableDatabase();
        try
        {
            items = new ArrayList<ContentItem>();
            ContentItem item = null;
            // The id goes inside a quoted literal. For example, categoryId 3 gives WHERE
            // CategoryId='3'.
            String SELECT_CATEGORY = "SELECT IAPIdentifier,CategoryTitle,CategoryDir,InformationURL FROM Category Where CategoryId='" + categoryId + "'";
            Cursor cursor = sqLiteDataBase.rawQuery(SELECT_CATEGORY, null);
            // Before the first moveToNext the cursor sits before the first row, so isLast is false
            // and this check always passes. moveToNext alone ends the loop, and on an empty result
            // the loop runs zero times.
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    item = new ContentItem();
                    item.setCategoryTitleValue(cursor.getString(1));
                    item.setChapterName(cursor.getString(2));
                    item.setInformationUrl(cursor.getString(3));
                    items.add(item);
                }
            }
            cursor.close();
            // Closing here means each call reopens the database through getReadableDatabase.
            sqLiteDataBase.close();
        } catch (Exception e) {
            Log.e("error", "" + e);
        }
        return items;
    }

    /**
     * setCategoryTitle stores nothing, so every returned item has all fields at their defaults.
     * Only the list's size reflects the number of Category rows.
     */
    public ArrayList<ContentItem> getCategoryTitles()
    {
        ArrayList<ContentItem> items = null;
        SQLiteDatabase sqLiteDataBase = this.getReadableDatabase();
        try {
            items = new ArrayList<ContentItem>();
            ContentItem item = null;

            String CATEGORY_TITLES = "SELECT CategoryTitle FROM Category";
            Cursor cursor = sqLiteDataBase.rawQuery(CATEGORY_TITLES, null);
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    item = new ContentItem();
                    item.setCategoryTitle(cursor.getString(0));
                    items.add(item);
                }
            }
            cursor.close();
            sqLiteDataBase.close();
        } catch (Exception e) {
            Log.e("error", "" + e);
        }
        return items;
    }

    public ArrayList<ContentItem> getVideo(int categoryId, int videoId){

        SQLiteDatabase sqLiteDataBase = this.getReadableDatabase();
        ArrayList<ContentItem> items = null;
        try {
            items = new ArrayList<ContentItem>();
            ContentItem item = null;
            // Both ids must match. For example, (2, 5) gives WHERE CategoryId='2' AND VideoId='5'.
            // rowid is SQLite's implicit row key and becomes the item's uniqueId.
            String VIDEOS = "SELECT rowid,VideoHeader,VideoName,Thumbnail,AudioTranscript FROM Video Where CategoryId='"+ categoryId +"' AND VideoId='"+ videoId +"'";
            Cursor cursor = sqLiteDataBase.rawQuery(VIDEOS, null);
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    item = new ContentItem();
                    item.setUniqueId(cursor.getInt(0));
                    item.setTitle(cursor.getString(1));
                    item.setVideoName(cursor.getString(2));
                    item.setThumbnail(cursor.getString(3));
                    item.setAudioTranscript(cursor.getString(4));
                    items.add(item);
                }
            }
            cursor.close();
            sqLiteDataBase.close();
        } catch (Exception e) {
            Log.e("error", "" + e);
        }
        return items;
    }

    public ArrayList<ContentItem> getApps()
    {
        ArrayList<ContentItem> items = null;
        SQLiteDatabase sqLiteDataBase = this.getReadableDatabase();
        try
        {
            items = new ArrayList<ContentItem>();
            ContentItem item = null;

            // Columns map by index to the setters below. InfoDetails is read but dropped, because
            // setInfoDetails keeps nothing.
            String SELECT_APPS = "SELECT AppName,InfoDetails,IAP,Key,Dlink FROM AppTable";
            Cursor cursor = sqLiteDataBase.rawQuery(SELECT_APPS, null);
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    item = new ContentItem();
                    item.setAppName(cursor.getString(0));
                    item.setInfoDetails(cursor.getString(1));
                    item.setIap(cursor.getString(2));
                    item.setKey(cursor.getString(3));
                    item.setDlink(cursor.getString(4));
                    items.add(item);
                }
            }
            cursor.close();
            sqLiteDataBase.close();
        } catch (Exception e) {
            Log.e("error", "" + e);
        }
        return items;
    }

    /**
     * Unlike getVideo, this reads no rowid or transcript, so these items keep uniqueId 0 and a
     * null audioTranscript.
     */
    public ArrayList<ContentItem> getVideosByCategory(int categoryId)
    {
        ArrayList<ContentItem> items = null;
        SQLiteDatabase sqLiteDataBase = this.getReadableDatabase();
        try
        {
            items = new ArrayList<ContentItem>();
            ContentItem item = null;
            String SELECT_VIDEOS = "SELECT VideoHeader,VideoName,Thumbnail FROM Video Where CategoryId='" + categoryId + "'";
            Cursor cursor = sqLiteDataBase.rawQuery(SELECT_VIDEOS, null);
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    item = new ContentItem();
                    item.setTitle(cursor.getString(0));
                    item.setVideoName(cursor.getString(1));
                    item.setThumbnail(cursor.getString(2));
                    items.add(item);
                }
            }
            cursor.close();
            sqLiteDataBase.close();
        } catch (Exception e) {
            Log.e("error", "" + e);
        }
        return items;
    }

    /**
     * SQLiteOpenHelper calls this when the opened file reports version 0. Nothing is built here,
     * and the helper then stamps version 1.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDataBase) {

    }

    /**
     * With version 1 requested, a stored version of 0 goes to onCreate and a stored version of 1
     * needs nothing, so an upgrade is not triggered.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDataBase, int oldVersion, int newVersion) {

    }

}
