/*
 * Adds the extra-data hook to the focus-forwarding bridge. The hook leaves the node info and
 * arguments untouched and only dereferences the helper.
 */
package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

public final class ExtraDataProviderBridge extends FindFocusProviderBridge {
    public ExtraDataProviderBridge(AccessibilityNodeProviderCompat source) {
        super(source);
    }

    @Override
    public final void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo info, String extraDataKey, Bundle arguments) {
        this.helper.getClass();
    }
}
