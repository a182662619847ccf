/*
 * A search screen whose data source is picked by the "from" intent extra. The choices are friends,
 * groups, a contact fuzzy search by name, or Baidu place suggestions for a city. Typing only
 * toggles the clear button and hides results; the search runs when the keyboard's search action
 * calls initData. initData builds a fresh adapter over the member list for that mode, clears the
 * list and starts the lookup. Picking a friend or group opens ChatActivity, while picking a place
 * returns its coordinates and name as this activity's result. The suggestion search and each row's
 * geocoder are destroyed when replaced, and the suggestion search also on destroy.
 */
package com.yc.qiyeneiwai.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.ChoiceLocationActivity;
import com.yc.qiyeneiwai.activity.ContactActivity;
import com.yc.qiyeneiwai.activity.group.GroupListActivity;
import com.yc.qiyeneiwai.adapter.FriedAdapter;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.bean.db.Friends;
import com.yc.qiyeneiwai.bean.entity.ContactBean;
import com.yc.qiyeneiwai.fragment.MyCreatFragment;
import com.yc.qiyeneiwai.helper.SearchHelper;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.SPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

//全局查询
public class SearchAllActivity extends ExpandBaseAcivity implements View.OnClickListener,TextWatcher ,TextView.OnEditorActionListener{
    private EditText edite_search;
    private LinearLayout lea_no_source;
    private TextView tv_cancel;
    private LinearLayout lea_clear;
    private RecyclerView rec_data;

    /**
     * uid comes from the "USER_ID" preference and is used only by the contact search; from selects
     * the mode; city scopes the place suggestions.
     */
    private String uid;
    private String from;
    private String city;

    //通讯录适配器
    private ContactActivity.ContactAdater contactAdater;
    /**
     * contacts and resultBeans are both handed to the contact adapter and to the fuzzy query, but
     * only contacts is cleared before a new contact search.
     */
    private List<ContactActivity.Contact> contacts = new ArrayList<>();
    private List<ContactBean.ResultBean> resultBeans = new ArrayList<>();
    //好友列表的适配器
    private FriedAdapter friedListAdapter;
    private List<Friends> friendsList = new ArrayList<>();
    //群聊列表的适配器
    private MyCreatFragment.GroupInfoAdapter groupInfoAdapter;
    private List<GroupListActivity.GroupBean.GrouplistBean> groupInfoLists = new ArrayList<>();

    //定位location适配器
    private LocationAdapter locationAdapter;
    /**
     * Filled by the suggestion callback and read by position in the location click handler, so
     * adapter rows and this list share indexes.
     */
    private List<ChoiceLocationActivity.LocationInfo> locationInfos = new ArrayList<>();
    /**
     * Holds at most one live suggestion search; getLocation destroys the old one before creating
     * the next, and onDestroy releases the last.
     */
    private SuggestionSearch suggestionSearch;

