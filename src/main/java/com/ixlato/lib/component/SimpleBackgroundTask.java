package com.ixlato.lib.component;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * 
 * Simplifies the AsyncTask objects and checks whether or not a Fragment and/or Activity exists
 * and is safe to use before delivering the result.
 * 
 * @param <S> The input type for this task.
 * @param <T> The output type for this task.
 */
public abstract class SimpleBackgroundTask<S, T> extends AsyncTask<S, Void, T> {
	
	/**
	 * Weak reference to the containing activity to prevent leaks.
	 */
	WeakReference<Activity> weakActivity;
	
	/**
	 * Weak reference to the containing fragment, if one was given.
	 */
	WeakReference<Fragment> weakFragment;
	
	/**
	 * 
	 * Constructor using only an Activity.
	 * 
	 * @param boundActivity The Activity containing the Task.
	 */
	public SimpleBackgroundTask(Activity boundActivity) {
		// Only the Activity is held here, so weakFragment stays null and canContinue() skips the
		// Fragment check.
		weakActivity = new WeakReference<Activity>(boundActivity);
	}
	
	/**
	 * 
	 * Constructor using an Activity and a Fragment.
	 * 
	 * @param boundActivity The Activity containing the Task.
	 * @param boundFragment The Fragment containing the Task.
	 */
	public SimpleBackgroundTask(Activity boundActivity, Fragment boundFragment) {
		// Both references are weak, so the task never keeps a destroyed Activity or Fragment alive
		// while it runs.
		weakActivity = new WeakReference<Activity>(boundActivity);
		weakFragment = new WeakReference<Fragment>(boundFragment);
	}

	/**
	 * Replaces the AsyncTask.doInBackground(S...) method with one that only passes
	 * a single input on to the abstract onRun(S input) call.
	 * 
	 * @param input The first element is passed to onRun(S), or null if there is none.
	 * @return The result of onRun(S).
	 */
	protected final T doInBackground(S...input) {
		// execute() with no arguments or a null array both lead to onRun(null), and any inputs
		// after the first are ignored.
		return (input != null && input.length > 0) ? onRun(input[0]) : onRun(null);
	}
		
	/**
	 * 
	 * @return Returns true if the Activity is not null and not finishing and, if a Fragment was
	 * given, the Fragment is not null and added.
	 */
	private boolean canContinue() {
		Activity activity = weakActivity.get();
		// With no Fragment given, the Fragment check passes by default. With one, it passes only
		// while the Fragment is still referenced and added.
		boolean fragmentIsSafe = (weakFragment == null) ? true : false;
		
		if(weakFragment != null) {
			Fragment fragment = weakFragment.get();
			
			if(fragment != null && fragment.isAdded()) {
				fragmentIsSafe = true;
			}
		}
		// A collected or finishing Activity blocks delivery whatever the Fragment state is.
		return (activity == null || activity.isFinishing() || !fragmentIsSafe) ? false : true;
	}
	
	/**
	 * Overriden by default to make sure the onSuccess(T) call isn't called
	 * if the containing Activity (or Fragment) is no longer there. The onSuccess(T)
	 * becomes onPostExecute(T)
	 */
	@Override
	protected void onPostExecute(T result) {
		// When the check fails the result is dropped, and no callback reports that.
		if(canContinue()) {
			onSuccess(result);
		}
	}
	
	/**
	 * This method is the base AsyncTask doInBackground(Params...) method that the developer
	 * must override to actually perform code in the background. This method also moves the Params-> Result
	 * so that a developer can pass in a custom input and get a custom result.
	 * 
	 * @param input The object input to the SimpleBackgroundTask.
	 * @return The object output from the SimpleBackgroundTask.
	 */
	protected abstract T onRun(S input);
	
	/**
	 * Moved from onPostExecute(Result) to this method. This method is only called if the
	 * containing Activity (and Fragment) is still safe to use.
	 * 
	 * @param result The result returned by onRun(S).
	 */
	protected abstract void onSuccess(T result);
	
}
