/*
 * Runnable run by the update timer; each run leaves the decision to
 * BookUpdateCache.startUpdateCheck.
 */
package com.valrarex.app.service;

class BookUpdateTask implements Runnable
{
	@Override
	public void run()
	{
		BookUpdateCache.startUpdateCheck();
	}
	
}
