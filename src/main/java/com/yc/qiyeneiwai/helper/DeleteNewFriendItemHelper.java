/*
 * Deletes one friend-request record on the server after the user confirms in ClearMsgHelper's
 * shared dialog. The call goes through HttpHelper's API, is mapped by BaseFunc, and its result
 * reaches an RxSubscriber whose _onNext and _onError show a toast. Only a NewFriendActivity caller
 * also gets its list reloaded.
 */
package com.yc.qiyeneiwai.helper;

import android.app.Activity;

import com.yc.qiyeneiwai.activity.NewFriendActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;

/**
 * 删除好友申请记录
 */
public final class DeleteNewFriendItemHelper {

    private DeleteNewFriendItemHelper() {
    }

    /**
     * Asks first, then deletes the friend request with this record id on the server. On success
     * the new-friend list is loaded again; otherwise the server's message is shown.
     */
    public static void deleteAddFriendItem(final Activity context, final String applyId) {
        ClearMsgHelper.showConfirm(context, "确定删除该条好友申请吗？", new Runnable() {
            @Override
            public void run() {
                // Nothing is sent until the confirm runnable runs, that is, after 确定 is tapped.
                HttpHelper.createApi().deleteAddFriendItem(applyId)
                        .map(new BaseFunc<ExpandEntity>())
                        .compose(RxSchedulers.<ExpandEntity>io_main())
                        .subscribe(new RxSubscriber<ExpandEntity>() {
                            @Override
                            public void _onNext(ExpandEntity expandEntity) {
                                // A null entity is ignored, with no toast and no reload.
                                if (expandEntity == null) {
                                    return;
                                }
                                // Only res_code 200 counts as success; any other code shows the
                                // server's message text.
                                if (expandEntity.res_code == 200) {
                                    AppUtil.showToast(context, "删除成功");
                                    // Other activities get only the toast.
                                    if (context instanceof NewFriendActivity) {
                                        ((NewFriendActivity) context).initData();
                                    }
                                } else {
                                    AppUtil.showToast(context, expandEntity.message);
                                }
                            }

                            @Override
                            public void _onError(String message) {
                                AppUtil.showToast(context, message);
                            }
                        });
            }
        });
    }
}
