// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// a chat message. Attributes are kept in a JSONObject; the message travels to the relay as JSON
// and through Intents as a Parcel (a message this client still holds comes back as the same
// object).
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

public class EMMessage implements Parcelable {

    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    private String msgId;
    String from;
    private String to;
    private long msgTime;
    private Type type;
    private ChatType chatType = ChatType.Chat;
    private Direct direct;
    private volatile Status status;
    volatile boolean acked;
    private volatile boolean unread;
    private boolean listened;
    private EMMessageBody body;
    private JSONObject attributes = new JSONObject();
    volatile EMCallBack callback;

    private EMMessage() {
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage();
        message.msgId = UUID.randomUUID().toString();
        message.from = EMClient.getInstance().getCurrentUser();
        message.msgTime = System.currentTimeMillis();
        message.type = type;
        message.direct = Direct.SEND;
        message.status = Status.CREATE;
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setTo(username);
        return message;
    }

    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String username) {
        EMMessage message = createSendMessage(Type.IMAGE);
        // This stub ignores sendOriginalImage and always attaches the file as given, while the SDK
        // sends a compressed copy of a large picture when that flag is false.
        message.addBody(new EMImageMessageBody(new File(filePath)));
        message.setTo(username);
        return message;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    /** The peer for a one-to-one chat, the group id for a group chat. */
    public String conversationId() {
        if (chatType == ChatType.Chat) {
            return direct == Direct.SEND ? to : from;
        }
        return to;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /** For a sent message: the peer has read it; for a received one: the read ack was sent. */
    public boolean isAcked() {
        return acked;
    }

    public boolean isListened() {
        return listened;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public synchronized void setAttribute(String name, boolean value) {
        putAttribute(name, value);
    }

    public synchronized void setAttribute(String name, String value) {
        putAttribute(name, value);
    }

    public synchronized void setAttribute(String name, JSONArray value) {
        putAttribute(name, value);
    }

    private void putAttribute(String name, Object value) {
        try {
            attributes.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private synchronized Object attribute(String name) throws HyphenateException {
        Object value = attributes.opt(name);
        if (value == null || value == JSONObject.NULL) {
            throw new HyphenateException(500, "attribute " + name + " not found");
        }
        return value;
    }

    public boolean getBooleanAttribute(String name) throws HyphenateException {
        Object value = attribute(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        throw new HyphenateException(500, "attribute " + name + " is not a boolean");
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        try {
            return getBooleanAttribute(name);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    public String getStringAttribute(String name) throws HyphenateException {
        return attribute(name).toString();
    }

    public String getStringAttribute(String name, String defaultValue) {
        try {
            return getStringAttribute(name);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    public JSONArray getJSONArrayAttribute(String name) throws HyphenateException {
        Object value = attribute(name);
        try {
            return value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
        } catch (JSONException e) {
            throw new HyphenateException(500, "attribute " + name + " is not a JSON array");
        }
    }

    public JSONObject getJSONObjectAttribute(String name) throws HyphenateException {
        Object value = attribute(name);
        try {
            return value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
        } catch (JSONException e) {
            throw new HyphenateException(500, "attribute " + name + " is not a JSON object");
        }
    }

    /** JSON form: for the relay without local state and paths, for a Parcel with them. */
    synchronized JSONObject toJson(boolean local) {
        JSONObject o = new JSONObject();
        try {
            o.put("id", msgId).put("from", from).put("to", to).put("time", msgTime)
                    .put("type", type.name()).put("chatType", chatType.name())
                    .put("attrs", new JSONObject(attributes.toString()));
            if (body != null) {
                o.put("body", body.toJson(local));
            }
            if (local) {
                o.put("direct", direct.name()).put("status", status.name()).put("acked", acked)
                        .put("unread", unread).put("listened", listened);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** Builds a message from its JSON; fields a relay message lacks make it a new received one. */
    static EMMessage fromJson(JSONObject o) {
        EMMessage message = new EMMessage();
        message.msgId = o.optString("id");
        message.from = o.optString("from", null);
        message.to = o.optString("to", null);
        message.msgTime = o.optLong("time", System.currentTimeMillis());
        message.type = Type.valueOf(o.optString("type", "TXT"));
        message.chatType = ChatType.valueOf(o.optString("chatType", "Chat"));
        JSONObject attrs = o.optJSONObject("attrs");
        message.attributes = attrs != null ? attrs : new JSONObject();
        message.body = EMMessageBody.fromJson(message.type, o.optJSONObject("body"));
        message.direct = Direct.valueOf(o.optString("direct", "RECEIVE"));
        message.status = Status.valueOf(o.optString("status", "SUCCESS"));
        message.acked = o.optBoolean("acked", false);
        message.unread = o.optBoolean("unread", true);
        message.listened = o.optBoolean("listened", false);
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson(true).toString());
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel source) {
            try {
                JSONObject o = new JSONObject(source.readString());
                EMMessage held = EMClient.getInstance().chatManager().findMessage(o.optString("id"));
                return held != null ? held : fromJson(o);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
