/*
 * Feeds the restored-photos grid from activity.items and doubles as its SectionIndexer over
 * activity.sections. The count comes from activity.itemCount. Each cell reuses an ItemViewHolder
 * kept in the view tag. A header shows its year and month, and a photo shows its thumbnail and
 * rotated dimensions. Header rows are disabled, so clicks reach only photo cells.
 */
package com.belvilix.photorecovery.restoreimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

public class RestoredAdapter extends ArrayAdapter implements SectionIndexer {
    final RestoredActivity activity;
    private LayoutInflater inflater = null;
    
    public RestoredAdapter(RestoredActivity activity, Context context, List data) {
        super(context, R.layout.item_restored, data);
        this.activity = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // itemCount is set by MediaLoadTask after the query and can differ from items.size().
        // isEnabled allows for positions past the list.
        return activity.itemCount;
    }

    @Override
    public int getPositionForSection(int section) {
        // Section indexes past the end are clamped to the last section. An empty sections
        // array would index -1.
        return activity.sections[section >= activity.sections.length ? activity.sections.length - 1 : section].position;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the index stored on the item. Only header items get one from their constructor.
        return ((MediaItem) getItem(position)).sectionIndex;
    }

    @Override
    public Object[] getSections() {
        return activity.sections;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ItemViewHolder holder = null;
        
        try {
            if (view == null) {
                // Inflates with no parent. A holder is created and tagged only for new views, and
                // recycled views reuse theirs.
                view = inflater.inflate(R.layout.item_restored, null);
                
                holder = new ItemViewHolder(activity);
                holder.frame = (RelativeLayout) view.findViewById(R.id.rlt_frame);
                // Each new cell's frame height is set to activity.columnWidth.
                holder.frame.getLayoutParams().height = activity.columnWidth;
                holder.thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
                holder.sizeText = (TextView) view.findViewById(R.id.txt_btmSize);
                holder.dateLayout = (LinearLayout) view.findViewById(R.id.lnr_date);
                holder.yearText = (TextView) view.findViewById(R.id.txt_year);
                holder.monthText = (TextView) view.findViewById(R.id.txt_month);
                
                view.setTag(holder);
            }else {
                holder = (ItemViewHolder) view.getTag();
            }
            
            // Reads activity.items directly. An out-of-range position throws, is caught below, and
            // returns the view unfilled.
            MediaItem item = activity.items.get(position);
            
            holder.position = position;
            
            if (item.isHeader) {
                holder.dateLayout.setVisibility(View.VISIBLE);
                
                holder.yearText.setText(item.year);
                holder.monthText.setText(item.month);
            }else {
                holder.dateLayout.setVisibility(View.GONE);
                
                if (item.thumbnail != null) {
                    holder.thumbnail.setImageBitmap(item.thumbnail);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                }else {
                    // INVISIBLE hides a recycled view's old bitmap while keeping the cell's space.
                    holder.thumbnail.setVisibility(View.INVISIBLE);
                }
                
                // rotated images show their dimensions swapped
                if (item.rotation == 0 || item.rotation == 180) {
                    holder.sizeText.setText(item.width + " x " + item.height);
                }else {
                    // For example, a 4000 by 3000 photo with rotation 90 shows "3000 x 4000".
                    holder.sizeText.setText(item.height + " x " + item.width);
                }
            }
        }catch (Exception e) {
            // Errors are printed and the view is still returned. It can be null if inflation
            // failed.
            e.printStackTrace();
        }
        
        return view;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Positions beyond items.size() are reported as enabled rather than read.
        if (position < activity.items.size()) {
            return !((MediaItem) getItem(position)).isHeader;
        }else {
            return true;
        }
    }
    
}
