/*
 * Downloads a chat file attachment, passed in the intent as an EMNormalFileMessageBody, and then
 * lets the user open it with another app. The download button's text acts as the screen's state:
 * onClick branches on that text, and doDownLoad starts the transfer through the EMClient chat
 * manager. The download callbacks then change the label to the in-progress, open or retry text.
 * The message body's local path is the download target, the file that gets opened, and the file
 * that is deleted after a failure.
 */
package com.yc.qiyeneiwai.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.util.TextFormater;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 显示普通文件下载的界面
 */
public class ShowNormalFileActivity extends ExpandBaseAcivity implements View.OnClickListener {

    private TextView tv_file_name, tv_file_size, tv_download;
    /**
     * Points to the download target path, so a partial file can be deleted when the download
     * fails.
     */
    private File file;
    private EMNormalFileMessageBody messageBody;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_show_file);
        setTile("文件下载");
        tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        tv_file_size = (TextView) findViewById(R.id.tv_file_size);
        tv_download = (TextView) findViewById(R.id.tv_download);
        // The "msgbody" extra must be present, because the lines below use it without a null
        // check.
        messageBody = getIntent().getParcelableExtra("msgbody");
        file = new File(messageBody.getLocalUrl());
        tv_file_name.setText(messageBody.getFileName());//获取文件名
        // TextFormater turns the byte count into a readable size string.
        tv_file_size.setText(TextFormater.getDataSize(messageBody.getFileSize()));
        tv_download.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_download) {
            // The label is the state. The text "下载中" matches no case, so clicking during a
            // download does not start another one.
            String status = tv_download.getText().toString();

            switch (status) {
                case "下载":
                    tv_download.setText("下载中");
                    doDownLoad();
                    break;
                // A retry starts the same download again and overwrites the same local path.
                case "重新下载":
                    tv_download.setText("下载中");
                    doDownLoad();
                    break;
                case "用其它应用打开":
                    FileUtils.openFile(this, messageBody.getLocalUrl());
                    break;
            }

        }
    }

    /**
     * Downloads the remote URL to the local URL. The share-secret header is sent only when the
     * body has a non-empty secret.
     */
    private void doDownLoad() {
        //下载附件
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(messageBody.getSecret())) {
            headers.put("share-secret", messageBody.getSecret());
        }
        EMClient.getInstance().chatManager()
                .downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), headers,
                        new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                // Each callback posts its view change with runOnUiThread, so the
                                // label is always updated on the main thread, whichever thread the
                                // callback runs on.
                                ShowNormalFileActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_download.setText("用其它应用打开");
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int progress, String status) {
                                ShowNormalFileActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_download.setText("下载中");
                                    }
                                });
                            }

                            @Override
                            public void onError(int code, final String message) {
                                ShowNormalFileActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Deletes the partly written file so that "open with
                                        // another app" can never be offered for it. The SDK error
                                        // message is appended to the toast text.
                                        if (file != null && file.exists() && file.isFile()) {
                                            file.delete();
                                        }
                                        String string = getResources()
                                                .getString(R.string.Failed_to_download_file);
                                        Toast.makeText(ShowNormalFileActivity.this,
                                                string + message, Toast.LENGTH_SHORT).show();
                                        tv_download.setText("重新下载");
                                    }
                                });


                            }
                        });
    }
}
