/*
 * Fills chat-list and chat-screen views with user and group data fetched through HttpHelper's API.
 * Each public method sends at most two independent requests and returns at once; its subscriber
 * callbacks later write names into TextViews and pictures into ImageViews. Non-200 codes and
 * errors fall back to fixed labels or the default picture, and several branches leave a view
 * unchanged. Shared inputs are the USER_ID and COMPANY_ID values read through SPUtil. Two methods
 * also save a UserMsgInfoBean row, and several store the shown path or name under the
 * R.id.image_tag key. CommentBean and CompanyInfoBean describe response shapes.
 */
package com.yc.qiyeneiwai.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.ContactDetailActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.GroupInfo;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.glide.GlideCircleTransform;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds no state of its own. The callbacks keep references to the views passed in and write to
 * them whenever a response arrives, which is after the calling method has already returned.
 */
public class UserUtils {


    /**
     * Shows the name of group groupId in groupName. A 200 response with a member list shows the
     * name, or a fixed label when the name is empty. Other codes and errors show a second fixed
     * label. A 200 response without a member list leaves the text unchanged.
     */
    public static void setGroupChatName(final Context context,String groupId,final TextView groupName){
        // An absent or empty USER_ID stops the method before any request is made.
        if (TextUtils.isEmpty(SPUtil.getString(context, "USER_ID", ""))) {
            return;
        }
        // The chain is built by HttpHelper.createApi(), mapped through BaseFunc and composed with
        // RxSchedulers.io_main before subscribing. Every method below uses the same chain shape.
        HttpHelper.createApi().getGroupInfo(groupId)
                .map(new BaseFunc<GroupInfo>())
                .compose(RxSchedulers.<GroupInfo>io_main())
                .subscribe(new RxSubscriber<GroupInfo>() {
                    @Override
                    public void _onNext(GroupInfo groupInfo) {
                        // A null result ends the callback and the view keeps its text.
                        if (groupInfo == null) {
                            return;
                        }
                        if(groupInfo.getRes_code() == 200){
                            // The name is written only when the member list is present.
                            if(groupInfo.getGroupinfo().getUserinfo() == null){
                                return;
                            }
                            // Example: a name of "" or null shows the fixed label, while "Team"
                            // shows "Team".
                            groupName.setText(TextUtils.isEmpty(groupInfo.getGroupinfo().getName())?"聊天群":groupInfo.getGroupinfo().getName());
                        }else {
                            // Any code other than 200 shows this label, which differs from the one
                            // used for an empty name.
                            groupName.setText("群聊");
                        }
                    }

                    @Override
                    public void _onError(String errorMsg) {
                        // Errors show the same label as a non-200 code.
                        groupName.setText("群聊");
                    }
                });
    }

    /**
     * 设置用户备注名称
     * @param context
     * @param userId
     * @param userCommentName
     */

    public static void setUserComment(final Context context,String userId,final TextView userCommentName){
        // As in setGroupChatName, nothing is sent without a stored USER_ID. That id and userId are
        // sent together to getUserNick.
        if (TextUtils.isEmpty(SPUtil.getString(context, "USER_ID", ""))) {
            return;
        }
        HttpHelper.createApi().getUserNick(SPUtil.getString(context, "USER_ID", ""), userId)
                .map(new BaseFunc<CommentBean>())
                .compose(RxSchedulers.<CommentBean>io_main())
                .subscribe(new RxSubscriber<CommentBean>() {
                    @Override
                    public void _onNext(CommentBean commentBean) {
                        // The response code chooses the field to show: 200 shows comment, 201
                        // shows nickname, and any other code shows a fixed label.
                        if(commentBean.res_code == 200){
                            userCommentName.setText(commentBean.comment);
                        }else if(commentBean.res_code == 201){
                            userCommentName.setText(commentBean.nickname);
                        }else {
                            userCommentName.setText("好友");
                        }
                    }

                    // Errors leave the text as it was, unlike the fixed label used for unknown
                    // codes.
                    @Override
                    public void _onError(String errorMsg) {
                    }
                });

    }




