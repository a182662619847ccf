/*
 * Reads the device's phone contacts and keeps the mobile numbers, sorted by first letter. It posts
 * them as JSON to the server to match against users, then shows the returned list with letter
 * headers and a side index bar. fetchData creates the lists and the header map, and the decoration
 * and adapter then use them. initData fills contacts, sort() uploads them, and _onNext fills
 * resultBeans and mHeaderList before preOperation wires the index bar. Tapping an item opens card
 * sending for status 0, or the user detail screen for status 2.
 */
package com.yc.qiyeneiwai.common;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.SendUserCardActivity;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.activity.chat.SearchAllActivity;
import com.yc.qiyeneiwai.adapter.ContactAdater;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.entity.ContactBean;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.GsonManager;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.SPUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class ContactActivity extends ExpandBaseAcivity implements View.OnClickListener {


    /**
     * Device contacts built by dealContacts, sorted and uploaded, and read by position in the item
     * click handler.
     */
    private List<Contact> contacts;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private View mLetterHintView;
    private PopupWindow mOperationInfoDialog;
    private LinearLayout leaNoInfo;
    private ContactAdater contactAdater;
    /**
     * Maps an adapter position to the letter of the group starting there; insertion order follows
     * ascending positions, so the index bar lists letters in list order.
     */
    private LinkedHashMap<Integer, String> mHeaderList;
    /**
     * Rows returned by the server and shown by the adapter; filled in place by _onNext.
     */
    private List<ContactBean.ResultBean> resultBeans;


    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_contact_list);
        setTile("手机联系人");
        mRecyclerView = (RecyclerView) findViewById(R.id.contacts);
        leaNoInfo = (LinearLayout) findViewById(R.id.lea_no_info);
        // Must run before the decoration and adapter are set up, since it creates the header map
        // and result list handed to them.
        fetchData();
        contactAdater = new ContactAdater(this, "");
        mRecyclerView.setLayoutManager(mLayoutManager = new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new FloatingBarItemDecoration(this, mHeaderList));
        mRecyclerView.setAdapter(contactAdater);
        contactAdater.setNewData(resultBeans);
        // Runs after the adapter exists because initData calls notifyDataSetChanged on it.
        initData();
        findViewById(R.id.edit_serch).setOnClickListener(this);
        contactAdater.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // Only statuses 0 and 2 react to a tap; any other status does nothing.
                if (resultBeans.get(position).status == 0) {
                    //发送用户名片
                    Intent intent = new Intent(ContactActivity.this, SendUserCardActivity.class);
                    intent.putExtra("userInfo", resultBeans.get(position));
                    intent.putExtra("contactName", contacts.get(position).user_name);
                    startActivity(intent);
                } else if (resultBeans.get(position).status == 2) {
                    //  进入好友详情
                    Intent intent = new Intent(ContactActivity.this, UserInfoDetailActivity.class);
                    // Without a user or with an empty user id, nothing is opened.
                    if (resultBeans.get(position).user == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(resultBeans.get(position).user._id)) {
                        return;
                    }
                    intent.putExtra("friend_id", resultBeans.get(position).user._id);
                    intent.putExtra("from", "chat");
                    startActivity(intent);

                }

            }
        });

    }

    /**
     * The loading dialog shown here is dismissed when the list is empty, on an error, or at the end
     * of a non-empty server response.
     */
    private void initData() {

        showLoadingDialog("加载中...");

        if (contacts != null) {
            contacts.clear();
        }
        contactAdater.notifyDataSetChanged();

        // Queries every phone data row with no projection, filter or sort order.
        Cursor cursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                null);
        try {
            if (cursor == null) {
                //电话号码为空
                showNoContacts();
                return;
            }
            // With zero rows the empty views appear here; the loading dialog is dismissed a moment
            // later by showNoContacts, since contacts stays empty.
            if (cursor.getCount() == 0) {
                //电话号码为空
                mRecyclerView.setVisibility(View.GONE);
                leaNoInfo.setVisibility(View.VISIBLE);
            } else {
                // Each row goes to dealContacts, which appends only qualifying mobile numbers.
                while (cursor.moveToNext()) {
                    dealContacts(cursor);
                }
                cursor.close();
            }
            // Uploading happens only when at least one number survived filtering.
            if (contacts.size() > 0) {
                sort();
            } else {
                showNoContacts();
            }

        } catch (Exception e) {
            // Any failure while reading rows ends loading and shows the empty view.
            e.printStackTrace();
            showNoContacts();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /** Ends the loading and shows the empty view instead of the list. */
    private void showNoContacts() {
        dismissLoadingDialog();
        mRecyclerView.setVisibility(View.GONE);
        leaNoInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Turns one phone row into a Contact. Spaces and dashes are stripped, so "138 0013-8000"
     * becomes "13800138000". Numbers must start with "1" but not "1065"; the name's first letter
     * becomes the sort key, and isAdd starts false.
     */
    private void dealContacts(Cursor cursor) {


        int rindex = cursor
                .getInt(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
        String name = cursor
                .getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        String contentType = cursor
                .getString(cursor
                        .getColumnIndex(ContactsContract.Data.MIMETYPE));
        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                .equals(contentType)) {
            String phoneNumber = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // A null number throws here, and initData's catch then shows the empty view.
            phoneNumber = phoneNumber.replace(" ", "");
            phoneNumber = phoneNumber.replace("-", "");
            if (phoneNumber.startsWith("1") && !phoneNumber.startsWith("1065")) {
                String firstLetter;
                phoneNumber = AppUtil.trimTelNum(phoneNumber);
                firstLetter = HanziToPinyin.getLetter(name);
                Contact contact = new Contact(rindex, name, firstLetter, phoneNumber, false);
                contacts.add(contact);
            }
        }

    }

    /**
     * Orders contacts by letter with "#" last, e.g. letters B, #, A become A, B, #, then
     * serializes the list with Gson and uploads it.
     */
    public void sort() {

        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                // Equal letters yield 0, so Collections.sort, being stable, keeps query order
                // inside each letter group.
                if (o1.letter.equals(o2.letter)) {
                    return o1.letter.compareTo(o2.letter);
                } else {
                    if ("#".equals(o1.letter)) {
                        return 1;
                    } else if ("#".equals(o2.letter)) {
                        return -1;
                    }
                    return o1.letter.compareTo(o2.letter);
                }
            }
        });
        try {
            // Serialization or request-setup exceptions are only printed.
            postContacts(GsonManager.toJson(contacts));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上传联系人
    private void postContacts(String data) {

        // Falls back to an empty string when no user id is stored.
        String user_id = SPUtil.getString(this, "USER_ID", "");
        // Emptied before the request so repeated loads do not append duplicates.
        if (resultBeans != null) {
            resultBeans.clear();
        }
        addSubscribe(HttpHelper.createApi().matchContacts(data, user_id).map(new BaseFunc<ContactBean>())
                .compose(RxSchedulers.io_main()).subscribe(new RxSubscriber<ContactBean>() {
                    @Override
                    public void _onNext(ContactBean contactBean) {

                        //添加头部
                        if (contactBean == null) {
                            // A null response returns without touching the list or the dialog.
                            return;
                        }
                        // An empty result dismisses the loading dialog and shows the empty view.
                        if (contactBean.result.size() <= 0) {
                            showNoContacts();
                            return;
                        }
                        try {
                            // The header at position 0 uses the letter as received from the
                            // server. The loop then replaces each row's letter with one derived
                            // from user_name, and adds a header wherever it differs, ignoring
                            // case, from the previous row. For letters A, A, B, C the map becomes
                            // {0:A, 2:B, 3:C}.
                            addHeaderToList(0, contactBean.result.get(0).letter);
                            for (int i = 0; i < contactBean.result.size(); i++) {
                                //设置默认首字母
                                contactBean.result.get(i).letter = HanziToPinyin.getLetter(contactBean.result.get(i).user_name);
                                if (i >= 1) {
                                    //首字母变化时添加头部
                                    if (!contactBean.result.get(i - 1).letter.equalsIgnoreCase(contactBean.result.get(i).letter)) {
                                        addHeaderToList(i, contactBean.result.get(i).letter);
                                    }
                                }
                            }
                            // Rows are added only after all headers are computed, so the
                            // decoration and index bar see a complete map.
                            resultBeans.addAll(contactBean.result);
                            preOperation();
                            contactAdater.notifyDataSetChanged();
                            dismissLoadingDialog();
                        } catch (Exception e) {
                            // On an exception the stack trace is printed and the list is not
                            // refreshed.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        // A request error ends loading and shows the server's message as a toast.
                        dismissLoadingDialog();
                        Toast.makeText(ContactActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }));

    }


    /**
     * One device contact as serialized by Gson into the upload JSON.
     */
    public static class Contact implements Serializable {
        public int contactId;//联系人的ID
        public String user_name;//名字
        public String letter;//首字母
        public String user_phone;//电话
        public boolean isAdd;//是否添加过

        /**
         * isAdd is always passed as false by dealContacts.
         */
        public Contact(int contactId, String user_name, String letter, String user_phone, boolean isAdd) {
            this.contactId = contactId;
            this.user_name = user_name;
            this.letter = letter;
            this.user_phone = user_phone;
            this.isAdd = isAdd;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //搜索联系人
            case R.id.edit_serch:
                startActivity(new Intent(this, SearchAllActivity.class).putExtra("from", "contact"));
                break;
        }
    }

    /**
     * Both lists are always replaced, but the header map is created only on the first call and
     * kept afterward.
     */
    private void fetchData() {
        contacts = new ArrayList<>();
        resultBeans = new ArrayList<>();
        if (mHeaderList == null) {
            mHeaderList = new LinkedHashMap<>();
        }
    }

    /**
     * 显示字母提示框
     *
     * @param letter
     */
    private void showLetterHintDialog(String letter) {
        // The popup and its view are built once on first use and reused for later letters.
        if (mOperationInfoDialog == null) {
            mLetterHintView = getLayoutInflater().inflate(R.layout.dialog_letter_hint, null);
            // Created non-focusable, so the index bar keeps receiving touch events while the hint
            // is shown.
            mOperationInfoDialog = new PopupWindow(mLetterHintView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mOperationInfoDialog.setOutsideTouchable(true);
        }
        TextView textView = (TextView) mLetterHintView.findViewById(R.id.dialog_letter_hint_textview);
        textView.setText(letter);
        // Shown centered over the activity's content view on each call.
        mOperationInfoDialog.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content),
                Gravity.CENTER, 0, 0);
    }

    /**
     * 隐藏字母提示框
     */
    private void hideLetterHintDialog() {
        // Relies on onTouchingStart having already created the popup through showLetterHintDialog.
        if (mOperationInfoDialog.isShowing()) {
            mOperationInfoDialog.dismiss();
        }
    }

    /**
     * 预处理
     */
    private void preOperation() {

        IndexBar indexBar = (IndexBar) findViewById(R.id.share_add_contact_sidebar);
        // The bar's letters are the header map's values, in position order.
        indexBar.setNavigators(new ArrayList<String>(mHeaderList.values()));
//设置监听事件
        indexBar.setOnTouchingLetterChangedListener(new IndexBar.OnTouchingLetterChangeListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                showLetterHintDialog(letter);
//循环查询需要定位的index值,然后进行定位滚动
                for (Integer integer : mHeaderList.keySet()) {
                    String value = mHeaderList.get(integer);
                    if (value.equals(letter)) {
                        mLayoutManager.scrollToPositionWithOffset(integer, 0);
                        break;
                    }
                }
            }

            @Override
            public void onTouchingStart(String letter) {
//显示需要定位的文字
                showLetterHintDialog(letter);
            }

            @Override
            public void onTouchingEnd(String letter) {
//隐藏文字
                hideLetterHintDialog();
            }
        });
    }

    /**
     * 添加头部
     *
     * @param index 位置
     */
    private void addHeaderToList(int index, String letter) {
        // A repeated index replaces that position's letter instead of adding a second entry.
        mHeaderList.put(index, letter);
    }

}
