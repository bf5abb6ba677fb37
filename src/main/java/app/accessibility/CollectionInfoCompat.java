package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public abstract class CollectionInfoCompat {
    /**
     * Rows, columns and selection mode; the collection is never hierarchical.
     */
    public static AccessibilityNodeInfo.CollectionInfo newCollectionInfo(int i, int i2, int i3) {
        return AccessibilityNodeInfo.CollectionInfo.obtain(i, i2, false, i3);
    }

    /**
     * Row index, row span, column index, column span; never a heading, and z marks the item
     * selected.
     */
    public static AccessibilityNodeInfo.CollectionItemInfo newCollectionItemInfo(int i, int i2, int i3, int i4, boolean z) {
        return AccessibilityNodeInfo.CollectionItemInfo.obtain(i, i2, i3, i4, false, z);
    }
}
