/*
 * Checks the accessibility helpers under Robolectric against the real platform and core-library
 * types. It covers action ids, labels, equality and hashing, and a bridge that turns a compat node
 * provider into platform calls. It also covers a touch-exploration handler that shows or hides a
 * field's target view, and builders of collection infos. Each test builds its own objects and
 * shares no state with the others.
 */
package lbb;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

import app.accessibility.AccessibilityActionCompat;
import app.accessibility.CollectionInfoCompat;
import app.accessibility.ExtraDataProviderBridge;

import listener.TouchExplorationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import widget.TextFieldHelper;

/** The accessibility helpers on the real core library (issue 2). */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {
    /**
     * Predefined actions must report the platform's ids. Two actions with the same id and label
     * are equal, and changing only the id from 42 to 43 breaks that equality.
     */
    @Test
    public void actionsKeepTheirIdLabelAndEquality() {
        assertEquals(AccessibilityNodeInfo.ACTION_CLICK, AccessibilityActionCompat.ACTION_CLICK.getId());
        assertEquals(android.R.id.accessibilityActionScrollUp, AccessibilityActionCompat.ACTION_SCROLL_UP_COMPAT.getId());
        AccessibilityActionCompat labelled = new AccessibilityActionCompat(null, 42, "Refresh", null, null);
        assertEquals("Refresh", labelled.getLabel());
        assertEquals(labelled, new AccessibilityActionCompat(null, 42, "Refresh", null, null));
        assertNotEquals(labelled, new AccessibilityActionCompat(null, 43, "Refresh", null, null));
        // The predefined dismiss action must hash the same as an action built from the single id
        // argument 1048576.
        assertEquals(AccessibilityActionCompat.ACTION_DISMISS.hashCode(), new AccessibilityActionCompat(1048576).hashCode());
    }

    @Test
    public void bridgeHandsTheProvidersNodesFocusAndActionsToThePlatform() {
        // The provider answers id 7 and input focus with this node and null otherwise. It records
        // the last action in performed and always reports success.
        AccessibilityNodeInfoCompat node = AccessibilityNodeInfoCompat.obtain();
        node.setText("rpm");
        int[] performed = new int[2];
        ExtraDataProviderBridge bridge = new ExtraDataProviderBridge(new AccessibilityNodeProviderCompat() {
            public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int id) { return id == 7 ? node : null; }
            public AccessibilityNodeInfoCompat findFocus(int focus) { return focus == AccessibilityNodeInfo.FOCUS_INPUT ? node : null; }
            public boolean performAction(int id, int action, Bundle arguments) { performed[0] = id; performed[1] = action; return true; }
        });
        // assertSame demands the very platform node the compat node wraps, so the bridge must
        // unwrap it and not build a new one. Null must pass through for ids and focus kinds the
        // provider does not answer.
        assertSame(node.unwrap(), bridge.createAccessibilityNodeInfo(7));
        assertNull(bridge.createAccessibilityNodeInfo(8));
        assertSame(node.unwrap(), bridge.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));
        assertNull(bridge.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY));
        assertTrue(bridge.performAction(7, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertArrayEquals(new int[] {7, AccessibilityNodeInfo.ACTION_CLICK}, performed);
    }

    @Test
    public void touchExplorationHidesTheTargetOfAFieldWithoutInput() {
        TextView field = new TextView(RuntimeEnvironment.getApplication());
        View target = new View(RuntimeEnvironment.getApplication());
        // With input type 0 the field takes no input. Turning exploration on must then drop the
        // target from accessibility, and turning it off must restore it.
        field.setInputType(0);
        TouchExplorationHandler handler = new TouchExplorationHandler(new TextFieldHelper(field, target));
        handler.onTouchExplorationStateChanged(true);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, target.getImportantForAccessibility());
        handler.onTouchExplorationStateChanged(false);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, target.getImportantForAccessibility());
        // Once the field takes text input, turning exploration on no longer hides the target.
        field.setInputType(1);
        handler.onTouchExplorationStateChanged(true);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, target.getImportantForAccessibility());
    }

    @Test
    public void collectionInfosAreBuilt() {
        // The 5 rows and 2 columns come through as given, and the helper builds a flat,
        // non-hierarchical collection.
        AccessibilityNodeInfo.CollectionInfo list = CollectionInfoCompat.newCollectionInfo(5, 2, AccessibilityNodeInfo.CollectionInfo.SELECTION_MODE_SINGLE);
        assertEquals(5, list.getRowCount());
        assertEquals(2, list.getColumnCount());
        assertFalse(list.isHierarchical());
        // The arguments are row 3, row span 1, column 0 and column span 1. The last flag sets
        // selected, while heading stays false.
        AccessibilityNodeInfo.CollectionItemInfo item = CollectionInfoCompat.newCollectionItemInfo(3, 1, 0, 1, true);
        assertEquals(3, item.getRowIndex());
        assertTrue(item.isSelected());
        assertFalse(item.isHeading());
    }
}
