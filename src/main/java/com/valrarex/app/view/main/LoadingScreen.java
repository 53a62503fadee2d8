package com.valrarex.app.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrarex.app.R;
import com.valrarex.app.view.BaseActivity;

/**
 * The splash the app starts on: it moves on to the home screen after a moment, or at once on a
 * tap.
 */
public class LoadingScreen extends BaseActivity implements View.OnClickListener {
	private final ScreenClickRunnable autoClick = new ScreenClickRunnable(this);
	private View screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_screen);
		screen = findViewById(R.id.splash);
		screen.setOnClickListener(this);
		// autoClick runs after 1500 ms unless a tap comes first.
		screen.postDelayed(autoClick, 1500);
	}

	@Override
	public void onClick(View view) {
		// The pending run is cancelled so a tap and the timer cannot both open the home screen;
		// isFinishing covers a run that already opened it.
		screen.removeCallbacks(autoClick);
		if (!isFinishing()) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
