/*
 * Caches the views of one item_folder row and is stored as that row's tag, so FolderAdapter looks
 * the views up only when the row is inflated.
 */
package com.belvilix.photorecovery.restoreimage;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FolderHolder {
    /**
     * Index into folderItems of the item last bound to this row.
     */
    int position;
    RelativeLayout frameLayout;
    TextView dirNameText;
    TextView bottomCountText;
    ImageView thumbnail1;
    ImageView thumbnail2;
    RelativeLayout adContainer;
    TextView adTitle;
    TextView adDescription;
    ImageView adImage;
    LinearLayout adFrame;
    RelativeLayout section1;
    RelativeLayout section2;
    View section3;
}
