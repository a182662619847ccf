/*
 * Declares the Retrofit service contract the app uses to reach its backend. Each method maps to
 * one HTTP request. Most are form-encoded POSTs: the parameters become named body fields, and the
 * JSON reply is parsed into a BaseEntity wrapping a typed payload. Retrofit builds the
 * implementation at runtime, and each method returns an RxJava 1 Observable, so no request is sent
 * until a caller subscribes, and each new subscription sends it again. Relative paths resolve
 * against the base URL of the Retrofit instance that creates this service, absolute ones bypass
 * it, and several methods share one path but parse the reply into different types.
 */
package com.yc.qiyeneiwai.network;

import com.yc.qiyeneiwai.activity.ContactDetailActivity;
import com.yc.qiyeneiwai.activity.DepartDetailActivity;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.NewFriendActivity;
import com.yc.qiyeneiwai.activity.OrginActivity;
import com.yc.qiyeneiwai.activity.company.CompanyApplyListActivity;
import com.yc.qiyeneiwai.activity.group.GroupListActivity;
import com.yc.qiyeneiwai.activity.group.JoinGroupActivity;
import com.yc.qiyeneiwai.activity.settings.CompanyListActivity;
import com.yc.qiyeneiwai.activity.user.UserApplyJoinCompanyActivity;
import com.yc.qiyeneiwai.adapter.SelectedMembersAdapter;
import com.yc.qiyeneiwai.base.BaseEntity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.bean.Address;
import com.yc.qiyeneiwai.bean.Business;
import com.yc.qiyeneiwai.bean.Company;
import com.yc.qiyeneiwai.bean.CompanyInfoBean;
import com.yc.qiyeneiwai.bean.FriendBean;
import com.yc.qiyeneiwai.bean.GroupInfo;
import com.yc.qiyeneiwai.bean.SinglnCompany;
import com.yc.qiyeneiwai.bean.UserInfo;
import com.yc.qiyeneiwai.bean.entity.ContactBean;
import com.yc.qiyeneiwai.bean.entity.Friend;
import com.yc.qiyeneiwai.bean.map.LocationBean;
import com.yc.qiyeneiwai.fragment.ADlistFragment;
import com.yc.qiyeneiwai.util.UserUtils;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Api接口
 */
public interface ApiService {

    // 登录
    @FormUrlEncoded
    @POST("flow/api/5c91e985dba4b940df1b8f83")
    Observable<BaseEntity<UserInfo>> autoLogin(@Field("phone") String phone, @Field("pwd") String password, @Field("group_id") String groupId, @Field("type") String type, @Field("appname") String appname);

    /**
     * The path here is a full absolute URL, so Retrofit sends this request to that host and
     * ignores the base URL used by the relative paths. Changing the base URL therefore does not
     * move this call. It sends only phone and appname, and its reply is the generic ExpandEntity.
     * loginByCode below posts to the same host.
     */
    @FormUrlEncoded
    @POST("https://api.backend.example/flow/api/61acab0859da22304bd8c5d3")
    Observable<BaseEntity<ExpandEntity>> getLoginCode(@Field("phone") String phone, @Field("appname") String appname);

    /**
     * Also an absolute URL on the same host as getLoginCode, so it ignores the base URL too. It
     * sends phone, code and appname. Its reply is typed BaseEntity<UserInfo>, the same wrapper as
     * autoLogin, loginByPwd, loginByWX and bindPhoneWX, so one result handler can serve every
     * login path.
     */
    @FormUrlEncoded
    @POST("https://api.backend.example/flow/api/61ac7553e92b2430516852d2")
    Observable<BaseEntity<UserInfo>> loginByCode(@Field("phone") String phone, @Field("code") String code, @Field("appname") String appname);

    // 登录
    @FormUrlEncoded
    @POST("flow/api/5c1b700c8352eb64b45db9a2")
    Observable<BaseEntity<UserInfo>> loginByPwd(@Field("phone") String phone, @Field("pwd") String password, @Field("appname") String appname);

