/*
 * Hosts HasReadFragment, passing it the group id and message id from the intent as fragment
 * arguments. It exposes the read and unread counter views through getters for the fragment to
 * fill. The views are looked up before the fragment is added.
 */
package com.yc.qiyeneiwai.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.fragment.HasReadFragment;

/**
 * 群消息的已读情况: "N人已读" / "N人未读" and the members who read it (HasReadFragment, which
 * writes both counters). Extras "group_id" and "msgId" are handed to the fragment.
 */
public class HasReadInfoActivity extends ExpandBaseAcivity {

    private TextView tv_has_read;
    private TextView tv_unread;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_has_read_info);
        setTile("消息接收人列表");
        tv_has_read = (TextView) findViewById(R.id.tv_has_read);
        tv_unread = (TextView) findViewById(R.id.tv_unread);
        HasReadFragment fragment = new HasReadFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group_id", getIntent().getStringExtra("group_id"));
        bundle.putString("msgId", getIntent().getStringExtra("msgId"));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fra_has_read, fragment).commit();
    }

    public TextView getTv_has_read() {
        return tv_has_read;
    }

    public TextView getTv_unread() {
        return tv_unread;
    }
}
