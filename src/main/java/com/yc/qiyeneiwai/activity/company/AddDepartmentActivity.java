/*
 * Creates a sub-department under a chosen parent department. The parent starts as the "companyId"
 * and "title" extras and can be replaced by picking one in SelectMoveMembersActivity. The
 * right-hand confirm button stays grey and unclickable until the name field has text. Confirming
 * sends the parent id, the parent name and the new name to addDep, and a 200 response returns
 * ADD_DEP to the caller and closes the screen.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;

//添加部门
public class AddDepartmentActivity extends EbaseActivity {

    private ClearEditText txt_now_depname;
    private TextView txt_up_depname;
    /**
     * Parent id sent to the server; after a pick it holds the picked "dep_id", not necessarily a
     * company id.
     */
    private String companyId;
    private String  title;
    /**
     * Used both as the request code for the parent picker and as the result code returned on
     * success.
     */
    private static final int ADD_DEP=1700;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_add_department);
        setTile("添加子部门");
        companyId=getIntent().getStringExtra("companyId");
        title=getIntent().getStringExtra("title");
        setRightText("确认",getResources().getColor(R.color.txt_999));
        // Disabled at start because the name field begins empty.
        getRightView().setClickable(false);
    }

    @Override
    protected void findViewById() {
        txt_now_depname= (ClearEditText) findViewById(R.id.txt_now_depname);
        txt_up_depname= (TextView) findViewById(R.id.txt_up_depname);
        txt_up_depname.setHint(title);
    }

    @Override
    protected void setListener() {
        txt_now_depname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-zero length enables confirm, so a name made only of spaces is accepted
                // here too.
                if(s.length()>0){
                    setRightText("确认",getResources().getColor(R.color.bg_blue));
                    getRightView().setClickable(true);
                }else {
                    setRightText("确认",getResources().getColor(R.color.txt_999));
                    getRightView().setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txt_up_depname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AddDepartmentActivity.this,SelectMoveMembersActivity.class);
                intent.putExtra("from","adddep");
                startActivityForResult(intent,ADD_DEP);
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setOnRightListener() {
        // The keyboard is closed before the request starts.
        super.setOnRightListener();
        closeKeyboard();
        addDep(txt_now_depname.getText().toString());
    }

    @Override
    protected void processLogic() {

    }

    private void addDep(String name){
        // The response goes through BaseFunc and RxSchedulers.io_main. The subscription is
        // registered through addSubscribe on the base activity.
        addSubscribe(HttpHelper.createApi().addDep(companyId,title,name)
             .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        if(expandEntity==null){
                            return;
                        }
                        // Only res_code 200 counts as success; any other code shows the server's
                        // message, and a null entity is ignored.
                        if(expandEntity.res_code==200){
                            showToastShort("添加成功");
                            setResult(ADD_DEP);
                            finish();
                        }else{

                            showToastShort(expandEntity.message);
                        }

                    }

                    @Override
                    public void _onError(String msg) {
                        showToastShort(msg);
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the picker that carries data replaces both the parent id and name; a
        // null Intent keeps the current parent.
        if(requestCode==ADD_DEP){
            if(data!=null){
                companyId=data.getStringExtra("dep_id");
                title=data.getStringExtra("dep_name");
                txt_up_depname.setHint(title);
            }
        }
    }
}