    /**
     * Writes a preview of the form "sender:content" into groupMemberName. The sender name comes
     * from a lookup of messageObject in GroupId's member list. For a group chat the text goes
     * through SmileUtils and gets a colored mention prefix when the message is unread and its
     * em_at_list holds the current user's id. Otherwise content alone is set. Nothing is written
     * when no member matches, the code is not 200, or the request fails.
     */
    public static void setMsgInGroup(final EMMessage message, final Context context, final boolean isGroupChat, final String messageObject
            ,final TextView groupMemberName,final String GroupId,final String content){
        // messageObject is compared with each member's _id, so an empty id skips the request.
        if (TextUtils.isEmpty(messageObject)) {
            return;
        }
        HttpHelper.createApi().getGroupInfo(GroupId)
                .map(new BaseFunc<GroupInfo>())
                .compose(RxSchedulers.<GroupInfo>io_main())
                .subscribe(new RxSubscriber<GroupInfo>() {
                    @Override
                    public void _onNext(GroupInfo groupInfo) {
                        // Codes other than 200 write nothing.
                        if(groupInfo.getRes_code() == 200){

                            // A linear scan that handles every member whose _id matches. If an id
                            // appears more than once, the view is written once per match and the
                            // last match wins.
                            for (int i = 0; i < groupInfo.getGroupinfo().getUserinfo().size(); i++) {
                                if (messageObject.equals(groupInfo.getGroupinfo().getUserinfo().get(i)._id)) {
                                    // The name used for the preview. It is resolved separately for
                                    // each matching member.
                                    String userNeckName;
                                    // The group nickname takes priority over the account nickname.
                                    // Example: group_nickname "" with user_nickname "nick" gives
                                    // "nick".
                                    if(TextUtils.isEmpty(groupInfo.getGroupinfo().getUserinfo().get(i).group_nickname)){
                                        userNeckName = groupInfo.getGroupinfo().getUserinfo().get(i).user_nickname;
                                    }else {
                                        userNeckName = groupInfo.getGroupinfo().getUserinfo().get(i).group_nickname;
                                    }

                                    //处理mention消息
                                    if(isGroupChat){
                                        // Read from preferences and compared with each entry of
                                        // the mention list.
                                        String currUserId = SPUtil.getString(context, "USER_ID", "");
                                        try {
                                            // getJSONArrayAttribute can throw HyphenateException.
                                            // That case goes to the plain preview in the first
                                            // catch block.
                                            JSONArray atList = message.getJSONArrayAttribute("em_at_list");
                                            // Becomes true only when an entry equals the current
                                            // user's id.
                                            boolean messageMentionMe = false;
                                            for (int j = 0; j < atList.length(); j++) {
                                                // Each entry is compared by its string form.
                                                // atList.get can throw JSONException, which skips
                                                // the write.
                                                String mentionId = atList.get(j).toString();
                                                // Stops at the first match, because one mention of
                                                // the current user is enough.
                                                if(currUserId.equals(mentionId)){
                                                    messageMentionMe = true;
                                                    break;
                                                }
                                            }
                                            //判断消息是mention消息，并且是未读消息
                                            if(messageMentionMe && message.isUnread()){
                                                // Html.fromHtml turns the font tag into a red span
                                                // before the name. Example: name "nick" and content
                                                // "hi" give the colored prefix followed by
                                                // "nick:hi".
                                                Spanned spanned = Html.fromHtml("<font color='#E94A46'>[有人@我]</font>"
                                                        + userNeckName + ":" + content);
                                                // The Spanned is passed to SmileUtils so the color
                                                // span is kept. The other branches pass a String.
                                                groupMemberName.setText(SmileUtils.getSmiledText(context,spanned));
                                            }else{
                                                // Read messages, and messages that do not mention
                                                // the current user, get the plain "name:content"
                                                // text.
                                                String attString = userNeckName + ":" + content;
                                                groupMemberName.setText(SmileUtils.getSmiledText(context,attString));
                                            }
                                        } catch (HyphenateException e) {
                                            // When the attribute lookup fails, the preview falls
                                            // back to the same plain text as a message without a
                                            // mention.
                                            e.printStackTrace();
                                            String attString = userNeckName + ":"+content;
                                            groupMemberName.setText(SmileUtils.getSmiledText(context,attString));
                                        } catch (JSONException jsonException) {
                                            // A JSONException is only logged, and the view keeps
                                            // its previous text.
                                            jsonException.printStackTrace();
                                        }
                                    }else{
                                        // For a single chat, content is shown without the sender
                                        // name and without SmileUtils.
                                        groupMemberName.setText(content, TextView.BufferType.SPANNABLE);
                                    }

                                }
                            }
                        }
                    }

                    @Override
                    public void _onError(String errorMsg) {

                    }
                });


    }

