/*
 * Lists ContentItems with the simplelist layout: a title, a thumbnail Glide loads from assets, and
 * a download, play or cart icon. The row whose index equals selectedPosition gets a blue
 * background. The icon comes from the row index, two SharedPreferences premium flags read again on
 * every getView call, and whether downloadDir holds the video file for that chapter and index.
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

public class HighlightVideoAdapter extends BaseAdapter {

   /**
    * These fields are overwritten on every getView call and hold the last row drawn.
    */
   ContentItem currentItem;
   ArrayList items;

    String title;
    String videoFile;
    Context context;

    String assetFolder;

    /**
     * This is compared with the row index, not with the item's listPosition.
     */
    int selectedPosition;
    File downloadDir;
    boolean isPremiumApp=false;
    boolean isPremiumUser=false;
    int chapterId;

    /**
     * downloadDir is the directory checked for downloaded videos. videoName is not used.
     */
    public HighlightVideoAdapter(Context context, ArrayList items, String assetFolder, int chapterId,int selectedPosition,File downloadDir, String videoName) {
        this.context = context;
        this.items =items;
        this.assetFolder=assetFolder;
        this.chapterId=chapterId;

        this.selectedPosition=selectedPosition;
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

    @Override
    public int getItemViewType(int position) {
        // One view type per position. The count matches the item count (at least one), so recycled
        // rows only come back to their own position.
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

            convertView = inflater.inflate(R.layout.simplelist, null);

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
        SharedPreferences sharedPreferences = context.getSharedPreferences("appInfo", 0);
        // For chapter 4 this reads isPremium4. Either this flag or the app-wide mIsPremium in
        // "appInfo1" unlocks rows after the first.
        isPremiumUser=sharedPreferences.getBoolean("isPremium" + chapterId, false);
        SharedPreferences sharedPreferences1 = context.getSharedPreferences("appInfo1", 0);
        isPremiumApp=sharedPreferences1.getBoolean("mIsPremium", false);
        if(position==selectedPosition)
        {
            // The background is never cleared. That holds because each position has its own view
            // type, so a blue row is never reused for another index.
            convertView.setBackgroundResource(R.color.blue);
        }
        // The first video is always unlocked; the others need a premium purchase
        if (position == 0)
        {
            // For example, chapter 2 at row 0 looks for downloadDir + "/videos20.mp4".
            if(!(new File(downloadDir+ "/videos"+chapterId+position+".mp4").exists()))
            {
                viewHolder.downloadIconView.setImageResource(R.drawable.download);
            }
            else {
                viewHolder.downloadIconView.setImageResource(R.drawable.play);
            }
        }
        else if(isPremiumApp || isPremiumUser){

                // The same name is built with the row index, for example chapter 2 at row 3 gives
                // videos23.mp4.
                if(!(new File(downloadDir+ "/videos"+chapterId+position+".mp4").exists()))
                {
                    viewHolder.downloadIconView.setImageResource(R.drawable.download);
                }
                else {
                    viewHolder.downloadIconView.setImageResource(R.drawable.play);
                }
        }
        else {

                        // The file's existence is not checked here, so a locked row shows the cart
                        // even when the video is present.
                        viewHolder.downloadIconView.setImageResource(R.drawable.cart);
        }

       // The URI points into the app's assets:
       // EssentialAtlasResources/<assetFolder>/video/<thumbnail>.
       com.bumptech.glide.Glide.with(context).load(
                "file:///android_asset/EssentialAtlasResources/" + assetFolder + "/video/" +
                        videoFile).into(viewHolder.thumbnailView);

        return convertView;
    }

    /**
     * Kept in the row's tag so the three views are looked up only when the row is inflated.
     */
    class ViewHolder {
        private TextView titleView;
        ImageView thumbnailView;
        ImageView downloadIconView;


    }

}
