/*
 * Callback that hands over only the tapped child view, with no position or item.
 */
package com.yc.qiyeneiwai.adapter;

import android.view.View;

public interface ItemChildClick {
    //点击事件
    void onItemChildClick(View view);
}
