// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// a group as the relay reports it (owner from the back-end store, message block of this user).
package com.hyphenate.chat;

public class EMGroup {
    private final String groupId;
    private final String owner;
    volatile boolean msgBlocked;

    EMGroup(String groupId, String owner, boolean msgBlocked) {
        this.groupId = groupId;
        this.owner = owner;
        this.msgBlocked = msgBlocked;
    }

    public String getOwner() {
        return owner;
    }

    public boolean isMsgBlocked() {
        return msgBlocked;
    }
}
