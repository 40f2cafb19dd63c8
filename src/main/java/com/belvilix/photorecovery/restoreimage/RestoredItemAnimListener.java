/*
 * When the select animation starts, sets the screen's selected item from the holder's position at
 * that moment and shows it. The end and repeat callbacks do nothing.
 */
package com.belvilix.photorecovery.restoreimage;

import android.view.animation.Animation;

/**
 * Shows the tapped image when the select animation starts.
 */
class RestoredItemAnimListener implements Animation.AnimationListener {
    final RestoredItemClickListener owner;
    final ItemViewHolder holder;

    RestoredItemAnimListener(RestoredItemClickListener owner, ItemViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        owner.activity.selected = owner.activity.items.get(holder.position);
        owner.activity.showSelected();
    }
}
