/*
 * Runs the reading screen's controls around the page view: the top and bottom bars, the page
 * counter, the clock and battery line, the page-direction arrows, and the buttons for back,
 * direction, orientation and day/night mode. The constructor finds the views, registers this
 * object as their click listener, applies the saved day/night mode and starts a daemon Timer.
 * Every ten seconds a ClockTimerTask calls requestClockUpdate on the timer thread, which posts to
 * ClockHandler so updateClock runs on the main thread. Direction, orientation and day/night
 * changes write to SettingUtil, save it and log an analytics event.
 */
package com.valrarex.app.view.book;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.background.BatteryReceiver;
import com.valrarex.app.service.AnalyticsHelper;
import com.valrarex.app.service.BookService;
import com.valrarex.app.util.SettingUtil;

import java.util.Date;
import java.util.Timer;

public class BookPagesController implements View.OnClickListener, Animation.AnimationListener {

    @SuppressLint("DefaultLocale")
    public void updateClock() {
        // The fields are the volume name, the chapter name, the current time as 24-hour
        // hours:minutes (%tR), then the battery level rounded to a whole number and a literal
        // percent sign; a level of 57.6 prints 58%.
        String timeText = String.format("%s-%s %tR \u7535\u6c60:%.0f%%",
                BookService.getCurrentVolumeName(),
                BookService.currentHistory.chapterName,
                new Date(), BatteryReceiver.batteryLevel);
        infoText.setText(timeText);
    }

    public void showPage(int page) {
        // page is zero-based: page 0 of a 12-page chapter shows "1/12". The same zero-based value
        // is stored, and ContinueReadingButton shows it as pagePos + 1.
        pageIndicator.setText((page + 1) + "/" + activity.pages.getPageCount());
        // 保存当前页数到当前阅读记录
        BookService.currentHistory.pagePos = page;
    }

    public void requestClockUpdate() {
        // Called from the timer thread; going through the handler moves the TextView update onto
        // the main looper.
        clockHandler.sendUpdate();
    }

    public void cancelClockTimer() {
        // A cancelled Timer cannot be scheduled again, and this class creates its timer only in
        // the constructor.
        clockTimer.cancel();
    }

    public boolean hideControls() {
        // Returns true only if the bars were showing before the call; both bars are hidden either
        // way.
        boolean changed = topBar.getVisibility() == View.VISIBLE;
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        return changed;
    }

