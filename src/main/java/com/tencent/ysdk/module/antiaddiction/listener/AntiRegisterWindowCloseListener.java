package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * Told when the real-name register flow ends without a real-name check passing.
 */
public interface AntiRegisterWindowCloseListener {

  void onWindowClose();
}
