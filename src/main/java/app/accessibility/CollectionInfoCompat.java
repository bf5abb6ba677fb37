package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public abstract class CollectionInfoCompat {
    /**
     * Rows, columns and selection mode; the collection is never hierarchical.
     */
    public static AccessibilityNodeInfo.CollectionInfo newCollectionInfo(int rowCount, int columnCount, int selectionMode) {
        return AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode);
    }

    /**
     * Row index, row span, column index, column span; never a heading, and selected marks the
     * item selected.
     */
    public static AccessibilityNodeInfo.CollectionItemInfo newCollectionItemInfo(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean selected) {
        return AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected);
    }
}
