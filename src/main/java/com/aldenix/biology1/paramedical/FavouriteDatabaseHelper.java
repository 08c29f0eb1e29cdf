package com.aldenix.biology1.paramedical;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Favourites are kept in their own database, "favourite.db", at version 1, separate from the
 * content database.
 */
public class FavouriteDatabaseHelper extends SQLiteOpenHelper
{
    public FavouriteDatabaseHelper(Context context) {
        super(context, "favourite.db", null, 1);
    }

    /**
     * Deletes every row with this UniqueId. No match is not an error.
     */
    public void removeFavourite(int uniqueId)
    {
        SQLiteDatabase sqLiteDataBase = this.getWritableDatabase();
        sqLiteDataBase.execSQL("DELETE FROM favourite WHERE UniqueId='" + uniqueId + "'");
    }

    /**
     * The argument is matched against the position column. An empty list means no match. If the
     * query throws, the error is logged and the rows read so far are returned.
     */
    public ArrayList<ContentItem> getFavouritesByPosition(int chapterId)
    {
        SQLiteDatabase sqLiteDataBase = this.getReadableDatabase();
        ArrayList<ContentItem> favouriteArrayList = null;
        try {
            favouriteArrayList = new ArrayList<ContentItem>();
            ContentItem item = null;
            String SELECT_FAVOURITES = "select ChapterName,Title,position,listposition,UniqueId,thumbnail from favourite where position='"+ chapterId +"'";
            Cursor cursor = sqLiteDataBase.rawQuery(SELECT_FAVOURITES, null);
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    item = new ContentItem();
                    item.setChapterName(cursor.getString(0));
                    item.setTitle(cursor.getString(1));
                    item.setPosition(cursor.getInt(2));
                    item.setListPosition(cursor.getInt(3));
                    item.setUniqueId(cursor.getInt(4));
                    item.setThumbnail(cursor.getString(5));
                    favouriteArrayList.add(item);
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
     * Inserts a row without checking for an existing UniqueId. Adding the same item twice stores
     * two rows, and removeFavourite deletes both. Every column is NOT NULL, so a null string makes
     * SQLiteDatabase.insert return -1 instead of throwing.
     */
    public void addFavourite(String chapterName,String title,int position,int listPosition,int uniqueId,String thumbnail){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ChapterName", chapterName);
        values.put("Title", title);
        values.put("position", position);
        values.put("listposition", listPosition);
        values.put("UniqueId", uniqueId);
        values.put("thumbnail", thumbnail);
        db.insert("favourite", null, values);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDataBase) {
        // The autoincrement id is the only key. UniqueId carries no uniqueness constraint.
        String CREATE_FAVOURITE_TABLE = ("create table favourite (id INTEGER PRIMARY KEY AUTOINCREMENT, ChapterName TEXT NOT NULL,Title TEXT NOT NULL,position INTEGER NOT NULL,listposition INTEGER NOT NULL,UniqueId INTEGER NOT NULL,thumbnail TEXT NOT NULL)");
        sqLiteDataBase.execSQL(CREATE_FAVOURITE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDataBase, int oldVersion, int newVersion) {
        String DROP_FAVOURITE_TABLE="drop table if exists favourite";
        sqLiteDataBase.execSQL(DROP_FAVOURITE_TABLE);
        this.onCreate(sqLiteDataBase);

    }
}
