package com.tencent.ysdk.shell.framework.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the SDK's server: a path under the configured base URL, JSON parameters, and the
 * response type its reply is parsed into. Sent by {@link YSDKServer#doRequest(YSDKRequest)}.
 */
public abstract class YSDKRequest<T extends YSDKResponse> {

  private final String mPath;
  private final HttpResponseHandler<T> mHandler;

  public YSDKRequest(String path, HttpResponseHandler<T> handler) {
    mPath = path;
    mHandler = handler;
  }

  public String getPath() {
    return mPath;
  }

  public HttpResponseHandler<T> getHandler() {
    return mHandler;
  }

  /**
   * Called on the worker thread. A JSONException here fails the request with ret -1, and the
   * handler is still called.
   */
  protected abstract JSONObject getParams() throws JSONException;

  /**
   * Called once per send; the returned object is filled and handed to the handler.
   */
  protected abstract T createResponse();
}
