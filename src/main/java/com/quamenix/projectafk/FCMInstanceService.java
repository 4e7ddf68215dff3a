/*
 * On each token refresh, reads the current Firebase Instance ID token, logs it, and records it in
 * the device info through VelverelActivity.setDeviceInfo.
 */
package com.quamenix.projectafk;

import android.app.Activity;

import com.velverel.lib.VelverelActivity;
import com.velverel.plugin.PluginUtils;
import com.velverel.plugin.helper.MoYuLog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInstanceService extends FirebaseInstanceIdService {

    private final static String TAG = "FCMInstanceService";

    private Activity mContext = null;

    @Override
    public void onTokenRefresh() {
        // 获取token
        String refreshToken = FirebaseInstanceId.getInstance().getToken();
        MoYuLog.i("FCMInstanceServiceRefreshed token: " + refreshToken);
        sendRegistrationToServer(refreshToken);
    }

    // 把token写入设备信息
    private void sendRegistrationToServer(String refreshToken){
        mContext = PluginUtils.getInstance().getMainActivity();
        // The token is stored under the key "fireBaseToken", so every refresh overwrites the
        // previously recorded value rather than adding a new entry.
        VelverelActivity.setDeviceInfo("fireBaseToken", refreshToken);
    }

}
