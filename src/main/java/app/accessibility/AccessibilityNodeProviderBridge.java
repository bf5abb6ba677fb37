/*
 * Adapts an AccessibilityNodeProviderCompat to the platform AccessibilityNodeProvider: it forwards
 * node creation and actions to the wrapped helper and unwraps compat nodes into platform nodes.
 * FindFocusProviderBridge and ExtraDataProviderBridge extend it through the shared helper field.
 */
package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

import java.util.List;

public abstract class AccessibilityNodeProviderBridge extends AccessibilityNodeProvider {
    public final AccessibilityNodeProviderCompat helper;

    public AccessibilityNodeProviderBridge(AccessibilityNodeProviderCompat source) {
        this.helper = source;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        // A null from the helper means there is no node for this virtual view id, and it is passed
        // on as null.
        AccessibilityNodeInfoCompat node = this.helper.createAccessibilityNodeInfo(virtualViewId);
        return node == null ? null : node.unwrap();
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        // Only dereferences the helper, so a null helper throws here; the method returns null for
        // every text and id.
        this.helper.getClass();
        return null;
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        // Returns the helper's boolean result unchanged.
        return this.helper.performAction(virtualViewId, action, arguments);
    }
}