    /**
     * Only binds views, reads the user id and the two extras, raises the keyboard and registers
     * listeners; no results load until a search action.
     */
    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_search);
        hideTitle();
        uid= SPUtil.getString(this,"USER_ID","");
        edite_search = findViewById(R.id.edite_search);
        lea_no_source = findViewById(R.id.lea_no_source);
        tv_cancel = findViewById(R.id.tv_cancel);
        lea_clear = findViewById(R.id.lea_clear);
        rec_data = findViewById(R.id.rec_data);
        from=getIntent().getStringExtra("from");
        city=getIntent().getStringExtra("city");
        KeyBordUtil.showKeyboard(true,this);

        lea_clear.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        edite_search.addTextChangedListener(this);
        edite_search.setOnEditorActionListener(this);
    }
    /**
     * Each call builds a new adapter and layout manager, so a repeated search replaces the
     * previous adapter while reusing the same member list; an empty or null mode returns at once,
     * and an unknown mode matches no case and does nothing.
     */
    private void initData(String from){
        if (TextUtils.isEmpty(from)||(from==null)){
            return;
        }
        switch (from){
            case "friendlist":
                friedListAdapter = new FriedAdapter(this,friendsList,R.layout.friend_list_item,"");
                rec_data.setLayoutManager(new LinearLayoutManager(this,OrientationHelper.VERTICAL,false));
                rec_data.setAdapter(friedListAdapter);
                friedListAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClickListener(View itemView, int position) {
                        KeyBordUtil.showKeyboard(false,SearchAllActivity.this);
                        // This guards a null entry in the list, not an out-of-range position.
                        if (friendsList.get(position)==null){
                            return;
                        }
                        Intent intent=new Intent(SearchAllActivity.this, ChatActivity.class);
                        // chatType 1 opens a one-to-one chat keyed by the friend's _ids; the group
                        // branch below uses chatType 2 with group id and name.
                        intent.putExtra("chatType",1);
                        intent.putExtra("userId",friendsList.get(position)._ids);
                        startActivity(intent);
                    }
                });

                if (friendsList!=null){
                    // The adapter was just built over this same list, so clearing it here keeps
                    // rows from a previous search from piling up under the new results.
                    friendsList.clear();
                }
                SearchHelper.getFriendList(this,friendsList,friedListAdapter,rec_data,lea_no_source,edite_search.getText().toString());
                break;
            case "groupList":
                groupInfoAdapter = new MyCreatFragment.GroupInfoAdapter(this,groupInfoLists,R.layout.group_list_info_item);
                rec_data.setLayoutManager(new LinearLayoutManager(this,OrientationHelper.VERTICAL,false));
                rec_data.setAdapter(groupInfoAdapter);
                groupInfoAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClickListener(View itemView, int position) {
                        KeyBordUtil.showKeyboard(false,SearchAllActivity.this);
                        if (groupInfoLists.get(position)==null){
                            return;
                        }
                        Intent intent=new Intent(SearchAllActivity.this, ChatActivity.class);
                        intent.putExtra("groupId",groupInfoLists.get(position).group_id);
                        intent.putExtra("groupName",groupInfoLists.get(position).name);
                        intent.putExtra("chatType",2);
                        startActivity(intent);
                    }
                });

                if (groupInfoLists!=null){
                    groupInfoLists.clear();
                }
                SearchHelper.getGroupInfoList(this,groupInfoLists,groupInfoAdapter,rec_data,lea_no_source,edite_search.getText().toString());
                break;
            case "contact":
                // The query text is fixed into the adapter when it is built, which is why a new
                // adapter is made for every search.
                contactAdater=new ContactActivity.ContactAdater(this,resultBeans,contacts,R.layout.contact_item,edite_search.getText().toString());
                rec_data.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL,false));
                rec_data.setAdapter(contactAdater);

                if (contacts!=null){
                    contacts.clear();
                }
                SearchHelper.getFuzzyQueryByName(this,edite_search.getText().toString(),contactAdater,rec_data,lea_no_source,contacts,resultBeans,uid);
                break;
            case "location":
                locationAdapter = new LocationAdapter(this,locationInfos,R.layout.location_info_item,edite_search.getText().toString());
                rec_data.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL,false));
                rec_data.setAdapter(locationAdapter);
                locationAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClickListener(View itemView, int position) {
                        KeyBordUtil.showKeyboard(false,SearchAllActivity.this);
                        if (locationInfos.get(position)==null){
                            return;
                        }

                        Intent intent=new Intent();
                        // The coordinates go back under "position" and the name under "name";
                        // finish right after setResult returns them to the activity that started
                        // this one for a result.
                        intent.putExtra("position",locationInfos.get(position).latLng);
                        intent.putExtra("name",locationInfos.get(position).name);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }
                });
                if (locationInfos!=null){
                    locationInfos.clear();
                }
                // Unlike the other branches, the list is filled later by the suggestion callback
                // rather than by a SearchHelper call.
                getLocation();
                break;

        }
    }

    //百度定位查询
    private void getLocation() {
        // 初始化建议搜索模块，注册建议搜索事件监听
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }
        // A new instance per search means a late callback from an earlier query goes to a
        // destroyed object instead of adding rows to this search's list.
        suggestionSearch = SuggestionSearch.newInstance();


        suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                // A null result or a null suggestion list is treated the same as an empty one and
                // shows the no-result layout.
                if (suggestionResult != null && suggestionResult.getAllSuggestions() != null) {

                    List<SuggestionResult.SuggestionInfo> allSuggestions = suggestionResult.getAllSuggestions();

                    if (allSuggestions.size()>0){
                        rec_data.setVisibility(View.VISIBLE);
                        lea_no_source.setVisibility(View.GONE);
                        // Each suggestion becomes one unchecked row taking key as name, address
                        // and pt as coordinates; three suggestions give three rows appended to the
                        // list cleared in initData.
                        for (int i = 0; i < allSuggestions.size(); i++) {
                            ChoiceLocationActivity.LocationInfo locationInfo = new ChoiceLocationActivity.LocationInfo();
                            locationInfo.isCheck=false;
                            locationInfo.name=allSuggestions.get(i).key;
                            locationInfo.address=allSuggestions.get(i).address;
                            locationInfo.latLng=allSuggestions.get(i).pt;
                            locationInfos.add(locationInfo);
                        }

                        locationAdapter.notifyDataSetChanged();

                    }else {
                        rec_data.setVisibility(View.GONE);
                        lea_no_source.setVisibility(View.VISIBLE);
                    }
                } else {
                    rec_data.setVisibility(View.GONE);
                    lea_no_source.setVisibility(View.VISIBLE);
                }
            }
        });
        // The keyword is the current query text; when the city extra is empty or missing, a fixed
        // default city is used instead.
        suggestionSearch.requestSuggestion((new SuggestionSearchOption())
                .keyword(edite_search.getText().toString())
                .city(TextUtils.isEmpty(city)?"北京":city));
    }

    /**
     * 适配器 百度地址
     */
    public static class LocationAdapter extends BaseAdapter<ChoiceLocationActivity.LocationInfo>{
        /**
         * list is set only for a non-null argument; strLike is the query term that convert
         * highlights in each name.
         */
        private List<ChoiceLocationActivity.LocationInfo> list;
        private String strLike;

        public LocationAdapter(Context context, List<ChoiceLocationActivity.LocationInfo> list, int itemLayoutId,String string) {
            super(context, list, itemLayoutId);
            if (list != null) {
                this.list = list;
            }

            this.strLike = string;
        }
        /**
         * Binds a row by colouring the search term inside the place name, then shows the
         * suggestion's address and starts a reverse geocode that may later overwrite that address
         * text.
         */
        @Override
        protected void convert(BaseViewHolder holder, ChoiceLocationActivity.LocationInfo item, int position, List<Object> payloads) {
            if (holder==null){
                return;
            }
            if (item==null){
                return;
            }

            TextView tv_location_name = (TextView) holder.getView(R.id.tv_location_name);
            TextView tv_location_address = (TextView)holder.getView(R.id.tv_location_detail);

            // With an empty term the method returns before setting either text or starting a
            // lookup.
            if (TextUtils.isEmpty(strLike)){
                return;
            }

            // flagFirstL stays true only when every character of the name equals the term on its
            // own. For term "A", name "AA" stays true and is coloured whole, while "AB" turns
            // false at 'B'. A term longer than one character never equals a single character, so
            // only an empty name keeps the flag true.
            char[] chars = item.name.toCharArray();
            boolean flagFirstL = true;
            for (int i = 0;i< chars.length;i++){
                String s = String.valueOf(chars[i]);
                if (s.equals(strLike)){
                    continue;
                }
                flagFirstL = false;
                break;
            }

            if (flagFirstL){
                tv_location_name.setText(Html.fromHtml("<font color='#118DF0'>" + item.name + "</font>"));
            }else {
                if (item.name.contains(strLike)){
                    // Pattern.quote makes regex symbols in the term match literally, and limit -1
                    // keeps trailing empty pieces. Splitting "Park A Park" by "Park" gives "", " A
                    // ", "", so the term's place at the end still has a slot; the pieces and term
                    // go to SearchHelper.setHtmlColor, whose HTML is rendered.
                    String string = SearchHelper.setHtmlColor(item.name.split(Pattern.quote(strLike), -1),strLike);
                    tv_location_name.setText(Html.fromHtml(string));
                }else {
                    tv_location_name.setText(item.name);
                }
            }
            //反地理编码获取地址
            getInfoFromLAL(item.latLng,tv_location_address);
            tv_location_address.setText(item.address);

        }
        /**
         * The text view's tag under R.id.tv_location_detail holds the geocoder currently working
         * for that row. When a recycled view is bound again, the previous geocoder is destroyed
         * and replaced before the new lookup starts.
         */
        private void getInfoFromLAL(LatLng latLng, TextView tv_location_address) {
            GeoCoder geocoder = GeoCoder.newInstance();
            Object previous = tv_location_address.getTag(R.id.tv_location_detail);
            if (previous instanceof GeoCoder) {
                ((GeoCoder) previous).destroy();
            }
            tv_location_address.setTag(R.id.tv_location_detail, geocoder);
            geocoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                    // If the tag no longer points to this geocoder, the view was rebound to
                    // another item since the request, so this result is dropped.
                    if (tv_location_address.getTag(R.id.tv_location_detail) != geocoder) {
                        return;
                    }
                    String strInfo;
                    // A null result or any error code shows a fixed failure message instead of an
                    // address.
                    if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                        strInfo = "定位失败，请检查网络！";
                    } else {
                        strInfo = reverseGeoCodeResult.getAddress();
                    }
                    tv_location_address.setText(strInfo);
                    // Clearing the tag before destroying means the next bind of this view finds
                    // nothing to destroy a second time.
                    tv_location_address.setTag(R.id.tv_location_detail, null);
                    geocoder.destroy();
                }
            });
            try {
                ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(latLng);
                geocoder.reverseGeoCode(option);
            } catch (Exception e) {
                e.printStackTrace();
                // If starting the lookup throws, the same cleanup runs so no dead geocoder stays
                // attached to the view.
                tv_location_address.setTag(R.id.tv_location_detail, null);
                geocoder.destroy();
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (suggestionSearch!=null){
            suggestionSearch.destroy();
        }

    }

    @Override
    public void onClick(View view) {
        // Setting empty text fires onTextChanged, which also hides the no-result view; cancel
        // hides the keyboard before closing.
        switch (view.getId()){
            case R.id.lea_clear:
                edite_search.setText("");
                rec_data.setVisibility(View.GONE);
                lea_clear.setVisibility(View.GONE);
                break;
            case R.id.tv_cancel:
                KeyBordUtil.showKeyboard(false,this);
                finish();
                break;
        }

    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty box hides the clear button, results and no-result view together; a non-empty
        // box only shows the clear button and leaves results as they were until the next search.
        if (TextUtils.isEmpty(s)){
            lea_clear.setVisibility(View.GONE);
            rec_data.setVisibility(View.GONE);
            lea_no_source.setVisibility(View.GONE);
        }else {
            lea_clear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the keyboard's search action is consumed by returning true, and with an empty query
        // it just hides the keyboard; other actions return false so the default handling still
        // runs.
        if (i==EditorInfo.IME_ACTION_SEARCH){
            KeyBordUtil.showKeyboard(false,this);
            if (!TextUtils.isEmpty(edite_search.getText().toString())){
                initData(from);
            }
            return true;
        }
        return false;
    }
}
