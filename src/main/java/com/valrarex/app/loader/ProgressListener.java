/*
 * Listener for progress updates on a target, given as a percent or as raw progress.
 */
package com.valrarex.app.loader;

public interface ProgressListener<T> {
	public void onProgressChanged(T target,int percent);
	public void onProgress(T target,int progress);
}
