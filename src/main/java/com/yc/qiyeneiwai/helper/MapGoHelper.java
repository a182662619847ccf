/*
 * Shows a dialog anchored to the bottom of the screen that offers three external navigation apps
 * and a cancel row for one destination. The dialog is sized to full width and content height,
 * shown, and then each row gets a listener. Each listener asks MapUtil whether its app is
 * installed, then either opens navigation to the given latitude, longitude and address or shows a
 * short toast.
 */
package com.yc.qiyeneiwai.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.util.MapUtil;

public final class MapGoHelper {
    private MapGoHelper() {
    }

    public static void showMapGo(final Context context, final double latitude, final double longitude, final String address) {
        // Inflated with no parent, so the layout root's own layout params are not applied, and the
        // window attributes below set the size instead.
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_map_go, null);
        if (view == null) {
            return;
        }

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(view);
        //设置点击外部消失
        mDialog.setCanceledOnTouchOutside(true);

        TextView tv_baidu = view.findViewById(R.id.tv_baidu);
        TextView tv_gaode = view.findViewById(R.id.tv_gaode);
        TextView tv_tencent = view.findViewById(R.id.tv_tencent);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);

        Window window = mDialog.getWindow();
        // If the dialog has no window, the method returns before showing it, so nothing appears
        // and no listeners are set.
        if (window == null) {
            return;
        }

        window.setGravity(Gravity.BOTTOM);
        // A transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attr);

        // Listeners are attached after show(). This works because clicks are handled later on the
        // same UI thread.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }

        tv_baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean baiduMapInstalled = MapUtil.isBaiduMapInstalled();
                if (baiduMapInstalled) {
                    // Choosing an app does not dismiss the dialog; it closes only through the
                    // cancel row or a touch outside it.
                    MapUtil.openBaiDuNavi(context, 0, 0, null, latitude, longitude, address);
                } else {
                    Toast.makeText(context, "尚未安装百度地图", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean gdMapInstalled = MapUtil.isGdMapInstalled();
                if (gdMapInstalled) {
                    MapUtil.openGaoDeNavi(context, 0, 0, null, latitude, longitude, address);
                } else {
                    Toast.makeText(context, "尚未安装高德地图", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_tencent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean tencentMapInstalled = MapUtil.isTencentMapInstalled();
                if (tencentMapInstalled) {
                    MapUtil.openTencentMap(context, 0, 0, null, latitude, longitude, address);
                } else {
                    Toast.makeText(context, "尚未安装腾讯地图", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

}
