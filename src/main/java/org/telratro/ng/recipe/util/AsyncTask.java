package org.telratro.ng.recipe.util;

import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;

/**
 * 
 * <code>AsyncTask</code> is a class that makes asynchronous programming easy.
 * It simply runs a given code in a separated background thread and provides
 * itself the hooks required to inform the UI thread about the process status,
 * such as when the task is started, in progress and finished.
 * 
 * <br/>
 * <br/>
 * This class is supposed to be run from the main thread. It provides the
 * required code to run the code asynchronously and to notify the main thread
 * about the tasks progress (and finishing state).
 * 
 * The 3 type parameters allow the caller to choose the data type of the
 * arguments passed to this class, progress tracking and the result data type.
 * For the methods that do not require one of those types of data, a
 * {@link Void} can be used.
 * 
 */
public abstract class AsyncTask<Params, Progress, Result> {
	/**
	 * Flag used to attest whether there is a pending background task to be
	 * performed.
	 */
	private boolean isRunning;
	/**
	 * Used to allow anyone with a reference to this class to signal it should
	 * no longer notify the thread it was spawned from about the running task
	 * status, progress and results.
	 */
	private volatile boolean abort;

	/**
	 * Method invoked on the calling thread before {@link #doInBackground(Object[])}
	 * is invoked.
	 */
	protected void onPreExecute()
	{
	}

	/**
	 * 
	 * Runs in background. Method to be overridden with the code to be executed
	 * asynchronously.
	 * 
	 * Runs on the background/worker thread.
	 * 
	 * @return The object with the result data.
	 */
	@SuppressWarnings("unchecked")
	protected abstract Result doInBackground(Params... params);

	/**
	 * Runs on the UI thread after {@link #doInBackground(Object[])}. The
	 * specified result is the value returned by {@link #doInBackground(Object[])}
	 * .
	 * 
	 * Runs on the UI thread.
	 * 
	 * @param result
	 *            The object containing the result data produced during the
	 *            execution of the background code.
	 */
	protected abstract void onPostExecute(Result result);

	/**
	 * Runs on the UI thread after {@link #publishProgress(Object[])} is invoked.
	 * The specified values are the values passed to {@link #publishProgress(Object[])}
	 * .
	 * 
	 * Runs on the UI thread.
	 * 
	 * @param progress The values indicating progress.
	 */
	@SuppressWarnings("unchecked")
	protected void onProgressUpdate(Progress... progress) {
	}

	/**
	 * Runs on the UI thread after {@link #abort()} is invoked and the task has
	 * been aborted, in which case the value returned will be ignored.
	 * {@link #abort()} indicates that the task has finished but its data shall
	 * no longer be used. So it can be used to indicate once more that all
	 * constructs to reference to unused data should be released.
	 * 
	 * @param result
	 *            The object containing the result data produced during the
	 *            execution of the background code.
	 */
	protected void onCancelled(Result result) {
	}

	/**
	 * Runs the task, unless it is already running.
	 * 
	 * @param params the data of a generic type that are passed as arguments to the
	 *        background code.
	 * @return whether the task is running.
	 */
	@SuppressWarnings("unchecked")
	public final boolean execute(final Params... params) {
		// Only one run at a time. While isRunning is true, a second execute starts nothing and
		// still returns true.
		if (!isRunning) {
			// The flag is set before onPreExecute, so an execute call made from inside that hook
			// is refused.
			isRunning = true;
			try {
				// A failing onPreExecute is only logged; the background run still starts.
				onPreExecute();
			}
			catch (final Throwable error) {
				Environment.logError(error);
			}

			final Thread workingThread = new Thread() {
				@Override
				public void run() {
					try {
						// Any Throwable from doInBackground leads to onPostExecute(null), not
						// onCancelled, even if abort is set.
						final Result result = doInBackground(params);

						// abort is read only after doInBackground returns. Setting it does not
						// interrupt the work; it only sends the result to onCancelled instead of
						// onPostExecute.
						if (abort) {
							publishCancelled(result);
						}
						else {
							publishResult(result);
						}
					}
					catch (final Throwable error) {
						Environment.logError(error);
						publishResult(null);
					}
				}
			};

			// As a daemon thread, an unfinished task does not keep the JVM alive.
			workingThread.setDaemon(true);
			workingThread.start();
		}

		// True both when this call started the task and when one was already running.
		return isRunning;
	}

	/**
	 * 
	 * Publishes progress updates from the {@link #doInBackground(Object[])}
	 * method code. Updates are performed in the UI thread.
	 * 
	 * @param progress the progress data.
	 */
	@SuppressWarnings("unchecked")
	public final void publishProgress( final Progress... progress )
	{
		// Run in UI Thread
		final ActivityBase activity = ActivityBase.getCurrentActivity();
		// Posted to whichever activity is current when progress is published, not the one that
		// called execute.
		activity.runOnUiThread( new Runnable() {
			public void run() {
				try
				{
					onProgressUpdate( progress );
				}
				catch( Throwable error )
				{
					Environment.logError( error );
				}
			}
		});
	}

	/**
	 * Runs the cancellation handler in the UI thread and then sets the running
	 * flag to <code>false</code>, which allows the method
	 * {@link #execute(Object[])} to be called again.
	 * 
	 * @param result
	 *            The result object that should be forwarded to the cancellation
	 *            handler.
	 */
	private final void publishCancelled( final Result result )
	{
		// Run in UI Thread
		final ActivityBase activity = ActivityBase.getCurrentActivity();
		activity.runOnUiThread( new Runnable(){
			public void run() {
				try
				{
					onCancelled( result );
				}
				catch( Throwable error )
				{
					Environment.logError( error );
				}
				// Cleared only after onCancelled has run on the UI thread, so an execute call made
				// from within onCancelled is still refused.
				isRunning = false;
			}
		});
	}

	/**
	 * Runs the completion handler in the UI thread and then sets the running
	 * flag to <code>false</code>, which allows the method
	 * {@link #execute(Object[])} to be called again.
	 * 
	 * @param result
	 *            The result object that should be forwarded to the completion
	 *            handler.
	 */
	private final void publishResult( final Result result )
	{
		// Run in UI Thread
		final ActivityBase activity = ActivityBase.getCurrentActivity();
		activity.runOnUiThread( new Runnable() {
			public void run() {
				try
				{
					onPostExecute( result );
				}
				catch( Throwable error )
				{
					Environment.logError( error );
				}
				// Cleared only after onPostExecute has run, so an execute call made from within
				// onPostExecute is still refused.
				isRunning = false;
			}
		});
	}

	/**
	 * Sets the abort flag to {@code true}, which indicates that once the
	 * background task finishes, its data shall be discarded. The result object
	 * and any up-to-date data related to the background task must be handled by
	 * the {@link AsyncTask#onCancelled(Object)} implementation.
	 */
	public void abort()
	{
		// Nothing resets this flag, including execute. Every later run of this instance ends in
		// onCancelled until setAbort(false) is called.
		abort = true;
	}
	
	/**
	 * Method that tells whether the async task shall be terminated. 
	 */
	public boolean shallAbort() {
		return abort;
	}
	
	/**
	 * Method use to manually mark the task to abort or not, which allows for
	 * better control on when the {@link #abort()} invoked marks the task as
	 * aborted.
	 * 
	 * @param abort
	 *            Flag indicating whether the task shall be marked as no more
	 *            active state or not.
	 */
	public void setAbort( final boolean abort )
	{
		this.abort = abort;
	}
}
