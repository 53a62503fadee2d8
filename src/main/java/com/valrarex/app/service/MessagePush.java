/*
 * Switches the app's push messaging on and off through the push library's agent; start also logs
 * the device registration id at debug level. Both methods are static and keep no state of their
 * own.
 */
package com.valrarex.app.service;

import android.content.Context;

import com.valrarex.app.util.Logger;

/**
 * <b>文件名</b>：MessagePush.java
 *
 * <p/>
 * <b>包名</b>：com.valrarex.app.service
 *
 * <p/>
 * <b>描述</b>：消息推送
 */
public class MessagePush {
    /**
     * <b>描述</b>：开始消息推送服务
     *
     * @param context
     */
    public static void start(Context context) {
        com.umeng.message.PushAgent.getInstance(context).enable();
        Logger.debugFormat("MessagePush.init", "device_token:%s", com.umeng.message.UmengRegistrar.getRegistrationId(context));
    }

    /**
     * <b>描述</b>：停止消息推送服务
     *
     * @param context
     */
    public static void stop(Context context) {
        com.umeng.message.PushAgent.getInstance(context).disable();
    }
}
