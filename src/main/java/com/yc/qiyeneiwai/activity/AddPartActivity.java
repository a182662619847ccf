/*
 * Creates a department in the current company. initView seeds the parent with the user's own
 * department from preferences. Picking another parent in UpDepartmentActivity replaces the id,
 * parent_ids and shown name through onActivityResult. The save button checks the name and parent,
 * then posts name, company id, parent id and parent_ids. A 200 reply closes the screen with
 * RESULT_OK.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;

/**
 * 添加部门: 填写部门名称, 选择上级部门(默认是自己所在的部门), 保存后在当前企业下创建该部门
 */
public class AddPartActivity extends ExpandBaseAcivity implements View.OnClickListener {

    /**
     * Request code that lets onActivityResult tell the parent-department pick from other results.
     */
    private static final int REQUEST_UP_DEPARTMENT = 1;
    private EditText et_part_name;
    private TextView tv_up_part;
    private LinearLayout lea_up_part;
    /**
     * 上级部门的id和它的parent_ids(与 UpDepartmentActivity 返回的一致)
     */
    private String parentId;
    private String parentIds;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_add_part);
        setTile("添加部门");
        setRightText("保存");
        et_part_name = findViewById(R.id.et_part_name);
        tv_up_part = findViewById(R.id.tv_up_part);
        lea_up_part = findViewById(R.id.lea_up_part);
        // The default parent is the user's own department; if USER_DEPID is unset, the save check
        // asks the user to pick one.
        parentId = SPUtil.getString(this, "USER_DEPID", "");
        parentIds = SPUtil.getString(this, "PARENT_IDS", "");
        tv_up_part.setText(SPUtil.getString(this, "USER_DEPNAME", ""));
        lea_up_part.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.lea_up_part) {
            startActivityForResult(new Intent(this, UpDepartmentActivity.class), REQUEST_UP_DEPARTMENT);
        }
    }

    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        // The name is trimmed, so a name made only of spaces counts as empty and is rejected.
        String name = et_part_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToastShort("请输入部门名称");
            return;
        }
        if (TextUtils.isEmpty(parentId)) {
            showToastShort("请选择上级部门");
            return;
        }
        closeKeyboard();
        creatDepartment(name);
    }

    private void creatDepartment(String name) {
        // Only name and parent are checked before sending; the company id goes out as read, even
        // when empty.
        String companyId = SPUtil.getString(this, "COMPANY_ID", "");
        showLoadingDialog("提交中");
        addSubscribe(HttpHelper.createApi().creatDepartment(name, companyId, parentId, parentIds)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        dismissLoadingDialog();
                        // A null body only hides the loading dialog and leaves the screen open
                        // with no message.
                        if (expandEntity == null) return;
                        if (expandEntity.res_code == 200) {
                            showToastShort("添加成功");
                            // RESULT_OK carries no data; only the result code tells the caller
                            // that a department was added.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToastShort(expandEntity.message);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        dismissLoadingDialog();
                        showToastShort(message);
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择上级部门时点了自己的部门(不带数据返回)则保持默认
        if (requestCode == REQUEST_UP_DEPARTMENT && resultCode == RESULT_OK && data != null) {
            // All three values come from the picked department. A missing extra becomes null, and
            // a null parent id then fails the check in setOnRightListener.
            parentId = data.getStringExtra("parent_id");
            parentIds = data.getStringExtra("parent_ids");
            tv_up_part.setText(data.getStringExtra("departname"));
        }
    }
}
