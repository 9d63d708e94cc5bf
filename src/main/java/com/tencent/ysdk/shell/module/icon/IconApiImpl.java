/*
 * showIcon reads the login record, reports a request stat event and sends an IconConfigRequest
 * carrying the open id, platform and last known config version. The reply handler turns the
 * outcome into one flag and reports it. On success it stores the new version and refreshes the
 * FloatMenu singleton from the icon JSON. It then reads the icon picture URL from that menu and
 * posts showIconWindow to the main thread. mIconVersion is the state shared across calls and
 * threads.
 */
package com.tencent.ysdk.shell.module.icon;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.IconModuleStat;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.http.IconConfigRequest;
import com.tencent.ysdk.shell.module.icon.impl.http.IconConfigResponse;
import com.tencent.ysdk.shell.module.stat.StatEvent;
import com.tencent.ysdk.shell.module.stat.StatInterface;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * 图标模块入口：用户登录后游戏调用一次 showIcon，按登录态拉取图标配置，填充悬浮菜单后在 UI 线程显示图标。
 */
public class IconApiImpl {
    private static final String TAG = "YSDK_ICON_API";
    /**
     * volatile lets the double-checked locking in getInstance hand out only a fully built
     * instance.
     */
    private volatile static IconApiImpl instance;

    /** 最近一次图标配置的版本，请求时带上，菜单网页的公共参数里也带上 */
    private volatile String mIconVersion = "";

    private IconApiImpl() {
    }

    public static IconApiImpl getInstance() {
        if (instance == null) {
            synchronized (IconApiImpl.class) {
                if (instance == null) {
                    instance = new IconApiImpl();
                }
            }
        }
        return instance;
    }

    public String getIconVersion() {
        return mIconVersion;
    }

    public void showIcon() {
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        Logger.d(TAG, "request icon config, openId : " + record.open_id);
        IconModuleStat.reportIconBasicEvent(StatEvent.EVENT_ICON_REQUEST, 0, "request icon config", null);
        YSDKServer.getInstance().doRequest(new IconConfigRequest(record.open_id, record.platform, mIconVersion,
                new HttpResponseHandler<IconConfigResponse>() {
                    @Override
                    public void onResponse(IconConfigResponse response) {
                        onIconConfig(response);
                    }
                }));
    }

    /**
     * 在请求的工作线程上执行。失败时 flag 为 ret，成功但配置为空时 flag 为 ICON_CONFIG_RESPONSE_NULL，都不显示图标。
     */
    private void onIconConfig(IconConfigResponse response) {
        int flag = response.ret;
        // Example: ret 0 with an icon object that has no keys gives the null-config error code;
        // ret 0 with keys gives 0; a nonzero ret is used as is.
        if (flag == 0 && (response.icon == null || response.icon.length() == 0)) {
            flag = StatInterface.ErrorCode.ICON_CONFIG_RESPONSE_NULL.getErrorCode();
        }
        // The response event is reported for success and failure alike, before the early return.
        IconModuleStat.reportIconBasicEvent(StatEvent.EVENT_ICON_RESPONSE, flag, response.msg, null);
        if (flag != 0) {
            Logger.e(TAG, "icon config failed, flag : " + flag + " , msg : " + response.msg);
            return;
        }
        // optString falls back to the previous version, so a config without a version key keeps
        // the old one, for example "2" stays "2".
        mIconVersion = response.icon.optString("version", mIconVersion);
        FloatMenu.getMenuInstance().update(response.icon);
        // This is read only after update, since the URL comes from the refreshed menu.
        final String iconUrl = FloatMenu.getMenuInstance().getIconPicUrl();
        Logger.d(TAG, "icon config version : " + mIconVersion + " , icon url : " + iconUrl);
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                IconManager.getInstance().showIconWindow(iconUrl);
            }
        });
    }
}
