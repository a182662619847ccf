/*
 * Shows a QR card for the signed-in user, the current company, a group or an invite, and lets the
 * user save the card, share an invite, send it by SMS or scan another card. initView reads the
 * "type" extra, picks a layout, builds the text to encode and renders it as a 400 by 400 QR bitmap
 * that stays in a field until onDestroy. Saving, SMS and scanning each check a runtime permission
 * first. When the permission is missing, each requests it with its own code (10023, 102, 4), so
 * onRequestPermissionsResult can resume that same action. A scan result comes back through
 * onActivityResult, which splits the dot-separated text written by initView and routes it to a
 * user, group or company screen.
 */
package com.yc.qiyeneiwai.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.company.ApplyJoinCampanyActivity;
import com.yc.qiyeneiwai.activity.group.JoinGroupActivity;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.glide.GlideRoundTransform;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.util.share.WxShareUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.util.ArrayList;

public class CardActivity extends ExpandBaseAcivity implements View.OnClickListener {

    /**
     * The type values double as the "type" extra read by initView and as the kinds
     * onActivityResult assigns to scanned text.
     */
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_COMPANY = "company";
    public static final String TYPE_USER = "user";
    public static final String TYPE_INVITE = "invite";
    /**
     * Both are requested together when saving; onRequestPermissionsResult looks only at the first
     * result, which belongs to READ_EXTERNAL_STORAGE because of this order.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private String uid;
    /**
     * Request code for the storage request; onRequestPermissionsResult matches it to resume
     * saving.
     */
    private int REQUEST_WRITE_EXTERNAL_STORAGE = 10023;

    /**
     * QR image made in initView; recycled in onDestroy.
     */
    private Bitmap bitmap;
    private String strType;

    @Override
    public void onClick(View v) {
        // The back button and lea_set get this listener only in the group case of initView; wx and
        // pyq pass 0 and 1 to showShare as its pyq flag.
        switch (v.getId()){
            case R.id.lea_set:
                showExitDialog();
                break;
            case R.id.chat_back:
                finish();
                break;
            case R.id.wx:
                showShare(0);

                break;
            case R.id.pyq:
                showShare(1);

                break;
            case R.id.phone_contact:
                sendSmsWithBody(this);

                break;
            case R.id.btn_next:
                checkPermission();
                break;
        }
    }

    @Override
    protected void initView() {

        // A missing extra falls back to the user card.
        strType = getIntent().getStringExtra("type");
        if(strType == null){
            strType = TYPE_USER;
        }

        if(strType.equals(TYPE_COMPANY)){
            setContentLayout(R.layout.activity_company_card);
        }else if(strType.equals(TYPE_USER)){
            setContentLayout(R.layout.activity_user_card);
        }else if(strType.equals(TYPE_INVITE)){
            setContentLayout(R.layout.activity_invite_card);
        }else{
            setContentLayout(R.layout.activity_card);
            hideTitle();
        }

        String key = "";
        uid = SPUtil.getString(this, "USER_ID", "");
        if(strType == null){
            strType = TYPE_USER;
        }
        String groupnamefromCheck =getIntent().getStringExtra("companyname");
        String id = getIntent().getStringExtra("companyId");
        String groupId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(getIntent().getStringExtra("photo"))) {
            SPUtil.getString(this, "USER_PHOTO", "");
        }
        ArrayList<String> urlList = getIntent().getStringArrayListExtra("urlList");
        String[] urls;
        // A null list becomes a single entry, and null entries are replaced with the fixed string
        // "123456", so CombineBitmap always gets a non-empty array with no null elements.
        if(urlList == null){
            urls = new String[1];
            urls[0] = "123456";
        }else{
            urls = new String[urlList.size()];
            for(int i = 0; i < urlList.size(); i++){
                if(urlList.get(i) == null){
                    urls[i] = "123456";
                }else{
                    urls[i] = urlList.get(i);
                }

            }
        }

