package com.belvilix.photorecovery.restoreimage;

import android.graphics.Bitmap;

/**
 * One reusable cell of the image screen's page.
 */
class ImageSlot {
    /**
     * Filled by PageLoadTask for its position on the current page.
     */
    Bitmap thumbnail;
    String fileName;
    String label;
}
