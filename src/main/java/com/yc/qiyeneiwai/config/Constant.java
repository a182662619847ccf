/*
 * Gathers fixed string values: marker strings, keys named for message attributes and group
 * updates, a redirect address and a permission scope list. Each is a compile-time constant, so the
 * text itself is what any matching code must compare against. Nothing here changes at run time.
 */
package com.yc.qiyeneiwai.config;

public class Constant {
    /**
     * Values differ in form: some repeat their own name in upper case, while others are lower-case
     * or camel-case, so matches must use the exact text shown.
     */
    public static final String AGREE_FRIEND = "AGREE_FRIEND";
    public static final String DELETE_FRIEND = "delete_friend";
    public static final String INVITE_COMPANY = "INVITE_COMPANY";
    public static final String CON_ANDROID = "Android";
    public static final String IS_REVOKE_MSG = "IS_REVOKE_MSG";
    //微薄分享
    public static final String REDIRECT_URL = "http://www.sina.com";

    /**
     * The concatenated pieces join into one comma-separated list of eight permission names with no
     * spaces. Every piece but the last ends in a comma, so the joined names stay separated and the
     * list has no trailing comma.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";
    /**
     * 是否是更新
     */
    public static final String IS_UPDATE_GROUPNICKNAME = "is_update_groupnickname";
    public static final String IS_UPDATE_GROUPPHOTO = "is_update_groupphoto";
    /**
     * 是否是撤回时
     */
    public static final String MESSAGE_ATTR_IS_REVOKE = "em_recall";
    public static final String MESSAGE_ATTR_IS_ADMIN = "em_recall";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_IS_INVITE = "is_invite";
    public static final String MESSAGE_AT_LIST = "em_at_list";
    public static final String MESSAGE_ATTR_IS_CHAT_RECORD = "em_chat_record";
    /**
     * 是否是建新群
     */
    public static final String MESSAGE_ATTR_IS_NEWGROUP = "is_new_group";
    public static final String MESSAGE_ATTR_CREAT_GROUP = "creatGroup";
    public static final String MESSAGE_ATTR_IS_CARD = "is_card";
    /**
     * 删除群成员
     */
    public static final String MESSAGE_ATTR_DELETE_GROUPMEMBER = "delteGroupMember";
    /**
     * 修改群名称
     */
    public static final String MESSAGE_ATTR_CHANGE_GROUPNAME = "isGroupName";
    /**
     * 修改群简介
     */
    public static final String MESSAGE_ATTR_IS_NOTICE = "isGroupDesc";
    /**
     * 修改群阅读状态通知
     */
    public static final String GROUP_CHAT_READ = "is_group_did_read";
    /**
     * 是否是好友验证消息
     */
    public static final String MESSAGE_ATTR_IS_REQUESTFRIEND = "isRequestFriend";
    /**
     * 是否是新的朋友
     */
    public static final String NEW_FRIEND = "NEW_FRIEND";

    /**
     * These three values share an item_ prefix, unlike the other keys here.
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";

    public static final String MULT_SELECT = "msg_select";
    public static final String APK_PATH = "apk_path";

}
