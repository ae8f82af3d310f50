/*
 * Sends the app's HTTP requests through one lazily built OkHttp client and turns the server's JSON
 * reply envelope into callbacks, toasts or a forced return to the launch screen. init must run
 * first with the App instance, because the request helpers read the static context for the network
 * check, the stored server URL and the message language, and the logout paths cast it to App. The
 * asynchronous helpers parse the body with Gson, read its numeric rcode and a language-dependent
 * message, and branch on that code. For rcode 5 they either log the user out or log in again with
 * stored credentials and replay the request. Cookies live in one shared per-host map that the
 * client reads for each request and updates from responses that set cookies, and the last
 * PHPSESSID value seen is copied to sessionId. Synchronous posts and file downloads reuse the same
 * client but skip the rcode handling.
 */
package com.misalin.teabuddy.utils.httputil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.ActivityStackManager;
import com.misalin.teabuddy.message_event.LogOutEvent;
import com.misalin.teabuddy.ui.activity.LaunchActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.vise.log.ViseLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyHttpUtil {

    /**
     * Application context set by init. It is read by the network checks, preference lookups,
     * toasts and string resources, and the logout and relogin paths cast it to App, so it must be
     * the App instance before the first request.
     */
    static Context context;
    /**
     * Shared client created on first use by initOkHttpClient. Every helper below calls that method
     * before building a call, so all requests, downloads included, share one cookie store and the
     * 10-second connect timeout.
     */
    private static OkHttpClient okHttpClient;

    /**
     * Value of the most recent PHPSESSID cookie from any host. It is written by the cookie jar on
     * whichever thread ran the request, and responses that do not set that cookie leave it
     * unchanged.
     */
    public static String sessionId;

    /**
     * Builds the client only while the field is still null, so the repeated calls from each
     * request helper cost nothing after the first and keep the same cookie jar.
     */
    private static void initOkHttpClient() {
        if (okHttpClient == null) {

            // Only the connect timeout is set here; read and write timeouts keep OkHttp's
            // defaults.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)

                    .cookieJar(new CookieJar() {

                        @Override
                        public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                            // Stops at the first cookie named PHPSESSID. If the response sets
                            // none, sessionId keeps whatever value an earlier response gave it.
                            for (Cookie cookie: list) {
                                if (cookie.name().equals("PHPSESSID")){
                                    sessionId = cookie.value();
                                    break;
                                }
                            }
                            // Cookies in this response replace stored ones with the same name;
                            // other cookies stored for the host are kept.
                            synchronized (cookieStore) {
                                // Starts from the new cookies and appends only the stored ones
                                // whose name is not among them. Example: stored [A=1, B=2] and
                                // response [B=3] give [B=3, A=1]. Matching is by name alone.
                                List<Cookie> merged = new ArrayList<>(list);
                                // The map key is the bare host name, so the cookies' path and
                                // domain attributes play no part in choosing which list is merged
                                // or later sent.
                                List<Cookie> old = cookieStore.get(httpUrl.host());
                                if (old != null) {
                                    for (Cookie c : old) {
                                        boolean replaced = false;
                                        for (Cookie n : list) {
                                            if (n.name().equals(c.name())) {
                                                replaced = true;
                                                break;
                                            }
                                        }
                                        if (!replaced) {
                                            merged.add(c);
                                        }
                                    }
                                }
                                // Puts a new list object instead of editing the old one, so a list
                                // already returned by loadForRequest or getCookies is never
                                // changed while its holder reads it.
                                cookieStore.put(httpUrl.host(), merged);
                            }
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                            // Reads the host's list under the same lock that saveFromResponse and
                            // getCookies use, since responses for different calls can arrive on
                            // different worker threads.
                            List<Cookie> cookies;
                            synchronized (cookieStore) {
                                cookies = cookieStore.get(httpUrl.host());
                            }

                            // OkHttp expects a list, so a host with no stored cookies gets a fresh
                            // empty list rather than null.
                            return cookies != null ? cookies : new ArrayList<Cookie>();
                        }
                    })
                    .build();
        }

    }
    /**
     * Result sink for doGet, doPost and doPost2. In the asynchronous paths onComplete runs before
     * onResponse or onFailure, on an OkHttp worker thread rather than the main thread. Some rcode
     * branches call neither result method after onComplete, and a replay after relogin calls
     * onComplete a second time for the repeated request.
     */
    public interface MyHttpCallBack{
        /**
         * Receives the raw body text, or null when the body did not parse to a JSON object, parsed
         * to null, or carried rcode 2 for a URL outside the listed exceptions.
         */
        void onResponse(String content);

        /**
         * Receives OkHttp's IOException, or from the relogin paths either a transport failure of
         * the login request, an exception carrying a non-success login code, or the error from
         * parsing the login reply.
         */
        void onFailure(Exception e);

        /**
         * Called instead of sending anything when MyUtils.hasNetwork reports no network; doGet and
         * doPost call onComplete just before it, doPost2 does not.
         */
        void noNetwork();

        /**
         * Default no-op, so callers only override it when they need a hook that runs before the
         * result methods.
         */
        default void onComplete(){}
    }

    /**
     * Sends params as a query string with GET and returns the operation holding the enqueued call,
     * or null without network. A null serverURL means the server URL stored in preferences. The
     * reply is judged by its rcode in the handler below.
     */
    public static MyHttpOperation doGet(final String serverURL, Map<String, String> params, final MyHttpCallBack httpCallBack) {
        if (!MyUtils.hasNetwork(context)) {
            LogUtils.e("----doGet no network---");
            if (httpCallBack != null) {
                httpCallBack.onComplete();
                httpCallBack.noNetwork();
            }
            return null;
        } else {
            initOkHttpClient();
            String serverURL2 = serverURL;
            if (serverURL2== null) {
                // Reading the stored URL also copies it and the share URL into MConfig, so the
                // relogin helpers, which build the login URL from MConfig.server, use the same
                // base as this request.
                serverURL2 = MySharedPreferences.getInstance(context).getServerURL();
                MConfig.server = serverURL2;
                MConfig.share_url=MySharedPreferences.getInstance(context).getShareURL();

            }
            String finalUrl=serverURL2;
            // Builds base?k1=v1&k2=v2 by appending each pair with a trailing '&' and then cutting
            // the last one. Values pass through Uri.encode, keys are used as given, and pair order
            // follows the map's iteration order. Example: base /api with {q: "a b"} gives
            // /api?q=a&20b before encoding and /api?q=a%20b after. A null or empty map leaves the
            // base URL as it is.
            if (params != null && params.size() > 0) {
                Set<String> set = params.keySet();
                finalUrl = serverURL2 +"?";
                for (String key : set) {
                    finalUrl = finalUrl +key+"="+ Uri.encode(params.get(key)) +"&";
                }
                finalUrl = finalUrl.substring(0, finalUrl.length() - 1);

            }
            // Request.Builder.url throws IllegalArgumentException on the caller's thread for a
            // string OkHttp cannot parse as an HTTP or HTTPS URL.
            Request request = new Request.Builder().url(finalUrl).build();

            ViseLog.e(" get url:" + finalUrl);
            Call call = okHttpClient.newCall(request);
            // The returned operation only wraps this Call; the outcome still arrives through
            // httpCallBack.
            MyHttpOperation myHttpOperation = new MyHttpOperation();
            myHttpOperation.call = call;
            // Final copies for the callback: the full URL is tested for markers, and the base URL
            // is what a relogin replays against, since doGet rebuilds the query string from
            // params.
            String originalRequest= finalUrl;
            String oldServerURL = serverURL2;
            // Enqueued calls complete on OkHttp's worker threads, so every branch below runs off
            // the main thread and posts its toasts to the main looper.
            myHttpOperation.call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // Transport or I/O failure: onComplete first, then onFailure with OkHttp's
                    // exception.
                    if (httpCallBack != null) {
                        httpCallBack.onComplete();
                    }
                    if (httpCallBack != null) {
                        httpCallBack.onFailure(e);
                    }
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The body can be consumed only once, so it is read fully here and every later
                    // branch works from this string.
                    final String result = response.body().string();

                    LogUtils.e("get url:" + originalRequest);
                    LogUtils.e("请求结果:" + result);
                    if (httpCallBack != null) {
                        httpCallBack.onComplete();
                    }

                    // Replies to URLs containing this marker skip envelope parsing and reach the
                    // caller as raw text.
                    if(originalRequest.contains("get_binding_share_code")){
                        if (httpCallBack != null) {
                            httpCallBack.onResponse(result);
                        }
                        return;
                    }
                    // The starting 0.0 is replaced by the value read from the map before any
                    // comparison.
                    Double rcode=0.0;
                    Map<String, Object> map;
                    try {

                        // With Object as the value type Gson turns JSON numbers into Double, which
                        // is why rcode is cast to Double below. A body that is not a JSON object,
                        // such as an array or plain text, makes fromJson throw and the caller gets
                        // null.
                        map = new Gson().fromJson(result, new TypeToken<Map<String, Object>>(){}.getType());
                    } catch (Exception e) {

                        if(httpCallBack != null) {
                            httpCallBack.onResponse(null);
                        }
                        return ;
                    }

                    // An empty body makes Gson return null instead of throwing, which this check
                    // catches.
                    if (map== null) {
                        if(httpCallBack != null) {
                            httpCallBack.onResponse(null);
                        }
                        return;
                    }

                    // Example: a body of {"rcode":1,"rmsg":"ok"} gives rcode 1.0, and the
                    // comparisons below unbox it so 1.0 == 1 holds.
                    rcode=(Double) map.get("rcode");
                    // The message field follows the UI language, rmsg for Chinese and rmsg_en
                    // otherwise; if that field is absent rmsg is null and the toasts that use it
                    // show nothing useful.
                    final String rmsg = (String) map.get(MyUtils.isChineseLanguage(context) ? "rmsg" : "rmsg_en");


                    // A JSON object with no rcode is handed back unchanged with no toast.
                    if (rcode == null) {
                        httpCallBack.onResponse(result);
                        return;
                    }


                    // The unboxed code is tested against 1, 0, 2 and 5 in turn; any other value,
                    // such as 3 or 4, falls through to the last branch, which toasts rmsg and
                    // still returns the raw result.
                    if (rcode == 1) {

                        httpCallBack.onResponse(result);

                    } else if (rcode == 0) {


                        // The test is a substring match, so any URL containing 'login' qualifies.
                        // With rcode 0 it ends the session: LogOutEvent is posted, the app's
                        // bleDevice is removed, preferences are reset, all activities finish,
                        // LaunchActivity starts in a new cleared task and a toast follows. No
                        // callback method after onComplete runs here.
                        if (originalRequest.contains("login")) {
                            LogUtils.e("Alan", " 返回登录页面");
                            EventBus.getDefault().post(new LogOutEvent());
                            App app = (App)context;
                            app.bleDevice.remove();
                            MySharedPreferences.getInstance(app).reset();
                            ActivityStackManager.getInstance().finishAllActivities();
                            Intent intent = new Intent(context,LaunchActivity.class);
                            // NEW_TASK is required because the start comes from the application
                            // context rather than an activity, and CLEAR_TASK drops whatever task
                            // was left behind.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);

                            // A toast must be shown from a looper thread and this runs on an
                            // OkHttp worker, so it is posted to the main looper.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> {
                                Toast.makeText(context, context.getString(R.string.login_expired), Toast.LENGTH_LONG).show();
                            });

                            return;
                        }else if (originalRequest.contains("gj")){
                            if (httpCallBack != null) {
                                httpCallBack.onResponse(result);
                            }
                            return;
                        }

                        LogUtils.e(" returnMsg:"+rmsg+" "+(rmsg != null && rmsg.contains("fail")));
                        // Messages that contain 'fail' are not toasted, nor is a null message; the
                        // caller receives the raw result either way.
                        if (rmsg != null && !rmsg.contains("fail")) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> Toast.makeText(context, rmsg, Toast.LENGTH_LONG).show());
                        }

                        if (httpCallBack != null) {
                            httpCallBack.onResponse(result);
                        }

                    } else if (rcode == 2) {
                        // For these URL markers rcode 2 is returned raw without a toast; for other
                        // URLs the message is toasted and the caller gets null.
                        if (originalRequest.contains("TFHC") || originalRequest.contains("calccz") || originalRequest.contains("type=kz2&step=getczname&id")) {
                            httpCallBack.onResponse(result);
                            return;
                        }

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> Toast.makeText(context, rmsg, Toast.LENGTH_LONG).show());
                        if (httpCallBack != null) {
                            httpCallBack.onResponse(null);
                        }

                    }

                    else if (rcode == 5) {
                        // 重新登录
                        if (!MConfig.AUTO_ReLogin) {
                            // With automatic relogin off, rcode 5 logs out much like the login
                            // branch above but does not reset preferences or finish the activity
                            // stack, and no callback method after onComplete runs.
                            EventBus.getDefault().post(new LogOutEvent());
                            App app = (App)context;
                            app.bleDevice.remove();
                            Intent intent = new Intent(context,LaunchActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> {
                                Toast.makeText(context, context.getString(R.string.login_expired), Toast.LENGTH_LONG).show();
                            });

                            return;
                        } else {
                            // With automatic relogin on, logs in with stored credentials and on
                            // success repeats this GET against the base URL with the same params;
                            // the original callback receives that second attempt's onComplete and
                            // result.
                            reLoginAndReGet(oldServerURL, params, httpCallBack);
                        }
                    }
                    else {
                        // 回调处理
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, rmsg, Toast.LENGTH_LONG).show();
                            }
                        });
                        // Even for unrecognised codes the caller gets the raw body, after the
                        // toast has been queued on the UI thread.
                        httpCallBack.onResponse(result);

                    }
                }
            });
            // Returned right away; the callback fires later on a worker thread.
            return myHttpOperation;
        }
    }

    /**
     * Same contract as doGet, but params travel in a form-encoded body. It differs from doGet in
     * the login check under rcode 0, in an rcode 3 branch and in the list of URLs exempt from the
     * rcode 2 toast.
     */
    public static MyHttpOperation doPost(final String serverURL, Map<String, String> params, final MyHttpCallBack httpCallBack) {
        if (!MyUtils.hasNetwork(context)) {
            if (httpCallBack != null) {
                httpCallBack.onComplete();
                httpCallBack.noNetwork();
            }
            return null;
        } else {
            initOkHttpClient();
            String serverURL2 = serverURL;
            if (serverURL2== null) {
                serverURL2 = MySharedPreferences.getInstance(context).getServerURL();
                MConfig.server = serverURL2;
                MConfig.share_url=MySharedPreferences.getInstance(context).getShareURL();
            }
            Request request;
            // An empty map still yields a POST with an empty form body, whereas a null map sends a
            // bodiless request, which OkHttp issues as GET.
            if (params != null) {
                FormBody.Builder formBody = new FormBody.Builder();
                Set<String> set = params.keySet();
                for (String key : set) {
                    // FormBody.Builder.add percent-encodes both name and value, so no manual
                    // encoding is done here.
                    formBody.add(key, params.get(key));
                }

                RequestBody requestBody = formBody.build();
                request = new Request.Builder().url(serverURL2).post(requestBody).build();
            } else {
                request = new Request.Builder().url(serverURL2).build();
            }

            LogUtils.e(" post url:" + serverURL2+"  param:" + params );
            Call call = okHttpClient.newCall(request);
            MyHttpOperation myHttpOperation = new MyHttpOperation();
            myHttpOperation.call = call;
            // The base URL serves both for marker tests and, after relogin, as the target of the
            // repeated POST with the same form fields.
            String originalRequest= serverURL2;
            myHttpOperation.call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Logs the failure before notifying, then calls onComplete and onFailure in
                    // the same order as doGet.
                    ViseLog.e("http onfailed " + e.toString());
                    if (httpCallBack != null) {
                        httpCallBack.onComplete();
                    }
                    if (httpCallBack != null) {
                        httpCallBack.onFailure(e);
                    }
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String result = response.body().string();
                    Double rcode=0.0;
                    LogUtils.e("post url:" + originalRequest);
                    LogUtils.e("请求结果:" + result);
                    if (httpCallBack != null) {
                        httpCallBack.onComplete();
                    }
                    // Substring match: this also covers URLs containing get_binding_share_code,
                    // and such replies skip envelope parsing.
                    if(originalRequest.contains("binding_share_code")) {
                        if (httpCallBack != null) {
                            httpCallBack.onResponse(result);
                        }
                        return ;
                    }

                    Map<String, Object> map;
                    try {
                        // Same parse as in doGet: a body that is not a JSON object gives the
                        // caller null, and numbers arrive as Double.
                        map = new Gson().fromJson(result, new TypeToken<Map<String, Object>>(){}.getType());
                    } catch (Exception e) {
                        if (httpCallBack != null) {
                            httpCallBack.onResponse(null);
                        }
                        return;
                    }

                    if (map== null) {
                        if (httpCallBack != null) {
                            httpCallBack.onResponse(null);
                        }
                        return;
                    }

                    rcode= (Double) map.get("rcode");
                    final String rmsg = (String) map.get(MyUtils.isChineseLanguage(context) ? "rmsg" : "rmsg_en");

                    if (rcode == null) {
                        httpCallBack.onResponse(result);
                        return;
                    }

                    // rcode 1 is the only branch here that checks httpCallBack for null before
                    // delivering.
                    if (rcode == 1) {
                        // 回调处理
                        if (httpCallBack != null) {
                            httpCallBack.onResponse(result);
                        }
                    } else if (rcode == 0) {
                        // Unlike doGet, the logout only runs while App.inLoginActicity is false;
                        // when it is true, execution falls through to the 'gj' check and then to
                        // the toast-and-return path. Example: the relogin helpers post to
                        // MConfig.server + "?type=login"; if that reply has rcode 0 while the flag
                        // is false, this branch logs out and returns, so the relogin callback
                        // never sees the reply.
                        if (originalRequest.contains("login")) {
                            if(!((App)context).inLoginActicity){
                                LogUtils.e("Alan", " 返回登录页面");
                                EventBus.getDefault().post(new LogOutEvent());
                                App app = (App)context;
                                app.bleDevice.remove();
                                MySharedPreferences.getInstance(app).reset();
                                ActivityStackManager.getInstance().finishAllActivities();
                                Intent intent = new Intent(context,LaunchActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> {
                                    Toast.makeText(context, context.getString(R.string.login_expired), Toast.LENGTH_LONG).show();
                                });
                                return;
                            }

                        }
                        // Reached by URLs without 'login', and by login URLs while inLoginActicity
                        // is true.
                        if (originalRequest.contains("gj")){
                            if (httpCallBack != null) {
                                httpCallBack.onResponse(result);
                            }
                            return;
                        }

                        // Same toast rule as doGet: a message containing 'fail', or no message,
                        // stays silent, and the raw result is still delivered.
                        if (rmsg != null && !rmsg.contains("fail")) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> Toast.makeText(context, rmsg, Toast.LENGTH_LONG).show());
                        }
                        if (httpCallBack != null) {
                            httpCallBack.onResponse(result);
                        }

                    } else if (rcode == 2) {
                        // doPost exempts only these two markers from the rcode 2 toast, not TFHC
                        // as doGet does. Other URLs get the message through ToastUtils with a
                        // duration argument of 2000, and the caller receives null.
                        if (originalRequest.contains("calccz") || originalRequest.contains("type=kz2&step=getczname&id")) {
                            httpCallBack.onResponse(result);
                            return;
                        }
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> ToastUtils.showToast(context, rmsg, 2000));

                        if (httpCallBack != null) {
                            httpCallBack.onResponse(null);
                        }
                    } else if (rcode == 3) {
                        // rcode 3 reaches the callback only for URLs containing 'login'; for other
                        // URLs nothing is called after onComplete.
                        if (originalRequest.contains("login")) {
                            if (httpCallBack != null) {
                                httpCallBack.onResponse(result);
                            }
                        }
                    } else if (rcode == 5) {
                        // 重新登录
                        if (!MConfig.AUTO_ReLogin) {

                            // Logout without relogin: the same steps as doGet's rcode 5 branch,
                            // with preferences and the activity stack left as they are.
                            EventBus.getDefault().post(new LogOutEvent());
                            App app = (App)context;
                            app.bleDevice.remove();
                            Intent intent = new Intent(context,LaunchActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> {
                                Toast.makeText(context, context.getString(R.string.login_expired), Toast.LENGTH_LONG).show();
                            });

                            return;
                        } else {
                            // Passes the resolved base URL and the original params so the repeated
                            // POST carries the same form fields.
                            reLoginAndRePost(originalRequest, params, httpCallBack);

                        }
                    }  else {
                        // 回调处理
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, rmsg, Toast.LENGTH_LONG).show();
                            }
                        });
                        // Unrecognised codes toast the message and still deliver the raw body.
                        httpCallBack.onResponse(result);

                    }
                }
            });

            // Returned before the reply arrives, like doGet.
            return myHttpOperation;
        }
    }

    /**
     * Blocking form POST that returns the raw body text, or null when there is no network or the
     * call throws IOException. It runs on the caller's thread, so it must not be called from the
     * main thread, where Android rejects network access. No rcode handling or relogin happens,
     * though cookies still flow through the shared client; a null map sends a bodiless GET.
     */
    public static String doSyncPost(final String serverURL, Map<String, String> map) {
        if (!MyUtils.hasNetwork(context)) {
            return null;
        } else {
            initOkHttpClient();
            String serverURL2 = serverURL;
            if (serverURL2== null) {
                serverURL2 = MySharedPreferences.getInstance(context).getServerURL();
                MConfig.server = serverURL2;
                MConfig.share_url=MySharedPreferences.getInstance(context).getShareURL();
            }
            Request request;
            if (map != null) {
                FormBody.Builder formBody = new FormBody.Builder();
                Set<String> set = map.keySet();
                for (String key : set) {
                    formBody.add(key, map.get(key));
                }

                RequestBody requestBody = formBody.build();
                request = new Request.Builder().url(serverURL2).post(requestBody).build();
            } else {
                request = new Request.Builder().url(serverURL2).build();
            }


            LogUtils.e(" sync post url:" + serverURL2+map );
            Call call = okHttpClient.newCall(request);

            try {

                // execute blocks until the response arrives, and the body is returned whatever the
                // HTTP status, so an error page from a 500 reply comes back as a normal string.
                String result= call.execute().body().string();

                LogUtils.e(" sync post url:" + serverURL2+"\n result:"+ result);
                return result;

            } catch (IOException e) {
                // Transport failures collapse to null, the same value as the no-network case, so
                // callers cannot tell the two apart.
                return null;
            }


        }
    }

    /**
     * Same as the map version, but strValue is sent unchanged as a JSON body with the JSON media
     * type; a null strValue sends a bodiless GET.
     */
    public static String doSyncPost(final String serverURL, String strValue) {
        if (!MyUtils.hasNetwork(context)) {
            return null;
        } else {
            initOkHttpClient();
            String serverURL2 = serverURL;
            if (serverURL2== null) {
                serverURL2 = MySharedPreferences.getInstance(context).getServerURL();
                MConfig.server = serverURL2;
                MConfig.share_url=MySharedPreferences.getInstance(context).getShareURL();
            }
            Request request;
            if (strValue != null) {


                // JSON is a static field declared further down; static fields are initialised when
                // the class loads, before any static method runs, so it is already set here.
                RequestBody requestBody = RequestBody.create(JSON,strValue);
                request = new Request.Builder().url(serverURL2).post(requestBody).build();
            } else {
                request = new Request.Builder().url(serverURL2).build();
            }


            LogUtils.e(" sync post url:" + serverURL2+strValue );
            Call call = okHttpClient.newCall(request);

            try {

                // Like the map version, this returns the body text for any HTTP status.
                String result= call.execute().body().string();

                LogUtils.e(" sync post url:" + serverURL2+"\n result:"+ result);
                return result;

            } catch (IOException e) {
                return null;
            }


        }
    }

    /**
     * Media type for the raw JSON bodies sent by doSyncPost(String, String).
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Stores the context that every helper reads; call it once with the App instance before the
     * first request.
     */
    public static void init(Context context) {
        MyHttpUtil.context =context;

    }



    // 为OkHttp配置 Cookie 自动管理支持
    private static final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    /**
     * Returns the stored list object itself for that host, or null when no response from the host
     * has set cookies. The store is only held in memory, so it is empty again after a process
     * restart.
     */
    public static List<Cookie> getCookies(String host) {
        synchronized (cookieStore) {
            if (cookieStore.containsKey(host)) {
                return cookieStore.get(host);
            }
            return null;
        }
    }

    // 自动登录功能
    private static void reLoginAndReGet(String serverURL, Map<String, String> map, MyHttpCallBack httpCallBack) {

        // Relogin for doGet: posts the phone number and MD5 password stored in preferences to the
        // login endpoint, then repeats the original GET with the same callback when the login
        // reply has rcode 1.
        int loginType= MySharedPreferences.getInstance(context).getLoginType();
        // The login URL is built from MConfig.server, which is filled from preferences here if no
        // earlier request has set it.
        if (MConfig.server == null) {
            MConfig.server=MySharedPreferences.getInstance(App.getInstance()).getServerURL();
            MConfig.share_url=MySharedPreferences.getInstance(App.getInstance()).getShareURL();
        }
        LogUtils.e("Alan", " 未登录3333");
        String mobile=MySharedPreferences.getInstance(context).getUserPhonenum();
        String passwd=MySharedPreferences.getInstance(context).getPasswdMD5();
        Map<String, String> param = new HashMap<>();
        param.put("mobile", mobile);
        param.put("passwd", passwd);

        LogUtils.e(" mobile:" + mobile);


        // The login goes through doPost, so its reply first passes doPost's own rcode handling.
        // Its URL contains 'login', so an rcode 0 reply may already trigger logout there, and only
        // replies that reach onResponse are judged below.
        doPost(MConfig.server + "?type=login", param, new MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                LogUtils.e("Alan", " 重新登录 :" + result);
                try {
                    // optInt defaults to 0, so a reply object without rcode counts as a failed
                    // login and logs out. A body that is not a JSON object makes the constructor
                    // throw, and that exception goes to the original callback's onFailure.
                    int rcode = new JSONObject(result).optInt("rcode", 0);
                    if (rcode == Integer.valueOf(1)) { // 重新登陆成功
                        LogUtils.e("Alan", " 重新登录成功  进行重新请求");
                        // Replays with the base URL and params captured before the first attempt,
                        // so doGet rebuilds the same query string and the original callback gets
                        // the new outcome.
                        doGet(serverURL, map, httpCallBack);

                    } else if (rcode == 0) {
                        // A rejected login ends the session with the full logout: event, device
                        // removal, preference reset, activity stack cleared, LaunchActivity
                        // restarted and a toast.
                        LogUtils.e("Alan", " 返回登录页面");
                        EventBus.getDefault().post(new LogOutEvent());

                        App app = (App)context;
                        app.bleDevice.remove();
                        MySharedPreferences.getInstance(app).reset();
                        ActivityStackManager.getInstance().finishAllActivities();
                        Intent intent = new Intent(context,LaunchActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            Toast.makeText(context, context.getString(R.string.login_expired), Toast.LENGTH_LONG).show();
                        });
                    } else if (httpCallBack != null) {
                        // Any other login code becomes an exception whose message carries it.
                        // Example: doPost passes an rcode 3 login reply through, optInt reads 3,
                        // and onFailure receives "rcode 3".
                        httpCallBack.onFailure(new Exception("rcode " + rcode));
                    }

                } catch (Exception e) {
                    if (httpCallBack != null) {
                        httpCallBack.onFailure(e);
                    }
                }
            }

            @Override
            public void noNetwork() {
                // If the network drops between the first reply and the relogin, the original
                // caller gets noNetwork.
                httpCallBack.noNetwork();
            }

            @Override
            public void onFailure(Exception e) {
                // Transport failures of the login request reach the original caller.
                httpCallBack.onFailure(e);
            }
        });
    }

    // 自动登录功能
    private static void reLoginAndRePost(String serverURL, Map<String, String> map, MyHttpCallBack httpCallBack) {

        // Relogin for doPost: the same login flow as reLoginAndReGet, but a successful login
        // repeats the form POST through doPost.
        int loginType= MySharedPreferences.getInstance(context).getLoginType();

        LogUtils.e("Alan", " 未登录2222");
        if (MConfig.server == null) {
            MConfig.server=MySharedPreferences.getInstance(App.getInstance()).getServerURL();
            MConfig.share_url=MySharedPreferences.getInstance(App.getInstance()).getShareURL();
        }
        // Credentials come only from preferences; the phone number is sent as the mobile field and
        // the stored MD5 value as passwd.
        String userName=MySharedPreferences.getInstance(context).getUserPhonenum();

      String passwd=MySharedPreferences.getInstance(context).getPasswdMD5();


        Map<String, String> param = new HashMap<>();
        param.put("mobile", userName);
        param.put("passwd", passwd);

        LogUtils.e(" mobile:" + userName);

        doPost(MConfig.server + "?type=login", param, new MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                LogUtils.e("Alan", " 重新登录 :" + result);
                try {
                    int rcode = new JSONObject(result).optInt("rcode", 0);
                    if (rcode == Integer.valueOf(1)) { // 成功
                        LogUtils.e("Alan", " 重新登录成功  进行重新请求");
                        // Resends the POST to the same base URL with the same params and original
                        // callback.
                        doPost(serverURL, map, httpCallBack);

                    } else if (rcode == 0) {
                        LogUtils.e("Alan", " 返回登录页面");
                        EventBus.getDefault().post(new LogOutEvent());

                        // Same full logout as the other relogin helpers when the login itself is
                        // rejected.
                        App app = (App)context;
                        app.bleDevice.remove();
                        MySharedPreferences.getInstance(app).reset();
                        ActivityStackManager.getInstance().finishAllActivities();
                        Intent intent = new Intent(context,LaunchActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            Toast.makeText(context, context.getString(R.string.login_expired), Toast.LENGTH_LONG).show();
                        });
                    } else if (httpCallBack != null) {
                        httpCallBack.onFailure(new Exception("rcode " + rcode));
                    }

                } catch (Exception e) {
                    if (httpCallBack != null) {
                        httpCallBack.onFailure(e);
                    }
                }
            }

            @Override
            public void noNetwork() {
                httpCallBack.noNetwork();
            }

            @Override
            public void onFailure(Exception e) {
                httpCallBack.onFailure(e);
            }
        });
    }

    /**
     * Relogin for doPost2: the same login flow, but a successful login resends the same
     * RequestBody instance through doPost2 to the same URL.
     */
    private static void reLoginAndRePost_2(String serverURL, RequestBody requestBody, MyHttpCallBack httpCallBack) {

        int loginType= MySharedPreferences.getInstance(context).getLoginType();
        LogUtils.e("Alan", " 未登录2222");
        if (MConfig.server == null) {
            MConfig.server=MySharedPreferences.getInstance(App.getInstance()).getServerURL();
            MConfig.share_url=MySharedPreferences.getInstance(App.getInstance()).getShareURL();
        }
        String userName=MySharedPreferences.getInstance(context).getUserPhonenum();

      String passwd=MySharedPreferences.getInstance(context).getPasswdMD5();


        Map<String, String> param = new HashMap<>();
        param.put("mobile", userName);
        param.put("passwd", passwd);

        ViseLog.e(" mobile:" + userName);

        doPost(MConfig.server + "?type=login", param, new MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                LogUtils.e("Alan", " 重新登录 :" + result);
                try {
                    // Same rules as the other relogin helpers: a missing rcode reads as 0, and a
                    // reply that is not a JSON object ends in onFailure.
                    int rcode = new JSONObject(result).optInt("rcode", 0);
                    if (rcode == Integer.valueOf(1)) { // 成功
                        LogUtils.e("Alan", " 重新登录成功  进行重新请求");
                        // Replays through doPost2 so the repeated request gets doPost2's handling
                        // again, not doPost's.
                        doPost2(serverURL, requestBody, httpCallBack);

                    } else if (rcode == 0) {
                        LogUtils.e("Alan", " 返回登录页面");
                        EventBus.getDefault().post(new LogOutEvent());

                        App app = (App)context;
                        app.bleDevice.remove();
                        MySharedPreferences.getInstance(app).reset();
                        ActivityStackManager.getInstance().finishAllActivities();
                        Intent intent = new Intent(context,LaunchActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            Toast.makeText(context, context.getString(R.string.login_expired), Toast.LENGTH_LONG).show();
                        });
                    } else if (httpCallBack != null) {
                        httpCallBack.onFailure(new Exception("rcode " + rcode));
                    }

                } catch (Exception e) {
                    if (httpCallBack != null) {
                        httpCallBack.onFailure(e);
                    }
                }
            }

            @Override
            public void noNetwork() {
                httpCallBack.noNetwork();
            }

            @Override
            public void onFailure(Exception e) {
                httpCallBack.onFailure(e);
            }
        });
    }

    /**
     * Posts a caller-built RequestBody with the same asynchronous rcode handling, minus doPost's
     * login and 'gj' cases under rcode 0 and its rcode 3 branch. A null body sends a bodiless GET.
     * Without network only noNetwork is called, with no onComplete, so httpCallBack must not be
     * null there.
     */
    public static MyHttpOperation doPost2(final String serverURL, RequestBody requestBody, final MyHttpCallBack httpCallBack) {
        if (!MyUtils.hasNetwork(context)) {
            httpCallBack.noNetwork();
            return null;
        } else {
            initOkHttpClient();
            String serverURL2 = serverURL;
            if (serverURL2== null) {
                serverURL2 = MySharedPreferences.getInstance(context).getServerURL();
                MConfig.server = serverURL2;
                MConfig.share_url=MySharedPreferences.getInstance(context).getShareURL();
            }
            Request request;
            if (requestBody != null) {
                request = new Request.Builder().url(serverURL2).post(requestBody).build();
            } else {
                request = new Request.Builder().url(serverURL2).build();
            }

            // Only the URL is logged; the body is not.
            ViseLog.e(" post url:" + serverURL2);
            Call call = okHttpClient.newCall(request);
            MyHttpOperation myHttpOperation = new MyHttpOperation();
            myHttpOperation.call = call;
            String originalRequest= serverURL2;
            myHttpOperation.call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (httpCallBack != null) {
                        httpCallBack.onComplete();
                    }
                    if (httpCallBack != null) {
                        httpCallBack.onFailure(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                        final String result = response.body().string();
                        Double rcode=0.0;
                        ViseLog.e("post url:" + originalRequest);
                        ViseLog.e("请求结果:" + result);
                        // For URLs containing upload_image the raw reply is also written to a
                        // fixed text file under the external storage root, before onComplete and
                        // before parsing.
                        if(originalRequest.contains("upload_image")) {
                            FileIOUtils.writeFileFromString(Environment.getExternalStorageDirectory().getAbsolutePath()+"/teabuddy/heheda.txt", result);
                        }
                        if (httpCallBack != null) {
                            httpCallBack.onComplete();
                        }
                        Map<String, Object> map;
                        try {
                            // Same parse as the other helpers: a body that is not a JSON object
                            // gives the caller null.
                            map = new Gson().fromJson(result, new TypeToken<Map<String, Object>>(){}.getType());
                        } catch (Exception e) {
                            if(httpCallBack != null) {
                                httpCallBack.onResponse(null);
                            }
                            return;
                        }

                        if (map== null) {
                            if(httpCallBack != null) {
                                httpCallBack.onResponse(null);
                            }
                            return;
                        }


                        // rcode is read as Double, the same as in doGet.
                        rcode= (Double) map.get("rcode");
                        final String rmsg = (String) map.get(MyUtils.isChineseLanguage(context) ? "rmsg" : "rmsg_en");

                    if (rcode == null) {
                        httpCallBack.onResponse(result);
                        return;
                    }


                    if (rcode == 1) {
                        // 回调处理
                        httpCallBack.onResponse(result);
                    } else if (rcode == 0) {
                        // rcode 0 has no login or 'gj' handling here: the message is toasted
                        // unless it contains 'fail' or is missing, and then the raw result is
                        // delivered.
                        if (rmsg != null && !rmsg.contains("fail")) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> Toast.makeText(context, rmsg, Toast.LENGTH_LONG).show());
                        }
                        if (httpCallBack != null) {
                            httpCallBack.onResponse(result);
                        }

                    } else if (rcode == 2) {
                        // Same exemption list for rcode 2 as doPost; other URLs are toasted and
                        // receive null.
                        if (originalRequest.contains("calccz") || originalRequest.contains("type=kz2&step=getczname&id")) {
                            httpCallBack.onResponse(result);
                            return;
                        }
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> Toast.makeText(context, rmsg, Toast.LENGTH_LONG).show());
                        if (httpCallBack != null) {
                            httpCallBack.onResponse(null);
                        }

                    } else if (rcode == 5) {
                        // 重新登录
                        if (!MConfig.AUTO_ReLogin) {
                            // Logout without relogin, matching doGet's rcode 5 branch.
                            EventBus.getDefault().post(new LogOutEvent());

                            App app = (App)context;
                            app.bleDevice.remove();
                            Intent intent = new Intent(context,LaunchActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);


                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> {
                                Toast.makeText(context, context.getString(R.string.login_expired), Toast.LENGTH_LONG).show();
                            });
                            return;
                        } else {
                            // Relogin replays with the resolved URL and the same body object.
                            reLoginAndRePost_2(originalRequest, requestBody, httpCallBack);

                        }
                    }  else {
                        // 回调处理
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, rmsg, Toast.LENGTH_LONG).show();
                            }
                        });
                        // Unrecognised codes toast the message and still deliver the raw body.
                        httpCallBack.onResponse(result);

                    }

                }
            });

            return myHttpOperation;
        }

    }

    /**
     * Download progress and outcome sink; its methods are called from OkHttp's worker thread, so
     * listeners that touch views must move to the main thread themselves.
     */
    public interface OnDownloadListener {
        void onDownloading(int progress);

        void onDownloadFailed();

        void onDownloadSuccess(String path); // 返回下载好文件的路径

    }

    /**
     * 下载文件
     * @param url 下载连接
     * @param saveDir 储存下载文件的目录
     * @param listener 下载监听
     */
    public static void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        // Unlike the request helpers, download skips the network check, the stored server URL and
        // rcode parsing; the URL must be absolute, since Request.Builder rejects anything else on
        // the caller's thread.
        initOkHttpClient();
        Request request = new Request.Builder().url(url).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // 下载失败
                LogUtils.e("---- download failed:"+ e.toString());
                // Transport failure reaches the listener without the exception.
                listener.onDownloadFailed();
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                LogUtils.e("---- onResponse:"+ response.toString());
                InputStream is = null;
                // Copies in 2048-byte chunks so the file never has to fit in memory.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = isExistDir(saveDir);
                try {
                    is = response.body().byteStream();
                    // A non-2xx status becomes an IOException, so the catch reports failure before
                    // any output file is opened.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    response.body().contentLength();
                    File file ;
                    // With no fileName the name is the text after the URL's last '/', query
                    // included: /files/a.bin?v=2 saves as a.bin?v=2.
                    if(fileName ==null){
                        file= new File(savePath, getNameFromUrl(url));
                    }else {
                        file = new File(savePath, fileName);
                    }

                    // FileOutputStream truncates an existing file of the same name, so a repeated
                    // download overwrites it.
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // 下载完成

                    listener.onDownloadSuccess(file.getAbsolutePath());
                } catch (Exception e) {
                    // Any exception while opening or copying, including one thrown by
                    // onDownloadSuccess itself, ends in onDownloadFailed.
                    LogUtils.e("---- 1e:"+ e.toString());
                    listener.onDownloadFailed();
                } finally {
                    // Each stream is closed in its own try, so a failure closing the input still
                    // lets the output close.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        LogUtils.e("---- 2e:"+ e.toString());
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                      LogUtils.e("---- 3e:"+ e.toString());
                    }
                }
            }
        });
    }

    private static String isExistDir(String saveDir) throws IOException {

        // saveDir is resolved under the app-specific external files directory, which needs no
        // storage permission on current Android versions.
        File downloadFile = new File(context.getExternalFilesDir(null), saveDir);
        // mkdirs returns false when the directory already exists, and createNewFile then returns
        // false without touching the existing directory.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }



    /**
     * Returns everything after the last '/'. A URL with no '/' is returned whole, since
     * lastIndexOf gives -1 and the substring starts at 0; a URL ending in '/' gives an empty name.
     */
    private static String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);

    }

}
