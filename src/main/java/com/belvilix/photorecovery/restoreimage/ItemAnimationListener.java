/*
 * Acts on a tapped folder row as its selection animation starts, so the row is marked and the next
 * screen opened without waiting for the animation to end. The item is looked up in folderItems by
 * the holder's position. A tagged item is an ad, and its link is opened in a viewer. An item with
 * a path opens ImgActivity when it has matches, or shows zero_msg when it has none.
 */
package com.belvilix.photorecovery.restoreimage;

import android.content.Intent;
import android.net.Uri;
import android.view.animation.Animation;
import android.widget.Toast;

class ItemAnimationListener implements Animation.AnimationListener {
    final FolderHolder holder;
    final int position;
    final FolderItemClickListener owner;

    ItemAnimationListener(FolderItemClickListener owner, FolderHolder holder, int position) {
        this.owner = owner;
        this.holder = holder;
        this.position = position;
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        // Any tap clears noFolderOpened, even one that opens nothing.
        owner.folderActivity.noFolderOpened = false;
        holder.frameLayout.setBackgroundColor(1610612736);
        PreviewItem selectedItem = RestoreBaseActivity.folderItems.get(holder.position);
        Intent intent;
        // Items with a link are ads; opening one records which ad was clicked
        if (selectedItem.tag != null) {
            try {
                // Only the position stored as firstAdPosition counts as the first ad; every other
                // ad position sets secondAdClicked.
                if (owner.folderActivity.firstAdPosition == holder.position) {
                    owner.folderActivity.firstAdClicked = true;
                } else {
                    owner.folderActivity.secondAdClicked = true;
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedItem.tag));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                owner.folderActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (selectedItem.path != null) {
            if (selectedItem.matchCount > 0) {
                intent = new Intent(owner.folderActivity, ImgActivity.class);
                // Positions below sdcardStart are labelled device and the rest sdcard; is_sdcard
                // below uses the same split.
                intent.putExtra("print_path", owner.folderActivity.getString(position < owner.folderActivity.sdcardStart ? R.string.device : R.string.sdcard) + "-" + selectedItem.fileName);
                // The quality and qty extras each take one of two values, chosen by
                // FolderActivity's option flags.
                intent.putExtra("quality", owner.folderActivity.lowQualityEnabled?120:180);
                intent.putExtra("qty", owner.folderActivity.qty50Enabled ? RestoreBaseActivity.OPTION_QTY : 100);
                intent.putExtra("folder_pos", holder.position);
                intent.putExtra("is_sdcard", position >= owner.folderActivity.sdcardStart);
                owner.folderActivity.startActivity(intent);
                // Set, and the item marked recovered, only after ImgActivity has been started. The
                // return skips the zero-match toast.
                owner.folderActivity.canExit = true;
                selectedItem.markRecovered();
                return;
            }
            Toast.makeText(owner.folderActivity, owner.folderActivity.getString(R.string.zero_msg), Toast.LENGTH_LONG).show();
        }
    }
}
