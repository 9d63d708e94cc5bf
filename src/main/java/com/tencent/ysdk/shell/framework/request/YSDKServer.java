package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Sends requests to the SDK's server: on a worker thread, POSTs the request's parameters as JSON
 * to the base URL of the config (YSDK_SERVER_URL) + the request's path and parses the JSON reply.
 * A failure gives a response with ret -1 and the error as msg. The handler, when there is one,
 * is called on that worker thread.
 */
public class YSDKServer {

  private static final String TAG = "YSDK_Server";
  private static final int TIMEOUT_MS = 10000;
  private static final YSDKServer sInstance = new YSDKServer();

  public static YSDKServer getInstance() {
    return sInstance;
  }

  /**
   * Returns at once; the send runs through YSDKThreadManager.
   */
  public void doRequest(final YSDKRequest<?> request) {
    YSDKThreadManager.getInstance().start(new Runnable() {
      @Override
      public void run() {
        execute(request);
      }
    });
  }

  private <T extends YSDKResponse> void execute(YSDKRequest<T> request) {
    T response = request.createResponse();
    String reply = null;
    HttpURLConnection conn = null;
    try {
      String params = request.getParams().toString();
      // With YSDK_SERVER_URL unset, only the path is left. new URL then throws, and the request
      // fails with ret -1.
      URL url = new URL(Config.readConfig("YSDK_SERVER_URL", "") + request.getPath());
      Logger.d(TAG, "request " + url + " " + params);
      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      conn.setConnectTimeout(TIMEOUT_MS);
      conn.setReadTimeout(TIMEOUT_MS);
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      try (OutputStream out = conn.getOutputStream()) {
        out.write(params.getBytes(StandardCharsets.UTF_8));
      }
      int code = conn.getResponseCode();
      // Any status other than 200 fails the request, 201 and 204 included.
      if (code != HttpURLConnection.HTTP_OK) {
        throw new IllegalStateException("http code " + code);
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = conn.getInputStream()) {
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream; with a 4096-byte buffer it never returns 0
        // here.
        for (int n; (n = in.read(buf)) > 0; ) {
          body.write(buf, 0, n);
        }
      }
      reply = new String(body.toByteArray(), StandardCharsets.UTF_8);
      // An invalid or non-object JSON body throws and is handled like a network error.
      response.parse(new JSONObject(reply));
    } catch (Exception e) {
      Logger.e(TAG, "request " + request.getPath() + " failed: " + e);
      // Forced to -1 even if parse had already set ret from the reply.
      response.ret = -1;
      // String.valueOf keeps msg non-null when the exception has no message: msg then reads
      // "null".
      response.msg = String.valueOf(e.getMessage());
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
    // The handler runs on this worker thread, after the connection is closed, on success and
    // failure alike.
    if (request.getHandler() != null) {
      request.getHandler().onResponse(response);
    }
    // Logged once the handler has run.
    Logger.d(TAG, "response " + request.getPath() + " " + (reply != null ? reply : response.msg));
  }
}
