/*
 * Runs doInBackground on a new thread for each execute call, after onPreExecute runs on the
 * calling thread. The result then goes to onPostExecute, or to onCancelled when the cancelled flag
 * is set, inside a Runnable handed to SUtils.runOnUiThread.
 */
package com.solsatra.android.GAND.GloftROLP.PushNotification;

import android.os.Bundle;

import com.solsatra.android.GAND.GloftROLP.GLUtils.SUtils;

/**
 * A lightweight equivalent to Android's AsyncTask.
 */
public abstract class AsyncTask {
	
	protected void onPreExecute() {}
	
	protected abstract Integer doInBackground(Bundle args);
	
	protected void onPostExecute(Integer result) {}
	
	protected void onCancelled() {}
	
	private boolean cancelled = false;

	public AsyncTask() {
		cancelled = false;
	}

	private void postResult(final Integer result) {
		SUtils.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (cancelled) {
						onCancelled();
					} else {
						onPostExecute(result);
					}
				} catch (Exception e) {
					/* errors in the callbacks are ignored */
				}
			}
		});
	}

	public final void execute(final Bundle args) {
		onPreExecute();
		
	    (new Thread(new Runnable() {
	        public void run() {
	        	// The Integer result is unboxed into an int here, so doInBackground must not
	        	// return null.
	        	int result = doInBackground(args);
	        	postResult(result); 
	        }
	    })).start();
	}
	
}
