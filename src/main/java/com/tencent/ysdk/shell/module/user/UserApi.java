package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.user.impl.UserInfoRequest;

/**
 * The signed-in user. Sign-in itself is a service outside this SDK: the record it produces is
 * handed in with setLoginRecord.
 */
public class UserApi {
    private static final String TAG = "YSDK_User";
    private static final UserApi sInstance = new UserApi();

    /**
     * volatile, so a record set on one thread is seen by request callbacks on others. It is
     * replaced whole, never changed in place here.
     */
    private volatile UserLoginRet mLoginRecord = new UserLoginRet();

    public static UserApi getInstance() {
        return sInstance;
    }

    public void setLoginRecord(UserLoginRet record) {
        // record must not be null: this line reads it before it is stored.
        Logger.d(TAG, "login record set, open id: " + record.open_id);
        mLoginRecord = record;
    }

    /**
     * Never null: an empty record before sign-in.
     */
    public UserLoginRet getLoginRecord() {
        return mLoginRecord;
    }

    /**
     * Copies the record into ret.
     */
    public void getLoginRecord(UserLoginRet ret) {
        // Read once, so the four fields come from one record even if setLoginRecord runs during
        // the copy.
        UserLoginRet record = mLoginRecord;
        ret.open_id = record.open_id;
        ret.platform = record.platform;
        ret.login_type = record.login_type;
        ret.access_token = record.access_token;
    }

    /**
     * Asks the server for the signed-in user's nickname and picture; the listener gets, on the UI
     * thread, ret 0 with info_type 1 and that user in persons, or the failure's ret.
     */
    public void queryUserInfo(ePlatform platform, final UserRelationListener listener) {
        // The open id is taken when the call is made, not when the answer arrives.
        YSDKServer.getInstance().doRequest(new UserInfoRequest(mLoginRecord.open_id, platform,
                response -> {
                    final UserRelationRet ret = new UserRelationRet();
                    ret.ret = response.ret;
                    // Set on failure too; persons stays empty unless ret is 0.
                    ret.info_type = 1;
                    if (response.ret == 0) {
                        PersonInfo info = new PersonInfo();
                        info.openId = response.openId;
                        info.nickName = response.nickName;
                        info.pictureMiddle = response.picture;
                        ret.persons.add(info);
                    }
                    Logger.d(TAG, "user info ret: " + ret.ret + " " + response.msg);
                    // The handler's thread is not relied on; the listener always runs on the UI
                    // thread.
                    YSDKThreadManager.getInstance().runOnUIThread(() -> listener.OnRelationNotify(ret));
                }));
    }
}
