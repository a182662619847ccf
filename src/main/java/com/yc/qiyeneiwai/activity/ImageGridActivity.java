/*
 * Lets the user pick a local video and returns its path and duration. initView sizes the grid
 * cells and calls getVideos. getVideos reads path and duration from the media store, most recently
 * modified first, skips rows whose file is gone and fills the list the adapter shares. Tapping a
 * cell ends the screen with RESULT_OK.
 */
package com.yc.qiyeneiwai.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.util.DisplayUtil;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地视频: 列出媒体库里的视频(最新的在前), 点一个返回它的路径 "path" 和时长 "dur"(毫秒)
 */
public class ImageGridActivity extends ExpandBaseAcivity implements BaseAdapter.OnItemClickListener {

    private List<VideoEntity> videoList = new ArrayList<>();
    private RecyclerView rec_video_list;
    private TextView tv_no_video;
    private VideoGridAdapter videoGridAdapter;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_image_grid);
        setTile("选择视频");
        rec_video_list = findViewById(R.id.rec_video_list);
        tv_no_video = findViewById(R.id.tv_no_video);
        // 每行4个正方形格子
        int itemWidth = (DisplayUtil.getScreenWidth(this) - 15) / 4;
        videoGridAdapter = new VideoGridAdapter(this, videoList, R.layout.item_video_grid, itemWidth);
        rec_video_list.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        rec_video_list.setAdapter(videoGridAdapter);
        videoGridAdapter.setOnItemClickListener(this);
        getVideos();
    }

    /**
     * 从媒体库读取视频, 文件已不存在的跳过
     */
    private void getVideos() {
        ContentResolver resolver = getContentResolver();
        // Only the file path and duration columns are read; a null cursor leaves the list empty,
        // so the empty view is shown.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // Entries whose DATA column is null or whose file no longer exists on disk are
                // left out.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                VideoEntity entity = new VideoEntity();
                entity.path = path;
                entity.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                videoList.add(entity);
            }
            // Closed once the loop has read every row.
            cursor.close();
        }
        tv_no_video.setVisibility(videoList.isEmpty() ? View.VISIBLE : View.GONE);
        rec_video_list.setVisibility(videoList.isEmpty() ? View.GONE : View.VISIBLE);
        videoGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClickListener(View view, int position) {
        // position indexes videoList, which is the adapter's list, so the tapped cell and the
        // entry match.
        VideoEntity entity = videoList.get(position);
        Intent intent = new Intent();
        intent.putExtra("path", entity.path);
        // dur is put as an int extra, so the caller has to read it with getIntExtra.
        intent.putExtra("dur", entity.duration);
        setResult(RESULT_OK, intent);
        finish();
    }

    static class VideoEntity {
        String path;
        /**
         * 时长, 毫秒
         */
        int duration;
    }

    static class VideoGridAdapter extends BaseAdapter<VideoEntity> {
        /**
         * Kept for Glide, which loads each thumbnail from the video path.
         */
        private Context context;
        private int itemWidth;

        VideoGridAdapter(Context context, List<VideoEntity> list, int layoutId, int itemWidth) {
            super(context, list, layoutId);
            this.context = context;
            this.itemWidth = itemWidth;
        }

        @Override
        protected void convert(BaseViewHolder holder, VideoEntity entity, int position, List<Object> payloads) {
            if (holder == null || entity == null) return;
            ImageView img_video = (ImageView) holder.getView(R.id.img_video);
            TextView tv_video_dur = (TextView) holder.getView(R.id.tv_video_dur);
            // Both sides are set to itemWidth, so every cell is a square of the computed width.
            ViewGroup.LayoutParams params = img_video.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            img_video.setLayoutParams(params);
            GlideUtils.withNormal(context, entity.path, img_video);
            // 65400 毫秒显示为 "01:05"
            int seconds = entity.duration / 1000;
            // Minutes are not capped at 59: 3725000 ms gives 3725 s, shown as 62:05.
            tv_video_dur.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        }
    }
}
