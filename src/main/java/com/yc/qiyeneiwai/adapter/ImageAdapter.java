/*
 * Shows a list of image URL strings, one cell per string, loading each into the cell's picture
 * through GlideUtils and making the delete view a tap target. BaseQuickAdapter builds a
 * MyViewHolder for each inflated item_img view, and the holder looks up its two image views once,
 * when it is constructed.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

import java.util.List;

public class ImageAdapter extends BaseQuickAdapter<String, ImageAdapter.MyViewHolder> {

    private Context context;


    public ImageAdapter(Context context) {
        super(R.layout.item_img);
        this.context = context;
    }

    @Override
    protected void convert(MyViewHolder myViewHolder, String imgUrl) {
        GlideUtils.withNormalUser(context, imgUrl, myViewHolder.img);
        // Registering the delete view sends its taps to the adapter's item-child click listener,
        // which gets the row position to identify the image.
        myViewHolder.addOnClickListener(R.id.delete);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    public class MyViewHolder extends BaseViewHolder {
        ImageView delete, img;

        MyViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            delete = view.findViewById(R.id.delete);

        }
    }
}
