package com.yc.qiyeneiwai.activity.company;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cxyzy.cet.ClearEditText;
import com.google.gson.Gson;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.ContactActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.entity.ContactBean;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.KeywordUtil;
import com.yc.qiyeneiwai.util.NoDoubleUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.glide.GlideCircleTransform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectContactActivity extends ExpandBaseAcivity{

    private RecyclerView recContact;
    private List<ContactActivity.Contact> contacts;
    private ContactAdater contactAdater;
    private EditText edite_search;
    private List<ContactBean.ResultBean> resultBeans;
    private LinearLayout leaNoInfo;
    private List<ContactBean.ResultBean> main=new ArrayList<>();
    private int i=1;
    private Button btn_next;
    private List<String> phoneList=new ArrayList<>();
    private TextView hint_txt,hint_num;
    private ClearEditText edit_serch;
    private TextView cancel;
    private String companyId="";

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_contacts);
        setTile("添加员工");
        setRefrenceSence(0);
        companyId=getIntent().getStringExtra("companyId");

        recContact = (RecyclerView) findViewById(R.id.contacts);
        edite_search = (EditText) findViewById(R.id.edite_search);
        leaNoInfo = (LinearLayout) findViewById(R.id.lea_no_info);
        btn_next= (Button) findViewById(R.id.btn_next);
        hint_txt= (TextView) findViewById(R.id.hint_txt);
        hint_num= (TextView) findViewById(R.id.hint_num);
        edit_serch= (ClearEditText) findViewById(R.id.edit_serch);
        cancel= (TextView) findViewById(R.id.cancel);

        contacts = new ArrayList<>();
        resultBeans = new ArrayList<>();
        findViewById(R.id.buttom).setVisibility(View.VISIBLE);

        contactAdater = new ContactAdater(activity, resultBeans,R.layout.select_contact_item,"");
        recContact.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recContact.setAdapter(contactAdater);
        initData("");
        // The search field starts unfocusable, so the first tap goes to onClick (edit_serch).
        // There the title is hidden and focus is enabled.
        edit_serch.setFocusable(false);
        contactAdater.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {

                ImageView imageView = (ImageView) view.findViewById(R.id.is_chang);
                ContactBean.ResultBean resultBean= (ContactBean.ResultBean) imageView.getTag();

                // The tag holds the same object instance that sits in both main and resultBeans,
                // so flipping isCheck through main also flips the row shown at position.
                // Selections therefore survive searching and cancelling.
                int mainPos=main.indexOf(resultBean);

                if (main.get(mainPos).isCheck){
                    main.get(mainPos).isCheck=false;
                    resultBeans.get(position).isCheck=false;
                    // Removes only the first equal number. The same phone appears once for each
                    // time it was selected.
                    phoneList.remove(resultBean.user_phone);
                }else {
                    main.get(mainPos).isCheck=true;
                    resultBeans.get(position).isCheck=true;
                    phoneList.add(resultBean.user_phone);
                }
                contactAdater.notifyDataSetChanged();
                isChang();

            }
        });

        edit_serch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void isChang(){
        // The next button is clickable only while at least one number is selected. The hint shows
        // the count, e.g. 3 selections show "3个人".
        if (phoneList.size()==0){
            btn_next.setClickable(false);
            btn_next.setBackgroundResource(R.drawable.background_button_next);
           hint_txt.setText("请选择员工");
           hint_num.setText("");
        }else {
            btn_next.setClickable(true);
            btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
            hint_txt.setText("已选择");
            hint_num.setText(phoneList.size()+"个人");
        }

    }

    private void initData(String sortKey) {
        if (contacts != null) {
            contacts.clear();
        }
        contactAdater.notifyDataSetChanged();
        ContentResolver cr = getContentResolver();
        //查询电话号码
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                "display_name like ?", new String[]{"%" + sortKey + "%"}, null);
        if (cursor == null) {
            leaNoInfo.setVisibility(View.VISIBLE);
            recContact.setVisibility(View.GONE);
            return;
        } else {
            leaNoInfo.setVisibility(View.GONE);
            recContact.setVisibility(View.VISIBLE);
        }
        if (cursor.getCount() == 0) {
            recContact.setVisibility(View.GONE);
            leaNoInfo.setVisibility(View.VISIBLE);
        } else {
            while (cursor.moveToNext()) {
                dealContacts(cursor);
            }
            cursor.close();
        }

        // Sorting also triggers the upload in sort(). With no mobile numbers found, nothing is
        // sent to the server.
        if (this.contacts.size() > 0) {
            sort();
        }
    }

    private void dealContacts(Cursor cursor){

        int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data._ID));
        String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        String mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
        // Only phone rows of the mobile type become contacts. Home, work and other numbers are
        // dropped.
        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
            int phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            //手机
            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                //手机号码
                String phoneNum = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                //联系人信息
                String letter = HanziToPinyin.getLetter(displayName);
                ContactActivity.Contact contact=new ContactActivity.Contact(contactId, displayName, letter, phoneNum, false);
                contacts.add(contact);
            }
        }

    }

    public void sort() {
        Collections.sort(contacts, new Comparator<ContactActivity.Contact>() {
            public int compare(ContactActivity.Contact contact1, ContactActivity.Contact t2) {
                // Equal letters compare as 0. "#" always sorts after every other letter, and the
                // rest sort lexicographically.
                if (contact1.letter.equals(t2.letter)) {
                    return contact1.letter.compareTo(t2.letter);
                } else {
                    if ("#".equals(contact1.letter)) {
                        return 1;
                    } else if ("#".equals(t2.letter)) {
                        return -1;
                    }
                    return contact1.letter.compareTo(t2.letter);
                }
            }
        });
        try{
            JSONArray jsonArray=new JSONArray();
            for (ContactActivity.Contact contact: contacts) {
                JSONObject jsonObject=new JSONObject();
                if (!TextUtils.isEmpty(contact.phoneNum)){

                    if (contact.phoneNum.contains("-")){
                        String a=contact.phoneNum.replace("-","");

                        if (a.contains(" ")){
                            a= a.replace(" ","");
                            jsonObject.put("user_phone",a);
                        }else jsonObject.put("user_phone",a);

                    }else {
                        // Numbers without a dash drop "+86" and spaces. "+86 138 0000 0000"
                        // becomes "13800000000". Numbers with a dash only lose dashes and spaces,
                        // so "138-0000-0000" becomes "13800000000".
                        String phone=contact.phoneNum.replace("+86","").replace(" ","");
                        jsonObject.put("user_phone",phone);
                    }
                 }

                // The name is sent even when the phone is empty. Such entries carry only
                // user_name.
                jsonObject.put("user_name" ,contact.displayName);
                jsonArray.put(jsonObject);
            }

            String json=jsonArray.toString();
            postContacts(json);

        }catch (Exception e){
             e.printStackTrace();
        }
    }

    private void postContacts(String json){
        String userId = SPUtil.getString(this, "USER_ID", "");
        if (resultBeans!=null){
            // The visible list is emptied before the request. On error it stays empty, because
            // _onError does nothing.
            resultBeans.clear();
        }

        addSubscribe(HttpHelper.createApi().matchContacts(json,userId)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ContactBean>() {
                    @Override
                    public void _onNext(ContactBean contactBean) {
                        if (contactBean==null)return;
                        if (contactBean.result.size()<=0)return;
                        for (ContactBean.ResultBean resultBean:contactBean.result){
                            // Only results whose status is not 0 are listed. Each one is shared by
                            // main and resultBeans.
                            if (resultBean.status!=0){
                                main.add(resultBean);
                                resultBeans.add(resultBean);
                                String letter = HanziToPinyin.getLetter(resultBean.user_name);
                                // The letter is needed by the adapter's section lookup, which
                                // reads its first char.
                                resultBean.letter=letter;
                            }

                        }

                        contactAdater.notifyDataSetChanged();
                    }

                    @Override
                    public void _onError(String message) {

                    }
                }));
    }

    @Override
    public void onClick(View view) {
        // The click proceeds only when NoDoubleUtils reports isFastClick as true. Other taps are
        // dropped.
        if (!NoDoubleUtils.getInstance().isFastClick()){
            return;
        }
        switch (view.getId()){
            case R.id.btn_next:
            addMember(phoneList,MyApplication.companyinfo.get_ids(),companyId);
                break;
            case R.id.edit_serch:
               cancel.setVisibility(View.VISIBLE);
               hideTitle();
               // Focus is enabled only after the tap, so the keyboard does not open when the
               // screen starts.
               edit_serch.setFocusable(true);
               edit_serch.setFocusableInTouchMode(true);
               edit_serch.requestFocus();
                break;
            case R.id.cancel:
                // Restores every matched contact. Selections are kept, since isCheck lives on the
                // shared objects.
                setMainList();
                cancel.setVisibility(View.GONE);
                showTitle();
                break;
        }
    }


    private void search(String s){
        if (resultBeans!=null){
            resultBeans.clear();
        }

        for (ContactBean.ResultBean a:main){
            // Case-sensitive substring match. An empty string matches every name.
            if (a.user_name.contains(s)){
                resultBeans.add(a);
            }
        }
        contactAdater.notifyDataSetChanged();
    }

    private void setMainList(){
        if (resultBeans!=null){
            resultBeans.clear();
        }
        resultBeans.addAll(main);
    }


    private void addMember(List<String> phones, String creatorId, String comny_id){
        // Nothing is sent when no one is selected.
        if (phones.size()==0)return;
           Gson gson=new Gson();
        // The numbers are sent as a JSON array of strings, e.g. ["13800000000","13900000000"].
        String json=gson.toJson(phones);
        addSubscribe(HttpHelper.createApi().addMembers(json,creatorId,comny_id)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        if (expandEntity==null)return;
                        // Only res_code 200 counts as success. The caller then receives result
                        // code 1001 and this screen closes. Any other code shows the "already in
                        // the organisation" message and the screen stays open.
                        if (expandEntity.res_code==200){
                            showToastShort("添加成功");
                            setResult(1001);
                            finish();
                        }else {
                            showToastShort("已存在的组织架构的用户无法邀请,请返回查看");
                        }
                    }

                    @Override
                    public void _onError(String message) {
                         showToastShort(message);
                    }
                }));
    }

    public static class ContactAdater extends BaseAdapter<ContactBean.ResultBean> implements SectionIndexer{
        private List<ContactBean.ResultBean> contacts;
        private Context context;
        private String strLike;


        public ContactAdater(Context context,List<ContactBean.ResultBean> contacts,int layoutId,String s) {
            super(context, contacts,layoutId);
            this.contacts=contacts;
            this.context=context;
            this.strLike=s;
        }

        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < contacts.size(); i++) {
                String l = contacts.get(i).letter;
                // letter must be non-empty here, or charAt(0) throws. It is set from HanziToPinyin
                // when server results arrive.
                char firstChar = l.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            // -1 means no row starts with that section's letter.
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the char code of the first letter as the section, e.g. 'L' gives 76.
            // getPositionForSection compares against that same code.
            return contacts.get(position).letter.toUpperCase().charAt(0);
        }

        @Override
        public Object[] getSections() {
            // No section labels are supplied. Only the position/section mapping above is used.
            return new Object[0];
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, ContactBean.ResultBean resultBean, int position, List<Object> payloads) {
            if (baseViewHolder==null||resultBean==null)return;

            TextView letter = (TextView) baseViewHolder.getView(R.id.letter);
            ImageView head = (ImageView) baseViewHolder.getView(R.id.head_img);
            TextView contactNmae = (TextView) baseViewHolder.getView(R.id.contact_name);
            TextView contactPhone = (TextView) baseViewHolder.getView(R.id.tv_phone_number);
            TextView wel_state = (TextView) baseViewHolder.getView(R.id.wel_state);
            ImageView isChang= (ImageView) baseViewHolder.getView(R.id.is_chang);

            if (!StringUtils.isEmpty(resultBean.user_photo)) {
               Glide.with(context).load(resultBean.user_photo).transform(new GlideCircleTransform(context)).error(R.drawable.contact_default).into(head);
            } else Glide.with(context).load("").transform(new GlideCircleTransform(context)).error(R.drawable.contact_default).into(head);

            if (!resultBean.isCheck){
                isChang.setBackgroundResource(R.mipmap.radio_off);
            }else isChang.setBackgroundResource(R.mipmap.radio_on);
            isChang.setTag(resultBean);

            String contact_name=resultBean.user_name;
            // strLike is "" from this activity, so names are shown without keyword highlighting.
            if (TextUtils.isEmpty(strLike)){
                contactNmae.setText(contact_name);
            }else  contactNmae.setText(KeywordUtil.matcherSearchTitle(context.getResources().getColor(R.color.bg_blue),resultBean.user_name, strLike));
            contactPhone.setText(resultBean.user_phone);


            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(getSectionForPosition(position))) {
                letter.setVisibility(View.VISIBLE);
                String firstLetter=resultBean.letter;
                if (!TextUtils.isEmpty(firstLetter)){
                    char ch = firstLetter.toUpperCase().charAt(0);
                    firstLetter=String.valueOf(ch);
                }
                letter.setText(firstLetter);
            } else {
                letter.setVisibility(View.GONE);
            }
        }


        public static class Contact implements Serializable {
            public Contact(int contactId, String displayName, String letter, String phoneNum, boolean isSelect) {
                this.contactId = contactId;
                this.displayName = displayName;
                this.letter = letter;
                this.phoneNum = phoneNum;
                this.isAdd = isSelect;
            }

            public int contactId;
            public String displayName;
            public String letter;
            public String phoneNum;
            public boolean isAdd;
        }
    }
}
