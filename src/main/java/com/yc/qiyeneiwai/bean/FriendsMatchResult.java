/*
 * Pairs the name of one phone contact with the Friend it matched, if any, and a matched flag. The
 * constructor sets all three values at once, and each can later be replaced through its own
 * setter.
 */
package com.yc.qiyeneiwai.bean;

import java.io.Serializable;

/**
 * 手机联系人的匹配结果
 */
public class FriendsMatchResult implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized results compatible across serialization-compatible
     * field changes.
     */
    private static final long serialVersionUID = 64L;
    //手机联系人昵称
    private String nickname;
    //匹配到的好友(详情)
    private Friend friend;
    //是否已经匹配到
    private boolean matched;

    /**
     * Stores the values exactly as passed; nothing here keeps matched consistent with whether
     * friend is null, so callers must pass a matching pair.
     */
    public FriendsMatchResult(String nickname,Friend friend, boolean matched) {
        this.nickname = nickname;
        this.friend = friend;
        this.matched = matched;
    }

    @Override
    public String toString() {
        // The friend part is printed through Friend.toString, or as null when no friend is set.
        return "FriendsMatchResult{" +
                "nickname='" + nickname + '\'' +
                ", friend=" + friend +
                ", matched=" + matched +
                '}';
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }
}
