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
    public ContentDatabaseHelper(Context context) {
        super(context, "Biology.dll", null, 1);
        File databaseFile = context.getDatabasePath("Biology.dll");
        if (!databaseFile.exists()) {
            databaseFile.getParentFile().mkdirs();
            try (InputStream input = context.getAssets().open("Biology.dll");
                 OutputStream output = new FileOutputStream(databaseFile)) {
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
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
        ArrayList<ContentItem> favouriteArrayList = null;
        SQLiteDatabase sqLiteDataBase = this.getReadableDatabase();
        try
        {
            favouriteArrayList = new ArrayList<ContentItem>();
            ContentItem tp = null;
            String SELECT_FAVOURITES = "SELECT IAPIdentifier,CategoryTitle,CategoryDir,InformationURL FROM Category Where CategoryId='" + categoryId + "'";
            Cursor cursor = sqLiteDataBase.rawQuery(SELECT_FAVOURITES, null);
            // On a fresh cursor isLast() is false even for zero or one row, so this guard never
            // skips. The while loop alone handles an empty result.
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    tp = new ContentItem();
                    tp.setCategoryTitleValue(cursor.getString(1));
                    tp.setChapterName(cursor.getString(2));
                    tp.setInformationUrl(cursor.getString(3));
                    favouriteArrayList.add(tp);
                }
            }
            // The database is closed after each query. A failure inside try is logged and returns
            // the rows read so far, never null. A failure in getReadableDatabase propagates to the
            // caller.
            cursor.close();
            sqLiteDataBase.close();
        } catch (Exception e) {
            Log.e("error", "" + e);
        }
        return favouriteArrayList;
    }

    public ArrayList<ContentItem> getCategoryTitles()
    {
        ArrayList<ContentItem> favouriteArrayList = null;
        SQLiteDatabase sqLiteDataBase = this.getReadableDatabase();
        try {
            favouriteArrayList = new ArrayList<ContentItem>();
            ContentItem tp = null;

            String CATEGORY_TITLES = "SELECT CategoryTitle FROM Category";
            Cursor cursor = sqLiteDataBase.rawQuery(CATEGORY_TITLES, null);
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    tp = new ContentItem();
                    tp.setCategoryTitle(cursor.getString(0));
                    favouriteArrayList.add(tp);
                }
            }
            cursor.close();
            sqLiteDataBase.close();
        } catch (Exception e) {
            Log.e("error", "" + e);
        }
        return favouriteArrayList;
    }

    /**
     * rowid becomes uniqueId, the value favourites store as UniqueId. Every row matching both ids
     * is returned.
     */
    public ArrayList<ContentItem> getVideo(int CategoryId, int VideoId){

        SQLiteDatabase sqLiteDataBase = this.getReadableDatabase();
        ArrayList<ContentItem> favouriteArrayList = null;
        try {
            favouriteArrayList = new ArrayList<ContentItem>();
            ContentItem tp = null;
            String VIDEOS = "SELECT rowid,VideoHeader,VideoName,Thumbnail,AudioTranscript FROM Video Where CategoryId='"+ CategoryId +"' AND VideoId='"+ VideoId +"'";
            Cursor cursor = sqLiteDataBase.rawQuery(VIDEOS, null);
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    tp = new ContentItem();
                    tp.setUniqueId(cursor.getInt(0));
                    tp.setTitle(cursor.getString(1));
                    tp.setVideoName(cursor.getString(2));
                    tp.setThumbnail(cursor.getString(3));
                    tp.setAudioTranscript(cursor.getString(4));
                    favouriteArrayList.add(tp);
                }
            }
            cursor.close();
            sqLiteDataBase.close();
        } catch (Exception e) {
            Log.e("error", "" + e);
        }
        return favouriteArrayList;
    }

    /**
     * InfoDetails is read but dropped by its setter. The app name, IAP, key and download link are
     * kept.
     */
    public ArrayList<ContentItem> getApps()
    {
        ArrayList<ContentItem> favouriteArrayList = null;
        SQLiteDatabase sqLiteDataBase = this.getReadableDatabase();
        try
        {
            favouriteArrayList = new ArrayList<ContentItem>();
            ContentItem tp = null;

            String SELECT_APPS = "SELECT AppName,InfoDetails,IAP,Key,Dlink FROM AppTable";
            Cursor cursor = sqLiteDataBase.rawQuery(SELECT_APPS, null);
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    tp = new ContentItem();
                    tp.setAppName(cursor.getString(0));
                    tp.setInfoDetails(cursor.getString(1));
                    tp.setIap(cursor.getString(2));
                    tp.setKey(cursor.getString(3));
                    tp.setDlink(cursor.getString(4));
                    favouriteArrayList.add(tp);
                }
            }
            cursor.close();
            sqLiteDataBase.close();
        } catch (Exception e) {
            Log.e("error", "" + e);
        }
        return favouriteArrayList;
    }

    /**
     * There is no ORDER BY, so the order is whatever SQLite returns. The adapters use the row
     * index for unlocking and file names, so this order determines both.
     */
    public ArrayList<ContentItem> getVideosByCategory(int categoryId)
    {
        ArrayList<ContentItem> favouriteArrayList = null;
        SQLiteDatabase sqLiteDataBase = this.getReadableDatabase();
        try
        {
            favouriteArrayList = new ArrayList<ContentItem>();
            ContentItem tp = null;
            String SELECT_VIDEOS = "SELECT VideoHeader,VideoName,Thumbnail FROM Video Where CategoryId='" + categoryId + "'";
            Cursor cursor = sqLiteDataBase.rawQuery(SELECT_VIDEOS, null);
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    tp = new ContentItem();
                    tp.setTitle(cursor.getString(0));
                    tp.setVideoName(cursor.getString(1));
                    tp.setThumbnail(cursor.getString(2));
                    favouriteArrayList.add(tp);
                }
            }
            cursor.close();
            sqLiteDataBase.close();
        } catch (Exception e) {
            Log.e("error", "" + e);
        }
        return favouriteArrayList;
    }

    /**
     * Nothing is created here; the tables come from the existing database file.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDataBase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDataBase, int i, int i1) {

    }

}