        TextView userName = (TextView) findViewById(R.id.textView_name);
        LinearLayout lea_set = (LinearLayout) findViewById(R.id.lea_set);
        TextView card_title = (TextView) findViewById(R.id.card_title);
        ImageView imageView_avatar = (ImageView) findViewById(R.id.imageView_avatar);
        ImageView imageView_code = (ImageView) findViewById(R.id.imageView_code);
        // Each case sets the header and builds key, the text encoded in the QR code;
        // onActivityResult parses these formats back by counting dot-separated parts.
        switch (strType){
            case TYPE_COMPANY:
                setTile("企业二维码");
                // Three parts, e.g. "u1.Shop.c7", which the scanner reads as inviter id, company
                // name and the get_ids() value; a name containing a dot gives more than three
                // parts and is rejected there.
                key = uid+"."+ MyApplication.companyinfo.getCompany_name()+"."+ MyApplication.companyinfo.get_ids();
                String url = MyApplication.companyinfo.getCompany_logo();

                // Company logo is rounded by GlideRoundTransform and falls back to def_comapny
                // when loading fails.
                Glide.with(this).load(url)
                        .transform(new GlideRoundTransform(this))
                        .error(R.mipmap.def_comapny)
                        .into(imageView_avatar);
                userName.setText(MyApplication.companyinfo.getCompany_name());

                break;
            case TYPE_USER:
                // Reads the signed-in user from the local store by the USER_ID preference; this
                // case needs that record to exist.
                Users users = Users.findUser(uid);
                ImageView xinbie = (ImageView) findViewById(R.id.xinbie);
                setTile("我的二维码",1);
                String sex = users.getUser_sex();
                if (!TextUtils.isEmpty(sex)) {
                    // Only the exact value "男" selects the nan icon; any other non-empty value
                    // shows nv, and an empty or null value falls back to nan.
                    xinbie.setImageResource("男".equals(sex) ? R.drawable.nan : R.drawable.nv);
                } else {
                    xinbie.setImageResource(R.drawable.nan);
                }
                // A bare id with no dot, which the scanner treats as a user card.
                key = uid;
                String url1 = users.getUser_photo();

                GlideUtils.withCricle(this,url1,imageView_avatar);
                userName.setText(users.getUser_nickname());
                break;
            case TYPE_GROUP:
                findViewById(R.id.chat_back).setOnClickListener(this);
                lea_set.setOnClickListener(this);
                card_title.setText("群组二维码");
                userName.setText(groupnamefromCheck);
                // Two parts: the "id" extra, then the "companyId" extra, e.g. "g1.c7"; the scanner
                // passes the second part to toChat.
                key = groupId+"."+id;

                // Combines the member avatars into one grid image of size 35 with a gap of 1,
                // shown in the avatar view, which must be a CircularImage for the cast to hold;
                // touxiang shows for any image that fails to load.
                CombineBitmap.init(this)
                        .setLayoutManager(new WechatLayoutManager()) // 设置图片的组合方式
                        .setSize(35)                         // 组合后图片的大小
                        .setGap(1)
                        .setPlaceholder(R.mipmap.touxiang)              // 单张图片加载失败时的默认显示图
                        .setUrls(urls)                   // 需要组合图片的url或者file
                        .setImageView((CircularImage) imageView_avatar)       // 组合完成后，需要显示的ImageView控件
                        .build();

                break;
            case TYPE_INVITE:
                setTile("邀请");
                // This case sets neither avatar nor name and encodes a web link, which
                // onActivityResult on this screen refuses because it contains "/" and "http".
                key = "https://invite.example/card?uid="+uid+"&cid="+ MyApplication.companyinfo.get_ids();
                break;
            default:
                break;
        }
        // Renders key at 400 by 400 pixels into the field, so onDestroy can free it.
        bitmap = CodeCreator.createQRCode(key, 400, 400, null);
        imageView_code.setImageBitmap(bitmap);

    }

    /**
     * Saves the view with id save to the gallery, or asks for storage access first; after a grant,
     * onRequestPermissionsResult does the save.
     */
    private void checkPermission() {
        int permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showToastShort("请开通相关权限，否则无法正常保存！");
            }

            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_WRITE_EXTERNAL_STORAGE);
        }else{
            AppUtil.saveImageToGallery(this,loadBitmapFromView(findViewById(R.id.save)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bitmap.recycle();
        bitmap = null;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code resumes the action that asked for it: 10023 saves, 102 sends the SMS,
        // 4 opens the scanner; only the first grant result is checked.
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppUtil.saveImageToGallery(this,loadBitmapFromView(findViewById(R.id.save)));
            }else{
                showToastShort("无权限写入到内存卡");
            }
        }else if (102 == requestCode){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendSmsWithBody(this);
            }else{
                showToastShort("无权限");
            }
        }else if(requestCode == 4){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scan();
            }else{
                showToastShort("无权限");
            }
        }else{
            showToastShort("无权限");
        }
    }

    /**
     * Draws the view onto a white ARGB_8888 bitmap of its current size, so transparent areas save
     * as white; Bitmap.createBitmap throws if the view is not laid out and its width or height is
     * zero.
     */
    private  Bitmap loadBitmapFromView(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        //第一个参数宽度，第二个参数高度，第三个参数图片格式
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        view.draw(c);

        return bmp;
    }

    @Override
    protected void imgRightListener() {
        super.imgRightListener();
        showExitDialog();
    }

    /**
     * Reuses the exit_origin_item sheet: tv_create is shown and relabelled to save the picture,
     * tv_exit is relabelled to scan a code, and tv_cancel only closes the sheet.
     */
    private void showExitDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.exit_origin_item, null);
        if (inflate == null) {
            return;
        }
        final Dialog mDialog = new Dialog(this);
        mDialog.setContentView(inflate);
        mDialog.setCanceledOnTouchOutside(true);
        TextView tvExit = (TextView) inflate.findViewById(R.id.tv_exit);
        TextView tvCreate = (TextView) inflate.findViewById(R.id.tv_create);
        TextView tvCancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        tvCreate.setVisibility(View.VISIBLE );
        tvCreate.setText("保存图片");
        tvExit.setText("扫描二维码");
        tvExit.setTextColor(getResources().getColor(R.color.def_txt));
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the dialog is still showing, so a tap after dismissal does
                // nothing.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    checkPermission();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    scan();
                }
            }
        });
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow == null) {
            return;
        }
        // Pinned to the bottom at full width with a transparent window background, so it shows as
        // a bottom sheet.
        dialogWindow.setGravity(Gravity.BOTTOM);
        //  取消掉dialog底部的边界
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        showDialog(mDialog);
    }

    private void showDialog(Dialog mDialog) {
        // Skips show() when the dialog is already on screen.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }



    /**
     * pyq comes from onClick (0 for wx, 1 for pyq) and goes straight to WxShareUtils.shareWeb. The
     * title holds only the nickname and invitation phrase, the description adds the company name,
     * and the link carries uid and the company get_ids() value, so MyApplication.companyinfo must
     * be set.
     */
    private void showShare(int pyq) {
        StringBuffer sb = new StringBuffer();
        sb.append(SPUtil.getString(this, "USER_NICKNAME",""));
        sb.append("邀请你加入");

        StringBuffer content = new StringBuffer();
        content.append(SPUtil.getString(this, "USER_NICKNAME",""));
        content.append("邀请你加入");
        content.append(MyApplication.companyinfo.getCompany_name());

        String Id="https://invite.example/card";
        String url= Id+ "?uid="+uid+"&cid="+ MyApplication.companyinfo.get_ids() ;
        WxShareUtils.shareWeb(this,"YOUR_WX_APP_ID",url,sb.toString(),content.toString(), AppUtil.getBitmap(this),pyq);

    }

    public void sendSmsWithBody(Context context) {
        // Runs only on API 23 and up; a missing SEND_SMS permission is requested with code 102,
        // and onRequestPermissionsResult calls back here after a grant.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean hasPermission = (checkSelfPermission(Manifest.permission.SEND_SMS) ==
                    PackageManager.PERMISSION_GRANTED);
            //判断是否有发送短信权限

            if (!hasPermission) {
                requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 102);
            }
            if (hasPermission) {
                // 拼接邀请内容并打开短信编辑界面
                StringBuffer sb = new StringBuffer();
                sb.append(SPUtil.getString(this, "USER_NICKNAME",""));
                sb.append("邀请你加入");
                sb.append(MyApplication.companyinfo.getCompany_name());
                sb.append("https://invite.example/card");
                sb.append("?uid=");
                sb.append(uid+"");
                sb.append("&cid=");
                sb.append(MyApplication.companyinfo.get_ids());
                Intent smsSendToIntent = new Intent(Intent.ACTION_SENDTO);
                // "smsto:" with no number opens the composer with an empty recipient and the body
                // prefilled.
                smsSendToIntent.setData(Uri.parse("smsto:"));
                smsSendToIntent.putExtra("sms_body", sb.toString());
                context.startActivity(smsSendToIntent);
            }
        }
    }


    /**
     * Opens the scanner with request code 2 when the camera is allowed; otherwise requests it with
     * code 4, and a grant comes back here.
     */
    public void scan(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 4);
        }else{
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 2);
        }

    }
    /**
     * Passes its argument on as the groupId extra of JoinGroupActivity; onActivityResult calls it
     * with the second part of a two-part code.
     */
    private void toChat( String groupId) {
        dismissLoadingDialog();
        Intent intent=new Intent(this, JoinGroupActivity.class);
        intent.putExtra("groupId",groupId);
        startActivity(intent);
    }


    /**
     * Opens the join request screen with the scanned inviter id, company id and name; the "form"
     * extra is set to "richscan".
     */
    public void addCompany(String inviteId,String companyId,String companyName) {

        Intent intent = new Intent(this, ApplyJoinCampanyActivity.class);
        intent.putExtra("cid", companyId);
        intent.putExtra("company", companyName);
        intent.putExtra("inviteId", inviteId);
        intent.putExtra("form", "richscan");
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful scan from request 2; the scanner returns its text in the
        // codedContent extra.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                if (TextUtils.isEmpty(content)) {
                    showToastShort("参数错误");
                    return;
                }
                // Text with a slash or "http" is refused, which covers web links such as the
                // invite card.
                if (content.contains("/") || content.contains("http")) {
                    showToastShort("无法扫描本应用外的二维码");
                } else {
                    String id = "";
                    String type = "";
                    String companyId = "";
                    String company = "";
                    // Parts are counted after splitting on literal dots: none gives a user id, two
                    // a group, three a company; e.g. "u1.Shop.c7" gives inviter u1, company Shop
                    // and id c7.
                    if (!content.contains(".")) {
                        id = content;
                        type = TYPE_USER;
                    } else {
                        String[] split = content.split("\\.");
                        if (split.length == 2) {
                            id = split[0];
                            companyId = split[1];
                            type = TYPE_GROUP;
                        } else if (split.length == 3) {
                            id = content.split("\\.")[0];
                            company = content.split("\\.")[1];
                            companyId = content.split("\\.")[2];
                            type = TYPE_COMPANY;
                        } else {
                            // Any other part count leaves type empty, so the switch below goes to
                            // its default branch.
                            showToastShort("参数错误");
                        }
                    }
                        switch (type) {
                            case TYPE_USER:
                                Intent intent = new Intent(this, UserInfoDetailActivity.class);
                                intent.putExtra("from","qrcode");
                                intent.putExtra("friend_id", id);
                                startActivity(intent);
                                break;

                            case TYPE_GROUP:
                                toChat(companyId);
                                break;

                            case TYPE_COMPANY:
                                addCompany(id, companyId, company);
                                break;
                            default:
                                showToastShort("参数错误");
                                break;
                        }
                    }
                }
            }

        }

}