    public void updatePageArrows() {
        // 左右翻页提示
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (SettingUtil.rightToLeft) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);
                rightArrow.setAnimation(activity.arrowShowAnim);
                leftArrow.startAnimation(activity.arrowHideAnim);
            } else {
                rightArrow.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.GONE);
                leftArrow.setAnimation(activity.arrowShowAnim);
                rightArrow.startAnimation(activity.arrowHideAnim);
            }
            orientationButton.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setAnimation(activity.arrowShowAnim);
            leftArrow.setAnimation(activity.arrowShowAnim);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            orientationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hides both arrows when an animation reporting to this listener ends, so the arrow shown
        // by updatePageArrows disappears after its hide animation.
        leftArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onClick(View view) {
        // A null view is ignored, and ids with no case do nothing; toogle_layout and page_title
        // both toggle the bars.
        if (view != null) {
            switch (view.getId()) {
                case R.id.pager_back:
                    handleBack();
                    break;
                case R.id.toogle_layout:
                case R.id.page_title:
                    toggleControls();
                    break;
                case R.id.orientation:
                    toggleDirection((ImageView) view);
                    break;
                case R.id.orientation_vertical:
                    toggleOrientation();
                    break;
                case R.id.toogle_daymode:
                    // The inverse of the current mode is passed, and it is marked as a user action
                    // so it is logged and saved.
                    applyNightMode(!SettingUtil.dayMode, true);
                    break;
            }
        }
    }

    public BookPagesController(final BookPagesActivity activity) {
        this.activity = activity;
        clockHandler = new ClockHandler(this);
        // 顶部bar
        topBar = activity.findViewById(R.id.top_bar);
        // 底部bar
        bottomBar = activity.findViewById(R.id.bottom_bar);

        // All three views are optional; findClickableView registers only those that exist.
        findClickableView(R.id.pager_back);
        findClickableView(R.id.toogle_layout);
        findClickableView(R.id.orientation_vertical);

        nightModeButton = (ImageView) activity.findViewById(R.id.toogle_daymode);

        // applyNightMode sets nightModeButton's icon, so it runs only when the button exists;
        // false means startup neither logs nor saves.
        if (nightModeButton != null) {
            nightModeButton.setOnClickListener(this);
            applyNightMode(SettingUtil.dayMode, false);
        }

        orientationButton = (ImageView) activity.findViewById(R.id.orientation);

        // The icon reflects the saved reading direction.
        if (orientationButton != null) {
            orientationButton.setOnClickListener(this);
            if (SettingUtil.rightToLeft) {
                orientationButton.setImageResource(R.drawable.book_reading_orientation_rtl);
            } else {
                orientationButton.setImageResource(R.drawable.book_reading_orientation_ltr);
            }
        }

        infoText = (TextView) activity.findViewById(R.id.head_info);

        TextView view = (TextView) activity.findViewById(R.id.book_title);
        view.setText(BookService.getCurrentBook().getTitle());

        pageIndicator = (TextView) activity.findViewById(R.id.page_title);
        pageIndicator.setOnClickListener(this);

        // The first clock update runs with no delay, so infoText and clockHandler are assigned
        // before the timer starts.
        startClockTimer();

        leftArrow = (ImageView) activity.findViewById(R.id.page_new_last);
        rightArrow = (ImageView) activity.findViewById(R.id.page_new_next);
    }

    private void toggleDirection(ImageView button) {
        // Flips the saved direction, then redraws the pages, hides the bars and saves the
        // settings.
        SettingUtil.rightToLeft = !SettingUtil.rightToLeft;
        if (SettingUtil.rightToLeft) {
            button.setImageResource(R.drawable.book_reading_orientation_rtl);
            trackEvent("PAGE_DIRECTION_RIGHT");
        } else {
            button.setImageResource(R.drawable.book_reading_orientation_ltr);
            trackEvent("PAGE_DIRECTION_LEFT");
        }
        activity.refreshPages();
        hideControls();
        SettingUtil.save();
    }

    private void trackEvent(String eventName) {
        AnalyticsHelper.logEvent("Click", eventName);
    }

    private void applyNightMode(boolean dayMode, boolean fromUser) {
        SettingUtil.dayMode = dayMode;

        // The window's layout params are changed and then written back with setAttributes; the new
        // brightness takes effect only on that write.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        PageListFragment pageList = activity.getPageListFragment();
        // The page list fragment may not exist; in that case only the window brightness and the
        // icon change.
        if (pageList != null) {
            pageList.setDayMode(SettingUtil.dayMode);
        }

        if (SettingUtil.dayMode) {
            // 日间模式(使用系统亮度)
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            nightModeButton.setImageResource(R.drawable.book_reading_daymode);
            if (fromUser) {
                trackEvent("PAGE_DAY_MODE");
            }
        } else {
            // 夜间模式(减少亮度)
            lp.screenBrightness = 0.05f;
            nightModeButton.setImageResource(R.drawable.book_reading_nightmode);
            if (fromUser) {
                trackEvent("PAGE_NIGHT_MODE");
            }
        }

        activity.getWindow().setAttributes(lp);
        // Only user changes are saved; the constructor's call just applies the stored mode.
        if (fromUser) {
            SettingUtil.save();
        }
    }

    private View findClickableView(int viewId) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

    private void startClockTimer() {
        clockTimer = new Timer(true);
        // Timer(true) uses a daemon thread. A delay of 0 and a period of 10000 ms give one clock
        // update at once and then one every ten seconds.
        clockTimer.schedule(new ClockTimerTask(this), 0x0, 10000);
    }

    private void handleBack() {
        // When the PAGE_POS extra is present, back opens the current book's detail screen and
        // closes this one; otherwise it is a normal back press.
        if (activity.getIntent().hasExtra("PAGE_POS")) {
            // 带有PAGE_POS时打开书籍详情并关闭当前页
            LoadingActivity.openBookDetail(BookService.getCurrentBook().getAuthor(), activity);
            activity.finish();
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * Returns whether the bars show now.
     */
    boolean toggleControls() {
        // 如果在阅读页面点击时，显示出顶部bar
        if (topBar.getVisibility() == View.GONE) {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            // 如果在阅读页面点击时，隐藏顶部bar
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
        return topBar.getVisibility() == View.VISIBLE;
    }

    private void toggleOrientation() {
        // Only a landscape request switches to portrait; every other requested orientation,
        // including one not set, switches to landscape.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 竖屏
            SettingUtil.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            trackEvent("PAGE_ORIENTATION_PORTRAIT");
        } else {
            // 横屏
            SettingUtil.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            trackEvent("PAGE_ORIENTATION_LANDSCAPE");
        }
        // The setting is written before it is applied, so the saved value matches what the
        // activity requests.
        activity.setRequestedOrientation(SettingUtil.orientation);
        activity.refreshPages();
        hideControls();
        SettingUtil.save();
    }

    final BookPagesActivity activity;
    private View topBar;
    private View bottomBar;
    private ImageView leftArrow, rightArrow;
    private ImageView orientationButton;
    private ImageView nightModeButton;
    private TextView infoText;
    private TextView pageIndicator;
    /**
     * Created and started in the constructor; cancelClockTimer stops it.
     */
    private Timer clockTimer;
    private ClockHandler clockHandler;
}
