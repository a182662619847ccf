// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// a conversation with its messages (oldest first), held by the client for as long as the process
// lives. As on a phone, a login (loadAllConversations) keeps only the newest message loaded; the
// older ones stay "in the database" until loadMoreMsgFromDB brings them back, and getAllMessages
// returns the loaded ones while getAllMsgCount counts all.
package com.hyphenate.chat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    public enum EMSearchDirection {UP, DOWN}

    private final EMChatManager manager;
    private final String id;
    EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    private volatile String extField = "";
    /** How many of the oldest messages are not loaded (only "in the database"). */
    private int unloaded;

    EMConversation(EMChatManager manager, String id, EMConversationType type) {
        this.manager = manager;
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages.subList(unloaded, messages.size()));
    }

    /** What a login leaves loaded: the newest message. */
    synchronized void unloadAllButLast() {
        unloaded = Math.max(0, messages.size() - 1);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public synchronized EMMessage getMessage(String messageId, boolean markAsRead) {
        int i = indexOf(messageId);
        if (i < 0) {
            return null;
        }
        if (markAsRead) {
            messages.get(i).setUnread(false);
        }
        return messages.get(i);
    }

    /**
     * Up to pageSize messages just older than startMsgId, oldest first; an empty or null id
     * starts from the newest message.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = TextUtils.isEmpty(startMsgId) ? messages.size() : indexOf(startMsgId);
        if (end < 0) {
            return new ArrayList<>();
        }
        unloaded = Math.min(unloaded, Math.max(0, end - pageSize));
        return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
    }

    /**
     * Up to maxCount messages of the type (and sender, when given) nearest to timeStamp: UP looks
     * at older ones, DOWN at newer ones. The result is oldest first.
     */
    public synchronized List<EMMessage> searchMsgFromDB(EMMessage.Type type, long timeStamp, int maxCount,
                                                        String from, EMSearchDirection direction) {
        List<EMMessage> found = new ArrayList<>();
        for (EMMessage message : messages) {
            boolean side = direction == EMSearchDirection.UP ? message.getMsgTime() < timeStamp
                    : message.getMsgTime() > timeStamp;
            if (side && message.getType() == type && (TextUtils.isEmpty(from) || from.equals(message.getFrom()))) {
                found.add(message);
            }
        }
        if (found.size() > maxCount) {
            found = direction == EMSearchDirection.UP ? found.subList(found.size() - maxCount, found.size())
                    : found.subList(0, maxCount);
        }
        return new ArrayList<>(found);
    }

    public boolean insertMessage(EMMessage message) {
        return add(message);
    }

    public synchronized void removeMessage(String messageId) {
        int i = indexOf(messageId);
        if (i >= 0) {
            messages.remove(i);
            unloaded -= i < unloaded ? 1 : 0;
        }
    }

    public synchronized void clearAllMessages() {
        messages.clear();
        unloaded = 0;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.setUnread(false);
        }
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String ext) {
        extField = ext;
        manager.keep(this);
    }

    /** Adds a message in time order; a message already held (same id) is not added twice. */
    boolean add(EMMessage message) {
        synchronized (this) {
            if (indexOf(message.getMsgId()) >= 0) {
                return false;
            }
            int i = messages.size();
            while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
                i--;
            }
            messages.add(i, message);
            unloaded += i < unloaded ? 1 : 0;
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                type = EMConversationType.GroupChat;
            }
        }
        manager.keep(this);
        return true;
    }

    private int indexOf(String messageId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(messageId)) {
                return i;
            }
        }
        return -1;
    }
}
