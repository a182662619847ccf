package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.yc.qiyeneiwai.R;

import java.util.List;

/**
 * 表情页的GridView适配器。
 * Each item is the name of a drawable: an emoji "ee_1".."ee_35" or the delete key
 * "delete_expression". The cell shows that drawable; getItem gives the name back to the click
 * handler, which looks the emoji text up in SmileUtils.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_expression, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        String filename = getItem(position);
        // The names are drawable names, resolved at run time.
        int resId = getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
        imageView.setImageResource(resId);
        return convertView;
    }
}
