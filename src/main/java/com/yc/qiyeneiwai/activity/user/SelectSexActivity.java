/*
 * Shows and updates the current user's sex. On setup it loads the local Users row for the user id
 * stored in preferences and marks the matching option; if no row exists it posts a MessageEvent
 * with code 65284. Tapping an option sends that value through setUserInfo. A 200 response sets
 * result 1, updates the local row and the "USER_SEX" preference, and finishes; errors show a toast
 * and keep the screen open.
 */
package com.yc.qiyeneiwai.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.MessageEvent;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.db.DBUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置性别
 *
 * */
public class SelectSexActivity extends EbaseActivity {
    private ImageView img_man;//男
    private RelativeLayout rela_man;
    private ImageView img_woman;//女
    private RelativeLayout rela_woman;
    /**
     * Read from the "USER_ID" preference; an empty string if it is not set.
     */
    private String uid;
    /**
     * Null when no local row matches uid. commit still sends the request in that case but skips
     * the database update.
     */
    private Users users;
    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_select_sex);
        setTile("设置性别");
    }

    @Override
    protected void findViewById() {
        img_man=(ImageView)findViewById(R.id.img_man);
        rela_man=(RelativeLayout)findViewById(R.id.rela_man);
        // Both rows report to this activity's onClick.
        rela_man.setOnClickListener(this);
        img_woman=(ImageView)findViewById(R.id.img_woman);
        rela_woman=(RelativeLayout)findViewById(R.id.rela_woman);
        rela_woman.setOnClickListener(this);
        uid= SPUtil.getString(SelectSexActivity.this,"USER_ID","");
        users=Users.findUser(uid);
        if (users!=null) {
            String sex = users.getUser_sex();
            // Only the exact values "男" and "女" mark an option; any other or empty value leaves
            // both marks unchanged.
            if (!StringUtils.isEmpty(sex) && sex.equals("男")) {
                img_man.setVisibility(View.VISIBLE);
            } else if (!StringUtils.isEmpty(sex) && sex.equals("女")) {
                img_woman.setVisibility(View.VISIBLE);
            }
        }else {
            // With no local row, code 65284 is posted on the default EventBus and the screen still
            // stays open.
            EventBus.getDefault().post(new MessageEvent(65284, null, null));
        }
    }
    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view are ignored.
        switch (view.getId()){
            case R.id.rela_man:
                commit("男");
                break;
            case R.id.rela_woman:
                commit("女");
                break;
        }
    }

    /**
     * 提交的数据
     *
     * */
    private void commit(final String sex){
        showLoadingDialog("提交中");
        // Only the sex argument carries a value; the other profile fields go as null.
        addSubscribe(HttpHelper.createApi().setUserInfo(uid,null,null,sex,null,null).map(new BaseFunc<ExpandEntity>()).compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity entity) {
                        dismissLoadingDialog();
                        // Any code other than 200 closes the loading dialog but saves nothing,
                        // shows no message and leaves the screen open.
                        if (entity.res_code==200){
                            // Result code 1 tells the caller the change was saved.
                            setResult(1);
                            if (users != null) {
                                users.setUser_sex(sex);
                                // saved before finishing: the profile screen re-reads the row on return
                                DBUtil.saveOrUpdate(users);
                            }
                            // The preference is updated even when there is no local row.
                            SPUtil.putString(SelectSexActivity.this,"USER_SEX",sex);
                            finish();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissLoadingDialog();
                        showToastShort(msg);
                    }
                }));
    }
}
