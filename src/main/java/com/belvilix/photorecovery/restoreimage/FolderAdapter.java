/*
 * Turns the shared RestoreBaseActivity.folderItems list into rows for FolderActivity's list. A
 * negative category makes an item a section header; any other item is a folder row. Folder rows
 * are first offered to FolderActivity.bindAdView, and only when that returns false are they filled
 * with two thumbnails, the folder name and a match count. Row heights come from
 * FolderActivity.rowHeight. The holder's position is what the click handlers later use to find the
 * item again.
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
import android.widget.TextView;

public class FolderAdapter extends ArrayAdapter<PreviewItem> {
    /**
     * Obtained once in the constructor and reused for every new row.
     */
    protected LayoutInflater inflater;
    final FolderActivity folderActivity;

    public FolderAdapter(FolderActivity folderActivity) {
        // Backed directly by RestoreBaseActivity.folderItems, so changes to that list appear once the
        // adapter is notified.
        super(folderActivity, R.layout.item_folder, RestoreBaseActivity.folderItems);
        this.folderActivity = folderActivity;
        inflater = (LayoutInflater) folderActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Recycles v when one is given. Only a freshly inflated row gets its holder built and its
     * heights sized; a reused row keeps both through its tag.
     */
    public View getView(int idx, View v, ViewGroup parent) {
        FolderHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.item_folder, null);
            holder = new FolderHolder();
            holder.frameLayout = (RelativeLayout) v.findViewById(R.id.rlt_frame);
            // The ad image is 54 pixels narrower than the row height.
            v.findViewById(R.id.frm_contents).getLayoutParams().height = folderActivity.rowHeight;
            holder.frameLayout.getLayoutParams().height = folderActivity.rowHeight;
            holder.dirNameText = (TextView) v.findViewById(R.id.txt_dirName);
            holder.bottomCountText = (TextView) v.findViewById(R.id.txt_btmCnt);
            holder.thumbnail1 = (ImageView) v.findViewById(R.id.img_thumbnail1);
            holder.thumbnail2 = (ImageView) v.findViewById(R.id.img_thumbnail2);
            holder.adContainer = (RelativeLayout) v.findViewById(R.id.rlt_inMobiAdview);
            holder.adTitle = (TextView) v.findViewById(R.id.txt_inMobiTitle);
            holder.adDescription = (TextView) v.findViewById(R.id.txt_inMobiDescription);
            holder.adImage = (ImageView) v.findViewById(R.id.img_inMobiImage);
            // Sized against rowHeight: for a rowHeight of 200 the ad image is 146 wide.
            holder.adImage.getLayoutParams().width = folderActivity.rowHeight - 54;
            holder.adFrame = (LinearLayout) v.findViewById(R.id.lnr_AdviewFrame);
            holder.section1 = (RelativeLayout) v.findViewById(R.id.rlt_section1);
            holder.section2 = (RelativeLayout) v.findViewById(R.id.rlt_section2);
            holder.section3 = v.findViewById(R.id.view_section3);
            holder.section3.getLayoutParams().height = folderActivity.rowHeight;
            v.setTag(holder);
        } else {
            holder = (FolderHolder) v.getTag();
        }
        try {
            // Every visibility set here is reset on each call, because a recycled row may still
            // show the ad frame or a section left over from its previous item.
            holder.adFrame.setVisibility(View.GONE);
            PreviewItem item = RestoreBaseActivity.folderItems.get(idx);
            // Read back by ItemAnimationListener to find the clicked item in folderItems.
            holder.position = idx;
            holder.section1.setVisibility(View.GONE);
            holder.section2.setVisibility(View.GONE);
            holder.section3.setVisibility(View.GONE);
            // Negative categories are section rows instead of folders
            if (item.category < 0) {
                holder.frameLayout.setVisibility(View.GONE);
                // -1 and -2 show their section, while -11 and -22 keep that section's space but
                // hide it. Any other negative value leaves the frame and every section gone.
                if (item.category == -1) {
                    holder.section1.setVisibility(View.VISIBLE);
                } else if (item.category == -11) {
                    holder.section1.setVisibility(View.INVISIBLE);
                } else if (item.category == -2) {
                    holder.section2.setVisibility(View.VISIBLE);
                } else if (item.category == -22) {
                    holder.section2.setVisibility(View.INVISIBLE);
                } else if (item.category == -3) {
                    holder.section3.setVisibility(View.VISIBLE);
                }
            } else {
                holder.frameLayout.setVisibility(View.VISIBLE);
                if (!folderActivity.bindAdView(holder, idx, v, item)) {
                    holder.adContainer.setVisibility(View.INVISIBLE);
                    holder.thumbnail1.setImageBitmap(item.thumbnail);
                    holder.thumbnail2.setImageBitmap(item.secondThumbnail);
                    // 1610612736 is also the colour ItemAnimationListener puts on a row when it is
                    // tapped.
                    holder.frameLayout.setBackgroundColor(item.allRecovered ? 1610612736 : -14575885);
                    holder.dirNameText.setText(item.fileName);
                    // Formats matchCount into the cnt string resource.
                    holder.bottomCountText.setText(folderActivity.getString(R.string.cnt, item.matchCount));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only category-0 rows can be selected; section rows and positive categories cannot.
        // Positions past the end of folderItems count as enabled.
        return position < RestoreBaseActivity.folderItems.size() ? getItem(position).category == 0 : true;
    }
}
