/*
 * Shows a two-part industry picker: a horizontal tab strip (ButtonAdapter) and a vertical list
 * (BusinAdapter) are both fed the same res_list, which is fetched once from the network. Tapping a
 * tab highlights it, centres it and scrolls the vertical list to the same index. Scrolling the
 * vertical list highlights and centres the matching tab. Picking an entry through the
 * ItemChildClick callback returns its text and tag to the caller and closes the screen. A result
 * from the search screen, opened with request code 1, can also close it.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.adapter.BusinAdapter;
import com.yc.qiyeneiwai.adapter.ButtonAdapter;
import com.yc.qiyeneiwai.adapter.ItemChildClick;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.Business;
import com.yc.qiyeneiwai.network.HttpHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectBusinessActivity extends EbaseActivity implements ItemChildClick {
    private LinearLayout lay_search;
    private RecyclerView mRecycler_h;
    private RecyclerView mRecycler_v;
    /**
     * Holds the latest instance of this screen, assigned in loadViewLayout and cleared in onDestroy.
     */
    public static ItemChildClick itemChildClick;

    private ButtonAdapter buttonAdapter;
    private LinearLayoutManager linearLayoutManager;
    private BusinAdapter businAdapter;
    private  LinearLayoutManager linearLayoutManager_v;
    private boolean mShouldScroll;
    private int mToPosition;
    /**
     * Screen width in pixels, used to centre a tab: with width 1080 and a 200px tab the offset is
     * (1080-200)/2 = 440.
     */
    int width;
    /**
     * Shared by both adapters, so an index in the tab strip is the same entry in the vertical
     * list; falg marks the highlighted entry and is cleared on every other entry before one is set
     * to 1.
     */
    List<Business.ResListBean> res_list=new ArrayList<>();
    @Override
    protected void loadViewLayout() {
        WindowManager wm = (WindowManager) this .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        setContentLayout(R.layout.activity_select_business);
        itemChildClick=this;
        setTile("所在行业");
    }

    @Override
    protected void findViewById() {
        lay_search = (LinearLayout) findViewById(R.id.lay_search);

        mRecycler_h = (RecyclerView) findViewById(R.id.mRecycler_h);
        mRecycler_v = (RecyclerView) findViewById(R.id.mRecycler_v);


    }

    @Override
    protected void setListener() {
        // buttonAdapter is only created in processLogic, so this method fails with a null adapter
        // unless processLogic has already run.
        buttonAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                for (Business.ResListBean ress: res_list) {
                    ress.falg=0;
                }
                // The tab position indexes res_list directly, which holds because the tab adapter
                // was given this same list.
                res_list.get(position).falg=1;
                buttonAdapter.notifyDataSetChanged();
                // Centres the tapped tab using its measured width, then scrolls the vertical list
                // to the matching entry.
                linearLayoutManager.scrollToPositionWithOffset(position,  (width-  view.getWidth())/2);
                moveToPosition(linearLayoutManager_v,position);
            }
        });
    }

    @Override
    protected void processLogic() {
        mRecycler_v.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView also reports onScrolled with zero deltas after a layout pass; those
                // calls are ignored so the highlight changes only on a real vertical scroll.
                if (dy==0){

                   return;
                }
                // 根据列表首个可见项同步高亮并居中顶部标签
                int pos = linearLayoutManager_v.findFirstVisibleItemPosition();

                for (Business.ResListBean ress: res_list) {
                    ress.falg=0;
                }
                res_list.get(pos).falg=1;
                buttonAdapter.notifyDataSetChanged();

                // Null when the tab at pos is not currently laid out in the strip; the highlight
                // is still updated but the strip is not re-centred.
                View viewByPosition = linearLayoutManager.findViewByPosition(pos);
               if (viewByPosition!=null) {
                   linearLayoutManager.scrollToPositionWithOffset(pos, (width - viewByPosition.getWidth()) / 2);
               }


            }
        });

        buttonAdapter=new ButtonAdapter(this);
        linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler_h.setLayoutManager(linearLayoutManager);
        mRecycler_h.setAdapter(buttonAdapter);
        // Attaches the adapter to its RecyclerView, as the BaseQuickAdapter library requires
        // before setNewData is used.
        buttonAdapter.bindToRecyclerView(mRecycler_h);

        businAdapter=new BusinAdapter(this);
        linearLayoutManager_v=new LinearLayoutManager(this);
        mRecycler_v.setLayoutManager(linearLayoutManager_v);
        mRecycler_v.setAdapter(businAdapter);

        businAdapter.bindToRecyclerView(mRecycler_v);

        getData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_search:
                startActivityForResult(new Intent(this, SearchBussinessActivity.class), 1);
                break;
        }
    }

    private void getData(){
        showLoadingDialog("加载中...");
        addSubscribe(HttpHelper.createApi().selectListBusin().map(new BaseFunc<Business>())
                .compose(RxSchedulers.<Business>io_main()).subscribe(new RxSubscriber<Business>() {
            @Override
            public void _onNext(Business bean) {
                dismissLoadingDialog();
                // An empty or null response leaves both adapters as they were; otherwise the first
                // entry starts highlighted.
                if (bean != null) {
                    if (bean.getRes_list().size()!=0) {
                        res_list=bean.getRes_list();
                      res_list.get(0).falg=1;
                        buttonAdapter.setNewData(res_list);
businAdapter.setNewData(res_list);
                    }
                }
            }

            @Override
            public void _onError(String msg) {
                dismissLoadingDialog();
                showToastShort(msg == null ? "网络异常" : msg);
            }
        }));
    }








    /**
     * Handles three cases. A target before the first visible child uses smoothScrollToPosition. A
     * visible target is scrolled by its child's top so it lands at the top: with children 5 to 9
     * visible and position 7, child index 2 is used. A target past the last visible child scrolls
     * toward it and records mToPosition and mShouldScroll.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {

        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }


    @Override
    public void onItemChildClick(View v) {

        TextView tv=(TextView) v;
        Intent intent=new Intent();
        intent.putExtra("busin", tv.getText().toString());
        // The tag must be a String or null, otherwise the cast throws.
        intent.putExtra("f", (String) tv.getTag());
        // Result code 1 carries the chosen text under "busin" and the tag under "f".
        setResult(1, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this instance, so a newer
        // screen's registration is kept.
        if (itemChildClick == this) {
            itemChildClick = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips RESULT_CANCELED (0) and RESULT_OK (-1); any other code from the search screen,
        // such as 1, is passed on unchanged to this screen's caller.
        if (resultCode!=0&&resultCode!=RESULT_OK){
            if (requestCode == 1) {
                setResult(1, data);
                finish();
            }
        }

    }

    public static void moveToPosition(LinearLayoutManager manager, int n) {
        manager.scrollToPositionWithOffset(n, 0);
        // Places item n at the top with zero offset, then turns on stack-from-end on the same
        // manager.
        manager.setStackFromEnd(true);
    }
}
