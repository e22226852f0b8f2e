package com.galsanix.vividruntime.support;

/**
 * Hands one boolean result from the UI thread to a thread that waits for it.
 */
public final class UtilArgument {

	private boolean mResult = false;
	private boolean mDone = false;

	/**
	 * Blocks until setResult is called; a result set before the wait is returned at once.
	 */
	public synchronized boolean await() {
		// The loop absorbs spurious wakeups; only setResult ends it.
		while (!mDone) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt ends the wait with false, whatever is set later.
				return false;
			}
		}
		return mResult;
	}

	public synchronized void setResult(boolean result) {
		mResult = result;
		mDone = true;
		notifyAll();
	}
}
