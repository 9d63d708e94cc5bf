package com.tencent.ysdk.shell.libware.util;

import android.app.Activity;
import android.app.Dialog;

public class DialogUtils {
    /**
     * Shows the dialog unless its activity is finishing.
     */
    public static void showSelf(Dialog dialog) {
        Activity owner = dialog.getOwnerActivity();
        // A dialog with no owner activity is always shown.
        if (owner != null && owner.isFinishing()) {
            return;
        }
        dialog.show();
    }
}
