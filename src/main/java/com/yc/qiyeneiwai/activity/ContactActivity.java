/*
 * Reads the device's mobile numbers from the phone contacts provider, sorts them by initial
 * letter, sends them as JSON to a server matching call and lists the server's matched entries in a
 * RecyclerView with an A–Z side bar. initView builds the views and the adapter over two shared
 * lists, then calls initData, which fills `contacts` through dealContacts and hands off to sort.
 * sort orders the local list, converts it to JSON and calls postContacts, whose response fills
 * `resultBeans`, the list the adapter actually renders. The add-button handler in the adapter
 * reads `contacts` at the same position as the row in `resultBeans`.
 */
package com.yc.qiyeneiwai.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.SearchAllActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.entity.ContactBean;
import com.yc.qiyeneiwai.helper.SearchHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.view.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactActivity extends ExpandBaseAcivity implements View.OnClickListener {
    private SideBar mSidBar;
    private RecyclerView recContact;
    private TextView mDialogTip;
    /**
     * Local device entries; the adapter holds this same list instance, so clearing or filling it
     * here is what the adapter sees.
     */
    private List<Contact> contacts;
    /**
     * Server match results and the adapter's data list; emptied before each request and filled
     * only in the response callback.
     */
    private List<ContactBean.ResultBean> resultBeans;
    private ContactAdater contactAdater;
    private LinearLayout leaNoInfo;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_contact);
        setTile("手机联系人");
        mSidBar = (SideBar) findViewById(R.id.sidrbar);
        recContact = (RecyclerView) findViewById(R.id.contacts);
        leaNoInfo = (LinearLayout) findViewById(R.id.lea_no_info);
        mDialogTip = (TextView) findViewById(R.id.group_dialog);
        // The side bar shows the currently touched letter in this tip view.
        mSidBar.setTextView(mDialogTip);
        //设置右侧[A-Z]快速导航栏按键按下时的响应
        mSidBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (!TextUtils.isEmpty(s)) {
                    // Returns the first row whose result letter starts with this character after
                    // uppercasing, or -1 when no row matches, in which case the list does not
                    // scroll.
                    int position = contactAdater.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        recContact.scrollToPosition(position);
                    }
                }
            }
        });
        contacts = new ArrayList<>();
        resultBeans = new ArrayList<>();
        // An empty search string makes convert show names and numbers without highlighting.
        contactAdater = new ContactAdater(this, resultBeans, contacts, R.layout.contact_item, "");
        recContact.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recContact.setAdapter(contactAdater);
        findViewById(R.id.edit_serch).setOnClickListener(this);
        // initData must run after the adapter exists, because it calls notifyDataSetChanged on it.
        initData();
    }


    /**
     * 获取手机联系人信息
     * 1、获得ContentResolver
     * 2、利用ContentResolver的query方法查询数据，用一个Cursor接收返回的结果
     * 3、Cursor接收的就是一行一行的数据，遍历即可
     */
    private void initData() {
        if (contacts != null) {
            contacts.clear();
        }
        contactAdater.notifyDataSetChanged();
        ContentResolver cResolver = getContentResolver();
        // No projection or selection is given, so every phone-data row is returned with all its
        // columns.
        Cursor cursor = cResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                null, null, null);
        // A null cursor returns early; an empty cursor also shows the empty view but falls
        // through, and since `contacts` stays empty, sort and the upload are skipped.
        if (cursor == null) {
            recContact.setVisibility(View.GONE);
            leaNoInfo.setVisibility(View.VISIBLE);
            return;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            recContact.setVisibility(View.GONE);
            leaNoInfo.setVisibility(View.VISIBLE);
        } else {
            while (cursor.moveToNext()) {
                //获取联系人信息
                dealContacts(cursor);
            }
            cursor.close();
        }
        // The sort and the network upload only happen when at least one mobile number was
        // collected.
        if (contacts.size() > 0) {
            sort();
        }
    }

    private void dealContacts(Cursor cursor) {
        // The id comes from the _ID column of this phone-data row.
        int contactId = cursor.getInt(cursor
                .getColumnIndex(ContactsContract.Contacts._ID));
        String name = cursor
                .getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        String mimetype = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Data.MIMETYPE));
        // Only phone rows of type TYPE_MOBILE are kept, so home or work numbers are skipped, and a
        // contact with two mobile numbers yields two entries.
        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
            if (cursor.getInt(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneNumber = AppUtil.trimTelNum(phoneNumber);
                // 添加手机号码
                Contact contact = new Contact(contactId, name, HanziToPinyin.getLetter(name), phoneNumber, false);
                contacts.add(contact);
            }
        }
    }


    /**
     * 按首字母排序
     */
    public void sort() {
        Collections.sort(contacts, new Comparator<Contact>() {
            //重写compare方法，主要两个参数相比，compareTo方法
            //如果相等的情况
            @Override
            public int compare(Contact entity1, Contact entity2) {
                // Equal letters compare as 0, so the stable sort keeps cursor order within a
                // letter; "#" always sorts after any other letter. For example, letters "B", "#",
                // "A" end up as "A", "B", "#".
                if (entity1.letter.equals(entity2.letter)) {
                    //字符串相等时比较是否是完全匹配，
                    return entity1.letter.compareTo(entity2.letter);
                } else {
                    //首字符不相等时，根据首字符做排序。
                    if ("#".equals(entity1.letter)) {
                        return 1;
                    } else if ("#".equals(entity2.letter)) {
                        return -1;
                    } else {
                        return entity1.letter.compareTo(entity2.letter);
                    }
                }
            }
        });
        //匹配联系人，转化成json
        try {
            // Builds one object per contact with user_name and, when the number is non-empty,
            // user_phone; an empty number leaves the user_phone key out.
            JSONArray array = new JSONArray();
            JSONObject obj;
            for (Contact contact : contacts) {
                obj = new JSONObject();
                if (!TextUtils.isEmpty(contact.phoneNum)) {
                    // Spaces are stripped only when the number also contains a dash: "138-0013
                    // 8000" becomes "13800138000", while "138 0013 8000" is sent as trimTelNum
                    // left it.
                    if (contact.phoneNum.contains("-")) {
                        String tel1 = contact.phoneNum.replace("-", "");
                        if (tel1.contains(" ")) {
                            obj.put("user_phone", tel1.replace(" ", ""));
                        } else {
                            obj.put("user_phone", tel1);
                        }
                    } else {
                        obj.put("user_phone", contact.phoneNum);
                    }
                }
                obj.put("user_name", contact.displayName);
                array.put(obj);
            }
            // The upload sits inside the try, so a JSON error stops the request from being sent.
            postContacts(array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postContacts(String jsonObject) {
        // The user id is read from SharedPreferences and defaults to an empty string.
        String USER_ID = SPUtil.getString(this, "USER_ID", "");
        // Cleared before the request, but the adapter is not notified until a non-empty response
        // arrives.
        if (resultBeans != null) {
            resultBeans.clear();
        }
        addSubscribe(HttpHelper.createApi()
                .matchContacts(jsonObject, USER_ID)
                .map(new BaseFunc<ContactBean>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ContactBean>() {

                    @Override
                    public void _onNext(ContactBean bean) {
                        if (bean == null) {
                            return;
                        }
                        // An empty result leaves `resultBeans` cleared and the view not refreshed.
                        if (bean.result.size() <= 0) {
                            return;
                        } else {
                            try {
                                for (ContactBean.ResultBean resultBean : bean.result
                                ) {
                                    // Each result gets its letter from user_name so the adapter
                                    // can find section headers; the results stay in server order
                                    // and are not re-sorted.
                                    String prefix = HanziToPinyin.getLetter(resultBean.user_name);
                                    resultBean.letter = prefix;
                                }
                                resultBeans.addAll(bean.result);
                                contactAdater.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // Errors are ignored, so the list simply stays empty.
                    @Override
                    public void _onError(String e) {
                    }
                }));
    }

    /**
     * 适配器
     */
    public static class ContactAdater extends BaseAdapter<ContactBean.ResultBean> implements SectionIndexer {

        /**
         * The same list instance as the activity's `resultBeans`, so entries added there appear
         * after notifyDataSetChanged.
         */
        private List<ContactBean.ResultBean> myContacts;
        private Context context;
        private List<Contact> contacts;
        private String strLike;

        public ContactAdater(Context ct, List<ContactBean.ResultBean> myContacts, List<Contact> contacts, int layoutId, String strLike) {
            super(ct, myContacts, layoutId);
            if (myContacts != null) {
                this.myContacts = myContacts;
            }
            if (ct != null) {
                this.context = ct;
            }
            if (contacts != null) {
                this.contacts = contacts;
            }
            this.strLike = strLike;
        }

        /**
         * No section labels are provided; only the two position methods below are used, for
         * headers and side-bar scrolling.
         */
        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        @Override
        public int getPositionForSection(int section) {
            // Linear scan for the first row whose uppercased letter starts with `section`. With
            // letters "a", "b", "b" and section 'B', the result is 1; rows with an empty letter
            // are skipped.
            for (int i = 0; i < myContacts.size(); i++) {
                String l = myContacts.get(i).letter;
                if (TextUtils.isEmpty(l.toUpperCase())) {
                    continue;
                }
                char firstChar = l.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the uppercased first character as an int, for example 'B' gives 66, or 0
            // when the row or its letter is missing or empty.
            if (myContacts.get(position) == null) {
                return 0;
            }
            if (TextUtils.isEmpty(myContacts.get(position).letter)) {
                return 0;
            }
            if (TextUtils.isEmpty(myContacts.get(position).letter.toUpperCase())) {
                return 0;
            }
            return myContacts.get(position).letter.toUpperCase().charAt(0);
        }

        @Override
        protected void convert(BaseViewHolder holder, final ContactBean.ResultBean resultBean, final int position, List<Object> payloads) {
            if (holder == null) {
                return;
            }
            if (resultBean == null) {
                return;
            }
            TextView letter = (TextView) holder.getView(R.id.letter);
            ImageView headImg = (ImageView) holder.getView(R.id.head_img);
            TextView contactName = (TextView) holder.getView(R.id.contact_name);
            TextView phone = (TextView) holder.getView(R.id.tv_phone_number);
            TextView wel = (TextView) holder.getView(R.id.wel_state);
            TextView apppName = (TextView) holder.getView(R.id.app_name);
            ImageView biaoShi = (ImageView) holder.getView(R.id.biaoshi);
            // A missing user or an empty photo URL loads "" so the error drawable is shown as the
            // default avatar.
            if (resultBean.user != null) {
                String photo = resultBean.user.user_photo;
                if (!TextUtils.isEmpty(photo)) {
                    Glide.with(context).load(photo).error(R.drawable.contact_default).into(headImg);
                } else {
                    Glide.with(context).load("").error(R.drawable.contact_default).into(headImg);
                }
            } else {
                Glide.with(context).load("").error(R.drawable.contact_default).into(headImg);
            }
            final String name = resultBean.user_name;
            // Any non-zero status shows the badge and a line with the user's nickname; status 0
            // hides both.
            if (resultBean.status != 0) {
                biaoShi.setVisibility(View.VISIBLE);
                apppName.setVisibility(View.VISIBLE);
                if (resultBean.user != null) {
                    String user_nickname = resultBean.user.user_nickname;
                    apppName.setText("姓名：" + user_nickname);
                } else {
                    apppName.setText("");
                }
            } else {
                biaoShi.setVisibility(View.GONE);
                apppName.setVisibility(View.GONE);
            }


            // With a search string, the whole name is colored when every character of it equals
            // strLike, which is only possible for a one-character search such as name "aa" with
            // strLike "a". Otherwise the name is split on the quoted search text, and the -1 limit
            // keeps trailing empty pieces so SearchHelper can rebuild the name with each match
            // colored.
            if (TextUtils.isEmpty(strLike)) {
                contactName.setText(name);
                phone.setText(resultBean.user_phone);
            } else {
                if (!TextUtils.isEmpty(name)) {
                    char[] names = name.toCharArray();
                    boolean isAll = true;
                    for (int i = 0; i < names.length; i++) {
                        if (!String.valueOf(names[i]).equals(strLike)) {
                            isAll = false;
                            break;
                        }
                    }
                    if (isAll) {
                        contactName.setText(Html.fromHtml("<font color='#118DF0'>" + name + "</font>"));
                    } else if (name.contains(strLike)) {
                        contactName.setText(Html.fromHtml(SearchHelper.setHtmlColor(name.split(Pattern.quote(strLike), -1), strLike)));
                    } else {
                        contactName.setText(name);
                    }
                    // Phone highlighting uses the same rules as the name, but it only runs when
                    // the name is non-empty.
                    char[] chars = resultBean.user_phone.toCharArray();
                    boolean isAllP = true;
                    for (int i = 0; i < chars.length; i++) {
                        if (!String.valueOf(chars[i]).equals(strLike)) {
                            isAllP = false;
                            break;
                        }
                    }
                    if (isAllP) {
                        phone.setText(Html.fromHtml("<font color='#118DF0'>" + resultBean.user_phone + "</font>"));
                    } else if (resultBean.user_phone.contains(strLike)) {
                        phone.setText(Html.fromHtml(SearchHelper.setHtmlColor(resultBean.user_phone.split(Pattern.quote(strLike), -1), strLike)));
                    } else {
                        phone.setText(resultBean.user_phone);
                    }
                }
            }

            // Status 2 and 0 both show the blue "添加" button, status 1 shows grey "已添加" without a
            // background, and any other status leaves the view as it was last bound.
            if (resultBean.status == 2) {
                wel.setText("添加");
                wel.setBackgroundResource(R.drawable.item_invite_dra);
                wel.setTextColor(Color.parseColor("#118DF0"));
            } else if (resultBean.status == 1) {
                wel.setText("已添加");
                wel.setTextColor(Color.parseColor("#999999"));
                wel.setClickable(false);
                wel.setBackground(null);
            } else if (resultBean.status == 0) {
                wel.setText("添加");
                wel.setBackgroundResource(R.drawable.item_invite_dra);
                wel.setTextColor(Color.parseColor("#118DF0"));
            }
            /**
             * 根据position获取该position的首字母
             */
            int section = getSectionForPosition(position);
            // The letter header shows only on the first row of its section. With letters "a", "b",
            // "b", rows 0 and 1 show "A" and "B", and row 2 hides its header because the first 'B'
            // row is 1.
            if (position == getPositionForSection(section)) {
                letter.setVisibility(View.VISIBLE);
                String prefix = resultBean.letter;
                if (!TextUtils.isEmpty(prefix)) {
                    prefix = String.valueOf(prefix.toUpperCase().charAt(0));
                }
                letter.setText(prefix);
            } else {
                letter.setVisibility(View.GONE);
            }
            wel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 0 opens the card-sending screen with this result and the local
                    // display name at the same index in `contacts`. Status 2 opens the profile
                    // screen, but only when the user and its _id are present. Status 1 does
                    // nothing.
                    if (resultBean.status == 0) {
                        Intent intent = new Intent(context, SendUserCardActivity.class);
                        intent.putExtra("userInfo", resultBean);
                        intent.putExtra("contactName", contacts.get(position).displayName);
                        context.startActivity(intent);
                    } else if (resultBean.status == 2) {
                        Intent intent = new Intent(context, UserInfoDetailActivity.class);
                        if (resultBean.user == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(resultBean.user._id)) {
                            return;
                        }
                        intent.putExtra("friend_id", resultBean.user._id);
                        intent.putExtra("from", "chat");
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * One mobile number from the device; isAdd is always created false in this class.
     */
    public static class Contact implements Serializable {
        public int contactId;
        public String displayName;
        public String letter;
        public String phoneNum;
        public boolean isAdd;

        public Contact(int contactId, String displayName, String letter, String phoneNum, boolean isAdd) {
            this.contactId = contactId;
            this.displayName = displayName;
            this.letter = letter;
            this.phoneNum = phoneNum;
            this.isAdd = isAdd;
        }
    }

    @Override
    public void onClick(View v) {
        // The search field acts as a button that opens the shared search screen, tagged as coming
        // from contacts.
        if (v.getId() == R.id.edit_serch) {
            Intent intent = new Intent(ContactActivity.this, SearchAllActivity.class);
            intent.putExtra("from", "contact");
            startActivity(intent);
        }
    }
}
