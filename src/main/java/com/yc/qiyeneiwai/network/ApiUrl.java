package com.yc.qiyeneiwai.network;

/**
 * Holds no state and no methods; every member is a compile-time constant, so other classes get the
 * value inlined when they are compiled and must be recompiled if one changes.
 */
public class ApiUrl {
 /**
  * Ends with "/", which Retrofit requires of a base URL (Retrofit.Builder.baseUrl throws
  * IllegalArgumentException otherwise), so keep the slash if this is passed to
  * HttpHelper.createApi(String).
  */
 public static final String INDEX =  "https://portal.app.example/";
    /**
     * Also ends with "/", so it can serve as a Retrofit base URL too; its scheme is http, not
     * https like INDEX.
     */
    public static final String OSS_URL = "http://oss.app.example/";

    public static final String LOG_IN = "flow/api/5c1b700c8352eb64b45db9a2";//登录单独用的account
    public static final String AUTO_UPDATE = "flow/api/5bf758ded6ef0c72c886004c";//更新版本
    /**
     * Same string as GET_DEPARTMEMBER, so both names reach one endpoint; editing one constant does
     * not change the other.
     */
    public static final String GET_DEPLIST = "flow/api/5bf758ded6ef0c72c8860005";//获得组织列表
    /**
     * Absolute, so a Retrofit call given it ignores the service's base URL and targets the api
     * host, whereas LOG_IN depends on whatever base it is resolved against.
     */
    public static final String CODE_LOGIN = "https://api.app.example/flow/api/61ac7553e92b2430516852d2";
    public static final String ZH_YZM = "flow/api/5c7f44b9de8a2e62c84f9afb";//验证码

        /**
         * Absolute like CODE_LOGIN, while the other verification-code entries, ZH_YZM and
         * REGISTER_CODE, are relative paths.
         */
        public static final String FORGETPWD_CODE = "https://api.app.example/flow/api/61acab0859da22304bd8c5d3";//验证码
    /**
     * Full page address on the portal host with no trailing "/", so it cannot itself be a Retrofit
     * base URL.
     */
    public static final String ALL = "https://portal.app.example/2ac0e2bae9c4c6db99b3e58a9c8c50b1";

