/*
 * Lets the user pick a contact or a group chat as the target for forwarding chat messages. The
 * contact list comes from a friend-list request; each entry gets a letter from its nickname, and
 * the list is sorted with "#" last before the shared adapter is refreshed. Tapping a contact hands
 * the payload selected by the "kind" extra to a SendMsgHelper dialog. Tapping the group entry
 * passes the same payload on to SelectGroupChatActivity, and when that screen returns RESULT_OK
 * this one also returns RESULT_OK and closes.
 */
package com.yc.qiyeneiwai.activity.chat;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMMessage;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.fragment.ADlistFragment;
import com.yc.qiyeneiwai.helper.SendMsgHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.SPUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectNewChatActivity extends ExpandBaseAcivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Request code for SelectGroupChatActivity; onActivityResult acts only on this code.
     */
    private static final int REQUEST_MSG_CODE = 5;
    private EMMessage msg;
    /**
     * The empty list is replaced in initView by the "msgs" extra, which is null if the caller did
     * not supply it.
     */
    private List<EMMessage> msgs = new ArrayList<>();
    /**
     * The click handlers act on three values: "normal" uses msg, while "zutiao" and "hebing" use
     * msgs.
     */
    private String kind;
    private String conversationId;
    private int conversationType;
    private LinearLayout select_group_chat;
    private ListView rec_adlist;

    /**
     * Backing list shared with friendAdapter; it is mutated in place, so the adapter sees changes
     * once notifyDataSetChanged is called.
     */
    private List<ADlistFragment.Friend.ResultBean> list;
    private ADlistFragment.FriendAdapter friendAdapter;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_select_new_chat);
        setTile("选择联系人");

        // Which extras matter depends on kind: msg for "normal", msgs for "zutiao", and msgs plus
        // the conversation id and type for "hebing"; conversationType falls back to -1.
        msg = getIntent().getParcelableExtra("msg");
        msgs = (List<EMMessage>) getIntent().getSerializableExtra("msgs");
        kind = getIntent().getStringExtra("kind");
        conversationId = getIntent().getStringExtra("conversationId");
        conversationType = getIntent().getIntExtra("conversationType", -1);
        select_group_chat = (LinearLayout) findViewById(R.id.select_group_chat);
        rec_adlist = (ListView) findViewById(R.id.rec_adlist);

        list = new ArrayList<>();
        friendAdapter = new ADlistFragment.FriendAdapter(this, list);
        rec_adlist.setAdapter(friendAdapter);

        rec_adlist.setOnItemClickListener(this);
        select_group_chat.setOnClickListener(this);

        // Must run after list and friendAdapter exist, because initData clears the list and
        // notifies the adapter.
        initData();
    }

    /**
     * 加载数据
     */
    private void initData() {
        String userId = SPUtil.getString(this, "USER_ID", "");
        // Falls back to company id "123" when none is stored.
        String companyId = SPUtil.getString(this, "COMPANY_ID", "123");

        // Clearing and notifying before the request keeps stale entries off screen while the list
        // reloads.
        list.clear();
        friendAdapter.notifyDataSetChanged();
        addSubscribe(HttpHelper.createApi().getFriendList(userId, companyId)
                .map(new BaseFunc<ADlistFragment.Friend>())
                .compose(RxSchedulers.<ADlistFragment.Friend>io_main())
                .subscribe(new RxSubscriber<ADlistFragment.Friend>() {
                                @Override
                                public void _onNext(ADlistFragment.Friend info) {
                                    // Any response other than res_code 200 with a non-empty result
                                    // is ignored and leaves the list empty; request errors are
                                    // ignored too.
                                    if (null != info && null != info.result && 200 == info.res_code && info.result.size() > 0) {
                                        for (ADlistFragment.Friend.ResultBean resultBean : info.result) {
                                            // The letter must be set before sort(), because the
                                            // comparator reads it.
                                            resultBean.letter = HanziToPinyin.getLetter(resultBean.userinfo.user_nickname);
                                        }

                                        list.addAll(info.result);
                                        sort();
                                        friendAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void _onError(String message) {
                                }
                            }
                ));

    }

    /**
     * Orders by letter with "#" after every other letter; for example "B", "#", "A" becomes "A",
     * "B", "#". Equal letters compare as 0, and a pair with a null entry or null userinfo returns
     * -1.
     */
    public void sort() {
        Collections.sort(list, new Comparator<ADlistFragment.Friend.ResultBean>() {
            @Override
            public int compare(ADlistFragment.Friend.ResultBean lhs,
                               ADlistFragment.Friend.ResultBean rhs) {
                if (lhs == null || rhs == null || lhs.userinfo == null || rhs.userinfo == null) {
                    return -1;
                }

                if (lhs.letter.equals(rhs.letter))
                    return lhs.letter.compareTo(rhs.letter);
                else {
                    if ("#".equals(lhs.letter))
                        return 1;
                    else if ("#".equals(rhs.letter))
                        return -1;
                    else return lhs.letter.compareTo(rhs.letter);

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_MSG_CODE: {
                // Only a successful send from the group screen closes this one; a cancel leaves
                // the contact list open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries without an _ids value ignore the tap.
        String chatId = list.get(position).userinfo._ids;
        if (TextUtils.isEmpty(chatId)) return;
        // "normal" and "zutiao" use the same dialog with kind passed through; "hebing" uses the
        // merged-message dialog, which also needs the conversation type and id.
        if ("normal".equals(kind)) {
            SendMsgHelper.showSendMsgDialog(this, EMMessage.ChatType.Chat, chatId, msg, msgs, kind);
        } else if ("zutiao".equals(kind)) {
            SendMsgHelper.showSendMsgDialog(this, EMMessage.ChatType.Chat, chatId, msg, msgs, kind);
        } else if ("hebing".equals(kind)) {
            SendMsgHelper.showSendHbMsgDialog(this, EMMessage.ChatType.Chat, chatId, msgs, conversationType, conversationId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_group_chat: {
                Intent intent = new Intent(this, SelectGroupChatActivity.class);
                // Puts the same per-kind payload the contact dialogs use; kind itself is added for
                // every case below.
                switch (kind) {
                    case "normal":
                        intent.putExtra("msg", msg);
                        break;
                    case "zutiao":
                        intent.putExtra("msgs", (Serializable) msgs);
                        break;
                    case "hebing":
                        intent.putExtra("msgs", (Serializable) msgs);
                        intent.putExtra("conversationType", conversationType);
                        intent.putExtra("conversationId", conversationId);
                        break;
                }
                intent.putExtra("kind", kind);
                startActivityForResult(intent, REQUEST_MSG_CODE);
                break;
            }
        }
    }
}
