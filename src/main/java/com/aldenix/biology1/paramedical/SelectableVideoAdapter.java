/*
 * Lists ContentItems with the simplelist layout: title, thumbnail and a download, play or cart
 * icon. Highlighting and file names use each item's listPosition, so the rows can be a subset or a
 * reordering of the full chapter list. The lock still uses the row index: row 0 is always open,
 * and later rows need one of two premium flags that are read again on every getView call.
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

public class SelectableVideoAdapter extends BaseAdapter {

   /**
    * currentItem, title, videoFile and listPosition are overwritten on every getView call and hold
    * the last row drawn.
    */
   ContentItem currentItem;
   ArrayList items;
     String title;
    int listPosition;
    int chapterId;
    String videoFile;
    Context context;
    String assetFolder;
    int selectedPosition;
    File downloadDir;
    boolean isPremiumApp=false;
    boolean isPremiumUser=false;

    /**
     * chapterId is used for the premium key and file names. selectedPosition is
     * compared with each item's list position, not with the row index.
     */
    public SelectableVideoAdapter(Context context, ArrayList items, String assetFolder, int chapterId, int selectedPosition, File downloadDir) {
        this.context = context;
        this.items = items;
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
        // This pairs with getViewTypeCount returning the item count, so each row index keeps its
        // own recycled view and the blue background stays on its row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.simplelist, null);

            viewHolder = new ViewHolder();

            viewHolder.titleView = convertView.
              findViewById(R.id.tvGridViewTitle);
            viewHolder.thumbnailView = convertView.findViewById(R.id.ivGridImage);
           viewHolder.downloadIconView = convertView.findViewById(R.id.ivDownload);

            convertView.setTag(viewHolder);

        }
        else {

            viewHolder = (ViewHolder)convertView.getTag();
        }

        currentItem =(ContentItem) items.get(position);
        // For example, an item at row 2 with listPosition 5 is highlighted when selectedPosition
        // is 5, and it uses the file videos<chapterId>5.mp4.
        listPosition=currentItem.getListPosition();
        title = currentItem.getTitle();
        viewHolder.titleView.setText(title);
        videoFile =currentItem.getThumbnail();
        SharedPreferences sharedPreferences = context.getSharedPreferences("appInfo", 0);
        isPremiumUser=sharedPreferences.getBoolean("isPremium" + this.chapterId, false);
        SharedPreferences sharedPreferences1 = context.getSharedPreferences("appInfo1", 0);
        isPremiumApp=sharedPreferences1.getBoolean("mIsPremium", false);
        if(listPosition==selectedPosition)
        {
            // The background is never cleared. This relies on the per-row view types, so a
            // recycled blue row only returns to the same index.
            convertView.setBackgroundResource(R.color.blue);
        }

        // The first video is always unlocked; the others need a premium purchase
        if (position == 0)
        {
            // The unlock test uses the row index while the file name uses listPosition. For
            // example, row 0 in chapter 2 with listPosition 4 looks for videos24.mp4.
            if(!(new File(downloadDir+ "/videos"+chapterId+listPosition+".mp4").exists()))
            {
                viewHolder.downloadIconView.setImageResource(R.drawable.download);
            }
            else {
                viewHolder.downloadIconView.setImageResource(R.drawable.play);
            }
        }
        else if(isPremiumApp || isPremiumUser)
        {
                if(!(new File(downloadDir+ "/videos"+chapterId+listPosition+".mp4").exists()))
                {
                    viewHolder.downloadIconView.setImageResource(R.drawable.download);
                }
                else {
                    viewHolder.downloadIconView.setImageResource(R.drawable.play);
                }
        }
        else {
            // The file is not checked on this branch, so a locked row shows the cart whether or
            // not the video exists.
            viewHolder.downloadIconView.setImageResource(R.drawable.cart);
        }
       // The thumbnail is loaded from assets under EssentialAtlasResources/<assetFolder>/video/.
       com.bumptech.glide.Glide.with(context).load(
                "file:///android_asset/EssentialAtlasResources/" + assetFolder + "/video/" +
                        videoFile).into(viewHolder.thumbnailView);

        return convertView;
    }

    /**
     * Cached in the row's tag, so the views are found only on inflation.
     */
    class ViewHolder {
        private TextView titleView;
        ImageView thumbnailView;
        ImageView downloadIconView;

    }

}
