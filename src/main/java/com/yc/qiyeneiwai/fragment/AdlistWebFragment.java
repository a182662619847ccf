/*
 * Sub-fragment that inflates fragment_adlist_web and does no view setup of its own, so it shows
 * the layout as defined.
 */
package com.yc.qiyeneiwai.fragment;

import android.os.Bundle;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseSubFragment;

public final class AdlistWebFragment extends BaseSubFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_adlist_web;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

}
