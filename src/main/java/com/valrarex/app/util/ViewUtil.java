/*
 * View helpers for reading an int constant by reflection, turning brace-tagged text into colored
 * spans, and window setup for fullscreen and a vendor status bar. parseColorTags resolves color
 * names through getConstant against R.color and collects ranges in ColorSpanInfo until the final
 * string exists.
 */
package com.valrarex.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.Window;
import android.view.WindowManager;

import com.valrarex.app.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

public class ViewUtil {
    /**
     * Reads a static int field by name; any failure, such as a missing or non-int field, yields
     * -1.
     */
    public static int getConstant(String name, Class<?> cls) {
        int v = -1;
        try {
            Field field = cls.getDeclaredField(name);
            v = field.getInt(field);
        } catch (Exception e) {
        }
        return v;
    }

    public static CharSequence parseColorTags(String content) {
        List<ColorSpanInfo> color_spans = new ArrayList<ColorSpanInfo>();
        String textContent = "";
        Resources resources = AppVars.appContext.getResources();
        int cur = 0;
        int p_start = 0;
        // Scans each '{' in turn: {text} drops the braces, {(color)text} keeps text and records a
        // span, and an unresolved color keeps the text uncolored. Example: a{(#FF0000)red}b yields
        // aredb with a span over positions 1 to 4.
        while ((cur = content.indexOf('{', cur)) >= 0) {
            int ce = content.indexOf('}', cur);
            // A '{' with no later '}' ends the scan, and the rest of the text, brace included, is
            // copied as is.
            if (ce <= cur)
                break;

            if (content.charAt(cur + 1) != '(') { //normal tags '{'
                textContent += content.substring(p_start, cur) + content.substring(cur + 1, ce);
            } else {
                int parenEnd = content.indexOf(')', cur + 1);
                // A ')' missing or after the closing brace means no color part, so the tag is
                // handled as plain and keeps the '(' in the text.
                if (parenEnd >= 0 && parenEnd < ce) {
                    int color = 0xFFFFFFFF;
                    boolean found = false;
                    if (content.charAt(cur + 2) == '#') {
                        try {
                            color = Color.parseColor(content.substring(cur + 2, parenEnd));
                            found = true;
                        } catch (IllegalArgumentException e) {
                        }
                    } else {
                        String sname = content.substring(cur + 2, parenEnd);
                        // Names are looked up as R.color fields; resource ids are positive, so -1
                        // or 0 means not found.
                        int cid = (sname != null && sname.length() > 0) ? getConstant(sname, R.color.class) : -1;
                        if (cid > 0) {
                            found = true;
                            color = resources.getColor(cid);
                        }
                    }
                    if (found) {
                        textContent += content.substring(p_start, cur);
                        String subText = content.substring(parenEnd + 1, ce);
                        ColorSpanInfo sci = new ColorSpanInfo();
                        // Start is taken after appending the preceding text, so offsets refer to
                        // the tag-free output.
                        sci.start = textContent.length();
                        sci.end = sci.start + subText.length();
                        sci.color = color;
                        color_spans.add(sci);
                        textContent += subText;
                    } else {
                        textContent += content.substring(p_start, cur) + content.substring(parenEnd + 1, ce);
                    }
                } else {
                    textContent += content.substring(p_start, cur) + content.substring(cur + 1, ce);
                }
            }

            // Text after the closing brace is copied later, either with the next tag or by the
            // final append.
            p_start = ce + 1;
            cur = p_start;
        }
        textContent += content.substring(p_start);
        SpannableString ss = new SpannableString(textContent);
        for (ColorSpanInfo sci : color_spans)
            sci.applySpan(ss);
        return ss;
    }

    @SuppressLint("NewApi")
    public static void setFullscreen(Activity activity) {
        if (activity != null) {
            // requestWindowFeature must precede setContentView.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The flag is passed as both value and mask, so only the fullscreen bit changes.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Runs only when the version property equals V6 ignoring case; flag values and setExtraFlags
     * are found by reflection, and any Throwable silently stops the remaining steps.
     */
    public static void setMiuiStatusBar(Window window) {
        //MIUI V6 status bar flags, set via reflection
        String MIUI_VERSION = "ro.miui.ui.version.name";
        String MIUI_VERSIONV6 = "V6";
        String systemVersion = Security.getProperty(MIUI_VERSION);
        if (MIUI_VERSIONV6.equalsIgnoreCase(systemVersion)) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int tranceFlag = 0;
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
                tranceFlag = field.getInt(layoutParams);
                field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags;
                setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);

                //使状态栏透明
                setExtraFlags.invoke(window, tranceFlag, tranceFlag);
                //darkModeFlag 意欲是为了将状态栏中的字符设置为黑色
                setExtraFlags.invoke(window, 0, darkModeFlag);
            } catch (Throwable e) {
            }

        }

    }
}
