/*
 * Runnable that calls the LoadingScreen's click handler with a null view. That handler must
 * therefore accept a null view.
 */
package com.valrarex.app.view.main;

class ScreenClickRunnable implements Runnable {
	final LoadingScreen screen;
	
	ScreenClickRunnable(LoadingScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void run() {
		screen.onClick(null);
	}
}
