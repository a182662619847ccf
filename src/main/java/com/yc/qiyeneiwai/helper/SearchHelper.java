/*
 * Runs three keyword searches for a search screen: friends and groups from local LitePal tables,
 * and phone contacts read from the contacts provider and then matched by the server. Each search
 * appends its results to a list the caller passes in and owns, notifies the adapter built on that
 * list, and calls showResult to show either the list or the no-result layout. The friend, group
 * and contact lists are only appended to here, so rows from an earlier search stay unless the list
 * was emptied first; resultBeans is the one list this class clears. setHtmlColor builds the
 * coloured HTML used to highlight a keyword.
 */
package com.yc.qiyeneiwai.helper;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.yc.qiyeneiwai.activity.ContactActivity;
import com.yc.qiyeneiwai.activity.group.GroupListActivity;
import com.yc.qiyeneiwai.adapter.FriedAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.db.Friends;
import com.yc.qiyeneiwai.bean.entity.ContactBean;
import com.yc.qiyeneiwai.bean.group.GroupInfoBean;
import com.yc.qiyeneiwai.fragment.MyCreatFragment;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.SPUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 搜索好友、群聊、手机联系人
 * Each search fills the list the screen's adapter holds, refreshes the adapter and shows either
 * the list or the "no result" layout.
 */
public final class SearchHelper {

    /**
     * Colour written into the font tags that setHtmlColor wraps around each keyword.
     */
    private static final String KEY_COLOR = "#118DF0";

    private SearchHelper() {
    }

    /**
     * Friends of the current user whose nickname or remark contains keyword, from the local
     * friend table.
     */
    public static void getFriendList(Activity context, List<Friends> friendsList, FriedAdapter adapter,
                                     RecyclerView recyclerView, LinearLayout noResult, String keyword) {
        // Results are limited to the user id stored in preferences; an empty string is passed when
        // none is stored.
        String uid = SPUtil.getString(context, "USER_ID", "");
        List<Friends> result = Friends.searchFriendList(keyword, uid);
        for (Friends friends : result) {
            // The adapter's letter headers need a letter on every row.
            if (TextUtils.isEmpty(friends.letter)) {
                friends.letter = HanziToPinyin.getLetter(friends.user_nickname);
            }
        }
        // Appended, not replaced, so this relies on friendsList having been emptied before a new
        // keyword.
        friendsList.addAll(result);
        adapter.notifyDataSetChanged();
        showResult(recyclerView, noResult, friendsList.size() > 0);
    }

    /**
     * The current user's groups, from the local group table, whose name contains keyword; the
     * keyword is highlighted in the names.
     */
    public static void getGroupInfoList(Activity context, List<GroupListActivity.GroupBean.GrouplistBean> groupList,
                                        MyCreatFragment.GroupInfoAdapter adapter, RecyclerView recyclerView,
                                        LinearLayout noResult, String keyword) {
        // The keyword is a bound argument placed between % wildcards, so it matches anywhere in
        // the name; a % or _ typed by the user still acts as a LIKE wildcard.
        String uid = SPUtil.getString(context, "USER_ID", "");
        List<GroupInfoBean> groups = DataSupport.where("user_id = ? and name like ?", uid, "%" + keyword + "%")
                .find(GroupInfoBean.class);
        // Copies each stored group into the row type the adapter draws; a field added to either
        // class must be copied here as well, or it shows empty in search results.
        for (GroupInfoBean bean : groups) {
            GroupListActivity.GroupBean.GrouplistBean gb = new GroupListActivity.GroupBean.GrouplistBean();
            gb.member = bean.member;
            gb.name = bean.name;
            gb.desc = bean.desc;
            gb.uid = bean.uid;
            gb.update_id = bean.update_id;
            gb.group_id = bean.group_id;
            gb.status = bean.status;
            gb.hex_create_time = bean.hex_create_time;
            gb.hex_update_time = bean.hex_update_time;
            gb.photo = bean.photo;
            gb.update_time = bean.update_time;
            gb.letter = bean.letter;
            gb.membersName = bean.membersName;
            groupList.add(gb);
        }
        // The keyword must reach the adapter before notifyDataSetChanged, so the redrawn rows
        // highlight the new keyword.
        adapter.setStrLike(keyword);
        adapter.notifyDataSetChanged();
        showResult(recyclerView, noResult, groupList.size() > 0);
    }

