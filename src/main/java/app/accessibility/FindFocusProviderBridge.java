package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import base.AccessibilityNodeSource;

public class FindFocusProviderBridge extends AccessibilityNodeProviderBridge {
    public FindFocusProviderBridge(AccessibilityNodeSource source) {
        super(source);
    }

    /**
     * i is the focus type; null is returned when the source reports no focused node.
     */
    @Override
    public final AccessibilityNodeInfo findFocus(int i) {
        VirtualNodeInfo node = this.helper.findFocusedNode(i);
        return node == null ? null : node.info;
    }
}
