package com.belvilix.photorecovery.restoreimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the scan, the image screen and the recommended set rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // A .tec file holds the image behind a 6-byte header with one byte after it; too short or
    // over 1 MiB gives null.
    @Test
    public void tecFilesLoseTheirHeaderAndLastByte() throws Exception {
        // Ten bytes: six header bytes, then 1, 2, 3, then the dropped last byte.
        File tec = AppHost.write(tmp.getRoot(), "a.tec", new byte[] { 9, 9, 9, 9, 9, 9, 1, 2, 3, 9 });
        assertArrayEquals(new byte[] { 1, 2, 3 }, FileBytes.readFileBytes(tec));
        // Seven bytes are only the header and the last byte, leaving nothing.
        assertNull(FileBytes.readFileBytes(AppHost.write(tmp.getRoot(), "b.tec", new byte[7])));
        // 1,048,577 bytes, one over the limit.
        assertNull(FileBytes.readFileBytes(AppHost.write(tmp.getRoot(), "c.tec", new byte[1024 * 1024 + 1])));
    }

    // Results sort by sequence, then by date, newest first; the recommended set keeps
    // sequence 2 and up.
    @Test
    public void resultsSortAndRecommend() {
        ImageItem low = new ImageItem("low", false, 0, 400, 400, 0, 300, 1, 1);
        ImageItem old = new ImageItem("old", false, 0, 400, 400, 0, 100, 2, 1);
        ImageItem recent = new ImageItem("recent", false, 0, 400, 400, 0, 200, 2, 1);
        // The eighth argument is the sequence, the seventh the date: top (3) leads despite date
        // 50, and recent (200) comes before old (100).
        ImageItem top = new ImageItem("top", false, 3, 900, 900, 0, 50, 3, 1);
        List<ImageItem> items = new ArrayList<ImageItem>(List.of(low, old, recent, top));
        items.sort(new ResultComparator(null));
        assertEquals(List.of(top, recent, old, low), items);

        RestoreBaseActivity.photoItems = new ArrayList(items);
        // low, at sequence 1, is left out; the sorted order is kept.
        assertEquals(List.of(top, recent, old), RestoreBaseActivity.getFilteredItems());
    }
}
