/*
 * Builds one row per ContentItem with a title, a thumbnail that Glide loads from assets, and a
 * status icon of download, play or cart. The icon depends on the row position, two
 * SharedPreferences flags, and whether a video file for that chapter and position exists in
 * downloadDir. The flags are read again on every getView call, so a purchase shows the next time
 * rows are drawn.
 */
package com.aldenix.biology1.paramedical;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class DownloadVideoAdapter extends BaseAdapter {

   /**
    * currentItem, title and videoFile are overwritten on every getView call, so they hold the last
    * row drawn.
    */
   ContentItem currentItem;
   ArrayList items;
   String title;
    String videoFile;
    Context context;
    String assetFolder;
    File downloadDir;
    /**
     * Both flags are recomputed for each row in getView.
     */
    boolean isPremiumApp=false;
    boolean isPremiumUser=false;

    int chapterId;



    /**
     * The chapterId passed here is the one used in preference keys and video file names.
     */
    public DownloadVideoAdapter(Context context, ArrayList items, String assetFolder,int chapterId,File downloadDir) {
        this.context = context;
        this.items = items;
        this.assetFolder=assetFolder;
        this.chapterId=chapterId;
        this.downloadDir=downloadDir;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, and the type count equals the item count (at least one,
     * as a list requires), so a recycled row only comes back for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The row inflates with no parent, and its holder goes into the view's tag further
            // down.
            convertView = inflater.inflate(R.layout.chapter_content, null);

            viewHolder = new ViewHolder();

            viewHolder.titleView = convertView.
                    findViewById(R.id.tvGridViewTitle);

            viewHolder.thumbnailView = convertView
                    .findViewById(R.id.ivGridImage);
            viewHolder.downloadIconView=convertView.findViewById(R.id.ivDownload);


            convertView.setTag(viewHolder);

        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        currentItem =(ContentItem) items.get(position);

        title = currentItem.getTitle();
        viewHolder.titleView.setText(title);
        videoFile =currentItem.getThumbnail();
        // Mode 0 is private mode. For chapter 4 this reads isPremium4 from "appInfo", and
        // "appInfo1" holds the app-wide mIsPremium flag. Either flag unlocks the row.
        SharedPreferences sharedPreferences = context.getSharedPreferences("appInfo", 0);
        isPremiumUser=sharedPreferences.getBoolean("isPremium" + this.chapterId, false);
        SharedPreferences sharedPreferences1 = context.getSharedPreferences("appInfo1", 0);
        isPremiumApp=sharedPreferences1.getBoolean("mIsPremium", false);

        // The first video is always unlocked; the others need a premium purchase
        if (position == 0) {
            // The path is joined with no separator. For example, downloadDir /d, chapter 3 and
            // position 2 look for /d/videos32.mp4.
            if (!(new File(downloadDir+ "/videos" + this.chapterId + position + ".mp4").exists())) {
                viewHolder.downloadIconView.setImageResource(R.drawable.download);
            }
            else {
                viewHolder.downloadIconView.setImageResource(R.drawable.play);
            }
        }
        else if(isPremiumApp || isPremiumUser){
                if(!(new File(downloadDir+ "/videos"+this.chapterId+position+".mp4").exists()))
                 {
                     viewHolder.downloadIconView.setImageResource(R.drawable.download);
                }
                else {
                    viewHolder.downloadIconView.setImageResource(R.drawable.play);
                }
        }
        else {
            // The file is not checked on this branch, so the cart shows even when the video is
            // present.
            viewHolder.downloadIconView.setImageResource(R.drawable.cart);
        }


      com.bumptech.glide.Glide.with(context).load(
                "file:///android_asset/EssentialAtlasResources/" + assetFolder + "/video/" +
                        videoFile).into(viewHolder.thumbnailView);


        return convertView;
    }

    /**
     * Stored as the row's tag, so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        private TextView titleView;
        ImageView thumbnailView;
        ImageView downloadIconView;
    }

}
