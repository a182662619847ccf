// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// conversations (in memory, one set per user for the life of the process), sending through the
// relay (attachments uploaded first), receiving, read receipts and attachment downloads.
package com.hyphenate.chat;

import android.text.TextUtils;
import android.util.Base64;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.PathUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Conversations come from a per-user map chosen by switchUser, which getAllConversations,
 * findMessage and the unread count read; a conversation opened by getConversation(id) stays in
 * pending until keep or the three-argument getConversation moves it into that map. sendMessage,
 * ackMessageRead, downloadAttachment and downloadFile hand their work to the client's executors,
 * which reach the relay through client.call. onItems takes what the poll returns, files incoming
 * messages, fetches thumbnails and voice files, then notifies listeners on the main thread.
 */
public class EMChatManager {
    private final EMClient client;
    private final Map<String, Map<String, EMConversation>> stores = new HashMap<>();
    private Map<String, EMConversation> conversations = new Hashtable<>();
    /** Opened by getConversation(id) but holding nothing yet: not listed until a message comes. */
    private final Map<String, EMConversation> pending = new Hashtable<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** The conversations of the user who logs in; none while logged out. */
    synchronized void switchUser(String user) {
        pending.clear();
        if (user == null) {
            conversations = new Hashtable<>();
        } else {
            conversations = stores.get(user);
            if (conversations == null) {
                conversations = new Hashtable<>();
                stores.put(user, conversations);
            }
        }
    }

    /** Brings up the logged-in user's conversations (kept since that user's last login), newest message loaded. */
    public void loadAllConversations() {
        switchUser(client.getCurrentUser());
        for (EMConversation conversation : getAllConversations().values()) {
            conversation.unloadAllButLast();
        }
    }

