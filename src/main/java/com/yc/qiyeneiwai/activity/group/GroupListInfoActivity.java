/*
 * Hosts two group tabs, created and joined, in a ViewPager backed by MyGroupAdapter over the
 * fragments list. setItem keeps the pager page, the tab underline views, the tab text colours and
 * the index field in step. It is reached from tab taps and from onPageSelected on swipes. A tap
 * calls setCurrentItem, which can fire onPageSelected and call setItem again with the same value,
 * a harmless repeat. The search field opens SearchAllActivity tagged "groupList", and the title
 * bar's right text opens SelectContactForGroupActivity.
 */
package com.yc.qiyeneiwai.activity.group;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.SearchAllActivity;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.fragment.MyCreatFragment;
import com.yc.qiyeneiwai.fragment.MyJoinFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupListInfoActivity extends ExpandBaseAcivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private EditText edite_search;
    private TextView tv_my_creat;
    private TextView tv_my_join;
    private View view_my_creat;
    private View view_my_join;
    private ViewPager vp_my_group;
    private List<Fragment> fragments = new ArrayList<>();
    private MyGroupAdapter myGroupAdapter;
    private MyCreatFragment myCreatFragment;
    private MyJoinFragment myJoinFragment;
    /**
     * Mirrors the selected tab, 0 for created and 1 for joined; setItem and onPageSelected both
     * write it.
     */
    private int index = 0;


    /**
     * The adapter is attached before initFragment fills the fragments list, which is why
     * initFragment must call notifyDataSetChanged. The page listener is registered after the
     * initial setItem(0).
     */
    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_group_list_info);
        setTile("我的群组");
        setRightText("发起群聊");
        edite_search = findViewById(R.id.edite_search);
        tv_my_creat = findViewById(R.id.tv_my_creat);
        tv_my_join = findViewById(R.id.tv_my_join);
        view_my_creat = findViewById(R.id.view_my_creat);
        view_my_join = findViewById(R.id.view_my_join);
        vp_my_group = findViewById(R.id.vp_my_group);
        myGroupAdapter = new MyGroupAdapter(getSupportFragmentManager());
        vp_my_group.setAdapter(myGroupAdapter);
        initFragment();
        vp_my_group.setOnPageChangeListener(this);
        edite_search.setOnClickListener(this);
        tv_my_creat.setOnClickListener(this);
        tv_my_join.setOnClickListener(this);
    }

    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        startActivity(new Intent(this, SelectContactForGroupActivity.class));
    }

    /**
     * Only 0 and 1 are handled; any other index changes nothing, which matches the two pages that
     * initFragment creates.
     */
    private void setItem(int index) {
        switch (index) {
            case 0:
                this.index = 0;
                vp_my_group.setCurrentItem(0);
                view_my_creat.setVisibility(View.VISIBLE);
                view_my_join.setVisibility(View.GONE);
                tv_my_creat.setTextColor(Color.parseColor("#118DF0"));
                tv_my_join.setTextColor(Color.parseColor("#292929"));
                break;
            case 1:
                this.index = 1;
                vp_my_group.setCurrentItem(1);
                view_my_creat.setVisibility(View.GONE);
                view_my_join.setVisibility(View.VISIBLE);
                tv_my_join.setTextColor(Color.parseColor("#118DF0"));
                tv_my_creat.setTextColor(Color.parseColor("#292929"));
                break;
        }
    }

    /**
     * Pages come straight from the fragments list by position, so page order is the order
     * initFragment adds them: created, then joined.
     */
    class MyGroupAdapter extends FragmentPagerAdapter {

        public MyGroupAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }
    }

    /**
     * Adds both fragments, notifies the adapter so the pager sees a count of 2, then selects tab 0
     * so the header styling matches page 0 from the start.
     */
    private void initFragment() {
        myCreatFragment = new MyCreatFragment();
        fragments.add(myCreatFragment);
        myJoinFragment = new MyJoinFragment();
        fragments.add(myJoinFragment);
        myGroupAdapter.notifyDataSetChanged();
        setItem(0);
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Swipes route through setItem so the header tabs follow the page the user lands on.
     */
    @Override
    public void onPageSelected(int i) {
        index = i;
        setItem(index);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edite_search://搜索群组
                Intent intent = new Intent(this, SearchAllActivity.class);
                intent.putExtra("from", "groupList");
                startActivity(intent);
                break;
            case R.id.tv_my_creat:
                setItem(0);
                break;
            case R.id.tv_my_join:
                setItem(1);
                break;
        }
    }

}
