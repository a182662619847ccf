/*
 * Builds Retrofit ApiService proxies on top of one lazily created, shared OkHttpClient that keeps
 * cookies per host in memory, mirrors them to shared preferences and records the last cookie's
 * value as a session id. Both createApi methods and getOkHttpClient go through initOkHttpClient,
 * so they share one client and one cookie map until clearHttpClinet drops the client.
 * createApiForWX builds its own plain client instead. Every client passes through toServer, which
 * can send all traffic to a host named by a system property.
 */
package com.yc.qiyeneiwai.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * HTTP请求工具类
 */
public class HttpHelper {

    /**
     * Built once by initOkHttpClient; null means the next call builds a new client with a fresh
     * cookie jar.
     */
    private static OkHttpClient mOkHttpClient;
    /**
     * Keyed by the request's host name, so each host has its own list and a save replaces that
     * host's whole list.
     */
    private static ConcurrentHashMap<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();
    /**
     * 创建comurl所需的api,可跟base 区分开
     *
     * @param baseUrl base url
     * @param <T>     Api
     * @return Api
     */
    public static <T> ApiService createApi(String baseUrl) {
        // Retrofit rejects a base URL whose path does not end with '/', so callers must pass one
        // that does.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(initOkHttpClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        return retrofit.create(ApiService.class);
    }

    /**
     * 创建base url所需的api
     *
     * @param <T>     Api
     * @return Api
     */
    public static <T> ApiService createApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://im.app.example/")
                .client(initOkHttpClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }

    public static <T> ApiService createApiForWX() {
        // Uses a default client (the qiyeneiwai.server setting aside), so the cookie jar, common-parameter
        // interceptor and 30 s timeouts do not apply. With no converter factory, methods called through it
        // can only return types Retrofit converts itself, such as ResponseBody.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.weixin.qq.com/sns/")
                .client(toServer(new OkHttpClient()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }

    /**
     * 初始化OkHttpClient
     *
     * @return OkHttpClient
     */
    /** The shared client, for uploads that don't go through Retrofit. */
    public static OkHttpClient getOkHttpClient() {
        return initOkHttpClient();
    }

    /**
     * Double-checked locking on the class makes concurrent first callers build only one client;
     * later calls return the stored one, and the logging interceptor made on each call is used
     * only when a client is actually built.
     */
    private static OkHttpClient initOkHttpClient() {
        HttpLoggingInterceptor httpLogging = new HttpLoggingInterceptor();
        httpLogging.setLevel(HttpLoggingInterceptor.Level.NONE);
        if (mOkHttpClient == null) {
            synchronized (HttpHelper.class) {
                if (mOkHttpClient == null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .addInterceptor(httpLogging)
                            .addNetworkInterceptor(new CommonParameterInterceptor())
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .cookieJar(new CookieJar() {
                                @Override
                                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                                    // Old cookies with the same name, domain and path as a new one
                                    // are dropped and the new ones appended, e.g. old [A=1, B=2]
                                    // plus new [B=3] gives [A=1, B=3].
                                    List<Cookie> merged = new ArrayList<>();
                                    List<Cookie> old = cookieStore.get(url.host());
                                    if (old != null) {
                                        for (Cookie c : old) {
                                            boolean replaced = false;
                                            for (Cookie n : cookies) {
                                                if (n.name().equals(c.name()) && n.domain().equals(c.domain()) && n.path().equals(c.path())) {
                                                    replaced = true;
                                                    break;
                                                }
                                            }
                                            if (!replaced) {
                                                merged.add(c);
                                            }
                                        }
                                    }
                                    merged.addAll(cookies);
                                    // The preference key "cookie" is shared by every host, so the
                                    // stored JSON always holds only the list most recently saved
                                    // for any host.
                                    cookieStore.put(url.host(), merged);
                                    Gson gson=new Gson();
                                    String json=gson.toJson(merged);
                                    SPUtil.putString(MyApplication.getInstance(),"cookie",json);
                                }

                                @Override
                                public List<Cookie> loadForRequest(HttpUrl url) {
                                    // The in-memory list wins; preferences are read only when this
                                    // host has no entry, e.g. after a restart or clearCookieStore.
                                    List<Cookie> cookies = cookieStore.get(url.host());
                                    if (cookies != null) {
                                        getSession(cookies);
                                        return cookies;
                                    }
                                    String json = SPUtil.getString(MyApplication.getInstance(),"cookie","");
                                    if(!TextUtils.isEmpty(json)){
                                        Type type = new TypeToken<List<Cookie>>(){}.getType();
                                        List<Cookie> saved =new Gson().fromJson(json,type);
                                        List<Cookie> cookies1 = new ArrayList<>();
                                        for (Cookie c : saved) {
                                            // Cookie.matches checks the domain, path and secure
                                            // flag against the URL, so cookies saved for another
                                            // host are left out.
                                            if (c.matches(url)) {
                                                cookies1.add(c);
                                            }
                                        }
                                        // This filtered list is not put back into cookieStore, so
                                        // the preferences are read again on every request until a
                                        // response saves cookies for this host.
                                        getSession(cookies1);
                                        return cookies1;
                                    }
                                    // With nothing stored anywhere, the request goes out with no
                                    // cookies and getSession returns at once.
                                    cookies=new ArrayList<>();
                                    getSession(cookies);
                                    return cookies;
                                }

                            }).build();
                    mOkHttpClient = toServer(client);
                }
            }
        }

        return mOkHttpClient;
    }

    /**
     * -Dqiyeneiwai.server=http://127.0.0.1:PORT/ sends every request of the client to that server
     * (scheme, host and port replaced; path and query kept). Unset: client unchanged.
     */
    private static OkHttpClient toServer(OkHttpClient client) {
        final HttpUrl server = HttpUrl.parse(System.getProperty("qiyeneiwai.server", ""));
        // The rewrite is added as an application interceptor, so it runs before the cookie jar is
        // asked; cookies are then stored and looked up under the rewritten host.
        return server == null ? client : client.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                HttpUrl url = chain.request().url().newBuilder()
                        .scheme(server.scheme()).host(server.host()).port(server.port()).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            }
        }).build();
    }

    public static void clearCookieStore() {
        if (cookieStore.size() > 0) {
            cookieStore.clear();
        }
    }

    /**
     * The client is dropped along with the in-memory cookies, so the next createApi or
     * getOkHttpClient builds a new client; the cookies in preferences stay and are loaded again.
     */
    public static void clearHttpClinet() {
        clearCookieStore();
        if (mOkHttpClient != null) {
            mOkHttpClient = null;
        }
    }

    private static void getSession(List<Cookie> cookies) {
        if (cookies.size() == 0) {
            return;
        }
        // Takes the last cookie in the list as the session, which after a merge is the last cookie
        // of the newest response.
        String sessionId = cookies.get(cookies.size() - 1).value();
        // Preferences are written only when the value is non-empty and differs from the stored
        // SESSIONID, so repeated requests with the same session cause no writes.
        if (!StringUtils.isEmpty(sessionId) && !sessionId.equals(SPUtil.getString(MyApplication.getInstance(),"SESSIONID",""))) {
            SPUtil.putString(MyApplication.getContext(),"SESSIONID",sessionId);
        }
    }
}