    /**
     * Phone contacts (mobile numbers) whose name contains keyword, sorted by letter with "#"
     * last, are matched against the server as on the phone-contacts screen; the matches fill
     * resultBeans, in the same order as contacts.
     */
    public static void getFuzzyQueryByName(Activity context, String keyword, final ContactActivity.ContactAdater adapter,
                                           final RecyclerView recyclerView, final LinearLayout noResult,
                                           List<ContactActivity.Contact> contacts,
                                           final List<ContactBean.ResultBean> resultBeans, String uid) {
        // Reads phone-number rows, one per number, so a contact with two mobile numbers gives two
        // entries. The projection order fixes the column indexes used below: 0 contact id, 1 name,
        // 2 number.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? AND "
                        + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?",
                new String[]{"%" + keyword + "%", String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)},
                null);
        // query can return null, and then no contacts are added.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                String phone = AppUtil.trimTelNum(cursor.getString(2));
                contacts.add(new ContactActivity.Contact(cursor.getInt(0), name, HanziToPinyin.getLetter(name), phone, false));
            }
            cursor.close();
        }
        // Matches from an earlier search are dropped before the new request, while contacts is
        // only appended to.
        resultBeans.clear();
        // With no contacts the server request is skipped and the no-result layout is shown.
        if (contacts.size() == 0) {
            adapter.notifyDataSetChanged();
            showResult(recyclerView, noResult, false);
            return;
        }
        // Orders contacts by index letter with "#" after every letter, e.g. B, M, Z, #.
        // Collections.sort is stable, so contacts that share a letter keep the cursor's order.
        Collections.sort(contacts, new Comparator<ContactActivity.Contact>() {
            @Override
            public int compare(ContactActivity.Contact c1, ContactActivity.Contact c2) {
                // Equal letters, including two "#", compare equal, so these contacts keep their
                // relative order.
                if (c1.letter.equals(c2.letter)) {
                    return 0;
                } else if ("#".equals(c1.letter)) {
                    return 1;
                } else if ("#".equals(c2.letter)) {
                    return -1;
                }
                // Letters other than "#" compare as plain strings.
                return c1.letter.compareTo(c2.letter);
            }
        });
        // Builds a JSON array with one object per contact in sorted order. A number such as
        // "138-1234 5678" is sent as "13812345678".
        JSONArray array = new JSONArray();
        try {
            for (ContactActivity.Contact contact : contacts) {
                JSONObject obj = new JSONObject();
                // user_phone is left out for a contact with no number; user_name is always sent.
                if (!TextUtils.isEmpty(contact.phoneNum)) {
                    obj.put("user_phone", contact.phoneNum.replace("-", "").replace(" ", ""));
                }
                obj.put("user_name", contact.displayName);
                array.put(obj);
            }
        } catch (JSONException e) {
            // On a JSON error the array keeps only the entries added before the failure, and the
            // request is still sent.
            e.printStackTrace();
        }
        // The callbacks below change views, so they rely on RxSchedulers.io_main delivering
        // results on the main thread.
        HttpHelper.createApi().matchContacts(array.toString(), uid)
                .map(new BaseFunc<ContactBean>())
                .compose(RxSchedulers.<ContactBean>io_main())
                .subscribe(new RxSubscriber<ContactBean>() {
                    @Override
                    public void _onNext(ContactBean bean) {
                        // A null response or a null result list adds nothing, and the no-result
                        // layout is shown.
                        if (bean != null && bean.result != null) {
                            for (ContactBean.ResultBean resultBean : bean.result) {
                                // The letter is worked out from the name the server returns, not
                                // from the phone contact's name.
                                resultBean.letter = HanziToPinyin.getLetter(resultBean.user_name);
                            }
                            resultBeans.addAll(bean.result);
                        }
                        adapter.notifyDataSetChanged();
                        showResult(recyclerView, noResult, resultBeans.size() > 0);
                    }

                    @Override
                    public void _onError(String message) {
                        // On error resultBeans stays empty, because it was cleared before the
                        // request.
                        showResult(recyclerView, noResult, false);
                    }
                });
    }

    /**
     * Rebuilds a text from the pieces String.split left around the keyword, with every keyword
     * coloured, for Html.fromHtml. split drops a keyword at the very end, so a single piece is
     * taken as the text before it: {"ab"} with "c" gives "ab" + coloured "c"; {"a", "b"} with "c"
     * gives "a" + coloured "c" + "b".
     */
    public static String setHtmlColor(String[] pieces, String keyword) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pieces.length; i++) {
            sb.append(pieces[i]);
            // The keyword goes between consecutive pieces, and after a lone piece. With {"a", "b",
            // ""} it follows only indexes 0 and 1, and nothing follows the last piece.
            if (i < pieces.length - 1 || pieces.length == 1) {
                sb.append("<font color='").append(KEY_COLOR).append("'>").append(keyword).append("</font>");
            }
        }
        return sb.toString();
    }

    /**
     * Exactly one of the two views is visible. GONE, rather than INVISIBLE, means the hidden view
     * takes up no space.
     */
    private static void showResult(RecyclerView recyclerView, LinearLayout noResult, boolean hasData) {
        recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        noResult.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }
}