    /**
     * Identical string to GET_DEPLIST.
     */
    public static final String GET_DEPARTMEMBER = "flow/api/5bf758ded6ef0c72c8860005";//查看该部门成员
    public static final String PICK_CONTACT = "flow/api/5bf758ded6ef0c72c886004a";//自由联系人展示
    public static final String FIND_USERINFO = "flow/api/5cb8416fda3f0f063fbb829e";//查找用户信息
    public static final String ADD_FRIEND = "flow/api/5bf7590019a05c7d9312094d";//添加好友
    public static final String REGISTER = "flow/api/5bf758ded6ef0c72c8860055";//注册
    public static final String RESET_PWD = "flow/api/5bf758ded6ef0c72c8860057";//重置密码
    public static final String UPDATE_PHONE = "flow/api/5bf758ded6ef0c72c8860062";//更换手机号
    public static final String BLUR_ALLMERMBER = "flow/api/5bf758ded6ef0c72c8860008";//查看全部成员模糊搜索
    public static final String BLUR_DEPARTMEM = "flow/api/5bf758ded6ef0c72c8860009";//查找组织模糊搜索
    public static final String FRIEND_LIST_NO_DEPART = "flow/api/5c8603f436c4b36dff42001f";//好友列表不传组织
    public static final String FRIEND_LIST_ = "flow/api/5cab0d9ee78b146248ffbaac";//好友列表根据公司id
    public static final String AGREE_FRIENDAPP = "flow/api/5bf758ded6ef0c72c8860019";//好友交友请求
    public static final String AGREE_APP = "flow/api/5bf758ded6ef0c72c8860047";//同意入职申请
    public static final String BIND_CODE = "flow/api/5bf758ded6ef0c72c8860064";//申请成员-加入公司
    public static final String GET_FRIENDADDLIST = "flow/api/5bf758ded6ef0c72c886003e";//好友添加界面列表
    public static final String DELETE_MEMBER= "flow/api/5c94f026041f066c12601e3a";//删除当前成员
    public static final String  GET_APPLIST= "flow/api/5bf758ded6ef0c72c8860046";// 获得申请列表
    public static final String DECLINE_APP = "flow/api/5c8626c60f2cb56e1dceee6d";//拒绝申请列表
    public static final String COMPARE_CODE = "flow/api/5bf758ded6ef0c72c886005f";//查看邀请码
    /**
     * Same path as CREAT_CHILDDEP, so creating a department and creating a lower-level department
     * hit one endpoint.
     */
    public static final String CREAT_DEPARTMENT = "flow/api/5bf758ded6ef0c72c886000c";//新建部门
    /**
     * Same path as DISPAND_DEPART.
     */
    public static final String DISSOLUTION_OF_DEPARTMENT = "flow/api/5bf758ded6ef0c72c886000d";//解散部门
    public static final String DELETE_FRIEND = "flow/api/5bf758ded6ef0c72c8860016";//删除好友
    public static final String AUTO_LOGIN = "flow/api/5c91e985dba4b940df1b8f83";//自动登录
    public static final String UPDATE_NICKNAME = "flow/api/5c219df997448e2e5e7d2e45";//更改自己昵称
    public static final String QUIT_COMPANY = "flow/api/5bf758ded6ef0c72c8860006";//退出公司
    public static final String JION_COMPANY = "flow/api/5bf758ded6ef0c72c8860045";//申请加入公司
    public static final String CHANGE_PASSWORD = "flow/api/5bf758ded6ef0c72c8860061";//更改密码
    public static final String GET_AREA = "flow/api/5cb3eb1b4bfd72230692f573";//地区列表
    public static final String SET_USER_INFO = "flow/api/5bf758ded6ef0c72c8860058";//设置用户信息
    public static final String GET_USER_APPLIST = "flow/api/5c8b5c6731dae3041794f248";//查看用户待申请列表
    public static final String OTHER_DEPARTMEMBER = "flow/api/5c826b7bb66ebc30c2ef71ad";//获得该部门的成员
    public static final String SELECT_LIST_BUSIN = "flow/api/5c8090a91f02042c55e32257";//行业列表
    public static final String SELECT_ONE_COMPANY = "flow/api/5c7e7e320b95d95f040c92db";//单独公司资料
    public static final String SELECT_LIST_COMPANY_MAX_5 = "flow/api/5cb075326da34668bfc5a09f";//公司的前五个列表
    public static final String MSELECT_LIST_BUSIN = "flow/api/5c80f64e2009f879e1d8c089";//多选行业列表行业
    public static final String SEARCH_JUSTGROUP = "flow/api/5c37221230ba752f29563948";//模糊搜索当前群
    public static final String SEARCH_ORAGNMEMBER  = "flow/api/5c8867db3a49bb67fde18f97";//在左键查找组织
    public static final String GET_COMPANYLIST = "flow/api/5c23626b49613751ef961db0";//获得自己的公司列表
    public static final String BIND_OR_UNBIND  = "flow/api/5c8a3ef0fb3c5f6786d0495a";//绑定公司
    public static final String CREATE_COMPANY   = "flow/api/5c0e01584da53e173c2a580a";//创建公司
    public static final String UP_LOCATION = "flow/api/5d26ac61136b871170936834";//上传个人位置
    public static final String GET_LOCATION = "flow/api/5d26b51cd9018d114af2f07b";//获得个人位置
    /**
     * Absolute page address on the chatweb host, unlike the flow/api entries; it and the two
     * constants after it differ only in the trailing id.
     */
    public static final String SERVICE_URL = "https://chatweb.app.example/4ae128783ec44997164c236634b645d7";//服务隐私
    public static final String PRIVACY_URL = "https://chatweb.app.example/d5eb358d7e2ca8d300efe5e5f2447234";//隐私政策
    public static final String VERSION_URL = "https://chatweb.app.example/ae219c84a7de3b48b4928f026a3488ae";//版本
    public static final String REGISTER_CODE = "flow/api/5bf758ded6ef0c72c886005d";//注册入口的验证码



