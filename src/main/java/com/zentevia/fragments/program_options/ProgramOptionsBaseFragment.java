/*
 * Shared screen for the per-channel option pickers: a header with the channel name and title, a
 * checkable list, and Set and Cancel buttons. Subclasses supply the data through the abstract
 * hooks, and this class drives them in a fixed order: the channel is loaded, the texts are set,
 * then the adapter is installed and the current option is selected and checked. Remote keys move
 * the selection, jump between the list and Set, rebuild the list or close the screen. Closing
 * removes the fragment and tells the registered Listener which tag was closed.
 */
package com.zentevia.fragments.program_options;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevia.fragments.BaseFragment;
import com.zentevia.utils.Logger;
import com.quanoto.R;

public abstract class ProgramOptionsBaseFragment extends BaseFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener
{

    public static final String TAG = ProgramOptionsBaseFragment.class.getName();
    /**
     * Argument key shared by the subclasses' newInstance methods and their loadChannel
     * implementations.
     */
    protected static final String EXTRA_CHANNEL_INDEX = "EXTRA_CHANNEL_INDEX";

    private TextView channelName;
    private TextView optionsTitle;
    /**
     * Protected so that a subclass whose data arrives later can adjust the list itself after
     * calling setupOptionsList.
     */
    protected ListView optionsList;
    private Button setButton;
    private Button cancelButton;
    private TextView emptyView;

    private Listener listener;


    protected abstract String getChannelName();
    protected abstract BaseAdapter getOptionsListAdapter();
    protected abstract void loadChannel();
    protected abstract int getSelectedOptionIndex();
    protected abstract void onItemOptionItemSelected(int position);
    protected abstract void onOptionsSetClicked();
    protected abstract String getEmptyText();
    protected abstract String getOptionsTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_program_options_fragment, container, false);
        channelName = (TextView) v.findViewById(R.id.program_options_channel);
        optionsTitle = (TextView) v.findViewById(R.id.program_options_title);
        optionsList = (ListView) v.findViewById(R.id.program_options_list);
        setButton = (Button) v.findViewById(R.id.program_options_btn_set);
        cancelButton = (Button) v.findViewById(R.id.program_options_btn_cancel);
        emptyView = (TextView) v.findViewById(R.id.program_options_empty_text);

        setButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before getChannelName, because the subclasses format the header from the
        // channel this loads.
        loadChannel();
        optionsTitle.setText(getOptionsTitle());
        channelName.setText(getChannelName());
        emptyView.setText(getEmptyText());

        // Registers the empty view before the adapter is set, so an empty or null adapter shows
        // the subclass's message at once.
        optionsList.setEmptyView(emptyView);
        setupOptionsList();
    }


    /**
     * Final so every subclass goes through the same order: the adapter is installed first, and
     * only then is the selection restored from getSelectedOptionIndex, which may depend on state
     * that getOptionsListAdapter sets up.
     */
    protected final void setupOptionsList() {
        optionsList.setAdapter(getOptionsListAdapter());
        optionsList.setFocusableInTouchMode(true);
        optionsList.setOnItemClickListener(this);

        // With no rows, Set stays disabled and focus moves to Cancel, so the user can only leave
        // the screen.
        if (optionsList.getCount() > 0) {
            setButton.setEnabled(true);
            optionsList.setSelector(R.drawable.t_stting_list_selector);
            setOptionListSelection(getSelectedOptionIndex());
            // Also tells the subclass which row starts checked, so its adapter draws the mark on
            // the current option.
            onItemOptionItemSelected(getSelectedOptionIndex());
        } else {
            setButton.setEnabled(false);
            cancelButton.requestFocus();
        }
    }

    /**
     * Unlike setupOptionsList, keeps the row the cursor was on instead of jumping back to the
     * option now in use, and does not change the subclass's checked row.
     */
    protected final void refocusOptionsList() {
        // Remember the current item position
        final int position = optionsList.getSelectedItemPosition();
        optionsList.setAdapter(getOptionsListAdapter());
        optionsList.setFocusableInTouchMode(true);
        optionsList.setOnItemClickListener(this);

        if (optionsList.getCount() > 0) {
            setButton.setEnabled(true);
            optionsList.setSelector(R.drawable.t_stting_list_selector);
            setOptionListSelection(position);
        } else {
            setButton.setEnabled(false);
            cancelButton.requestFocus();
        }
    }

    protected void setOptionListSelection(int position) {
        optionsList.setSelection(position);
        // Sets the ListView's own checked state alongside the selection, then takes focus so the
        // remote keys act on the list.
        optionsList.setItemChecked(position, true);
        optionsList.requestFocus();
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void setEmptyText(String errorMsg) {
        emptyView.setText(errorMsg);
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Logger.d(TAG, "onKeyPressed: " + keyCode);
        // Each key in this switch, and any key not listed, returns true as handled. UP, DOWN and
        // CENTER return false when the list lacks focus.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (optionsList.hasFocus()) {
                    // Moves up one row but stops at row 0; for example, from row 0 the index would
                    // be -1 and nothing changes.
                    int index = optionsList.getSelectedItemPosition() - 1;
                    if (index >= 0)
                        optionsList.setSelection(index);
                } else {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (optionsList.hasFocus()) {
                    int index = optionsList.getSelectedItemPosition() + 1;
                    // Moves down one row only while the index stays below the item count, so the
                    // last row does not wrap.
                    if (index < optionsList.getCount())
                        optionsList.setSelection(index);
                } else {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (optionsList.hasFocus()) {
                    setButton.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Rebuilds the list from a fresh adapter and returns focus to it, keeping the row
                // the cursor was on.
                refocusOptionsList();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (optionsList.hasFocus()) {
                    // Turns the center key into a normal item click, so onItemClick marks the row
                    // and moves focus to Set.
                    optionsList.performItemClick(optionsList.getSelectedView(),
                            optionsList.getSelectedItemPosition(),
                            optionsList.getSelectedItemId());
                } else {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                removeSelf();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Set applies the choice before closing; Cancel skips straight to closing.
        if (v.getId() == R.id.program_options_btn_set) {
            onOptionsSetClicked();
        }
        removeSelf();
    }

    protected void removeSelf() {
        // Removes this fragment and then notifies the listener. setListener must have been called
        // beforehand.
        getFragmentManager().beginTransaction()
                .remove(ProgramOptionsBaseFragment.this)
                .commit();
        listener.onReturnFromChannelOptions(getTag());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick: " + position);
        onItemOptionItemSelected(position);
        optionsList.setSelection(position);
        // Moves focus to Set after a pick, so a second confirm press applies the choice.
        setButton.requestFocus();
    }

    public interface Listener {
        void onReturnFromChannelOptions(String fragmentTag);
    }
}
