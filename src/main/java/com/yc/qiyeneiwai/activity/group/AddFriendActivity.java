/*
 * Lets the user pick friends to invite into an existing chat group. initData loads the friend list
 * and keeps only entries with a user id. It marks friends who are already members, using the ids
 * in the "members" extra, sorts the list by index letter and refreshes FriendAdapter, which shares
 * that list and draws selection marks, letter headers and side-bar positions. Tapping the
 * right-hand "邀请" text collects checked friends who are not yet members and posts their ids as a
 * JSON array. On a 200 reply the activity returns the new ids as its result, posts an invitation
 * message to the group chat, closes, and passes up to nine avatar URLs and the group id to
 * OosHelper.
 */
package com.yc.qiyeneiwai.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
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
import com.yc.qiyeneiwai.fragment.ADlistFragment;
import com.yc.qiyeneiwai.helper.OosHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**邀请成员
 */
public final class AddFriendActivity extends ExpandBaseAcivity {

    private RecyclerView listview;
    private SideBar sidrbar;
    private TextView groupDialog;
    private FriendAdapter friendAdapter;

   //环信的群ID
    private String groupId;
    //群详情
    private GroupInfo groupInfo;
    /**
     * Ids of current group members taken from the intent; this can become null if the extra is
     * absent, which initData checks before use.
     */
    private List<String> members = new ArrayList<>();
    /**
     * Ids of the friends chosen on the latest tap of the invite text; it is cleared and rebuilt on
     * each tap.
     */
    private List<String> resultMembers = new ArrayList<>();
    /**
     * This same list instance is given to FriendAdapter, so filling or sorting it here and then
     * calling notifyDataSetChanged updates the rows.
     */
    private List<ADlistFragment.Friend.ResultBean> list = new ArrayList<>();
    /**
     * json and memberStrs hold the same chosen ids in resultMembers order; json is sent to the
     * server and memberStrs becomes the "newmembers" result extra.
     */
    private JSONArray json;
    private String[] memberStrs=null;