    /**
     * Fills ivAvatar and userNickNameCom for the user messageObject with two requests sent back to
     * back: getUserDetail for the photo and getUserNick for the name. Their callbacks may arrive
     * in either order. Each one writes only its own view.
     */
    public static void msgUserAvatar(final Context context, String messageObject, final ImageView ivAvatar,final TextView userNickNameCom){

        // An empty id sends neither request.
        if (TextUtils.isEmpty(messageObject)) {
            return;
        }

        // The company id from preferences, or a fixed default when none is stored. It is sent as
        // the third argument of getUserDetail.
        final String departId = SPUtil.getString(context,"COMPANY_ID","123");
            // This request is sent even when USER_ID is empty, with "" as the first argument. The
            // USER_ID check further down applies only to the name request.
            HttpHelper.createApi().getUserDetail(SPUtil.getString(context,"USER_ID",""),messageObject, departId)
                    .map(new BaseFunc<ContactDetailActivity.ContactDetailInfo>())
                    .compose(RxSchedulers.<ContactDetailActivity.ContactDetailInfo>io_main())
                    .subscribe(new RxSubscriber<ContactDetailActivity.ContactDetailInfo>() {
                        @Override
                        public void _onNext(ContactDetailActivity.ContactDetailInfo contactDetailInfo) {
                            // A non-200 code leaves the avatar untouched. Only an error loads the
                            // default picture.
                            if (contactDetailInfo.res_code == 200) {
                                //同部门
                               if (contactDetailInfo.userinfo != null) {
                                    // The top-level userinfo is checked first. When it is present,
                                    // its photo is used and the method returns before
                                    // result.userinfo is read.
                                    if(!TextUtils.isEmpty(contactDetailInfo.userinfo.user_photo)){
                                        String imagePath = contactDetailInfo.userinfo.user_photo;
                                        // Glide shows the default picture while loading and on
                                        // failure, crops the image to a circle with
                                        // GlideCircleTransform, and dontAnimate skips the
                                        // transition.
                                        Glide.with(context).load(imagePath).error(R.drawable.defaut_pic)
                                                .skipMemoryCache(false)
                                                .placeholder(R.drawable.defaut_pic)
                                                .transform(new GlideCircleTransform(context))
                                                .dontAnimate()
                                                .into(ivAvatar);
                                        // The path is stored under the R.id.image_tag key, which
                                        // leaves the view's plain tag free.
                                        ivAvatar.setTag(R.id.image_tag,imagePath);

                                    }else {
                                        // An empty photo path skips Glide and sets the default
                                        // picture directly.
                                        ivAvatar.setImageResource(R.drawable.defaut_pic);
                                    }

                                    // Returning here keeps the result.userinfo branch from running
                                    // as well.
                                    return;
                                }

                                //不同部门
                                if(contactDetailInfo.result != null && contactDetailInfo.result.userinfo != null){
                                    // Reached only when the top-level userinfo is null. The nested
                                    // result.userinfo then supplies the photo, loaded with the
                                    // same Glide options.
                                    if(!TextUtils.isEmpty(contactDetailInfo.result.userinfo.user_photo)){
                                        String imagePath = contactDetailInfo.result.userinfo.user_photo;
                                        Glide.with(context).load(imagePath).error(R.drawable.defaut_pic)
                                                .placeholder(R.drawable.defaut_pic)
                                                .skipMemoryCache(false)
                                                .transform(new GlideCircleTransform(context))
                                                .dontAnimate()
                                                .into(ivAvatar);
                                        ivAvatar.setTag(R.id.image_tag,imagePath);

                                    }else {
                                        ivAvatar.setImageResource(R.drawable.defaut_pic);
                                    }

                                }

                            }
                        }

                        @Override
                        public void _onError(String errorMsg) {
                            // An error loads the default picture through Glide rather than through
                            // setImageResource.
                            Glide.with(context).load(R.drawable.defaut_pic)
                                    .placeholder(R.drawable.defaut_pic)
                                    .into(ivAvatar);
                        }
                    });

        // This check guards only the name request, because the avatar request has already been
        // sent.
        if (TextUtils.isEmpty(SPUtil.getString(context, "USER_ID", ""))) {
            return;
        }
        HttpHelper.createApi().getUserNick(SPUtil.getString(context, "USER_ID", ""), messageObject)
                .map(new BaseFunc<CommentBean>())
                .compose(RxSchedulers.<CommentBean>io_main())
                .subscribe(new RxSubscriber<CommentBean>() {
                    @Override
                    public void _onNext(CommentBean commentBean) {
                        // A null result, an unknown code and an error all show the same fixed
                        // label.
                        if(commentBean == null){
                            userNickNameCom.setText("单聊");
                            return;
                        }
                        // Same code-to-field mapping as setUserComment. The chosen name is also
                        // stored under R.id.image_tag.
                        if(commentBean.res_code == 200){
                            userNickNameCom.setText(commentBean.comment);
                            userNickNameCom.setTag(R.id.image_tag,commentBean.comment);
                        }else if(commentBean.res_code == 201){
                            userNickNameCom.setText(commentBean.nickname);
                            userNickNameCom.setTag(R.id.image_tag,commentBean.nickname);
                        }else {
                            userNickNameCom.setText("单聊");
                        }
                    }

                    @Override
                    public void _onError(String errorMsg) {
                        userNickNameCom.setText("单聊");
                    }
                });

    }


