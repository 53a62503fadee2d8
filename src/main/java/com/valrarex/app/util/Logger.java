/*
 * Sends error reports to logcat, to AnalyticsHelper and, when analytics is disabled, to an
 * appended log file. fatal and error take the same path: formatAndLog builds the message and logs
 * it, analytics receives it, then writeToSd runs only if AnalyticsHelper.enabled is false. debug
 * skips analytics and always writes the file.
 */
package com.valrarex.app.util;

import android.content.Context;
import android.util.Log;

import com.valrarex.app.service.AnalyticsHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

public class Logger {
    public static void fatal(String tag, Throwable tr, String format, Object... params) {
        String msg = formatAndLog(tag, tr, format, params);
        // With no throwable, the tag and message go as prefixed text; otherwise they are wrapped
        // in a RuntimeException whose cause is tr, so the stack trace reaches analytics.
        if (tr == null) {
            AnalyticsHelper.logError("[Null fatal]" + tag + ":" + msg, (Throwable) null);
        } else
            AnalyticsHelper.logError(null, new RuntimeException(tag + ":" + msg, tr));

        if (!AnalyticsHelper.enabled)
            writeToSd("fatal", tag, msg, tr);
    }

    public static void error(String tag, Throwable tr, String format, Object... params) {
        String msg = formatAndLog(tag, tr, format, params);
        if (tr == null) {
            AnalyticsHelper.logError("[Null Err]" + tag + ":" + msg, (Throwable) null);
        } else
            AnalyticsHelper.logError(null, new RuntimeException(tag + ":" + msg, tr));

        if (!AnalyticsHelper.enabled)
            writeToSd("error", tag, msg, tr);
    }


    public static void errorFormat(String tag, String format, Object... params) {
        error(tag, null, format, params);
    }


    public static void logFatal(String tag, String format, Throwable tr) {
        // A null array makes formatAndLog use format verbatim, so a percent sign in it is not read
        // as a specifier; this goes through error, not fatal.
        error(tag, tr, format, (Object[]) null);
    }


    public static void logFatalFormat(String tag, String format, Object... params) {
        // Writes to logcat only; nothing reaches analytics or the file.
        formatAndLog(tag, null, format, params);
    }

    public static void debug(String tag, String msg, Throwable th) {
        Log.d(tag, msg, th);
        writeToSd("debug", tag, msg, th);
    }


    public static void debugFormat(String tag, String format, Object... params) {
        String msg = format;
        if (params != null)
            msg = String.format(format, params);
        debug(tag, msg, null);
    }

    public static String formatAndLog(String tag, Throwable tr, String format, Object... params) {
        String msg = format;
        // Only a null array skips formatting; a varargs call with no arguments passes an empty
        // array, which still runs String.format.
        if (params != null)
            msg = String.format(format, params);
        Log.e(tag, msg, tr);
        return msg;
    }


    public static void writeToSd(String type, String tag, String msg, Throwable tr) {
        OutputStream ostream = null;
        try {
            String path = FileUtil.getBaseDir() + "/log";
            boolean ensured = FileUtil.ensureDir(path);
            // If the log directory cannot be ensured, entries of every type are appended to the
            // app-private file fatal.log instead of type.log.
            if (!(ensured)) {
                ostream = AppVars.appContext.openFileOutput("fatal.log",
                        Context.MODE_APPEND);
            } else {
                ostream = new FileOutputStream(path + "/" + type + ".log", true);
            }

            // Produces one line per call, such as date-versionName(versionCode)-(error)-{tag}:
            // msg, followed by the stack trace when tr is given.
            String line = String.format("%s-%s(%s)-(%s)-{%s}: %s\n",
                    DateFormats.formatDateTime(new Date()), AppVars.versionName, AppVars.versionCode, type, tag, msg);
            ostream.write(line.getBytes());
            if (tr != null) {
                PrintStream printStream = new PrintStream(ostream);
                try {
                    tr.printStackTrace(printStream);
                } finally {
                    printStream.close();
                }
            }
        } catch (IOException e) {
            // IOExceptions are reported to logcat and not rethrown to the caller.
            Log.e("Log.writeToSD", "writeToSD error", e);
        } finally {
            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException e) {
                    Log.e("Log.writeToSD", "writeToSD error", e);
                }
            }
        }


    }
}
