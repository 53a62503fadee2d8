/*
 * Callback pair that receives a loaded item or its DownloadError.
 */
package com.valrarex.app.loader;

public interface PageCallback<T> {
	public void onSuccess(T target);
	public boolean onError(T target,DownloadError error);
}