    /**
     * Works like msgUserAvatar, with three differences: the photo is loaded through
     * GlideUtils.withCricleUser, errors are ignored, and the name request is made only when
     * userNickName is non-null. A caller can therefore pass null to load only the avatar.
     */
    public static void setUserAvatar(final Context context, String UserId, final ImageView ivAvatar,final TextView userNickName){
        if (TextUtils.isEmpty(UserId)) {
            return;
        }
        // Same company-id fallback as msgUserAvatar.
        final String departId = SPUtil.getString(context,"COMPANY_ID","123");
        final String myId = SPUtil.getString(context,"USER_ID","");

        // Sent even when myId is empty. Only UserId is checked above.
        HttpHelper.createApi().getUserDetail(myId,UserId, departId)
                .map(new BaseFunc<ContactDetailActivity.ContactDetailInfo>())
                .compose(RxSchedulers.<ContactDetailActivity.ContactDetailInfo>io_main())
                .subscribe(new RxSubscriber<ContactDetailActivity.ContactDetailInfo>() {
                    @Override
                    public void _onNext(ContactDetailActivity.ContactDetailInfo contactDetailInfo) {
                        // A null result, a non-200 code and an error all leave the avatar as it
                        // was.
                        if(contactDetailInfo == null){
                            return;
                        }
                        if (contactDetailInfo.res_code == 200) {
                            //同部门
                            if (contactDetailInfo.userinfo != null) {
                                if(!TextUtils.isEmpty(contactDetailInfo.userinfo.user_photo)){

                                    String imagePath = contactDetailInfo.userinfo.user_photo;
                                   // The load options are those of GlideUtils.withCricleUser, not
                                   // the inline Glide chain used in msgUserAvatar.
                                   GlideUtils.withCricleUser(context,imagePath,ivAvatar);
                                    ivAvatar.setTag(R.id.image_tag,imagePath);



                                }else {
                                    ivAvatar.setImageResource(R.drawable.defaut_pic);
                                }

                                // Returns so the nested result.userinfo is not read.
                                return;
                            }

                            //不同部门
                            if(contactDetailInfo.result != null && contactDetailInfo.result.userinfo != null){
                                // Fallback to result.userinfo when the top-level userinfo is
                                // missing.
                                if(!TextUtils.isEmpty(contactDetailInfo.result.userinfo.user_photo)){

                                    String imagePath = contactDetailInfo.result.userinfo.user_photo;
                                    GlideUtils.withCricleUser(context,imagePath,ivAvatar);
                                    ivAvatar.setTag(R.id.image_tag,imagePath);

                                }else {
                                    ivAvatar.setImageResource(R.drawable.defaut_pic);
                                }

                            }

                        }
                    }

                    @Override
                    public void _onError(String errorMsg) {
                    }
                });


        // A null userNickName skips the name lookup. The avatar request has been sent either way.
        if(userNickName != null){
            // An empty USER_ID skips only the name request.
            if (TextUtils.isEmpty(SPUtil.getString(context, "USER_ID", ""))) {
                return;
            }
            HttpHelper.createApi().getUserNick(SPUtil.getString(context, "USER_ID", ""), UserId)
                    .map(new BaseFunc<CommentBean>())
                    .compose(RxSchedulers.<CommentBean>io_main())
                    .subscribe(new RxSubscriber<CommentBean>() {
                        @Override
                        public void _onNext(CommentBean commentBean) {
                            if (commentBean == null) {
                                return;
                            }
                            // Codes other than 200 and 201 leave the name unchanged, unlike the
                            // fixed label in msgUserAvatar.
                            if(commentBean.res_code == 200){
                                userNickName.setText(commentBean.comment);
                                userNickName.setTag(R.id.image_tag,commentBean.comment);
                            }else if(commentBean.res_code == 201){
                                userNickName.setText(commentBean.nickname);
                                userNickName.setTag(R.id.image_tag,commentBean.nickname);
                            }
                        }

                        @Override
                        public void _onError(String errorMsg) {

                        }
                    });

        }
    }

