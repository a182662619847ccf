/*
 * Hosts the profile page as a remote web page inside a WebView and bridges it to native screens.
 * The page is loaded once in initView, right after cookies are synced for the same address. Link
 * taps are intercepted so that two custom qynw: addresses open the settings or profile-editing
 * activity for a result. Resource requests marked with [tag] are answered from the app's assets
 * instead of the network. onActivityResult then either reloads the page after a profile edit or,
 * after settings returns OK, wipes local data and signs out to the login screen.
 */
package com.yc.qiyeneiwai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hyphenate.chat.EMClient;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.activity.settings.EditUserInfoActivity;
import com.yc.qiyeneiwai.activity.settings.SettingActivity;
import com.yc.qiyeneiwai.base.BaseSubFragment;
import com.yc.qiyeneiwai.bean.BackgroundInfo;
import com.yc.qiyeneiwai.bean.BloackBean;
import com.yc.qiyeneiwai.bean.MsgGroupChatReadBean;
import com.yc.qiyeneiwai.bean.TopConversationBean;
import com.yc.qiyeneiwai.bean.group.GroupInfoBean;
import com.yc.qiyeneiwai.bean.group.GroupUserInfo;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.webview.WebViewUtil;

import java.io.InputStream;

import org.litepal.crud.DataSupport;

public final class MineFragment extends BaseSubFragment {
    /**
     * Created in initView, reloaded by onActivityResult after a profile edit, and destroyed and
     * nulled in onDestroy.
     */
    private WebView web_mine;
    private static final int REQUEST_INFO = 1;  // 修改个人信息
    public static final int REQUEST_SET = 4; //设置

    @Override
    public void initView(Bundle savedInstanceState) {
        web_mine = (WebView) parentView.findViewById(R.id.web_mine);
        final WebSettings webSettings = web_mine.getSettings();
        WebViewUtil.setWebsetting(webSettings, web_mine);
        web_mine.setWebChromeClient(new WebChromeClient());
        web_mine.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so a tapped link never navigates the WebView itself. A tap
                // only has an effect when the address is exactly qynw:setting (case-sensitive) or
                // qynw:userinfo (any case), and addresses containing dnspod are ignored outright.
                if (!url.contains("dnspod")) {
                    if (url != null && url.equals("qynw:setting")) {
                        //跳转设置页面
                        startActivityForResult(new Intent(getActivity(), SettingActivity.class), REQUEST_SET);
                    } else if (url != null && url.equalsIgnoreCase("qynw:userinfo")) {
                        //编辑个人信息
                        startActivityForResult(new Intent(getActivity(), EditUserInfoActivity.class), REQUEST_INFO);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Images are held back while a page loads and re-enabled in onPageFinished, so
                // text and layout render first; the two callbacks must stay paired or images stay
                // off.
                webSettings.setLoadsImagesAutomatically(false);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webSettings.setLoadsImagesAutomatically(true);
                super.onPageFinished(view, url);

            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
//带有[tag]标记的url改为从assets加载本地资源
                if (url.contains("[tag]")) {
                    //去掉标记及之前的部分，得到assets中的相对路径
                    String localPath = url.replaceFirst("^http.*[tag]\\]", "");
                    try {
                        // Assets are opened through the application context; if the path cannot be
                        // opened, the exception is printed and the method falls through to return
                        // null.
                        InputStream is = getApplicationContext().getAssets().open(localPath);
                        Log.d("TAG", "shouldInterceptRequest: localPath " + localPath);

                        String typeMime;//设置后缀名
                        // Picks the MIME type by suffix only: a path ending in css, e.g.
                        // style/main.css, is sent as text/css, while every other asset, e.g.
                        // js/app.js or img/a.png, is labelled text/javascript.
                        if (localPath.endsWith("css")) {
                            typeMime = "text/css";
                        } else {
                            typeMime = "text/javascript";
                        }
                        WebResourceResponse response = new WebResourceResponse(typeMime, "UTF-8", is);
                        return response;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Null lets the WebView fetch the request over the network as usual, which covers
                // untagged addresses and assets that failed to open.
                return null;
            }
        });
        // Cookies are synced for the exact address before loadUrl, so the first page request
        // already carries them.
        WebViewUtil.synCookies("https://im.app.example/d64dd672d29c013ad25ada316759ad07", getActivity());
        web_mine.loadUrl("https://im.app.example/d64dd672d29c013ad25ada316759ad07");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on; a cancelled edit or settings screen leaves the page as it
        // is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_INFO: //修改个人信息
                    web_mine.reload();
                    break;
                case REQUEST_SET://退出登录
  logout();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        SPUtil.getString(getActivity(), "SESSIONID", "null");//获取sessionID
        // Preferences and the listed LitePal tables are wiped before the chat SDK logout, so
        // nothing cached for this account survives into the next session.
        SPUtil.clear(getActivity());//清除缓存的数据
        DataSupport.deleteAll(BackgroundInfo.class);//清除保存的聊天背景
        DataSupport.deleteAll(BloackBean.class);//清除本地屏蔽的人
        DataSupport.deleteAll(GroupUserInfo.class);//清除群员信息
        DataSupport.deleteAll(GroupInfoBean.class);//清除群信息
        DataSupport.deleteAll(MsgGroupChatReadBean.class);//清除群消息已读记录
        DataSupport.deleteAll(TopConversationBean.class);//会话列表置顶
        EMClient.getInstance().logout(true);//退出登录
        // The login screen is started before the host activity finishes, so the user lands on
        // login rather than back in the signed-out UI.
        startActivity(new Intent(getActivity(), LoginMethodActivity.class));
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        if (web_mine != null) {
            // Blanks the page and drops its history first, then detaches the view from its parent
            // before destroy(); nulling the field makes the null check skip this block on any
            // later call.
            web_mine.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            web_mine.clearHistory();

            ((ViewGroup) web_mine.getParent()).removeView(web_mine);
            web_mine.destroy();
            web_mine = null;

        }
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mine;
    }
}
