/*
 * RecyclerView holder that caches findViewById results per view id in a SparseArray and offers
 * text and image setters.
 */
package com.yc.qiyeneiwai.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用的viewholder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
	private Context context;

	private final SparseArray<View> views;
	@Deprecated
	public View convertView;

	public BaseViewHolder(View itemView, Context context) {
		super(itemView);
		views = new SparseArray<>();
		this.convertView = itemView;
		this.context = context;
	}

	public View getConvertView() {
		return convertView;
	}

	/**
	 * The first lookup searches itemView and caches the view; a missing id reads back as null, so
	 * it is searched again on each call.
	 */
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * Returns this so setText calls can be chained.
	 */
	public BaseViewHolder setText(int viewId, String value) {
		TextView view = getView(viewId);
		view.setText(value);
		return this;
	}

	public void setImageResource(int viewId, int imageId) {
		ImageView imageView = getView(viewId);
		imageView.setImageResource(imageId);
	}

}
