/*
 * Lets the user pick up to nine images from the device's external media store in a four-column
 * grid, then returns the chosen file paths to the caller. initView builds the grid, and getPics
 * then fills pictureDataBeans with paths whose files exist, reverses the cursor order and
 * refreshes the adapter. The adapter holds the same list and changes those bean objects when a
 * cell's selector is tapped. It keeps a running count and an order number on each bean. The send
 * button reads the beans' isSelect flags to build the "paths" result. A tap on the item itself
 * opens a full-size preview and leaves the selection alone.
 */
package com.yc.qiyeneiwai.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.util.DisplayUtil;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectPicActivity extends ExpandBaseAcivity implements BaseAdapter.OnItemClickListener {
    /**
     * The adapter is given this same list, so selections made in the grid are seen here when
     * sending.
     */
    private List<PictureDataBean> pictureDataBeans = new ArrayList<>();
    private int fraMainWidth;
    private RecyclerView rec_pic_list;
    private ImageGridAdapter imageGridAdapter;
    private TextView tv_send;
    /**
     * Handed to the adapter once at setup; from then on the adapter keeps and updates its own copy
     * of the count.
     */
    private int clickNum = 0;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_select_pic);
        setTile("所有图片");
        setRightText("取消");
        rec_pic_list = findViewById(R.id.rec_pic_list);
        tv_send = findViewById(R.id.tv_send);
        // Must run before setFraMainWidth below, because fraMainWidth stays 0 until it is computed
        // here.
        getGridWidth();
        imageGridAdapter = new ImageGridAdapter(this, pictureDataBeans, R.layout.item_pic_grid);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        rec_pic_list.setLayoutManager(layoutManager);
        imageGridAdapter.setFraMainWidth(fraMainWidth);
        imageGridAdapter.setClickNum(clickNum);
        // The stable ids come from getItemId, which returns the item's position.
        imageGridAdapter.setHasStableIds(true);//刷新缓存
        rec_pic_list.setAdapter(imageGridAdapter);
        imageGridAdapter.setOnItemClickListener(this);
        // Runs after the adapter is attached, so the notifyDataSetChanged inside getPics reaches
        // the grid.
        getPics();
        tv_send.setOnClickListener(this);
    }

    private void getGridWidth() {
        int width = DisplayUtil.getScreenWidth(this);
        // Cell side for four columns: the screen width minus 15, divided by 4 with integer
        // truncation; for example, a width of 1080 gives (1080 - 15) / 4 = 266.
        fraMainWidth = (width - 15) / 4;
    }

    private void getPics() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();
        // No projection, filter or sort order is given, so every column comes back in the
        // provider's default row order.
        Cursor mCursor = mContentResolver.query(mImageUri, null, null, null, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            while (mCursor.moveToNext()) {
                PictureDataBean pictureDataBean = new PictureDataBean();
                // The DATA column holds a file path, and getColumnIndexOrThrow throws if that
                // column is absent; rows whose file no longer exists are skipped.
                String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                File file = new File(path);
                if (file.exists()) {
                    pictureDataBean.isContSelect = false;
                    pictureDataBean.isSelect = false;
                    pictureDataBean.path = path;
                    pictureDataBean.num = 0;
                    pictureDataBeans.add(pictureDataBean);
                }
            }
            // Only reached when the cursor had rows; an empty result leaves the list empty and the
            // grid unrefreshed.
            Collections.reverse(pictureDataBeans);
            imageGridAdapter.notifyDataSetChanged();
        }
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_send) {
            Intent intent = new Intent();
            List<String> paths = new ArrayList<>();
            for (PictureDataBean pictureDataBean : pictureDataBeans) {
                if (pictureDataBean.isSelect)
                    paths.add(pictureDataBean.path);
            }
            intent.putExtra("paths", (Serializable) paths);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        finish();
    }

    @Override
    public void onItemClickListener(View parentView, int position) {
        PictureDataBean pictureDataBean = pictureDataBeans.get(position);
        if (pictureDataBean == null) return;
        Intent intent = new Intent(SelectPicActivity.this, ShowBigImage.class);
        intent.putExtra("remotepath", pictureDataBean.path);
        intent.putExtra("from", "album");
        startActivity(intent);
    }

    /**
     * isSelect marks a chosen image, isContSelect blocks an image once nine are chosen, and num is
     * its 1-based selection order, or 0 when it is not selected.
     */
    static class PictureDataBean implements Serializable {
        public String path;
        public boolean isSelect = false;
        public boolean isContSelect = false;
        public int num;
    }

    /**
     * Binds each bean to a square cell and owns the selection rules; clickNum counts current
     * selections and never goes past 9.
     */
    static class ImageGridAdapter extends BaseAdapter<PictureDataBean> {

        private Context context;
        private int fraMainWidth;
        private int clickNum;
        private List<PictureDataBean> list;

        public ImageGridAdapter(Context context, List<PictureDataBean> list, int layoutId) {
            super(context, list, layoutId);
            if (context != null)
                this.context = context;
            if (list != null)
                this.list = list;
        }

        @Override
        protected void convert(BaseViewHolder holder, PictureDataBean pictureDataBean, int position, List<Object> payloads) {
            if (holder == null) return;
            if (pictureDataBean == null) return;
            FrameLayout fraMain = (FrameLayout) holder.getView(R.id.fra_main);
            ImageView imgPic = (ImageView) holder.getView(R.id.img_pic);
            TextView tv_select = (TextView) holder.getView(R.id.tv_select);
            TextView tv_unselect = (TextView) holder.getView(R.id.tv_unselect);
            TextView tv_cantclick = (TextView) holder.getView(R.id.tv_cantclick);
            LinearLayout lea_select = (LinearLayout) holder.getView(R.id.lea_select);

            LinearLayout.LayoutParams reParams = (LinearLayout.LayoutParams) fraMain.getLayoutParams();
            reParams.width = fraMainWidth;
            reParams.height = fraMainWidth;
            reParams.topMargin = 5;
            reParams.bottomMargin = 5;
            fraMain.setLayoutParams(reParams);

            GlideUtils.withNormal(context, pictureDataBean.path, imgPic);
            imgPic.setTag(R.id.image_tag, pictureDataBean.path);

            tv_select.setVisibility(pictureDataBean.isSelect == true ? View.VISIBLE : View.GONE);
            tv_unselect.setVisibility(pictureDataBean.isSelect == true ? View.GONE : View.VISIBLE);
            tv_cantclick.setVisibility(pictureDataBean.isContSelect == true ? View.VISIBLE : View.GONE);
            // The order number is drawn only for a selected bean while the count is between 1 and
            // 9.
            if (clickNum >= 1 && clickNum <= 9 && pictureDataBean.isSelect) {
                tv_select.setText(pictureDataBean.num + "");
                tv_select.setBackgroundResource(R.drawable.pic_select);
            }
            lea_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int getCLick = getClickNum();
                    // A bean can be selected only while fewer than nine are chosen and it is
                    // neither selected nor blocked. It gets the next number, so the third pick
                    // gets num 3.
                    if (getCLick < 9 && getCLick >= 0 && !pictureDataBean.isSelect && !pictureDataBean.isContSelect) {
                        pictureDataBean.isSelect = true;
                        pictureDataBean.isContSelect = false;
                        clickNum++;
                        pictureDataBean.num = clickNum;
                        // Reaching nine blocks every unselected bean, so further taps on them fall
                        // through both branches.
                        if (clickNum == 9) {
                            for (PictureDataBean pictureDataBean : list) {
                                if (!pictureDataBean.isSelect) {
                                    pictureDataBean.isContSelect = true;
                                }
                            }
                        }
                        setClickNum(clickNum);
                    } else if (clickNum <= 9 && clickNum > 0 && pictureDataBean.isSelect) {
                        pictureDataBean.isSelect = false;
                        pictureDataBean.isContSelect = false;
                        if (clickNum == 9) {
                            for (PictureDataBean pictureDataBean : list) {
                                pictureDataBean.isContSelect = false;
                            }
                        }
                        int selectNum = pictureDataBean.num;
                        for (PictureDataBean pictureDataBean : list) {
                            if (pictureDataBean.num > selectNum) {
                                pictureDataBean.num--;
                            }
                        }
                        clickNum--;
                        pictureDataBean.num = 0;
                        setClickNum(clickNum);
                    }
                    // Rebinds every cell, because one tap can change other beans' numbers and
                    // blocked flags.
                    notifyDataSetChanged();
                }
            });
        }

        public void setFraMainWidth(int fraMainWidth) {
            this.fraMainWidth = fraMainWidth;
        }

        public void setClickNum(int clickNum) {
            this.clickNum = clickNum;
        }

        public int getClickNum() {
            return clickNum;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
