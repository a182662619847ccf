/*
 * Lets the user pick one of their groups as the target for forwarding chat messages. The intent
 * supplies a message, a message list, a conversation id and type, and a "kind". The user's group
 * list is loaded from the server, each group gets a letter from its name, and the list is sorted
 * with "#" last and shown with a letter header at the start of each run. Tapping a group passes it
 * and the messages to SendMsgHelper, using the merge dialog for "hebing" and the normal dialog for
 * "normal" and "zutiao".
 */
package com.yc.qiyeneiwai.activity.chat;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.group.GroupListActivity;
import com.yc.qiyeneiwai.activity.group.GroupListActivity.GroupBean;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.helper.SendMsgHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.UserUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectGroupChatActivity extends ExpandBaseAcivity implements BaseAdapter.OnItemClickListener{
    private RecyclerView rec_grouplist;

    private GrouplistAdapter grouplistAdapter;
    /**
     * Shared by reference with the adapter and filled once, when the server response arrives.
     */
    private List<GroupListActivity.GroupBean.GrouplistBean> grouplistBeans = new ArrayList<>();
    private EMMessage msg;
    private List<EMMessage> msgs = new ArrayList<>();

    /**
     * Defaults to -1 when the extra is absent; it is passed on only for the "hebing" kind.
     */
    private int conversationType;
    private String kind;
    private String conversationId;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_select_group_chat);
        setTile("选择一个群聊");
        rec_grouplist = findViewById(R.id.rec_grouplist);
        msg=getIntent().getParcelableExtra("msg");
        // Replaces the initial empty list with the passed list, which is null when the extra is
        // absent.
        msgs = (List<EMMessage>) getIntent().getSerializableExtra("msgs");
        conversationId = getIntent().getStringExtra("conversationId");
        conversationType=getIntent().getIntExtra("conversationType",-1);
        kind = getIntent().getStringExtra("kind");
        rec_grouplist.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        grouplistAdapter = new GrouplistAdapter(this,grouplistBeans,R.layout.friend_item);
        rec_grouplist.setAdapter(grouplistAdapter);
        grouplistAdapter.setOnItemClickListener(this);
        initData();

    }

    private void initData() {
        // Without a stored user id, no request is made and the list stays empty.
        String user_id = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(user_id)) {
            return;
        }

        // The response is unwrapped by BaseFunc, fetched on an IO thread and handled on the main
        // thread; errors are ignored.
        addSubscribe(HttpHelper.createApi().getGroupList(user_id)
                .map(new BaseFunc<GroupBean>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<GroupBean>() {
                    @Override
                    public void _onNext(GroupBean response) {
                        if (response == null) {
                            return;
                        }
                        if (response.grouplist == null) {
                            return;
                        }
                        // Only code 200 with a non-empty list updates the screen. Letters are set
                        // before sorting because the comparator and the section headers read them.
                        if (response.res_code == 200) {
                            if (response.grouplist.size() > 0) {
                                for (GroupBean.GrouplistBean bean : response.grouplist){
                                    bean.letter = HanziToPinyin.getLetter(bean.name);
                                }
                                grouplistBeans.addAll(response.grouplist);
                                sort();
                                grouplistAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void _onError(String message) {

                    }
                }));
    }


    /**
     * 字母排序
     */
    public void sort() {
        //群聊按字母排序
        Collections.sort(grouplistBeans, new Comparator<GroupBean.GrouplistBean>() {
            @Override
            public int compare(GroupBean.GrouplistBean lhs, GroupBean.GrouplistBean rhs) {
                if (lhs != null && rhs != null) {
                    if (lhs.letter.equals(rhs.letter)) {
                        return lhs.letter.compareTo(rhs.letter);
                    } else {
                        if ("#".equals(lhs.letter)) {
                            return 1;
                        } else if ("#".equals(rhs.letter)) {
                            return -1;
                        }
                        return lhs.letter.compareTo(rhs.letter);
                    }
                }
                return -1;
            }
        });
    }
    @Override
    public void onItemClickListener(View itemView, int position) {
        // A null entry or an empty group id does nothing.
        if (grouplistBeans.get(position)==null){
            return;
        }
        String groupId = grouplistBeans.get(position).group_id;
        if (TextUtils.isEmpty(groupId)){
            return;
        }
        // "normal" and "zutiao" send the single message and the list, while "hebing" sends the
        // list with the source conversation's type and id. Any other kind does nothing.
        if ("normal".equals(kind)){
            SendMsgHelper.showSendMsgDialog(SelectGroupChatActivity.this, EMMessage.ChatType.GroupChat,groupId,msg,msgs,kind);
        }else if ("zutiao".equals(kind)){
            SendMsgHelper.showSendMsgDialog(SelectGroupChatActivity.this, EMMessage.ChatType.GroupChat,groupId,msg,msgs,kind);
        }else if ("hebing".equals(kind)){
            SendMsgHelper.showSendHbMsgDialog(SelectGroupChatActivity.this, EMMessage.ChatType.GroupChat,groupId,msgs,conversationType,conversationId);
        }
    }

    static class GrouplistAdapter extends BaseAdapter<GroupBean.GrouplistBean> implements SectionIndexer {
        private Context context;
        private List<GroupBean.GrouplistBean> list = new ArrayList<>();

        public GrouplistAdapter(Context context, List<GroupBean.GrouplistBean> list, int itemLayoutId) {
            super(context, list, itemLayoutId);
            if (list != null) {
                this.list = list;
            }
            if (context != null) {
                this.context = context;
            }
        }

        @Override
        protected void convert(BaseViewHolder holder, GroupBean.GrouplistBean data, int position, List<Object> payloads) {

            if (data==null){
                return;
            }
            // 设置控件
            TextView tv_friend_name = (TextView) holder.getView(R.id.friendname);
            TextView tv_catalog = (TextView) holder.getView(R.id.catalog);
            CircularImage friend_uri = (CircularImage) holder.getView(R.id.frienduri);
            // The avatar is loaded by group id.
            UserUtils.setGroupInfo(context,data.group_id,friend_uri,null);

            int section = position;
            // A header shows only when this row is the first row whose letter starts with the same
            // character. With letters A, A, B, rows 0 and 2 get headers "A" and "B", and row 1 has
            // none.
            int section1 = getSectionForPosition(section);

            if (section == getPositionForSection(section1)) {
                tv_catalog.setVisibility(View.VISIBLE);
                //获取字母
                String letter = data.letter;
                if (!TextUtils.isEmpty(letter)) {
                    // The header text comes from running the stored letter through getLetter
                    // again, upper-casing it and keeping the first character; an empty letter is
                    // shown as it is.
                    letter = HanziToPinyin.getLetter(letter).toUpperCase();
                    letter = String.valueOf(letter.charAt(0));
                }
                tv_catalog.setText(letter);
            } else {
                tv_catalog.setVisibility(View.GONE);
            }

            //设置值
            tv_friend_name.setText(data.name);
        }

        /**
         * The section is the character code of the upper-cased first letter, so 'a' gives 65. An
         * empty list, a null entry or a null letter gives 0.
         */
        @Override
        public int getSectionForPosition(int position) {

            if (list == null || list.size() == 0) {
                return 0;
            }

            if (list.get(position) == null) {
                return 0;
            }

            return (list.get(position).letter == null ? 0
                    : list.get(position).letter.toUpperCase().charAt(0));
        }

        @Override
        public int getPositionForSection(int section) {
            // A linear scan returns the first index whose upper-cased first letter matches the
            // section, or -1 when none does.
            for (int i = 0; i < list.size(); i++) {
                char letter = list.get(i).letter.toUpperCase().charAt(0);
                if (letter == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Object[] getSections() {
            // No section labels are provided; headers are drawn in convert instead.
            return new Object[0];
        }
    }

}