    /**
     * Same host as the base URL hard-coded in HttpHelper.createApi(), but this full address has no
     * trailing "/".
     */
    public static final String MINE_URL = "https://im.app.example/d64dd672d29c013ad25ada316759ad07";
    public static final String DOWNLOAD_PAGE = "https://web.app.example/ef99e8363e4847c4f0b5ff2ec25e6f39";//下载页面
    /**
     * Absolute page address on the web host, like DOWNLOAD_PAGE above.
     */
    public static final String APP_SHARE = "https://web.app.example/4636bcce18cd83009f16770eed0e3107";
    public static final String FIND_ONE_COMPANY = "flow/api/5cc6b8f6e1c035217b819e88";//模糊搜索公司
    public static final String SEARCH_FRIEND = "flow/api/5bf758ded6ef0c72c886003b";//查找好友
    public static final String SET_GROUP_NOTICE = "flow/api/5bf758ded6ef0c72c8860028";//修改群公告
    public static final String SET_GROUP_NAME = "flow/api/5bf758ded6ef0c72c8860022";//修改群名称
    public static final String BLUR_GROUP = "flow/api/5bf758ded6ef0c72c8860044";//搜索群
    public static final String JOIN_GROUP= "flow/api/5c6b66dc1c61cb6946864af6";//加入群聊
    public static final String BLUR_USERLIST = "flow/api/5bf758ded6ef0c72c8860043";//搜索群用户
    public static final String EXIT_GROUP = "flow/api/5bf758ded6ef0c72c8860038";//退出群聊
    public static final String GISAGREE_FRIENDAPP = "flow/api/5bf758ded6ef0c72c886003c";
    public static final String GET_GROUPINFO_FROMID = "flow/api/5bf758ded6ef0c72c8860039";//查找群聊
    public static final String GET_MEMBERINFO = "flow/api/5bf758ded6ef0c72c8860004";//查看成员信息
    public static final String UPDATE_REMARK = "flow/api/5bf758ded6ef0c72c886001a";//更新好友备注
    public static final String GET_FRIENDLIST = "flow/api/5bf7590019a05c7d93120951";//获得好友列表
    public static final String GET_GROUPLIST = "flow/api/5bf758ded6ef0c72c886003d";//获得群聊列表
    public static final String CREAT_GROUP = "flow/api/5bf7590019a05c7d93120956";//创建群聊
    /**
     * Shares its note with ADD_MEMBERS further down but uses a different path, so the two names
     * are not interchangeable.
     */
    public static final String ADD_MEMEBERS = "flow/api/5bf7590019a05c7d93120957";//添加成员
    /**
     * Same path as CREAT_DEPARTMENT.
     */
    public static final String CREAT_CHILDDEP = "flow/api/5bf758ded6ef0c72c886000c";//创建下级部门
    public static final String DELETE_MEMBERS = "flow/api/5bf758ded6ef0c72c8860048";//删除群列表
    /**
     * Same path as DISSOLUTION_OF_DEPARTMENT.
     */
    public static final String DISPAND_DEPART = "flow/api/5bf758ded6ef0c72c886000d";//解散部门
    public static final String DELETE_ADD_FRIEND_ITEM = "flow/api/5cc120103184710471d761e6";//删除添加好友的申请

    /**
     * Absolute http address on a host of its own, so a Retrofit call given it ignores whichever
     * base URL its service has.
     */
    public static final String CREAT_GROUPS = "http://im-spider.app.example/d07f9905f5f3855de8d22c185c5f18d5";
    /**
     * Full page on the same portal host as INDEX and ALL.
     */
    public static final String MINE = "https://portal.app.example/0c7490578eaa635e4d179455213057c2";//我的界面
    public static final String DISSOLVE_GROUP = "flow/api/5bf758ded6ef0c72c886003a";//解散群
    public static final String ADD_DEP = "flow/api/5c837ca602b6697be3b76c72";//添加部门
    public static final String INPUT_MEM = "flow/api/5cb432cc21f5254002eb6800";//更改部门名称
    public static final String UPDATE_MEM = "flow/api/5cb577127f21210b3e768d46";//更改成员的部门和工号
    public static final String ADD_MEMBERS = "flow/api/5c91f0f2e2cf6b40fe09cb0a";//添加成员
    public static final String CHECKPHONE = "flow/api/5c7d170f6acb0542708fe021";//检查手机号码是否绑定过微信
    public static final String GET_PHONE_HAVE_WX= "flow/api/5c8a1f9ff90a8f1ebd55af2f";//微信登录看手机号是否被绑定过微信
    public static final String SELECT_LIST_COMPANY = "flow/api/5c7e7e9d53f3185f2bc9d895";//多选行业中的公司列表
    public static final String SELECT_MEMBER_COUNT = "flow/api/5c80c4d127316c7a4e79f345";//统计成员数量
    public static final String MOVE_MEMBER = "flow/api/5c9492de595068522e3fca10";//移动成员
    public static final String BIND_PHONE_WX = "flow/api/5c95a2a98d4d926bf473c69a";//绑定手机号码
    public static final String LOGIN_WX = "flow/api/5c958e46041f066c12601f21";//微信登录
    public static final String GET_NICK = "flow/api/5bf758ded6ef0c72c886004d";
    public static final String GET_COMPANYMEMLIST = "flow/api/5cd102b10ba2c849a332ca29";//获得公司成员列表

    public static final String GET_USERINFO = "flow/api/5bf758ded6ef0c72c886004b";//获得个人信息

    public static final String WX_GET_ACCESS_TOKEN  = "oauth2/access_token";//获取微信access_token
    public static final String WX_GET_USERINFO  = "userinfo";
    /**
     * Equals the base URL in HttpHelper.createApiForWX; the trailing "/" keeps "sns" in the
     * resolved paths, and Retrofit rejects a base without it.
     */
    public static final String WXBASE  = "https://api.weixin.qq.com/sns/";
}
