/*
 * Shows a yes/no prompt: yes has OfflineManager reset its chapters, either button closes it, and
 * with the never-ask box checked the answer and the no-prompt flag go to SettingUtil and are
 * saved.
 */
package com.valrarex.app.view.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.valrarex.app.R;
import com.valrarex.app.service.OfflineManager;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.app.view.BaseActivity;

/**
 * Asks, now that Wi-Fi is on, whether to download the offline chapters that wait; "don't ask
 * again" keeps the answer for next time.
 */
public class AutoOfflineConfirmActivity extends BaseActivity implements View.OnClickListener {
	public static void start(Context context) {
		Intent intent = new Intent(context, AutoOfflineConfirmActivity.class);
		// Starting an activity from a service, receiver or application context needs a new task;
		// from an activity it joins that activity's task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_offline_confirm);
		findViewById(R.id.auto_offline_yes).setOnClickListener(this);
		findViewById(R.id.auto_offline_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		boolean yes = view.getId() == R.id.auto_offline_yes;
		if (yes) {
			OfflineManager.getInstance().resetChapters();
		}
		// Unchecked, the settings stay as they were, so the prompt can come again.
		if (((CheckBox) findViewById(R.id.auto_offline_never_ask)).isChecked()) {
			SettingUtil.neverShowAutoOffline = true;
			SettingUtil.autoOffline = yes;
			SettingUtil.save();
		}
		finish();
	}
}
