/*
 * Starts an update check only when auto update is enabled. The listener is kept in updateLoader
 * until a non-null response clears it.
 */
package com.valrarex.app.background;

import com.valrarex.app.util.SettingUtil;

/**
 * 检查应用程序更新
 *
 */
public class UpdateChecker {
    static AppUpdateListener updateLoader = null;
    public static void checkForUpdate() {
        if(SettingUtil.appAutoUpdate) {
            String url = SettingUtil.dataServer + "ws/appupdate/check?pf=android";
            updateLoader = new AppUpdateListener(url);
        }
    }
}