    /**
     * Fills a conversation-list row for a single chat from getUserDetail alone. The name prefers
     * result.comment over result.userinfo.user_nickname, and the photo comes from result.userinfo.
     * When the photo is non-empty, the id, name and photo are saved as a UserMsgInfoBean row.
     */
    public static void msgPageUserAvatar(final Context context, final String UserId, final ImageView ivAvatar,final TextView userNickName){
        // Both views must be non-null, otherwise no request is sent.
        if(ivAvatar == null || userNickName == null){
            return;
        }
        if (TextUtils.isEmpty(UserId)) {
            return;
        }

        // Same company-id fallback as the methods above. USER_ID is sent as read, even when empty.
        final String departId = SPUtil.getString(context,"COMPANY_ID","123");
        HttpHelper.createApi().getUserDetail(SPUtil.getString(context,"USER_ID",""), UserId,departId)
                .map(new BaseFunc<ContactDetailActivity.ContactDetailInfo>())
                .compose(RxSchedulers.<ContactDetailActivity.ContactDetailInfo>io_main())
                .subscribe(new RxSubscriber<ContactDetailActivity.ContactDetailInfo>() {
                    @Override
                    public void _onNext(ContactDetailActivity.ContactDetailInfo contactDetailInfo) {


                        // Only result is read here. The top-level userinfo used by the avatar
                        // methods above is not consulted.
                        if (contactDetailInfo.res_code == 200) {

                            //不同部门
                            if(contactDetailInfo.result != null){

                                // The row is filled while the fields are chosen but saved only in
                                // the non-empty-photo branch, so a user without a photo is not
                                // stored.
                                UserMsgInfoBean userMsgInfoBean = new UserMsgInfoBean();
                                // Example: comment "Boss" shows "Boss". A comment of "" with
                                // user_nickname "nick" shows "nick". When both are missing, the
                                // name view and userinfo_name stay unset.
                                if (!TextUtils.isEmpty(contactDetailInfo.result.comment)) {
                                    userNickName.setText(contactDetailInfo.result.comment);
                                    userMsgInfoBean.userinfo_name = contactDetailInfo.result.comment;
                                }else if (contactDetailInfo.result.userinfo != null) {
                                    userNickName.setText(contactDetailInfo.result.userinfo.user_nickname);
                                    userMsgInfoBean.userinfo_name = contactDetailInfo.result.userinfo.user_nickname;
                                }

                                userMsgInfoBean.userinfo_id = UserId;
                                if(contactDetailInfo.result.userinfo != null){
                                    if(!TextUtils.isEmpty(contactDetailInfo.result.userinfo.user_photo)){
                                        String imagePath = contactDetailInfo.result.userinfo.user_photo;
                                        // A plain load through GlideUtils.withNormal, without the
                                        // circle crop used in setUserAvatar.
                                        GlideUtils.withNormal(context,imagePath,ivAvatar);
                                        userMsgInfoBean.userinfo_photo = imagePath;
                                        // Saved after the id, name and photo have all been set on
                                        // the row.
                                        userMsgInfoBean.save();

                                    }else {
                                        // An empty photo sets the default picture, and no row is
                                        // saved.
                                        ivAvatar.setImageResource(R.drawable.defaut_pic);
                                    }
                                }


                            }

                        }
                    }

                    @Override
                    public void _onError(String errorMsg) {
                        // Errors load the default picture through Glide. The name view is not
                        // touched.
                        Glide.with(context).load(R.drawable.defaut_pic)
                                .placeholder(R.drawable.defaut_pic)
                                .into(ivAvatar);
                    }
                });


    }
    //消息页面，群信息
    public static void msgPageGroupInfo(final Context context, final String conversationId, final ImageView imageView, final TextView userName){
       // Both views are required, otherwise no request is sent. The group's own photo is used when
       // set; otherwise the members' photos are combined into one grid image.
       if(userName == null || imageView == null){
           return;
       }
        HttpHelper.createApi().getGroupInfo(conversationId)
               .map(new BaseFunc<GroupInfo>())
               .compose(RxSchedulers.<GroupInfo>io_main())
               .subscribe(new RxSubscriber<GroupInfo>() {
                   @Override
                   public void _onNext(GroupInfo groupInfo) {
                       // A null result leaves both views as they were.
                       if (groupInfo == null) {
                           return;
                       }
                       if(groupInfo.getRes_code() == 200){
                           // On 200 the name, or a fixed label when it is empty, is set before the
                           // image source is chosen.
                           userName.setText(TextUtils.isEmpty(groupInfo.getGroupinfo().getName())?"聊天群":groupInfo.getGroupinfo().getName());
                           // A non-empty group photo takes priority over the member grid.
                           if (!TextUtils.isEmpty(groupInfo.getGroupinfo().photo)) {

                               // Only groups with their own photo are saved. conversationId is the
                               // row id, and the stored name is the raw name, which may be empty
                               // even though the view shows the fallback label.
                               UserMsgInfoBean userMsgGroupInfoBean = new UserMsgInfoBean();
                               userMsgGroupInfoBean.userinfo_name = groupInfo.getGroupinfo().getName();
                               userMsgGroupInfoBean.userinfo_id = conversationId;
                               userMsgGroupInfoBean.userinfo_photo = groupInfo.getGroupinfo().photo;
                               userMsgGroupInfoBean.save();

                               GlideUtils.withNormal(context,groupInfo.getGroupinfo().photo,imageView);
                           } else {

                               if (groupInfo.getGroupinfo().getUserinfo() != null) {
                                   // One slot per entry of getUserinfo(). A null userinfo list leaves
                                   // the image view as it was.
                                   String [] images = new String [groupInfo.getGroupinfo().getUserinfo().size()];
                                   // Example: three members with photos a, b and null give the
                                   // array {a, b, null}, which is passed to setGroupBitmap
                                   // unchanged.
                                   for(int i = 0; i < groupInfo.getGroupinfo().getUserinfo().size(); i++){
                                       images[i] = groupInfo.getGroupinfo().getUserinfo().get(i).user_photo;
                                   }
                                   // An empty member list gives a zero-length array, which
                                   // setGroupBitmap rejects before building.
                                   setGroupBitmap(context,imageView,images);
                               }

                           }
                       }else {
                           // A non-200 code and an error both reset the views to the fixed label
                           // and the default picture.
                           userName.setText("聊天群");
                           imageView.setImageResource(R.drawable.defaut_pic);
                       }
                   }

                   @Override
                   public void _onError(String errorMsg) {
                       userName.setText("聊天群");
                       imageView.setImageResource(R.drawable.defaut_pic);
                   }
               });

    }

