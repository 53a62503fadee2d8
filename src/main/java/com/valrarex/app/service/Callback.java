/*
 * Declares one no-argument completion hook, onComplete, for implementers to supply.
 */
package com.valrarex.app.service;

public interface Callback {

	void onComplete();

}
