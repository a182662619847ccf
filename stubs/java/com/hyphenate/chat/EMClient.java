// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM.
// The client talks JSON over HTTP to the IM relay of the back-end stand-in (backend.ChatRelay,
// paths under <qiyeneiwai.server>/im/). After login a background thread fetches what arrived
// every 300 ms and hands it to the listeners on the main thread. The logged-in user's id and IM
// password stay in SharedPreferences until logout, for the auto-login of the next process (EMOptions).
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EMClient {
    private static EMClient instance;

    private Context context;
    EMOptions options = new EMOptions();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "im-client");
            thread.setDaemon(true);
            return thread;
        }
    };
    /** Sends run one after another, so messages leave in the order they were sent. */
    final ExecutorService sendExecutor = Executors.newSingleThreadExecutor(DAEMON);
    final ExecutorService workExecutor = Executors.newCachedThreadPool(DAEMON);
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final EMContactManager contactManager = new EMContactManager(this);
    private volatile String currentUser;
    private volatile String token;

    private EMClient() {
    }

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        if (options != null) {
            this.options = options;
        }
        // init runs once per app process, which starts without a connection; with autoLogin the
        // user of the last session (kept on the device until logout) is logged in again
        boolean hadSession;
        synchronized (this) {
            hadSession = token != null;
            token = null;
            currentUser = null;
        }
        if (hadSession) {
            chatManager.switchUser(null);
            groupManager.clear();
            contactManager.clear();
        }
        SharedPreferences saved = session();
        if (this.options.autoLogin && saved.contains("user")) {
            login(saved.getString("user", ""), saved.getString("password", ""), new EMCallBack() {
                @Override
                public void onSuccess() {
                    chatManager.loadAllConversations();
                }

                @Override
                public void onError(int code, String error) {
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        }
    }

    private SharedPreferences session() {
        return context.getSharedPreferences("hyphenate_session", Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    /** Checks the user id and IM password at the relay; the callback runs off the main thread. */
    public void login(final String username, final String password, final EMCallBack callback) {
        workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    callback.onError(200, "User is already login");
                    return;
                }
                try {
                    JSONObject result = post("login", new JSONObject().put("user", username).put("password", password));
                    String loginToken = result.getString("token");
                    synchronized (EMClient.this) {
                        currentUser = username;
                        token = loginToken;
                    }
                    chatManager.switchUser(username);
                    try {
                        contactManager.loadBlackList();
                    } catch (HyphenateException e) {
                        logout(false);
                        throw e;
                    }
                    startPolling(loginToken);
                    if (context != null) {
                        session().edit().putString("user", username).putString("password", password).apply();
                    }
                    callback.onSuccess();
                } catch (HyphenateException e) {
                    callback.onError(e.getErrorCode(), e.getMessage());
                } catch (JSONException e) {
                    callback.onError(1, e.toString());
                }
            }
        });
    }

    /**
     * The unbindToken argument is ignored in this stub, while the SDK uses it to unbind the
     * device's push token. This method also returns 0 right away and sends the relay logout on a
     * worker thread, so a failed logout never reaches the caller, unlike the SDK's synchronous
     * logout, which returns an error code.
     */
    public int logout(boolean unbindToken) {
        final String oldToken;
        synchronized (this) {
            oldToken = token;
            token = null;
            currentUser = null;
        }
        chatManager.switchUser(null);
        groupManager.clear();
        contactManager.clear();
        if (context != null) {
            session().edit().clear().apply();
        }
        if (oldToken != null) {
            workExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        post("logout", new JSONObject().put("token", oldToken));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return 0;
    }

    /**
     * This is true only once a login in this process has stored a token. Right after init with
     * autoLogin it stays false until the background login succeeds, whereas the SDK already
     * reports a saved earlier session at that point.
     */
    public boolean isLoggedInBefore() {
        return token != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** Stores the nickname at the relay; false when that fails. */
    public boolean updateCurrentUserNick(String nickname) {
        try {
            call("nick", new JSONObject().put("nick", nickname));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void startPolling(final String loginToken) {
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (loginToken.equals(token)) {
                    try {
                        JSONObject result = post("fetch", new JSONObject().put("token", loginToken));
                        if (loginToken.equals(token)) {
                            chatManager.onItems(result.optJSONArray("items"));
                        }
                    } catch (Exception e) {
                        // relay not reachable: try again on the next round
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "im-poll");
        poller.setDaemon(true);
        poller.start();
    }

    /**
     * Listener callbacks are posted to the Android main thread in this stub, whereas the SDK calls
     * its listeners on its own background threads.
     */
    void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** A relay call as the logged-in user. */
    JSONObject call(String path, JSONObject body) throws HyphenateException {
        String loginToken = token;
        if (loginToken == null) {
            throw new HyphenateException(201, "User is not logged in");
        }
        try {
            body.put("token", loginToken);
        } catch (JSONException e) {
            throw new HyphenateException(1, e.toString());
        }
        return post(path, body);
    }

    static String server() {
        String server = System.getProperty("qiyeneiwai.server");
        if (server == null || server.isEmpty()) {
            return null;
        }
        return server.endsWith("/") ? server : server + "/";
    }

    /** POSTs JSON to <server>/im/<path>; a reply with a non-zero "code" becomes the exception. */
    static JSONObject post(String path, JSONObject body) throws HyphenateException {
        String server = server();
        if (server == null) {
            throw new HyphenateException(2, "no server: system property qiyeneiwai.server is not set");
        }
        JSONObject result;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "im/" + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                result = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            throw new HyphenateException(2, "network error: " + e);
        }
        if (result.optInt("code") != 0) {
            throw new HyphenateException(result.optInt("code"), result.optString("error"));
        }
        return result;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
