/*
 * Shows ResListBean entries as single text rows, each displaying its scale_value, with the text
 * view registered as a tap target. The nested SelectMember class models data holding res_list.
 * Each bean in that list has id, text and value strings, two long time fields and a status.
 * convert reads the private scale_value field directly, which Java allows because the bean is
 * nested in this adapter.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;

import java.util.List;

public class SelectedMembersAdapter extends BaseQuickAdapter<SelectedMembersAdapter.SelectMember.ResListBean, SelectedMembersAdapter.MyViewHolder> {

    private Context context;

    public SelectedMembersAdapter(Context context) {
        super(R.layout.item_members);
        this.context = context;
    }

    @Override
    protected void convert(MyViewHolder myViewHolder, SelectMember.ResListBean resListBean) {
        // setText receives the raw String; a null scale_value shows empty text.
        myViewHolder.txt.setText(resListBean.scale_value);
        // Taps on the text view reach the item-child click listener with the row position.
        myViewHolder.addOnClickListener(R.id.txt);
    }

    public class MyViewHolder extends BaseViewHolder {
        TextView txt;
        MyViewHolder(View view) {
            super(view);
            txt = view.findViewById(R.id.txt);

        }
    }

    /**
     * Static, so instances can be created without an enclosing adapter.
     */
    public static class SelectMember {


        /**
         * Null until setRes_list is called; the getter returns the stored list itself, so changes
         * made through it show up in this object.
         */
        private List<ResListBean> res_list;

        public List<ResListBean> getRes_list() {
            return res_list;
        }

        public void setRes_list(List<ResListBean> res_list) {
            this.res_list = res_list;
        }

        public static class ResListBean {

            /**
             * Field names use the underscore style that the accessors mirror, for example get_id
             * for _id.
             */
            private String _id;
            private String scale_text;
            private String scale_value;
            /**
             * The time fields are plain longs; nothing here converts or formats them.
             */
            private long hex_create_time;
            private long hex_update_time;
            private String status;

            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public String getScale_text() {
                return scale_text;
            }

            public void setScale_text(String scale_text) {
                this.scale_text = scale_text;
            }

            public String getScale_value() {
                return scale_value;
            }

            public void setScale_value(String scale_value) {
                this.scale_value = scale_value;
            }

            public long getHex_create_time() {
                return hex_create_time;
            }

            public void setHex_create_time(long hex_create_time) {
                this.hex_create_time = hex_create_time;
            }

            public long getHex_update_time() {
                return hex_update_time;
            }

            public void setHex_update_time(long hex_update_time) {
                this.hex_update_time = hex_update_time;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }
    }
}
