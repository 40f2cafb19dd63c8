/*
 * Describes one grid section: the index of its first photo in activity.items and its date title.
 * toString returns the title, which is how the array from getSections supplies its labels.
 */
package com.belvilix.photorecovery.restoreimage;

class RestoredFile {
    final RestoredActivity activity;
    int position;
    String title;
    
    public RestoredFile(RestoredActivity activity, int position, String title) {
        this.activity = activity;
        this.position = position;
        this.title = title;
    }
    
    @Override
    public String toString() {
        return title;
    }
}
