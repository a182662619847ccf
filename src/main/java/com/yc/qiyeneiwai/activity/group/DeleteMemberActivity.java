/*
 * Shows the group's members, minus the signed-in user, as a checklist, and removes the checked
 * ones from the group through the server. The adapter changes each member's isCheck flag in place,
 * and the right-hand "移除" button reads those flags back from the same members list. After a 200
 * reply, a removal notice goes to the group chat and the removed members and group flag are
 * returned to the caller. The screen then finishes and a list of avatar URLs is handed to
 * OosHelper for the group.
 */
package com.yc.qiyeneiwai.activity.group;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.GroupInfo;
import com.yc.qiyeneiwai.helper.OosHelper;
import com.yc.qiyeneiwai.helper.TopExtFieldHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.UserUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class DeleteMemberActivity extends ExpandBaseAcivity {

    private RecyclerView listview;
    private MemberAdapter memberAdapter;
    /**
     * Shared with MemberAdapter as the same list object, so row clicks that set isCheck are what
     * setOnRightListener later reads.
     */
    private List<UserUtils.CompanyInfoBean.MemberBean> members;
    private String groupId;
    private GroupInfo groupInfo;
    /**
     * Filled with the same member objects as members, but as a separate list, so entries removed
     * from it during removal do not change the list the adapter shows.
     */
    private List<UserUtils.CompanyInfoBean.MemberBean> ids = new ArrayList<>();

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_delete_member);
        setTile("移除成员");

        setRightTextColor("#999999");
        setRightText("移除");

        listview = (RecyclerView) findViewById(R.id.listview);
        if (getIntent() != null) {
            groupId = getIntent().getStringExtra("groupId");
            groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
            members = (List<UserUtils.CompanyInfoBean.MemberBean>) getIntent().getSerializableExtra("members");
            // With no members or no group id, the list is never given an adapter and the screen
            // stays empty.
            if (members == null || TextUtils.isEmpty(groupId)) {
                return;
            }
            try {
                //移除自己
                for (int i = 0; i < members.size(); i++) {
                    // Only the first entry whose _id matches the stored USER_ID is removed,
                    // because the loop breaks right after, so the user cannot select themself.
                    if (members.get(i)._id.equals(SPUtil.getString(this,"USER_ID",""))) {
                        members.remove(i);
                        break;
                    }
                }
                for (int i = 0; i < members.size(); i++) {
                    ids.add(members.get(i));
                }
                memberAdapter = new MemberAdapter(this, members, R.layout.chat_friend_item);
                listview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                listview.setAdapter(memberAdapter);
                return;
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        // Splits members by their isCheck flag: checked members go into newLists, and the
        // nicknames of unchecked ones go into admins.
        List<UserUtils.CompanyInfoBean.MemberBean> newLists = new ArrayList<>();
        List<String> admins = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).isCheck) {
                newLists.add(members.get(i));
            } else {
                admins.add(members.get(i).user_nickname);
            }
        }

        admins.add(SPUtil.getString(this,"USER_NICKNAME",""));
        // With nothing checked the request is never sent and the screen stays open.
        if (newLists.size() <= 0) {
            showToastShort("请选择要移除的成员");
        } else {
            List<String> urls = new ArrayList<>();
            // The avatar list always starts with the current user's photo, or a fixed placeholder
            // string when no photo is stored.
            urls.add(TextUtils.isEmpty(SPUtil.getString(this,"USER_PHOTO","")) ? "123456" : SPUtil.getString(this,"USER_PHOTO",""));
            for (int i = 0; i < ids.size(); i++) {
                for (int j = 0; j < newLists.size(); j++) {
                    if (ids.get(i)._id.equals(newLists.get(j)._id)) {
                        ids.remove(i);
                    }
                }
            }
            for (int i = 0; i < ids.size(); i++) {
                // At most 8 member photos follow, so urls holds at most 9 entries; with 12 members
                // left, only the first 8 are added.
                if (i < 8) {
                    urls.add(TextUtils.isEmpty(ids.get(i).user_photo) ? "123456" : ids.get(i).user_photo);
                } else {
                    break;
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            JSONArray jsonArray = new JSONArray();
            // Nicknames are joined with commas and no trailing comma, so checking A, B and C gives
            // "A,B,C". Their _id values go into the JSON array that is sent to the server as a
            // string.
            for (int i = 0; i < newLists.size(); i++) {
                if (i != (newLists.size() - 1)) {
                    stringBuilder.append(newLists.get(i).user_nickname);
                    stringBuilder.append(",");
                } else {
                    stringBuilder.append(newLists.get(i).user_nickname);
                }
                jsonArray.put(newLists.get(i)._id);
            }
            doRemove(jsonArray, newLists, admins, stringBuilder.toString(), urls);
        }
    }

    /**
     * Sends the removal request for the group's flag and registers the subscription through
     * addSubscribe. The result is handled on the main thread via io_main.
     */
    private void doRemove(JSONArray jsonArray, List<UserUtils.CompanyInfoBean.MemberBean> newLists, List<String> admins, String str, List<String> urls) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        addSubscribe(HttpHelper.createApi().deleteMembers(groupId, jsonArray.toString(), groupInfo.getGroupinfo().flag)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {

                    @Override
                    public void _onNext(ExpandEntity response) {

                        // A null response returns quietly and leaves the screen open.
                        if(response == null) {
                            return;
                        }

                        // On success the steps run in this order: group notice, result intent,
                        // finish, then the avatar upload, which still gets the activity as its
                        // context.
                        if (response.res_code == 200) {
                            Intent intent = new Intent();
                            intent.putExtra("members", (Serializable) newLists);
                            intent.putExtra("flag", groupInfo.getGroupinfo().flag);
                            sendAdmin(groupId, str);
                            setResult(RESULT_OK, intent);
                            finish();
                            List<String> strings = urls;
                            OosHelper.setPhotoToOos(DeleteMemberActivity.this, strings.toArray(new String[strings.size()]),groupId);
                        } else {
                            // Any code other than 200 shows the failure toast and closes without
                            // setting a result, so the caller sees no change.
                            showToastShort("群成员移除失败");
                            finish();
                        }
                    }

                    // Network errors show a failure toast; the screen stays open.
                    @Override
                    public void _onError(String error) {
                        showToastShort("群成员移除失败");
                    }
                }));
    }


    /**
     * Sends a group text message whose body reads "<own nickname>将<names>移出群聊". It carries the
     * em_recall, uid and desc attributes, with desc giving the "你将…" wording. Exceptions from
     * building or sending are only printed.
     */
    private void sendAdmin(String groupid, String members) {
        String uid = SPUtil.getString(this, "USER_ID", "");
        String message = SPUtil.getString(this, "USER_NICKNAME", "") + "将" + members + "移出群聊";
        String desc = "你将" + members + "移出群聊";
        EMMessage packetMessage;
        try {
            packetMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
            packetMessage.setChatType(EMMessage.ChatType.GroupChat);
            packetMessage.setAttribute("em_recall", true);
            packetMessage.setAttribute("uid", uid);
            packetMessage.setAttribute("desc", desc);
            packetMessage.setTo(groupid);
            EMTextMessageBody body = new EMTextMessageBody(message);
            packetMessage.addBody(body);
            EMClient.getInstance().chatManager().sendMessage(packetMessage);
            TopExtFieldHelper.updateTopTimeFromSendMsg(groupid);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each member row with a tick and untick icon pair that mirrors the member's isCheck
     * flag.
     */
    class MemberAdapter extends BaseAdapter<UserUtils.CompanyInfoBean.MemberBean> {


        private Context context;
        private List<UserUtils.CompanyInfoBean.MemberBean> list;


        public MemberAdapter(Context context, List<UserUtils.CompanyInfoBean.MemberBean> mDatas, int layoutId) {
            super(context, mDatas, layoutId);
            this.context = context;
            this.list = mDatas;
        }

        @Override
        protected void convert(BaseViewHolder holder, final UserUtils.CompanyInfoBean.MemberBean b, int position, List<Object> payloads) {

            if (holder == null || b == null) {
                return;
            }
            holder.getView(R.id.catalog).setVisibility(View.GONE);
            TextView nickName = (TextView) holder.getView(R.id.friendname);
            ImageView img_head = (ImageView) holder.getView(R.id.frienduri);
            final ImageView img_select = (ImageView) holder.getView(R.id.img_select);
            final ImageView img_unselect = (ImageView) holder.getView(R.id.img_unselect);
            LinearLayout ll_item = (LinearLayout) holder.getView(R.id.frienditem);
            // Icon visibility is set from the model on every bind, so recycled rows show the right
            // state.
            img_select.setVisibility(b.isCheck ? View.VISIBLE : View.GONE);
            img_unselect.setVisibility(b.isCheck ? View.GONE : View.VISIBLE);
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click toggles whichever icon is visible and writes the new state back
                    // into the bound member.
                    if (img_select.getVisibility() == View.VISIBLE) {
                        img_select.setVisibility(View.GONE);
                        img_unselect.setVisibility(View.VISIBLE);
                        b.isCheck = false;
                    } else if (img_unselect.getVisibility() == View.VISIBLE) {
                        img_unselect.setVisibility(View.GONE);
                        img_select.setVisibility(View.VISIBLE);
                        b.isCheck = true;
                    }
                    // Rescans the whole list after each toggle: if any member is checked, the
                    // activity's right text turns blue, otherwise grey.
                    int state = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isCheck) {
                            state = 1;
                            break;
                        }
                    }
                    setRightTextColor(state != 0 ? "#118DF0" : "#999999");

                }
            });
            nickName.setText(b.user_nickname);
            // Loads the avatar with Glide and falls back to the default drawable if the load
            // fails.
            Glide.with(context).load(b.user_photo).error(R.drawable.defaut_pic).into(img_head);
            nickName.setText(b.user_nickname);


        }

    }


}
