/*
 * Runs on its own thread, waits seven seconds, then calls initPresentation on the query's m_hb.
 */
package com.ralnoro.query;

class HelpPresentationStarter extends Thread {
	private final Query query;

	HelpPresentationStarter(Query query) {
		this.query = query;
	}

	public void run() {
		try {
			// An interrupted sleep is swallowed, so initPresentation still runs, only sooner.
			sleep(7000);
		}
		catch (Throwable ignoredException) {}
		query.m_hb.initPresentation();
	}
}
