/*
 * A minimal host activity: it starts the SDK, sets a hand-filled sign-in record, asks for the
 * floating icon and forwards activity results back to the SDK.
 */
package com.tencent.ysdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * The example game: the host's part only. It starts the SDK, hands in the login record that a
 * QQ sign-in produced, and asks for the floating icon.
 */
public class ExampleGameActivity extends Activity {
    static final String OPEN_ID = "example_open_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Example game");
        setContentView(view);

        // Called before the record and icon calls, so the config and modules that init sets up
        // already exist when they run.
        YSDKSystem.getInstance().init(this);

        // The record is filled by hand with the OPEN_ID constant and a fixed token, not taken from
        // a real sign-in.
        UserLoginRet record = new UserLoginRet();
        record.open_id = OPEN_ID;
        record.platform = ePlatform.QQ.val();
        record.access_token = "example_access_token";
        UserApi.getInstance().setLoginRecord(record);

        IconApiImpl.getInstance().showIcon();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here lets a page in the SDK's browsers, such as one that started the file
        // chooser in WebBrowserPresenter, receive its result.
        YSDKLifeCycle.onActivityResult(requestCode, resultCode, data);
    }
}
