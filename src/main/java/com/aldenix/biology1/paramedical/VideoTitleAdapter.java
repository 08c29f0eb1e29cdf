/*
 * Shows one row per ContentItem with a title and a thumbnail Glide loads from assets, using the
 * chapter_content layout with the download icon hidden. Unlike the other video adapters, it reads
 * no premium flags and checks no files. It has a single view type, so any row can be recycled for
 * any position.
 */
package com.aldenix.biology1.paramedical;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class VideoTitleAdapter extends BaseAdapter {

   /**
    * These fields are overwritten on every getView call and keep the last row drawn.
    */
   ContentItem currentItem;
   ArrayList items;
   String title;
    String videoFile;
    Context context;
    String assetFolder;


    public VideoTitleAdapter(Context context, ArrayList items, String assetFolder) {
        this.context = context;
        this.items = items;
        this.assetFolder=assetFolder;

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
        // A single type is enough because getView sets the title, thumbnail and icon visibility on
        // every call, so a recycled row carries nothing over.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // This reuses the download adapter's layout, whose icon is hidden below.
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
                // INVISIBLE keeps the icon's space in the layout, so titles line up the same way
                // as in the download lists.
                viewHolder.downloadIconView.setVisibility(View.INVISIBLE);
        // The thumbnail name is appended to EssentialAtlasResources/<assetFolder>/video/ inside
        // the app's assets.
        com.bumptech.glide.Glide.with(context).load(
                "file:///android_asset/EssentialAtlasResources/" + assetFolder + "/video/" +
                        videoFile).into(viewHolder.thumbnailView);

        return convertView;
    }

    /**
     * Stored as the row's tag so the views are looked up only when the row is inflated.
     */
    class ViewHolder {
        private TextView titleView;
        ImageView thumbnailView;
        ImageView downloadIconView;
    }

}
