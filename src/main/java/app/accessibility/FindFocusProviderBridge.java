package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

public class FindFocusProviderBridge extends AccessibilityNodeProviderBridge {
    public FindFocusProviderBridge(AccessibilityNodeProviderCompat source) {
        super(source);
    }

    /**
     * focus is the focus type; null is returned when the source reports no focused node.
     */
    @Override
    public final AccessibilityNodeInfo findFocus(int focus) {
        AccessibilityNodeInfoCompat node = this.helper.findFocus(focus);
        return node == null ? null : node.unwrap();
    }
}
