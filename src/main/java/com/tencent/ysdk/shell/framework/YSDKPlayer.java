package com.tencent.ysdk.shell.framework;

import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;

/**
 * The signed-in player's nickname and picture, kept once the user info has been queried.
 */
public class YSDKPlayer {
    private static final YSDKPlayer sInstance = new YSDKPlayer();

    private volatile String mOpenId = "";
    private volatile String mNickname = "";
    private volatile String mPictureUrl = "";

    public static YSDKPlayer getInstance() {
        return sInstance;
    }

    public void setPlayerInfo(String openId, String nickName, String pictureUrl) {
        mOpenId = openId;
        mNickname = nickName;
        mPictureUrl = pictureUrl;
    }

    /**
     * The kept picture URL when the kept player is openId, else empty.
     */
    public String getPictureUrl(String openId) {
        // TextUtils.equals copes with null. An openId other than the kept one, null included,
        // gives an empty string.
        return TextUtils.equals(mOpenId, openId) ? mPictureUrl : "";
    }

    public String getNickname() {
        return mNickname;
    }

    public void setHeadBitmapToImgView(ImageView view) {
        // Uses the kept picture without checking the openId, unlike getPictureUrl.
        ViewUtils.setBitmapToImageView(view, mPictureUrl);
    }
}