    public synchronized EMConversation getConversation(String id) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = pending.get(id);
        }
        if (conversation == null) {
            conversation = new EMConversation(this, id, EMConversation.EMConversationType.Chat);
            pending.put(id, conversation);
        }
        return conversation;
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = pending.remove(id);
            if (conversation == null) {
                conversation = new EMConversation(this, id, type);
            }
            conversation.type = type;
            conversations.put(id, conversation);
        }
        return conversation;
    }

    synchronized void keep(EMConversation conversation) {
        if (!conversations.containsKey(conversation.conversationId())) {
            pending.remove(conversation.conversationId());
            conversations.put(conversation.conversationId(), conversation);
        }
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new Hashtable<>(conversations);
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        EMConversation conversation = conversations.remove(id);
        pending.remove(id);
        if (conversation != null && deleteMessages) {
            conversation.clearAllMessages();
        }
        return conversation != null;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** The message with this id, whichever of the user's conversations holds it; null when none does. */
    public EMMessage getMessage(String messageId) {
        return findMessage(messageId);
    }

    synchronized EMMessage findMessage(String messageId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.getMessage(messageId, false);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    private static EMConversation.EMConversationType typeOf(EMMessage.ChatType chatType) {
        return EMConversation.EMConversationType.valueOf(chatType.name());
    }

    /**
     * Marks the message in progress, keeps it in its conversation (command messages are not
     * kept) and sends it in the background; then SUCCESS or FAIL and the status callback, off the
     * main thread.
     */
    public void sendMessage(final EMMessage message) {
        if (message.from == null) {
            message.from = client.getCurrentUser();
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getType() != EMMessage.Type.CMD) {
            getConversation(message.conversationId(), typeOf(message.getChatType()), true).add(message);
        }
        client.sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadAttachment(message);
                    client.call("send", new JSONObject().put("msg", message.toJson(false)));
                    message.setStatus(EMMessage.Status.SUCCESS);
                    if (message.callback != null) {
                        message.callback.onSuccess();
                    }
                } catch (HyphenateException | JSONException e) {
                    message.setStatus(EMMessage.Status.FAIL);
                    if (message.callback != null) {
                        message.callback.onError(e instanceof HyphenateException
                                ? ((HyphenateException) e).getErrorCode() : 1, e.getMessage());
                    }
                }
            }
        });
    }

    private void uploadAttachment(EMMessage message) throws HyphenateException {
        if (!(message.getBody() instanceof EMFileMessageBody)) {
            return;
        }
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        if (TextUtils.isEmpty(body.remoteUrl)) {
            JSONObject uploaded = upload(body.localUrl);
            body.remoteUrl = uploaded.optString("url");
            body.secret = uploaded.optString("secret");
        }
        if (body instanceof EMImageMessageBody) {
            ((EMImageMessageBody) body).thumbnailUrl = body.remoteUrl;
        }
        if (body instanceof EMVideoMessageBody) {
            EMVideoMessageBody video = (EMVideoMessageBody) body;
            if (TextUtils.isEmpty(video.thumbnailUrl) && video.localThumb != null && new File(video.localThumb).exists()) {
                video.thumbnailUrl = upload(video.localThumb).optString("url");
            }
        }
    }

    private JSONObject upload(String path) throws HyphenateException {
        if (path == null || !new File(path).isFile()) {
            throw new HyphenateException(401, "file not found: " + path);
        }
        try (InputStream in = new FileInputStream(path)) {
            String data = Base64.encodeToString(EMClient.readAll(in), Base64.NO_WRAP);
            return client.call("upload", new JSONObject().put("name", new File(path).getName()).put("data", data));
        } catch (IOException | JSONException e) {
            throw new HyphenateException(401, "file not readable: " + e);
        }
    }

    /** Tells the sender that the message was read; the local message counts as acked. */
    public void ackMessageRead(final String to, final String messageId) throws HyphenateException {
        if (!client.isLoggedInBefore()) {
            throw new HyphenateException(201, "User is not logged in");
        }
        if (!client.options.requireAck) {
            return;
        }
        EMMessage message = findMessage(messageId);
        if (message != null) {
            message.acked = true;
        }
        client.workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    client.call("ack", new JSONObject().put("to", to).put("msgId", messageId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Handles what the poll fetched from the relay (runs on the poll thread). */
    void onItems(JSONArray items) {
        if (items == null || items.length() == 0) {
            return;
        }
        final List<EMMessage> received = new ArrayList<>();
        final List<EMMessage> commands = new ArrayList<>();
        final List<EMMessage> read = new ArrayList<>();
        final List<EMMessage> delivered = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String kind = item.optString("kind");
            if ("msg".equals(kind)) {
                EMMessage message = EMMessage.fromJson(item.optJSONObject("msg"));
                if (message.getType() == EMMessage.Type.CMD) {
                    commands.add(message);
                } else {
                    setLocalPaths(message);
                    getConversation(message.conversationId(), typeOf(message.getChatType()), true).add(message);
                    received.add(message);
                }
            } else if ("read".equals(kind) || "delivered".equals(kind)) {
                EMMessage message = findMessage(item.optString("msgId"));
                if (message != null && "read".equals(kind) && client.options.requireAck) {
                    message.acked = true;
                    read.add(message);
                } else if (message != null && "delivered".equals(kind) && client.options.requireDeliveryAck) {
                    delivered.add(message);
                }
            } else if ("group".equals(kind)) {
                client.groupManager().onEvent(item);
            }
        }
        for (EMMessage message : received) {
            try {
                if (message.getType() == EMMessage.Type.IMAGE || message.getType() == EMMessage.Type.VIDEO) {
                    downloadThumbnail(message);
                } else if (message.getType() == EMMessage.Type.VOICE) {
                    EMFileMessageBody body = (EMFileMessageBody) message.getBody();
                    download(body.remoteUrl, body.localUrl, null, null);
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
        client.runOnMain(new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : listeners) {
                    if (!received.isEmpty()) listener.onMessageReceived(received);
                    if (!commands.isEmpty()) listener.onCmdMessageReceived(commands);
                    if (!read.isEmpty()) listener.onMessageRead(read);
                    if (!delivered.isEmpty()) listener.onMessageDelivered(delivered);
                }
            }
        });
    }

    /** Where the attachments of a received message go on this device. */
    private void setLocalPaths(EMMessage message) {
        if (!(message.getBody() instanceof EMFileMessageBody)) {
            return;
        }
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        PathUtil paths = PathUtil.getInstance();
        File dir;
        switch (message.getType()) {
            case IMAGE: dir = paths.getImagePath(); break;
            case VOICE: dir = paths.getVoicePath(); break;
            case VIDEO: dir = paths.getVideoPath(); break;
            default: dir = paths.getFilePath(); break;
        }
        String name = message.getMsgId() + "_" + body.fileName;
        body.localUrl = new File(dir, name).getAbsolutePath();
        if (body instanceof EMImageMessageBody) {
            ((EMImageMessageBody) body).thumbnailLocalPath = new File(dir, "th_" + name).getAbsolutePath();
        } else if (body instanceof EMVideoMessageBody) {
            ((EMVideoMessageBody) body).localThumb = new File(dir, "th_" + message.getMsgId() + ".jpg").getAbsolutePath();
        }
    }

    /** Downloads the attachment to its local path in the background; reports to the message's callback. */
    public void downloadAttachment(final EMMessage message) {
        if (!(message.getBody() instanceof EMFileMessageBody)) {
            return;
        }
        final EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        client.workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(body.remoteUrl, body.localUrl, null, message.callback);
                    if (message.callback != null) {
                        message.callback.onSuccess();
                    }
                } catch (HyphenateException e) {
                    if (message.callback != null) {
                        message.callback.onError(e.getErrorCode(), e.getMessage());
                    }
                }
            }
        });
    }

    /** Downloads the thumbnail of a picture or video message to its local path; returns when done. */
    public void downloadThumbnail(EMMessage message) {
        try {
            if (message.getBody() instanceof EMImageMessageBody) {
                EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                download(body.thumbnailUrl, body.thumbnailLocalPath, null, null);
            } else if (message.getBody() instanceof EMVideoMessageBody) {
                EMVideoMessageBody body = (EMVideoMessageBody) message.getBody();
                download(body.thumbnailUrl, body.localThumb, null, null);
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /** Downloads any URL to localFilePath in the background, with the given request headers. */
    public void downloadFile(final String remoteUrl, final String localFilePath, final Map<String, String> headers,
                             final EMCallBack callback) {
        client.workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(remoteUrl, localFilePath, headers, callback);
                    callback.onSuccess();
                } catch (HyphenateException e) {
                    callback.onError(e.getErrorCode(), e.getMessage());
                }
            }
        });
    }

    private void download(String remoteUrl, String localPath, Map<String, String> headers, EMCallBack progress)
            throws HyphenateException {
        if (TextUtils.isEmpty(remoteUrl) || TextUtils.isEmpty(localPath)) {
            throw new HyphenateException(403, "nothing to download");
        }
        File file = new File(localPath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(remoteUrl).openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (connection.getResponseCode() != 200) {
                throw new HyphenateException(403, "download failed: HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progress != null && total > 0) {
                        progress.onProgress((int) (done * 100 / total), "");
                    }
                }
            }
        } catch (IOException e) {
            file.delete();
            throw new HyphenateException(403, "download failed: " + e);
        }
    }
}