    //  微信登录
    @FormUrlEncoded
    @POST("flow/api/5c958e46041f066c12601f21")
    Observable<BaseEntity<UserInfo>> loginByWX(@Field("wxid") String userId, @Field("user_nickname") String userName, @Field("user_photo") String userPhoto);

    //  修改手机号时检验原手机号的验证码是否正确
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886005f")
    Observable<BaseEntity<ExpandEntity>> compareVerification(@Field("phone") String phone, @Field("code") String code);

    //  校验手机号验证码
    @FormUrlEncoded
    @POST("flow/api/5c7f44b9de8a2e62c84f9afb")
    Observable<BaseEntity<ExpandEntity>> checkZhV(@Field("phone") String phone, @Field("code") String code);

    // 注册
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860055")
    Observable<BaseEntity<ExpandEntity>> register(@Field("phone") String phone, @Field("pwd") String passward, @Field("username") String username,
                                                  @Field("code") String code, @Field("invitationcode") String invitationcode, @Field("wxid") String wxid, @Field("user_photo") String photo,
                                                  @Field("appname") String appname
    );

    //  更改密码
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860061")
    Observable<BaseEntity<ExpandEntity>> changePassword(@Field("_id") String uid, @Field("pwd") String password);

    //  修改手机
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860062")
    Observable<BaseEntity<ExpandEntity>> updatePhone(@Field("phone") String phone, @Field("_id") String uid, @Field("code") String code);

    //  创建企业
    @FormUrlEncoded
    @POST("flow/api/5c0e01584da53e173c2a580a")
    Observable<BaseEntity<ExpandEntity>> createCompany(@Field("uid") String uid, @Field("company_name") String companyName, @Field("type1") String companyType,
                                                       @Field("type2") String businessType, @Field("scale") String scale, @Field("username") String userName,
                                                       @Field("email") String email, @Field("province") String province, @Field("city") String city, @Field("county") String county,
                                                       @Field("user_pwd") String userPwd, @Field("code") String code, @Field("phone") String phone);

    /**
     * Single-argument overload of getFriendList. Java picks the overload by argument count, so
     * adding a group id changes the whole request. The two-argument version below posts to a
     * different path and parses into ADlistFragment.Friend, whereas this one posts only uid and
     * parses into FriendBean.
     */
    @FormUrlEncoded
    @POST("flow/api/5c8603f436c4b36dff42001f")
    Observable<BaseEntity<FriendBean>> getFriendList(@Field("uid") String uid);

    //  同意入群申请
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860047")
    Observable<BaseEntity<ExpandEntity>> agreeApp(@Field("_id") String appId, @Field("employeeId") String employeeId, @Field("uid") String masterId);

    //  拒绝入群申请
    @FormUrlEncoded
    @POST("flow/api/5c8626c60f2cb56e1dceee6d")
    Observable<BaseEntity<ExpandEntity>> declineApp(@Field("_id") String appId, @Field("employeeId") String employeeId, @Field("uid") String masterId, @Field("refusal") String refusal);

    //  获取部门信息
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860005")
    Observable<BaseEntity<CompanyInfoBean>> getdepartments(@Field("did") String did);

    /**
     * Compare deleteMember, which posts a "members" field to another path. This one sends a single
     * "member" value plus a "flag" string taken from the parameter named agree, both passed
     * through unchanged. exitGroup uses the same group_id and member field names but a different
     * path, so which method is called decides which server action runs.
     */
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860048")
    Observable<BaseEntity<ExpandEntity>> deleteMembers(@Field("group_id") String groupId, @Field("member") String uid, @Field("flag") String agree);

    // 退出群
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860038")
    Observable<BaseEntity<ExpandEntity>> exitGroup(@Field("group_id") String groupId, @Field("member") String uid);

