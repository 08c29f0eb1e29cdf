/*
 * Gives a list one row per ContentItem, and each row shows one of thirteen fixed drawables picked
 * by the row's index. The items only decide how many rows there are and what getItem returns. Each
 * row inflates list_chapter once and keeps its ImageView in a ViewHolder stored as the view's tag.
 * Every position has its own view type, so a recycled row only comes back to the position it was
 * built for.
 */
package com.aldenix.biology1.paramedical;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ButtonImageAdapter extends BaseAdapter
{
	
	ArrayList<ContentItem> items = new ArrayList<ContentItem>();
     /**
      * getView reads entry [position], so rows 0 to 12 each have an image here.
      */
     int[] buttonImages = {R.drawable.button1,R.drawable.button2,R.drawable.button3,R.drawable.button4,R.drawable.button5,R.drawable.button6,R.drawable.button7,R.drawable.button8,R.drawable.button9,R.drawable.button10,R.drawable.button11,R.drawable.button12,R.drawable.button13};

 	Context context;
 	
 	/**
 	 * The list is stored as given, so the adapter and the caller share the same ArrayList.
 	 */
 	ButtonImageAdapter(Context context, ArrayList<ContentItem> items ) {
 		
 		this.context = context;
		this. items =items;
 		
 	}
  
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
         
        return position;
    }
	@Override
    public int getViewTypeCount() {
         
        // An adapter must report at least one view type, so an empty list still yields 1.
        return Math.max(1, getCount());
    }
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_chapter,null);

            viewHolder = new ViewHolder();
             // The view found under this id is held as an ImageView in the holder.
             viewHolder.iconView = convertView.findViewById(R.id.tvChapterName);

            convertView.setTag(viewHolder);

        }
        else {
            // A recycled row already carries its holder, so this skips the view lookup.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each row shows the button image at the same index
                       viewHolder.iconView.setImageResource(buttonImages[position]);

        return convertView;
    }


    class ViewHolder {
             private ImageView iconView;
    }

}
