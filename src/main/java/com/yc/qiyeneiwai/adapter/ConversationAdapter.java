/*
 * Binds Conversation items to the item_company layout; convert sets nothing on the row and the
 * view holder looks up no views, so each row shows the layout as inflated.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.db.Conversation;

public class ConversationAdapter extends BaseQuickAdapter<Conversation, ConversationAdapter.MyViewHolder> {

    public ConversationAdapter(Context context) {
        super(R.layout.item_company);
        this.mContext=context;
    }


    @Override
    protected void convert(MyViewHolder helper, Conversation item) {
    }

    public class MyViewHolder extends BaseViewHolder {


        public MyViewHolder(View view) {
            super(view);
        }
    }
}
