/*
 * Reacts to a tap on a photo cell. It plays the item_select animation on the cell's frame, with a
 * RestoredItemAnimListener given this listener and the cell's holder. Header cells are disabled in
 * RestoredAdapter, so taps reach only photos.
 */
package com.belvilix.photorecovery.restoreimage;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

class RestoredItemClickListener implements AdapterView.OnItemClickListener {
    final RestoredActivity activity;
    
    RestoredItemClickListener(RestoredActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        // The holder was stored as the view's tag by RestoredAdapter.getView.
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        // A new animation instance is loaded on each tap, so its listener is tied to this holder
        // only.
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.item_select);
        anim.setAnimationListener(new RestoredItemAnimListener(this, holder));
        holder.frame.startAnimation(anim);
    }

}