    // 解散群
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886003a")
    Observable<BaseEntity<ExpandEntity>> dissolveGroup(@Field("group_id") String groupId, @Field("uid") String uid);

    /**
     * changePassword identifies the account by its _id. This request names it by phone plus code
     * instead and takes no user id at all. A null argument drops that field from the form body
     * rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860057")
    Observable<BaseEntity<ExpandEntity>> resetPwd(@Field("phone") String phone, @Field("code") String code, @Field("pwd") String pwd);

    // 邀请群成员
    @FormUrlEncoded
    @POST("flow/api/5bf7590019a05c7d93120957")
    Observable<BaseEntity<ExpandEntity>> addMember(@Field("group_id") String groupId, @Field("members") String members, @Field("flag") String flag);

    // 删除群成员
    @FormUrlEncoded
    @POST("flow/api/5c94f026041f066c12601e3a")
    Observable<BaseEntity<ExpandEntity>> deleteMember(@Field("group_id") String groupId, @Field("members") String members);

    // 查询群信息
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860039")
    Observable<BaseEntity<GroupInfo>> getGroupInfo(@Field("group_id") String groupId);

    // 创建部门
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886000c")
    Observable<BaseEntity<ExpandEntity>> creatDepartment(@Field("name") String name, @Field("group_id") String groupId, @Field("parent_id") String parentId, @Field("parent_ids") String parentIds);

    // 修改用户信息user
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860058")
    Observable<BaseEntity<ExpandEntity>> setUserInfo(@Field("id") String userId, @Field("user_photo") String photo, @Field("user_nickname") String nickname, @Field("user_sex") String sex, @Field("user_date") String date, @Field("address") String address);


    //  创建群并且拉群员进群
    @FormUrlEncoded
    @POST("flow/api/5bf7590019a05c7d93120956")
    Observable<BaseEntity<GroupInfo>> creatGroup(@Field("groupname") String groupName, @Field("desc") String desc, @Field("owner") String owner, @Field("members") List<String> members);

    //  群信息 查询群列表
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886003d")
    Observable<BaseEntity<GroupListActivity.GroupBean>> getGroupList(@Field("uid") String uid);

    //  修改群名称
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860022")
    Observable<BaseEntity<ExpandEntity>> setGroupName(@Field("group_id") String groupId, @Field("uid") String userId, @Field("name") String groupName);

    //  修改群公告
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860028")
    Observable<BaseEntity<ExpandEntity>> setGroupNotice(@Field("group_id") String groupId, @Field("uid") String userId, @Field("desc") String groupNotice);

    //  修改群昵称
    @FormUrlEncoded
    @POST("flow/api/5c219df997448e2e5e7d2e45")
    Observable<BaseEntity<ExpandEntity>> setNickNmaeInGroup(@Field("group_id") String groupId, @Field("uid") String userId, @Field("group_nickname") String groupNickname);

    // 修改群头像
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860022")
    Observable<BaseEntity<ExpandEntity>> setGroupPhoto(@Field("group_id") String groupId, @Field("uid") String userId, @Field("photo") String photo);

    // 查询登陆用户friend表的好友属于某一企业群
    @FormUrlEncoded
    @POST("flow/api/5bf7590019a05c7d93120951")
    Observable<BaseEntity<ADlistFragment.Friend>> getFriendList(@Field("uid") String uid, @Field("group_id") String groupId);

    // 搜索联系人
    @FormUrlEncoded
    @POST("flow/api/5c8867db3a49bb67fde18f97")
    Observable<BaseEntity<CompanyInfoBean>> searchOragnMem(@Field("group_id") String groupId, @Field("name") String name);

    // 入群申请
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860045")
    Observable<BaseEntity<ExpandEntity>> joinCompany(@Field("uid") String uid, @Field("cid") String cid, @Field("username") String remark, @Field("phone") String phone, @Field("reason") String reason, @Field("photo") String headImg, @Field("employee_id") String employeeId);

    // 查询用户未处理的企业申请列表
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860046")
    Observable<BaseEntity<CompanyApplyListActivity.AppListBean>> getAppList(@Field("uid") String uid, @Field("cid") String cid);

    // 退出企业
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860006")
    Observable<BaseEntity<ExpandEntity>> quitCompany(@Field("uid") String uid, @Field("group_id") String groupId, @Field("reason") String reason, @Field("remark") String remark);

    // 查询匹配通讯录
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886004a")
    Observable<BaseEntity<ContactBean>> matchContacts(@Field("contacts") String contacts, @Field("uid") String userId);

    //  根据好友Id，登陆用户id 获取关系信息（是否为好友，好友关系的id，备注等）
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886004b")
    Observable<BaseEntity<ContactDetailActivity.ContactDetailInfo>> getUserDetail(@Field("uid") String uid, @Field("friend_id") String friendId, @Field("group_id") String groupId);

    //  获取好友备注
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886004d")
    Observable<BaseEntity<UserUtils.CommentBean>> getUserNick(@Field("uid") String uid, @Field("friend_id") String friendId);

    //  通过手机号搜索好友或群
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886003b")
    Observable<BaseEntity<ADlistFragment.Friend.ResultBean>> searchFriend(@Field("uid") String uid, @Field("phone") String userPhone);

    //   发送好友申请
    @FormUrlEncoded
    @POST("flow/api/5bf7590019a05c7d9312094d")
    Observable<BaseEntity<ExpandEntity>> addFriend(@Field("uid") String userId, @Field("friend_id") String friendId, @Field("verification") String what, @Field("comment") String requestRemark);

    //  添加好友时拒绝对方加好友的请求
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886003c")
    Observable<BaseEntity<ExpandEntity>> disagreeFriendApply(@Field("uid") String uid, @Field("friend_id") String phone);

    //  添加好友时同意对方加好友的请求
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860019")
    Observable<BaseEntity<NewFriendActivity.AgreeFriendBean>> agreeFriendApply(@Field("uid") String uid, @Field("friend_id") String phone);

    //  更改备注
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886001a")
    Observable<BaseEntity<ExpandEntity>> updateRemark(@Field("uid") String uid, @Field("friend_id") String friendUid, @Field("comment") String comment);

    //  获取新朋友列表
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886003e")
    Observable<BaseEntity<ADlistFragment.Friend>> getNewFriendList(@Field("uid") String uid);

    //  删除好友
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860016")
    Observable<BaseEntity<ExpandEntity>> deleteFriend(@Field("uid") String uid, @Field("friend_id") String friendId);

    //  获取用户绑定的企业列表
    @FormUrlEncoded
    @POST("flow/api/5c23626b49613751ef961db0")
    Observable<BaseEntity<CompanyListActivity.CompanyBean>> getCompanyList(@Field("uid") String uid);

    //  创建部门
    @FormUrlEncoded
    @POST("flow/api/5c837ca602b6697be3b76c72")
    Observable<BaseEntity<ExpandEntity>> addDep(@Field("parent_id") String parentId, @Field("parent_name") String parentName, @Field("name") String name);

    //  查询用户申请记录
    @FormUrlEncoded
    @POST("flow/api/5c8b5c6731dae3041794f248")
    Observable<BaseEntity<UserApplyJoinCompanyActivity.AppListBean>> getUserAppList(@Field("uid") String uid);

    //  搜索群
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860044")
    Observable<BaseEntity<GroupListActivity.GroupBean>> blurSearchGroup(@Field("uid") String uid, @Field("searchstr") String searchstr);

    //  搜索企业内成员
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860009")
    Observable<BaseEntity<DepartDetailActivity.MemberInfo>> blurSearchMember(@Field("did") String did, @Field("name") String searchName);

    //  搜索群成员
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860008")
    Observable<BaseEntity<OrginActivity.CompanyInfoBean>> blurSearchAllMembers(@Field("cid") String cid, @Field("name") String searchName);

    //  通过组织架构搜索
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860043")
    Observable<BaseEntity<ADlistFragment.Friend>> getFriendListInSearchStr(@Field("uid") String uid, @Field("searchstr") String searchstr);

    //  获取群组织架构
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860004")
    Observable<BaseEntity<OrginActivity.CompanyInfoBean>> getCompanyInfo(@Field("group_id") String groupId);

    //  获取群
    @FormUrlEncoded
    @POST("flow/api/5cc6b8f6e1c035217b819e88")
    Observable<BaseEntity<SinglnCompany>> findOneCompany(@Field("group_id") String groupId);

    //  获取部门成员列表
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860005")
    Observable<BaseEntity<OrginActivity.CompanyInfoBean>> getDeps(@Field("did") String did);

    /**
     * Same path, the same single did field and the same result type as getDeps, so the two send
     * identical requests and yield identical results. getdepartments and getMemberInfo also hit
     * this path but parse the reply into other classes, so a change to the server's reply shape
     * affects all four methods at once.
     */
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860005")
    Observable<BaseEntity<OrginActivity.CompanyInfoBean>> getDepartMentInfo(@Field("did") String did);

