/*
 * Defines fixed string constants that serve as key names. Each value equals its field name except
 * USER_PHONE's. The class holds only static final fields and cannot be instantiated.
 */
package com.yc.qiyeneiwai.config;

/**
 * Declared final with only static members, so callers reach the keys through the class name and it
 * cannot be subclassed.
 */
public final class SpConfig {

    /**
     * The private constructor blocks instances; nothing here needs object state.
     */
    private SpConfig() {
    }

    /**
     * 前台发消息后是否需要再重新刷新数据  true  不需要  单条刷新    false 需要  整体刷新
     */
    public static final String LOC_RETAIN = "LOC_RETAIN";
    /**
     * 企业id
     */
    public static final String COMPANY_ID = "COMPANY_ID";
    /**
     * 父级企业id
     */
    public static final String PARENT_ID = "PARENT_ID";
    /**
     * 父集企业ids
     */
    public static final String PARENT_IDS = "PARENT_IDS";

    /**
     * 用户登录status
     */
    public static final String USER_NICKNAME = "USER_NICKNAME";             //用户昵称
    public static final String USER_COMPANYNAME = "USER_COMPANYNAME";       //所属企业名称
    public static final String USER_COMPANYNAME_LOGO = "USER_COMPANYNAME_LOGO";       //所属企业名称logo
    /**
     * The constant carries no type, so code that writes and code that reads this certification
     * flag must agree on how the value is stored.
     */
    public static final String USER_COMPANYNAME_APPROVE = "USER_COMPANYNAME_APPROVE";// 企业是否经过认证
    public static final String USER_DEPNAME = "USER_DEPNAME";               //所属部门名称
    public static final String USER_SEX = "USER_SEX";                       //用户性别
    public static final String USER_ADDRESS = "USER_ADDRESS";               //用户地址
    /**
     * The value differs from the field name, so any code that matches this key by literal string
     * must use the spelling in the value.
     */
    public static final String USER_PHONE = "USER_PHOPNE";                  //手机号
    public static final String USER_HXPWD = "USER_HXPWD";                   //环信密码
    public static final String USER_PHOTO = "USER_PHOTO";                   //用户头像
    public static final String USER_ID = "USER_ID";                         //用户id
    public static final String USER_DEPID = "USER_DEPID";                   //部门id
    public static final String USER_ROLE = "USER_ROLE";                     //当前角色

    /**
     * 订单数量
     */
    public static final String ORDER_COUNT = "ORDER_COUNT";                     //订单数量

    /**
     * 播放模式
     */
    public static final String LOUDSPEAKER="LOUDSPEAKER";                   //播放模式

    /**
     * 添加好友标识
     */
    public static final String ADD_FRIEND_NUM = "ADD_FRIEND_NUM";
    /**
     * 消息详情标识
     */
    public static final String NOTIFICATION_MESSAGE_DETAIL = "NOTIFICATION_MESSAGE_DETAIL";
    /**
     * 有新消息便有消息到来
     */
    public static final String NOTIFICATION_NEW_MESSAGE = "NOTIFICATION_NEW_MESSAGE";
    /**
     * 判断是否是第一次启动app
     */
    public static final String SPLASH_AGREE = "SPLASH_AGREE";

    public static final String USER_INFO="USER_INFO";
    /**
     * Every value in this class is distinct, so no two constants can address the same stored
     * entry, including this login flag.
     */
    public static final String IS_LOGIN = "IS_LOGIN";//判断是否登录
    public static final String SESSIONID = "SESSIONID";//当前id

    /**
     * 保存群信息
     */
    public static final String IS_SAVE_GROUPINFO = "IS_SAVE_GROUPINFO";// 保存群信息
}
