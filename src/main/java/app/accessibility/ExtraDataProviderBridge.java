package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import base.AccessibilityNodeSource;

public final class ExtraDataProviderBridge extends FindFocusProviderBridge {
    public ExtraDataProviderBridge(AccessibilityNodeSource source) {
        super(source);
    }

    @Override
    public final void addExtraDataToAccessibilityNodeInfo(int i, AccessibilityNodeInfo accessibilityNodeInfo, String str, Bundle bundle) {
        // Adds no extra data; getClass only throws when helper is null.
        this.helper.getClass();
    }
}
