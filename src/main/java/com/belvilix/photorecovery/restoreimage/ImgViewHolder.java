/*
 * Groups the views of one cell tied to an ImgActivity with the position it shows. It has no
 * behavior of its own.
 */
package com.belvilix.photorecovery.restoreimage;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ImgViewHolder {
    final ImgActivity activity;
    RelativeLayout frame, container;
    ImageView thumbnail, overlay;
    TextView label, footer;
    int position;
    ImageView icon;
    
    ImgViewHolder(ImgActivity activity) {
        this.activity = activity;
    }
}