    /**
     * Combines the given URLs into one grid image in imageView through CombineBitmap, arranged by
     * WechatLayoutManager. It returns without changes when context or imageView is null, or when
     * there are no URLs.
     */
    private static void setGroupBitmap(Context context, ImageView imageView, String[] urlImages){
        if(context == null){
            return;
        }
        if(imageView == null){
            return;
        }

        // Rejects the zero-length array built for a group with no members.
        if(urlImages.length <= 0){
            return;
        }

        // Size and gap are fixed values, and the default picture is set as the placeholder.
        // build() starts the combined load into imageView.
        CombineBitmap.init(context)
                .setLayoutManager(new WechatLayoutManager())
                .setSize(35)
                .setGap(1)
                .setPlaceholder(R.drawable.defaut_pic)
                .setUrls(urlImages)
                .setImageView(imageView)
                .build();

    }


    //聊天页面，群信息
    public static void msgGroupInfo(final Context context, final String conversationId, final ImageView imageView, final TextView userName){

        // The chat-screen variant: it sets the group name with a fallback and loads the group
        // photo directly through Glide. No member grid is built and nothing is saved. userName may
        // be null; imageView is written in every branch and must be non-null.
        HttpHelper.createApi().getGroupInfo(conversationId)
                .map(new BaseFunc<GroupInfo>())
                .compose(RxSchedulers.<GroupInfo>io_main())
                .subscribe(new RxSubscriber<GroupInfo>() {
                    @Override
                    public void _onNext(GroupInfo groupInfo) {
                        // A null result leaves both views unchanged.
                        if (groupInfo == null) {
                            return;
                        }
                        if(groupInfo.getRes_code() == 200){
                            // userName is optional and is skipped when null.
                            if(userName != null){
                                userName.setText(TextUtils.isEmpty(groupInfo.getGroupinfo().getName())?"聊天群":groupInfo.getGroupinfo().getName());
                                // The shown name, including the fallback label, is also stored
                                // under R.id.image_tag.
                                userName.setTag(R.id.image_tag,TextUtils.isEmpty(groupInfo.getGroupinfo().getName())?"聊天群":groupInfo.getGroupinfo().getName());

                            }
                                // Loads whatever photo path the group has, with the default
                                // picture used for both the placeholder and errors. The path is
                                // then stored under R.id.image_tag.
                                Glide.with(context).load(groupInfo.getGroupinfo().photo).error(R.drawable.defaut_pic)
                                    .placeholder(R.drawable.defaut_pic)
                                    .skipMemoryCache(false)
                                    .dontAnimate()
                                    .into(imageView);
                                // 用带 key 的 setTag 记录图片地址
                                imageView.setTag(R.id.image_tag,groupInfo.getGroupinfo().photo);

                        }else {
                            if(userName != null){
                                userName.setText("聊天群");
                            }
                            // The label is set only when userName is given, but the picture is
                            // always reset.
                            imageView.setImageResource(R.drawable.defaut_pic);
                        }
                    }

                    @Override
                    public void _onError(String errorMsg) {
                        if(userName != null){
                            userName.setText("聊天群");
                        }
                        imageView.setImageResource(R.drawable.defaut_pic);
                    }
                });

    }

