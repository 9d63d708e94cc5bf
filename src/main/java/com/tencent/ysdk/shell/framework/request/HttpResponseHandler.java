package com.tencent.ysdk.shell.framework.request;

/**
 * Receives the parsed reply of a {@link YSDKRequest}, on the worker thread that made it.
 */
public interface HttpResponseHandler<T> {

  /**
   * Not the UI thread: post to the main looper before touching views.
   */
  void onResponse(T response);
}
