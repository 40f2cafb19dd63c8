/*
 * Feeds the image screen's grid with the current page. Position p maps to items[page * qty + p]
 * for the image's data, and to slots[p] for the thumbnail and footer that PageLoadTask filled. Row
 * views are inflated once and reused through an ImgViewHolder kept as their tag.
 */
package com.belvilix.photorecovery.restoreimage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The cells of the image screen's current page, each drawn from its slot and its image.
 */
class ImageAdapter extends BaseAdapter {
    final ImgActivity activity;

    ImageAdapter(ImgActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Gives the cells left on the page, at most qty: 30 items with qty 12 on page 2 gives
        // min(12, 30 - 24) = 6. A page past the end gives 0 rather than a negative count.
        return Math.max(0, Math.min(activity.qty, activity.items.size() - activity.page * activity.qty));
    }

    @Override
    public Object getItem(int position) {
        return activity.items.get(activity.page * activity.qty + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ImgViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(activity).inflate(R.layout.item_image, parent, false);
            holder = new ImgViewHolder(activity);
            holder.frame = (RelativeLayout) v.findViewById(R.id.rlt_frame);
            holder.container = (RelativeLayout) v.findViewById(R.id.rlt_container);
            // The height is set to the cell width so each cell is square. It is set only on
            // inflate, because reused views keep it.
            holder.container.getLayoutParams().height = activity.cellWidth;
            holder.thumbnail = (ImageView) v.findViewById(R.id.img_thumbnail);
            holder.overlay = (ImageView) v.findViewById(R.id.img_overlay);
            holder.label = (TextView) v.findViewById(R.id.txt_label);
            holder.footer = (TextView) v.findViewById(R.id.txt_footer);
            holder.icon = (ImageView) v.findViewById(R.id.img_icon);
            v.setTag(holder);
        } else {
            holder = (ImgViewHolder) v.getTag();
        }
        ImageItem item = (ImageItem) getItem(position);
        ImageSlot slot = (ImageSlot) activity.slots.get(position);
        holder.position = position;
        holder.thumbnail.setImageBitmap(slot.thumbnail);
        // The size class picks the label, its colour and the shine
        holder.label.setText(activity.sizeNames[item.sizeIndex]);
        holder.label.setTextColor(activity.colors[item.sizeIndex]);
        holder.overlay.setImageResource(activity.shineDrawables[item.sizeIndex]);
        holder.footer.setText(slot.label);
        holder.icon.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        // A selected cell gets colors[3] as its frame and shows the icon. Otherwise the frame is
        // opaque dark grey and the icon is hidden but keeps its space.
        holder.frame.setBackgroundColor(item.selected ? activity.colors[3] : 0xFF333333);
        return v;
    }
}
