/*
 * Holds one grid cell's views for RestoredAdapter. getView fills it once per inflated view and
 * stores it as that view's tag. RestoredItemClickListener reads it back to animate the frame.
 * dateLayout, yearText and monthText are shown only for header rows.
 */
package com.belvilix.photorecovery.restoreimage;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ItemViewHolder {
    final RestoredActivity activity;
    RelativeLayout frame;
    ImageView thumbnail;
    TextView sizeText;
    int position;
    
    LinearLayout dateLayout;
    TextView yearText;
    TextView monthText;
    
    ItemViewHolder(RestoredActivity activity) {
        this.activity = activity;
    }
}
