/*
 * Started with an extra "uid"; when it is not empty, it has FriendsOrag.saveNet sync that
 * account's company members, then stops at once.
 */
package com.yc.qiyeneiwai.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.yc.qiyeneiwai.bean.db.FriendsOrag;

/**
 * 登录后由首页启动(extra "uid"): 在后台同步该账号所在企业的成员到本地(FriendsOrag),
 * 用于判断对方是否同一企业(Company.isOrag)。请求发出后服务即结束, 结果在请求线程中保存。
 */
public class MainService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uid = intent.getStringExtra("uid");
        if (!TextUtils.isEmpty(uid)) {
            FriendsOrag.saveNet(uid);
        }
        // Stops only if no later start is pending; being not sticky, it is not restarted after it
        // is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
