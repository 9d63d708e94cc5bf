/*
 * Shows a dialog with no title that asks whether to keep or hide the floating icon; each button
 * dismisses the dialog first and then tells the caller's callback which one was pressed. Hide also
 * writes a flag into a private preferences file, and the static isNeedShowCloseIconTipsView reads
 * that same flag, so callers can skip building the dialog once hide has been chosen. Both paths
 * open the preferences through YSDKSystem's application context, which must already be set.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.OnIconCloseTipClickCallback;

/**
 * Asks whether the icon dropped on the close area should be hidden. Once the user has chosen to
 * hide it, the question is not asked again (kept across runs).
 */
public class IconCloseDialog extends Dialog {
    private static final String TAG = "YSDK_ICON_CLOSE";
    private static final String SP_NAME = "com_tencent_ysdk_icon_close";
    private static final String KEY_HIDE_CHOSEN = "hide_chosen";

    public IconCloseDialog(Activity activity, final OnIconCloseTipClickCallback callback) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Res.layout("com_tencent_ysdk_icon_close_dialog"));
        // Back presses and outside taps don't close it, so unless other code dismisses it, it
        // stays open until a button sends its choice to the callback.
        setCancelable(false);
        findViewById(Res.id("com_tencent_ysdk_icon_close_dialog_keep")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "close dialog : keep");
                dismiss();
                callback.onNoCloseClick();
            }
        });
        findViewById(Res.id("com_tencent_ysdk_icon_close_dialog_hide")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "close dialog : hide");
                // apply() updates the in-memory preferences at once and writes to disk later, so a
                // check made right after this click already sees the flag.
                getSp().edit().putBoolean(KEY_HIDE_CHOSEN, true).apply();
                dismiss();
                callback.onCloseClick();
            }
        });
    }

    public static boolean isNeedShowCloseIconTipsView() {
        // A missing key reads as false, so the tip shows until hide has been pressed once; the
        // keep button never writes the key.
        return !getSp().getBoolean(KEY_HIDE_CHOSEN, false);
    }

    private static SharedPreferences getSp() {
        return YSDKSystem.getInstance().getApplicationContext()
                .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