    /**
     * Sends the same did request as getDeps and getDepartMentInfo, but the reply JSON is
     * deserialized into DepartDetailActivity.MemberInfo. The class chosen here only decides how
     * the same response body is read on the client; the server sees no difference between these
     * calls.
     */
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860005")
    Observable<BaseEntity<DepartDetailActivity.MemberInfo>> getMemberInfo(@Field("did") String did);

    //  获取应用更新信息
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886004c")
    Observable<BaseEntity<MainActivity.UpdateInfo>> getUpdateInfo(@Field("os") String os, @Field("appid") String appId);

    //   申请加入群聊
    @FormUrlEncoded
    @POST("flow/api/5c6b66dc1c61cb6946864af6")
    Observable<BaseEntity<JoinGroupActivity.JoinGroupInfo>> joinGroup(@Field("uid") String uid, @Field("group_id") String groupId);

    //   删除申请
    @FormUrlEncoded
    @POST("flow/api/5cc120103184710471d761e6")
    Observable<BaseEntity<ExpandEntity>> deleteAddFriendItem(@Field("apply_id") String appId);

    //   获取注册验证码
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886005d")
    Observable<BaseEntity<ExpandEntity>> getRegisterCode(@Field("phone") String phone, @Field("appname") String appname);

    //   绑定验证码
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c8860064")
    Observable<BaseEntity<ExpandEntity>> bindCode(@Field("phone") String phone, @Field("appname") String appname);

