/*
 * Base for support-library fragments. Each lifecycle callback is turned into an overridable hook
 * (create, createView, start, resume and so on), and anything the hook throws is caught and
 * logged, so a subclass error does not escape the framework callback. Most of the callbacks are
 * final, so subclasses change behaviour only through the hooks. Two optional listeners let outside
 * code learn when the fragment is attached and when the subclass reports that its data has loaded.
 */
package org.telratro.ng.recipe.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.event.OnFragmentAttachListener;

/**
 * Base fragment that forwards lifecycle callbacks to overridable methods
 * and logs any errors they throw.
 * 
 *
 */
public abstract class FragmentBase extends Fragment { 
	
	/**
	 * Tag for the class-name line logged on every view creation.
	 */
	private static final String FRAGMENT_TRACE = 
			"FRAGMENT_TRACE";
    
    
    private static final String FRAGMENT_LOG_TAG = "FRAGMENT_LOG";
    protected static final char BASE = 0X0080;
    
    public interface FragmentDataLoadListener {
        public void onFragmentDataLoaded(FragmentBase fragment);
    }    
    
    //
	// Configure options menu once per instantiation of fragment...
	//

    /**
     * {@inheritDoc}
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every fragment opts into the options menu before the create hook runs.
		setHasOptionsMenu(true);
		try {
        	create(savedInstanceState);
        } catch (Throwable t) {
        	Environment.logError(FRAGMENT_LOG_TAG, t);
        }
	}

	public void create(Bundle savedInstanceState) {

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Environment.logInfo(FRAGMENT_TRACE, getClass().getName());
		
		// Null is returned when createView throws, and also by the default createView.
		View view = null;
        try {
        	view = createView(inflater, container, savedInstanceState);
        } catch (Throwable t) {
        	Environment.logError(FRAGMENT_LOG_TAG, t);
        }
        return view;        
	}
	
	
    /**
     * Creates the fragment's view; override in subclasses.
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}
	
	/**
	 * Not final, unlike most callbacks here; an override that skips super also skips the guarded
	 * activityCreated hook.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        try {
        	
        	activityCreated(savedInstanceState);
        } catch (Throwable t) {
        	Environment.logError(FRAGMENT_LOG_TAG, t);
        }
	}

	public void activityCreated(Bundle savedInstanceState) {
		
	}
	
    @Override
    public final void onResume() {
    	super.onResume();
        try {
        	resume();
        } catch (Throwable t) {
        	Environment.logError(FRAGMENT_LOG_TAG, t);
        }
    }
    

	public void resume() {

	}

	@Override
	public final void onPause() {
		super.onPause();
        try {
        	pause();
        } catch (Throwable t) {
        	Environment.logError(FRAGMENT_LOG_TAG, t);
        }
	}
	
	public void pause() {
		
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		try {
        	start();
        } catch (Throwable t) {
        	Environment.logError(FRAGMENT_LOG_TAG, t);
        }
	}

	public void start() {
		
	}

	@Override
	public final void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		try {
        	viewStateRestored(savedInstanceState);
        } catch (Throwable t) {
        	Environment.logError(FRAGMENT_LOG_TAG, t);
        }
	}

	protected void viewStateRestored(Bundle savedInstanceState) {

	}
	
	/**
	 * Optional; it must be set before attach to be notified from onAttach.
	 */
	private OnFragmentAttachListener attachListener;
	
	public void setAttachListener(OnFragmentAttachListener listener) {
		attachListener = listener;
	}
	
	@Override 
	public final void onAttach(Activity activity) {
		super.onAttach(activity);

		// The hook and the listener each have their own try block, so the listener is still told
		// of the attach even if onFragmentAttached throws.
		try {
        	onFragmentAttached(activity);
        } catch (Throwable t) {
        	Environment.logError(FRAGMENT_LOG_TAG, t);
        }
        
        if (null!=attachListener) {
            try {
            	attachListener.fragmentAttached(this);
            } catch (Throwable t) {
            	Environment.logError(FRAGMENT_LOG_TAG, t);
            }
        }        
	}
	
	protected void onFragmentAttached(Activity activity) {
		
	}    
	
    private FragmentDataLoadListener dataLoadListener;

    public void setDataLoadListener(
            FragmentDataLoadListener dataLoadListener) {
        this.dataLoadListener = dataLoadListener;
    }

    /**
     * Subclasses call this when their data is ready; nothing happens when no listener was set.
     */
    public final void notifyDataLoadFinished() {
        if (dataLoadListener != null) {
            dataLoadListener.onFragmentDataLoaded(this);
        }
    }    
    
}
