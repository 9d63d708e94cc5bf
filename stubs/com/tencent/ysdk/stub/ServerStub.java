package com.tencent.ysdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the SDK's server, which is not rebuilt: a small HTTP server on 127.0.0.1 that
 * answers every path the SDK's requests use from its data file (users by open id: nickname,
 * picture, certified, adult, daily limit in seconds; the icon menu), computing each answer from
 * the request. It adds the seconds reported by timing requests to the user's day, and once a
 * minor's day passes the daily limit the timing reply carries a time-limit instruction. It also
 * serves the pictures in pics/ beside the data file and tiny pages under /page/.
 */
public class ServerStub {

  private final File mDir;
  private final JSONObject mUsers;
  private final JSONObject mIcon;
  private final Map<String, Integer> mSeconds = new HashMap<>();
  private final List<JSONObject> mExecutions = new ArrayList<>();
  private HttpServer mServer;
  private int mTrace;

  public ServerStub(File data) throws IOException, JSONException {
    mDir = data.getAbsoluteFile().getParentFile();
    JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), UTF_8));
    mUsers = json.getJSONObject("users");
    mIcon = json.optJSONObject("icon");
  }

  public void start(int port) throws IOException {
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    mServer.createContext("/", this::handle);
    mServer.start();
  }

  public int getPort() {
    return mServer.getAddress().getPort();
  }

  public String url() {
    return "http://127.0.0.1:" + getPort();
  }

  public void stop() {
    mServer.stop(0);
  }

  /** The instruction executions reported so far (the request bodies). */
  public synchronized List<JSONObject> executions() {
    return new ArrayList<>(mExecutions);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String type = "application/json";
    int code = 200;
    byte[] out;
    try {
      if (path.startsWith("/pic/")) {
        out = Files.readAllBytes(new File(mDir, "pics/" + new File(path).getName()).toPath());
        type = "image/png";
      } else if (path.startsWith("/page/")) {
        out = ("<html><body><h1>" + new File(path).getName() + "</h1></body></html>").getBytes(UTF_8);
        type = "text/html";
      } else {
        JSONObject request = new JSONObject(
            new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        JSONObject reply = answer(path, request);
        System.out.println("ServerStub " + path + " " + request + " -> " + reply);
        out = reply.toString().getBytes(UTF_8);
      }
    } catch (Exception e) {
      System.out.println("ServerStub " + path + " failed: " + e);
      code = 404;
      type = "text/plain";
      out = String.valueOf(e).getBytes(UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(code, out.length);
    try (OutputStream body = exchange.getResponseBody()) {
      body.write(out);
    }
  }

  private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
    JSONObject reply = new JSONObject().put("ret", 0).put("msg", "ok");
    switch (path) {
      case "/icon/config":
        return reply.put("icon", rewrite(mIcon));
      case "/antiaddiction/reportExecute":
        mExecutions.add(request);
        return reply;
      case "/antiaddiction/judgeTiming":
      case "/antiaddiction/queryCertification":
      case "/user/info":
        break;
      default:
        throw new IllegalArgumentException("no such path");
    }
    String openId = request.optString("openId");
    JSONObject user = mUsers.optJSONObject(openId);
    if (user == null) {
      return reply.put("ret", 1).put("msg", "unknown user " + openId);
    }
    if (path.equals("/user/info")) {
      return reply.put("openId", openId).put("nickName", user.optString("nickName"))
          .put("picture", rewrite(user.optString("picture")));
    }
    if (path.equals("/antiaddiction/queryCertification")) {
      return reply.put("certified", user.optBoolean("certified"))
          .put("adult", user.optBoolean("adult"));
    }
    // Timing: 12 (while playing) and 13 (end) carry the seconds played since the last report.
    String day = openId + "@" + LocalDate.now();
    int factType = request.optInt("factType");
    int seconds = mSeconds.getOrDefault(day, 0)
        + (factType == 12 || factType == 13 ? request.optInt("duration") : 0);
    mSeconds.put(day, seconds);
    int limit = user.optInt("dailyLimit");
    JSONArray instructions = new JSONArray();
    if (!user.optBoolean("adult") && seconds > limit) {
      instructions.put(new JSONObject().put("type", 2).put("title", "Time limit")
          .put("content", "You have played " + seconds + " s today; the daily limit is "
              + limit + " s.")
          .put("url", "").put("ruleFamily", "xg_time_limit").put("ruleName", "daily_limit"));
    }
    return reply.put("duration", seconds).put("traceId", "trace-" + (++mTrace))
        .put("instructions", instructions);
  }

  /** Picture names become URLs of /pic/, and /page/ paths absolute URLs, at any depth. */
  private Object rewrite(Object value) throws JSONException {
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      JSONObject copy = new JSONObject();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        copy.put(key, rewrite(object.get(key)));
      }
      return copy;
    }
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      JSONArray copy = new JSONArray();
      for (int i = 0; i < array.length(); i++) {
        copy.put(rewrite(array.get(i)));
      }
      return copy;
    }
    if (value instanceof String) {
      String text = (String) value;
      if (text.endsWith(".png") && !text.contains("://")) {
        return url() + "/pic/" + text;
      }
      if (text.startsWith("/page/")) {
        return url() + text;
      }
    }
    return value;
  }
}
