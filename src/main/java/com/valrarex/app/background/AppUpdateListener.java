/*
 * Fetches update info from the given URL as soon as it is constructed. The result is stored in
 * AppVars.updateInfo only when its page value is above the installed versionCode; load errors are
 * only logged.
 */
package com.valrarex.app.background;

import android.util.Log;

import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.PageCallback;
import com.valrarex.app.loader.ProtobufLoader;
import com.valrarex.app.util.AppVars;
import com.valrarex.catalog.ReadingProgress;

/**
 * 处理app更新
 *
 */
public class AppUpdateListener implements PageCallback<ReadingProgress> {

    ProtobufLoader<ReadingProgress> loader;

    public AppUpdateListener(String url) {
        loader = new ProtobufLoader<ReadingProgress>(url);
        // Caching is off so each check reads fresh data, and startLoad is called last, after
        // clazz, callback and unzip are set.
        loader.useCache = false;
        loader.clazz = ReadingProgress.class;
        loader.callback = this;
        loader.unzip = true;
        loader.startLoad();
    }

    @Override
    public void onSuccess(ReadingProgress response) {
        if(response != null) {
            //updateInfo返回的是最新版本
            UpdateChecker.updateLoader = null;
            // With versionCode 12, a page of 13 stores the response and a page of 12 sets
            // updateInfo to null.
            if(response.getPage() > AppVars.versionCode)
                AppVars.updateInfo = response;
            else
                AppVars.updateInfo = null;
        } else {
            Log.e("CheckUpdate.onFinish","App update info not found");
        }
    }

    @Override
    public boolean onError(ReadingProgress response, DownloadError error) {
        Log.e("CheckUpdate.onError","load Update info error,type:" + error.toString());
        return false;
    }
}