    /**
     * The same lookup as msgGroupInfo with fewer options: no tags, no skipMemoryCache and no
     * dontAnimate. On a non-200 code or an error only the picture is reset, and the name keeps its
     * text.
     */
    public static void setGroupInfo(final Context context, final String conversationId, final ImageView imageView, final TextView userName){

        HttpHelper.createApi().getGroupInfo(conversationId)
                .map(new BaseFunc<GroupInfo>())
                .compose(RxSchedulers.<GroupInfo>io_main())
                .subscribe(new RxSubscriber<GroupInfo>() {
                    @Override
                    public void _onNext(GroupInfo groupInfo) {
                        if (groupInfo == null) {
                            return;
                        }
                        // On 200 the name is set when userName is given, and the group photo is
                        // loaded.
                        if(groupInfo.getRes_code() == 200){
                            if(userName != null){
                                userName.setText(TextUtils.isEmpty(groupInfo.getGroupinfo().getName())?"聊天群":groupInfo.getGroupinfo().getName());
                            }
                            Glide.with(context).load(groupInfo.getGroupinfo().photo).error(R.drawable.defaut_pic)
                                    .placeholder(R.drawable.defaut_pic)
                                    .into(imageView);

                        }else {
                            imageView.setImageResource(R.drawable.defaut_pic);
                        }
                    }

                    @Override
                    public void _onError(String errorMsg) {
                        imageView.setImageResource(R.drawable.defaut_pic);
                    }
                });

    }