    //  检测手机号
    @FormUrlEncoded
    @POST("flow/api/5c7d170f6acb0542708fe021")
    Observable<BaseEntity<ExpandEntity>> checkPhone(@Field("phone") String phone, @Field("appname") String appname);

    //  公司成员
    @FormUrlEncoded
    @POST("flow/api/5cd102b10ba2c849a332ca29")
    Observable<BaseEntity<Friend>> getCompanyMemLists(@Field("uid") String phone, @Field("group_id") String groupId);

    //  微信公众号授权获取 access_token
    @GET("oauth2/access_token")
    Observable<ResponseBody> getAccessToken(@Query("appid") String appid, @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String grant_type);

    // 获取微信用户权限信息
    @GET("userinfo")
    Observable<ResponseBody> getWXUserInfo(@Query("access_token") String access_token, @Query("openid") String openid);

    //  绑定手机号
    @FormUrlEncoded
    @POST("flow/api/5c95a2a98d4d926bf473c69a")
    Observable<BaseEntity<UserInfo>> bindPhoneWX(@Field("phone") String phone, @Field("code") String code,
                                                 @Field("wxid") String wxId, @Field("user_nickname") String nickName,
                                                 @Field("user_photo") String headPhoto);

    //  根据手机查询是否绑定微信号
    @FormUrlEncoded
    @POST("flow/api/5c8a1f9ff90a8f1ebd55af2f")
    Observable<BaseEntity<ExpandEntity>> getPhoneHaveWx(@Field("phone") String phone);

