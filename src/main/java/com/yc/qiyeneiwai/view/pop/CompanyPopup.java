/*
 * A white popup that lists companies in a RecyclerView, with the search name highlighted in each
 * company name. The constructor fills the adapter, configures the window and then measures the
 * content once, so that showUp can place the popup centred above an anchor view. The adapter keeps
 * the list and search name it was given so that convert can highlight matches, tag each row's
 * close icon with the company's phone and hide the divider under the last row.
 */
package com.yc.qiyeneiwai.view.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.util.KeywordUtil;

import java.util.List;

public class CompanyPopup extends PopupWindow {


    private int popupWidth;
    private int popupHeight;
    private RecyclerView mRecycler;
    private CompanyPopup.MyAdapter adapter;
    private LinearLayoutManager linearLayoutManager;

    public CompanyPopup(Activity conetxt, List<Company> companyList, String name) {
        super(conetxt);
        View inflate = LayoutInflater.from(conetxt).inflate(R.layout.company_pop, null);
        mRecycler = inflate.findViewById(R.id.mRecycler);
        linearLayoutManager = new LinearLayoutManager(conetxt);
        mRecycler.setLayoutManager(linearLayoutManager);
        adapter = new CompanyPopup.MyAdapter(conetxt);
        mRecycler.setAdapter(adapter);
        adapter.setNewData(companyList, name);

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(conetxt.getResources().getColor(R.color.white)));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(inflate);


        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });


        // Measuring with UNSPECIFIED specs gives the content's natural size at construction time;
        // popupWidth and popupHeight are set only here, so they do not follow later changes to the
        // list.
        inflate.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupHeight = inflate.getMeasuredHeight();
        popupWidth = inflate.getMeasuredWidth();

    }

    /**
     * Centres the popup horizontally on the anchor and puts its bottom edge at the anchor's top;
     * for example, an anchor at x 100 with width 200 and a 300 px popup gives x = 100 + 100 - 150
     * = 50, and y is the anchor's top minus popupHeight.
     */
    public void showUp(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + anchor.getWidth() / 2 - popupWidth / 2,
                location[1] - popupHeight);
    }


    public static class MyAdapter extends BaseQuickAdapter<Company, MyAdapter.MyViewHolder> {
        private Context context;


        public MyAdapter(Context context) {
            super(R.layout.activity_login_phone_list_item);
            this.context = context;
        }

        @Override
        protected void convert(MyViewHolder helper, final Company item) {
            // The colour, the company name and the stored search name go to
            // KeywordUtil.matcherSearchTitle, and its result becomes the row text.
            helper.phone_txt.setText(KeywordUtil.matcherSearchTitle(
                    mContext.getResources().getColor(
                            R.color.bg_blue),
                    item.getCompany_name(),
                    name));
            // The phone number is stored on the close icon as its tag, and both views are
            // registered as child-click targets for BaseQuickAdapter.
            helper.close_icon.setTag(item.getPhone());
            helper.addOnClickListener(R.id.phone_txt).addOnClickListener(R.id.close_icon);

            // Only the last row hides its divider: with three companies, position 2 is hidden and
            // positions 0 and 1 show it.
            if (helper.getPosition() == companyList.size() - 1) {
                helper.line.setVisibility(View.GONE);
            } else {
                helper.line.setVisibility(View.VISIBLE);
            }

        }

        class MyViewHolder extends BaseViewHolder {
            ImageView close_icon;
            TextView phone_txt;
            View line;

            public MyViewHolder(View view) {
                super(view);
                close_icon = view.findViewById(R.id.close_icon);
                phone_txt = view.findViewById(R.id.phone_txt);
                line = view.findViewById(R.id.line);
            }

        }

        private List<Company> companyList;
        private String name = "";

        /**
         * Stores the search name and list before delegating, because convert reads both while the
         * base adapter binds rows.
         */
        public void setNewData(List<Company> companyList, String name) {
            this.name = name;
            this.companyList = companyList;
            super.setNewData(companyList);
        }
    }
}
