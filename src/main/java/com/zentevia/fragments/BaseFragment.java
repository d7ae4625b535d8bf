package com.zentevia.fragments;

import android.content.Context;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zentevia.interfaces.FragmentChangeListener;
import com.zentevia.interfaces.RemoteControlListener;

/**
 * Abstract base fragment class that holds a reference to a listener 
 * via the interface {@link FragmentChangeListener}.
 * <p>Every fragment added to the container in main activity 
 * should extend this fragment to have a reference to
 * the fragment container and fragment back stack saved
 * in listener property.
 * 
 * @see FragmentChangeListener
 * @see RemoteControlListener
 */
public abstract class BaseFragment extends Fragment implements RemoteControlListener{
    /**
     * Listener for back stack and fragment changes in container
     */
    protected FragmentChangeListener listener;

    /**
     * The host activity must implement FragmentChangeListener. The cast failure is rethrown with
     * the host class name.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try{
            listener = ((FragmentChangeListener) activity);
        }
        catch (ClassCastException cce){
            throw new ClassCastException(activity.getClass().getSimpleName()+" must implement "+FragmentChangeListener.class.getSimpleName() );
        }
    }

    /**
     * listener is null after onDestroy, so anything that uses it after that point throws
     * NullPointerException.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    /**
     * Default false means the back press is not consumed.
     */
    public boolean onBackPressed(){
        return false;
    }

    /**
     * Default false leaves the key unhandled. Subclasses return true to consume it.
     */
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        return false;
    }
}
