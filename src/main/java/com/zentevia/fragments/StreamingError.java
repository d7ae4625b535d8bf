/*
 * Shows a streaming error message and then removes itself after five seconds. newInstance stores
 * the message in the arguments bundle. onViewCreated copies it into the text view and starts a
 * TimeoutHandler tied to this fragment's lifecycle, and that handler's expiry calls removeSelf.
 */
package com.zentevia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevia.interfaces.TimeoutHandler;
import com.quanoto.R;

public class StreamingError extends BaseFragment {

    public static final String TAG = StreamingError.class.getName();

    private static final int TIMEOUT_MS = 5000;

    /**
     * Argument key shared by newInstance and onViewCreated, so both must use the same value.
     */
    private static final String EXTRA_ERROR = "EXTRA_ERROR";

    public static StreamingError newInstance(String error){
        StreamingError fragment = new StreamingError();

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ERROR, error);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.streaming_error, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView errorText = view.findViewById(R.id.StreamingErrorDessc);

        // Without arguments, for example when the plain constructor is used, the text keeps its
        // layout default.
        if(getArguments() != null){
            errorText.setText(getArguments().getString(EXTRA_ERROR));
        }

        // getLifecycle() ties the timer to this fragment, and TIMEOUT_MS gives a 5000 ms delay
        // before removeSelf runs.
        TimeoutHandler.create(getLifecycle(), TIMEOUT_MS, this::removeSelf);
    }

    private void removeSelf(){
        // Asks the listener inherited from BaseFragment to remove this fragment, passing
        // LiveTV.TAG along with it.
        listener.removeFragment(this, LiveTV.TAG);
    }
}