    @Override
    protected void initView() {
        this.setContentLayout(R.layout.activity_add_friend);
        setTile("邀请成员");
        setRightTextColor("#999999");
        setRightText("邀请");
        listview=(RecyclerView)findViewById(R.id.listview);
        groupDialog =(TextView)findViewById(R.id.group_dialog);
        sidrbar=(SideBar) findViewById(R.id.sidrbar);

         if(getIntent()!=null){
             //环信的群ID
             groupId = getIntent().getStringExtra("groupId");
             //群详情
             groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
             //群成员列表
             members= (List<String>) getIntent().getSerializableExtra("members");
         }
        friendAdapter = new FriendAdapter(this,list, R.layout.chat_friend_item);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        listview.setLayoutManager(linearLayoutManager);
        listview.setAdapter(friendAdapter);
        sidrbar.setTextView(groupDialog);
        //设置右侧[#,A,B,C,D,E]按键侦听
        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = friendAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listview.scrollToPosition(position);
                }
            }
        });
        initData();
    }

    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        resultMembers.clear();
        // A friend counts when checked and not already a member; isadd records whether at least
        // one such friend was found.
        boolean isadd=false;
        List<String> nicknames=new ArrayList<>();
        for(int i=0;i<list.size();i++){
          if(!list.get(i).isAdd&&list.get(i).isCheck){
              isadd=true;
              nicknames.add(list.get(i).userinfo.user_nickname);
              resultMembers.add(list.get(i).userinfo._ids);
          }
        }
        // Joins the nicknames with '、' and no trailing separator, e.g. [A, B, C] gives "A、B、C";
        // this text goes into the group announcement.
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<nicknames.size();i++){
            if(i==nicknames.size()-1){
                sb.append(nicknames.get(i));
            }else {
              sb.append(nicknames.get(i));
              sb.append("、");
            }
        }
        if(!isadd){

            showToastShort("请选择好友");

        }else {
            //群头像
            List<String> picUrls=new ArrayList<>();
            // Builds the avatar set for the group picture from up to nine existing member photos,
            // then adds newly chosen friends until there are nine. For example, seven members and
            // four chosen friends give 7 + 2 = 9 URLs. Without groupInfo the set stays empty.
            if (groupInfo != null) {
                for (int i = 0; i < groupInfo.getGroupinfo().getUserinfo().size()&&i<9; i++) {
                    picUrls.add(groupInfo.getGroupinfo().getUserinfo().get(i).user_photo);
                }
                if(picUrls.size()<9){
                    int addsize = 9 - picUrls.size();
                    for (int i = 0; i <list.size()&&addsize>0; i++) {
                        if(!list.get(i).isAdd&&list.get(i).isCheck) {
                            picUrls.add(list.get(i).userinfo.user_photo);
                            addsize--;
                        }
                    }

                }
            }

            // Both are stored in fields because the server callback in doAddMember reads them
            // after this method has returned.
            memberStrs = new String[resultMembers.size()];
            json=new JSONArray();

            for(int i=0;i<resultMembers.size();i++){
                json.put(resultMembers.get(i));
                memberStrs[i]=resultMembers.get(i);
            }
            doAddMember(sb,picUrls);
        }
    }

    /**添加群成员
     */
    private void   doAddMember(final StringBuilder sb,final List<String> picUrls){
        String flag=null;
        // Without a group id nothing is sent and the screen stays open.
        if(TextUtils.isEmpty(groupId)){
            return;
        }
        flag=groupInfo.getGroupinfo().flag;
        addSubscribe(HttpHelper.createApi().addMember(groupId,json.toString(),flag).map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        if(expandEntity==null){
                            return;
                        }
                        // setResult runs before finish so the caller receives the new member ids;
                        // the chat message and the avatar upload start only after the server has
                        // accepted the invitation.
                        if(expandEntity.res_code==200){
                            showToastShort("邀请成功");
                                   Intent intent=new Intent();
                                   intent.putExtra("newmembers",memberStrs);
                                   setResult(Activity.RESULT_OK,intent);
                                   sendAdmin(groupId,sb.toString());
                                   finish();
                                   OosHelper.setPhotoToOos(AddFriendActivity.this,picUrls.toArray(new String[picUrls.size()]),groupId);
                        }else {
                            // Any other code shows the server's message and keeps the selection,
                            // so the user can try again.
                            showToastShort(expandEntity.message);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        showToastShort(message);
                    }
                }));

    }



    /**
     给群聊发送邀请入群的消息
     */
    private void sendAdmin(String toUser,String others) {
        // The whole send is wrapped, so a failure to build or send the chat message is only logged
        // and does not disturb the invitation that has already succeeded.
        try {
            String id = SPUtil.getString(AddFriendActivity.this, "USER_ID", "");
            String nickname = SPUtil.getString(AddFriendActivity.this, "USER_NICKNAME", "");
            String msgcontent = null;
            // This is the text the group sees; for nickname X and others "A、B" it reads
            // "X邀请A、B加入群聊", while the "desc" attribute carries the inviter's own wording.
            msgcontent = nickname + "邀请" + others + "加入群聊";

            // 创建一条文本消息
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setAttribute("em_recall", true);
            // These attributes travel with the message: is_invite marks it as an invitation and
            // uid carries the sender's stored user id.
            message.setAttribute("is_invite",true);//用户是被邀请入群的而非主动加入的
            message.setAttribute("uid", id);
            message.setAttribute("desc", "你邀请"+others+"加入群聊");
            // toUser is the group id, and with the GroupChat type the message goes to the group.
            message.setTo(toUser);
            EMTextMessageBody textBody = new EMTextMessageBody(msgcontent);
            // 设置消息body
            message.addBody(textBody);
            //发送消息
            EMClient.getInstance().chatManager().sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initData() {
       // Without a stored user id no request is made and the list stays empty.
       String userid= SPUtil.getString(this,"USER_ID","") ;
        if(TextUtils.isEmpty(userid)){
            return;
        }
        // Uses a fixed default company id when none is stored.
        String companyId = SPUtil.getString(this, "COMPANY_ID", "123");
        addSubscribe(HttpHelper.createApi().getFriendList(userid,companyId).map(new BaseFunc<ADlistFragment.Friend>())
                .compose(RxSchedulers.<ADlistFragment.Friend>io_main())
                .subscribe(new RxSubscriber<ADlistFragment.Friend>() {
                    @Override
                    public void _onNext(ADlistFragment.Friend friend) {
                        if(friend==null){
                            return;
                        }
                        // Only a 200 reply with a result list is used; entries without userinfo or
                        // an id are dropped because later code compares and sends that id.
                        if (friend.result != null&&friend.res_code==200) {
                            for (int i = 0; i < friend.result.size(); i++) {
                                if(friend.result.get(i).userinfo!=null){
                                    if(!TextUtils.isEmpty(friend.result.get(i).userinfo._ids)){
                                        list.add(friend.result.get(i));
                                    }
                                }
                            }
                            // For each member id, every friend is visited: its index letter is
                            // recomputed from the nickname, and it is flagged isAdd when its id
                            // matches, so current members show the added mark and no selection
                            // marks.
                            if (members != null) {
                                for (int i = 0; i < members.size(); i++) {
                                    //判断新的好友id是否已经添加
                                    for (int j = 0; j < list.size(); j++) {
                                        list.get(j).letter = HanziToPinyin.getLetter(list.get(j).userinfo.user_nickname);
                                        if (list.get(j).userinfo._ids.equals(members.get(i))) {
                                            list.get(j).isAdd = true;
                                        }
                                    }
                                }
                            }
                            // Sorting runs before the refresh so that section headers and side-bar
                            // positions follow the sorted order.
                            sort();
                            friendAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        showToastShort(message);
                    }
                }));
    }
    public void sort() {
        // Orders by index letter and puts "#" after every other letter, e.g. B, #, A becomes A, B,
        // #. Equal letters compare as 0, and because Collections.sort is stable, friends under one
        // letter keep their server order.
        Collections.sort(list, new Comparator<ADlistFragment.Friend.ResultBean>() {
            @Override
            public int compare(ADlistFragment.Friend.ResultBean o1, ADlistFragment.Friend.ResultBean o2) {
                if(o1==null||o2==null){
                    return -1;
                }
                if(o1.letter.equals(o2.letter)){
                    return o1.letter.compareTo(o2.letter);
                }else {
                    if("#".equals(o1.letter)){
                        return 1;
                    }else if("#".equals(o2.letter)){
                        return -1;
                    }
                    return o1.letter.compareTo(o2.letter);
                }
            }
        });
    }
    /**
     * Binds the friend rows and serves the side bar: a section is the character code of an item's
     * upper-cased index letter, so a section number can be compared directly with a letter char.
     */
    class FriendAdapter extends BaseAdapter<ADlistFragment.Friend.ResultBean> implements SectionIndexer {
        private List<ADlistFragment.Friend.ResultBean> list;
        private Context context;

        public FriendAdapter(Context context, List<ADlistFragment.Friend.ResultBean> datas, int layoutId) {
            super(context, datas, layoutId);
            this.context = context;
            this.list = datas;
        }

        @Override
        protected void convert(BaseViewHolder holder, final ADlistFragment.Friend.ResultBean item, int position, List<Object> payloads) {
            if(holder==null||item==null){
                return;
            }
            TextView catalog = (TextView) holder.getView(R.id.catalog);
            LinearLayout friendItem = (LinearLayout) holder.getView(R.id.frienditem);
            TextView friendname = (TextView) holder.getView(R.id.friendname);
            ImageView isAdd = (ImageView) holder.getView(R.id.is_add);
            ImageView friendUri = (ImageView) holder.getView(R.id.frienduri);
            final ImageView imgSelect = (ImageView) holder.getView(R.id.img_select);
            final ImageView imgUnSelect = (ImageView) holder.getView(R.id.img_unselect);
            // A non-empty remark name takes priority over the nickname.
            friendname.setText(TextUtils.isEmpty(item.comment) ? item.userinfo.user_nickname : item.comment);
            Glide.with(context).load(item.userinfo.user_photo).error(R.drawable.defaut_pic).into(friendUri);
            isAdd.setVisibility(item.isAdd ? View.VISIBLE : View.GONE);
            // Only friends not yet in the group get a selectable mark; a click flips both marks
            // and item.isCheck, then rebinds all rows so the invite text color below is
            // recomputed.
            if(!item.isAdd){
                imgSelect.setVisibility(item.isCheck ? View.VISIBLE : View.GONE);
                imgUnSelect.setVisibility(item.isCheck ? View.GONE : View.VISIBLE);
                friendItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(imgSelect.getVisibility()==View.VISIBLE){
                            imgSelect.setVisibility(View.GONE);
                            imgUnSelect.setVisibility(View.VISIBLE);
                            item.isCheck=false;
                        }else if(imgUnSelect.getVisibility()==View.VISIBLE){
                            imgUnSelect.setVisibility(View.GONE);
                            imgSelect.setVisibility(View.VISIBLE);
                            item.isCheck=true;
                        }
                        notifyDataSetChanged();
                    }
                });
            }else {
                imgSelect.setVisibility(View.GONE);
                imgUnSelect.setVisibility(View.GONE);
            }

            // If any item is checked the invite text turns blue; otherwise it returns to the grey
            // set in initView.
            boolean isCheck=false;
            for(int index=0;index<list.size();index++){
                if(list.get(index).isCheck){
                    isCheck=true;
                    break;
                }
            }
            setRightTextColor(isCheck?"#118DF0":"#999999");
            //根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);
            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if(position == getPositionForSection(section)){
                // Reached only for the first row of each letter, e.g. letters A, A, B show headers
                // on rows 0 and 2; the header shows the upper-cased first char of
                // getLetter(letter), or the raw letter when it is empty.
                catalog.setVisibility(View.VISIBLE);
                String letter = item.letter;
                catalog.setText(!TextUtils.isEmpty(letter) ? String.valueOf(HanziToPinyin.getLetter(letter).toUpperCase().charAt(0)) : letter);
            }else{
                catalog.setVisibility(View.GONE);
            }
        }
        @Override
        public Object[] getSections() {
            // No section array is provided; all lookups go through the two methods below.
            return null;
        }
        @Override
        public int getPositionForSection(int section) {
            // Linear scan for the first row whose upper-cased letter starts with the section char;
            // -1 when there is none, which the side-bar listener treats as no scroll.
            for (int i = 0; i < list.size(); i++) {
                String l = list.get(i).letter;
                if (!TextUtils.isEmpty(l.toUpperCase())) {
                    char firstChar = l.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                }
            }
            return -1;
        }
        @Override
        public int getSectionForPosition(int position) {
            // An empty letter maps to section 0; getPositionForSection(0) finds no row for it, so
            // such a row shows no header.
            if(list.get(position).letter.toUpperCase().length()<=0){
                return 0;
            }else {
                if(list.get(position).letter.toUpperCase().charAt(0)>0){
                    return list.get(position).letter.toUpperCase().charAt(0);
                }
            }
            return 0;
        }

    }

}