    //  从群聊邀请成员
    @FormUrlEncoded
    @POST("flow/api/5c91f0f2e2cf6b40fe09cb0a")
    Observable<BaseEntity<ExpandEntity>> addMembers(@Field("user_list") String jsonData, @Field("group_id") String groupId, @Field("dep_id") String depId);

    //  绑定微信
    @FormUrlEncoded
    @POST("flow/api/5c8a3ef0fb3c5f6786d0495a")
    Observable<BaseEntity<ExpandEntity>> bindOrUnbind(@Field("uid") String userId, @Field("wxid") String wxId);

    //   所有组织结构
    @FormUrlEncoded
    @POST("flow/api/5c826b7bb66ebc30c2ef71ad")
    Observable<BaseEntity<Company>> otherDepartmember(@Field("uid") String userId, @Field("group_id") String groupId, @Field("name") String name);

    //  获取位置
    @FormUrlEncoded
    @POST("flow/api/5d26b51cd9018d114af2f07b")
    Observable<BaseEntity<LocationBean>> get_location(@Field("group_id") String groupId, @Field("app_id") String appId, @Field("order_id") String orderId, @Field("worker_id") String workerId);

    //  上传位置
    @FormUrlEncoded
    @POST("flow/api/5d26ac61136b871170936834")
    Observable<BaseEntity<ExpandEntity>> upLocation(@Field("group_id") String groupId, @Field("worker_id") String workerId, @Field("longitude") String longitude, @Field("latitude") String latitude);

    /**
     * Sends the same two fields, company_name and uid, and expects the same BaseEntity<Company>
     * type as selectListCompany below. Only the path differs. Any difference between the two
     * results is decided by the server endpoint, not by anything in this declaration.
     */
    @FormUrlEncoded
    @POST("flow/api/5cb075326da34668bfc5a09f")
    Observable<BaseEntity<Company>> selectListCompanyMax5(@Field("company_name") String companyName, @Field("uid") String userId);

    /**
     * Same fields and result type as selectListCompanyMax5 but a different path. selectOneCompany
     * also returns BaseEntity<Company> yet sends only company_name, without uid.
     */
    @FormUrlEncoded
    @POST("flow/api/5c7e7e9d53f3185f2bc9d895")
    Observable<BaseEntity<Company>> selectListCompany(@Field("company_name") String companyName, @Field("uid") String userId);

    //   查询公司类别
    @POST("flow/api/5c8090a91f02042c55e32257")
    Observable<BaseEntity<Business>> selectListBusin();

    //   联合查询公司类别
    @POST("flow/api/5c80c4d127316c7a4e79f345")
    Observable<BaseEntity<SelectedMembersAdapter.SelectMember>> selectMListBusin();

    //   查询第二个行业
    @FormUrlEncoded
    @POST("flow/api/5c80f64e2009f879e1d8c089")
    Observable<BaseEntity<Business>> selectMListBusin(@Field("name") String name);

    //   查询公司
    @FormUrlEncoded
    @POST("flow/api/5c7e7e320b95d95f040c92db")
    Observable<BaseEntity<Company>> selectOneCompany(@Field("company_name") String companyName);

    //  修改公司图片
    @FormUrlEncoded
    @POST(".")
    Observable<BaseEntity<ExpandEntity>> setCompanyPhoto(@Field("_id") String companyId, @Field("thumb_image") String img);

    @POST("flow/api/5cb3eb1b4bfd72230692f573")
    Observable<BaseEntity<Address>> getArea();