    /**
     * Response of getUserNick. res_code selects which field the callers above show: comment for
     * 200, nickname for 201. Both string fields default to empty.
     */
    public static class CommentBean implements Serializable {
        public int res_code;
        public String comment = "";
        public String nickname = "";

    }


    /**
     * Company response holding a code, a message and lists of departments and members. Like
     * CommentBean, it and its nested classes are Serializable.
     */
    public static class CompanyInfoBean implements Serializable {
        public int res_code ;
        public String message;
        public List<DepartmentBean> department ;
        public List<MemberBean> member ;

        /**
         * One department entry with its fields as the server names them. member is a list of
         * strings.
         */
        public static class DepartmentBean implements Serializable{
            public String _id;
            public String cid;
            public String dname;
            public long hex_create_time;
            public long hex_update_time;
            public String desc;
            public String creater;
            public String group_id;
            public List<String> member;

        }
        /**
         * One company member entry. Every field except the last two is a server-named value.
         */
        public static class MemberBean implements Serializable{
            public String _id;
            public String cid;
            public String did;
            public String code;
            public String dname;
            public String user_id;
            public String user_nickname;
            public String group_nickname;
            public String user_phone;
            public String user_company;
            public String user_academy;
            public String user_major;
            public String user_photo;
            public String user_date;
            public String user_teacher;
            public String user_sex;
            public String city_name;
            public String city_id;
            public String area_name;
            public String area_id;
            public String province_name;
            public String province_id;
            public String user_role;
            public String invitationcode;
            public long hex_create_time;
            public long hex_update_time;
            /**
             * Unlike the fields above, these two have initializers, so a new MemberBean starts
             * with isCheck false and letter empty.
             */
            public boolean isCheck = false ;
            public String letter = "";
        }
    }

}