    @FormUrlEncoded
    @POST("flow/api/5cb432cc21f5254002eb6800")
    Observable<BaseEntity<ExpandEntity>> inputMember(@Field("user_phone") String phone, @Field("group_id") String groupId, @Field("job_num") String jobnum,
                                                     @Field("office_location") String location, @Field("remark") String remark, @Field("email") String email,
                                                     @Field("post") String post, @Field("extension_number") String number, @Field("dep_id") String depId,@Field("entry_time") String entryTime);

    @FormUrlEncoded
    @POST("flow/api/5cb577127f21210b3e768d46")
    Observable<BaseEntity<ExpandEntity>> updateMember(@Field("user_phone") String phone, @Field("group_id") String groupId, @Field("job_num") String jobnum,
                                                     @Field("office_location") String location, @Field("remark") String remark, @Field("email") String email,
                                                     @Field("post") String post, @Field("extension_number") String number, @Field("dep_id") String depId,@Field("entry_time") String entryTime);

    /**
     * members is a single String here. In creatGroup it is a List<String>, which Retrofit sends as
     * a repeated members field with one entry per element. So the caller must pack every selected
     * member into one value before calling this method. dep_id is the department the members are
     * sent to.
     */
    @FormUrlEncoded
    @POST("flow/api/5c9492de595068522e3fca10")
    Observable<BaseEntity<ExpandEntity>> moveMember(@Field("group_id") String groupId, @Field("members") String members, @Field("dep_id") String depId);

    /**
     * Posts only uid and parses into ADlistFragment.Friend. getNewFriendList,
     * getFriendListInSearchStr and the two-argument getFriendList return the same type, so one
     * client model consumes all four, even though each posts to a different path.
     */
    @FormUrlEncoded
    @POST("flow/api/5cab0d9ee78b146248ffbaac")
    Observable<BaseEntity<ADlistFragment.Friend>> getFriendListInfo(@Field("uid") String uid);

    /**
     * Posts only the user id, and the reply is typed as the generic ExpandEntity rather than a
     * group bean like GroupListActivity.GroupBean. Whatever the server returns must be read
     * through ExpandEntity's fields.
     */
    @FormUrlEncoded
    @POST("flow/api/5c37221230ba752f29563948")
    Observable<BaseEntity<ExpandEntity>> searchJustGroup(@Field("uid") String uid);

    /**
     * Posts to the same path, with the same uid and group_id fields, as the two-argument
     * getFriendList. The reply here is parsed into the imported bean.entity.Friend instead of
     * ADlistFragment.Friend. The request is identical, so the choice of method depends only on
     * which client model the caller needs.
     */
    @FormUrlEncoded
    @POST("flow/api/5bf7590019a05c7d93120951")
    Observable<BaseEntity<Friend>> getFriendLists(@Field("uid") String userId, @Field("group_id") String groupId);

    /**
     * Shares its path with dissDepartment but sends only uid and did. Because there is no group_id
     * field at all, the server receives a request with that key absent rather than empty.
     */
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886000d")
    Observable<BaseEntity<ExpandEntity>> disbandDepartment(@Field("uid") String userId, @Field("did") String did);

    /**
     * Same path as disbandDepartment plus a group_id field. Retrofit drops fields whose argument
     * is null, so calling this with a null group_id sends exactly the same request as
     * disbandDepartment. Passing "" instead sends group_id with an empty value.
     */
    @FormUrlEncoded
    @POST("flow/api/5bf758ded6ef0c72c886000d")
    Observable<BaseEntity<ExpandEntity>> dissDepartment(@Field("uid") String userId, @Field("did") String did, @Field("group_id") String group_id);

    @FormUrlEncoded
    @POST("flow/api/5cb8416fda3f0f063fbb829e")
    Observable<BaseEntity<ExpandEntity>> findUserInfo(@Field("_id") String did);

}
