/*
 * Builds an AlertDialog around the mmi_view layout through chained calls and reports the user's
 * answer through MenuListener. init(context) must come first; build(mmi) and setMenuListener can
 * follow in either order, then show(). hide() and the timeout dismiss the dialog that show
 * creates. build fills the views by message type and records that type. Callers can then check
 * whether the same kind is on screen through isEquealToLastShowing and isActive. Each init
 * inflates a fresh view and builder and replaces the earlier ones.
 */
package com.zentevia.mmi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanoto.R;

import java.util.List;

/***
 * MMI Menu Build and Show
 *
 */

public class MmiViewBuilder {


    private DialogContent dialogContent;
    private EditText mEditText;
    private TextView mTitle, mSubTitle, mbotMessage, mMessage;
    private ListView mListView;
    private Button mButton;
    private MenuListener listener;
    private String currentMmiType;

    public MmiViewBuilder init(Context context) {
        // Must run before any other method, since every other method reads these fields or
        // dialogContent.
        dialogContent = getDialogContent(context);
        mEditText = dialogContent.view.findViewById(R.id.mmi_edit_text);
        mbotMessage = dialogContent.view.findViewById(R.id.mmi_bottom_message);
        mListView = dialogContent.view.findViewById(R.id.mmi_list);
        mMessage = dialogContent.view.findViewById(R.id.mmi_message);
        mSubTitle = dialogContent.view.findViewById(R.id.mmi_sub_title);
        mTitle = dialogContent.view.findViewById(R.id.mmi_title);
        mButton = dialogContent.view.findViewById(R.id.mmi_ok_btn);
        // The default action only closes the dialog. A REQUEST_INPUT build replaces it with one
        // that also passes the typed text.
        mButton.setOnClickListener(view -> hide());
        return this;
    }

    private DialogContent getDialogContent(Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("MMI Message");
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // Inflated without a parent, so setView makes the dialog built from this builder its only
        // parent.
        View dialogView = inflater.inflate(R.layout.mmi_view, null);
        builder.setView(dialogView);
        DialogContent content = new DialogContent();
        content.builder = builder;
        content.view = dialogView;
        return content;
    }

    public MmiViewBuilder build(Mmi mmi) {
        // A null Mmi leaves the views untouched and arms no timeout, but still returns this for
        // chaining.
        if (mmi == null) return this;
        List<String> messages = filterMessagesList(mmi.getmMessages());
        if (mmi.getmMsgType().equals(Mmi.TYPE_MENU)) {
            mListView.setVisibility(View.VISIBLE);
            mTitle.setText(mmi.getmTitle());
            mSubTitle.setText(mmi.getmSubTitle());
            mbotMessage.setText(mmi.getmBotomMessage());

            ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<>(mListView.getContext(),
                    android.R.layout.simple_list_item_1,
                    mmi.getmOptions());
            mListView.setAdapter(mArrayAdapter);
            // Hides the dialog before notifying, then passes the option text at the tapped
            // position. For options [A, B, C], the second row gives "B".
            mListView.setOnItemClickListener((adapterView, view, pos, id) -> {
                hide();
                String selectedItem = mmi.getmOptions().get(pos);
                if (listener != null) listener.onMenuItemSelected(selectedItem);
            });
            mListView.requestFocus();
        } else if (mmi.getmMsgType().equals(Mmi.TYPE_REQUEST_INPUT)) {
            mEditText.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
            mSubTitle.setVisibility(View.GONE);
            mbotMessage.setVisibility(View.GONE);
            InputFilter[] ar = new InputFilter[1];
            // Caps the answer at AnswerSize characters; the value is 0 when the tag was absent,
            // which accepts nothing.
            ar[0] = new InputFilter.LengthFilter(mmi.getmAnswerSize());
            mEditText.setFilters(ar);
            for (int i = 0; i < messages.size(); i++) {
                mMessage.append(messages.get(i) + "\n");
            }
            // Opens the soft keyboard whenever the field gains focus, including through the
            // requestFocus call below.
            mEditText.setOnFocusChangeListener((view, b) -> {
                if (b) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            mButton.setOnClickListener(view -> {
                hide();
                // The listener receives whatever was typed, which may be an empty string.
                if (listener != null) listener.onMenuItemSelected(mEditText.getText().toString());
            });
            mEditText.requestFocus();
        } else if (mmi.getmMsgType().equals(Mmi.TYPE_INFO)) {
            mTitle.setVisibility(View.GONE);
            mbotMessage.setVisibility(View.GONE);
            mSubTitle.setVisibility(View.GONE);
            for (int i = 0; i < messages.size(); i++) {
                mMessage.append(messages.get(i) + "\n");
            }
            mButton.requestFocus();
        } else if (mmi.getmMsgType().equals(Mmi.TYPE_LIST)) {
            mTitle.setText(mmi.getmTitle());
            mSubTitle.setText(mmi.getmSubTitle());
            mbotMessage.setText(mmi.getmBotomMessage());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < messages.size(); i++) sb.append(messages.get(i)).append("\n");
            // setText replaces earlier text, whereas the INFO and REQUEST_INPUT branches append.
            // Building those types twice on one view therefore adds their lines again.
            mMessage.setText(sb.toString());
            mButton.requestFocus();
        }
        // Recorded even for an unrecognised type, so isEquealToLastShowing compares against the
        // raw value.
        currentMmiType = mmi.getmMsgType();
        setTimeOut(mmi);
        return this;
    }

    public MmiViewBuilder setMenuListener(MenuListener listener) {
        this.listener = listener;
        return this;
    }

    public MmiViewBuilder show() {
        // Creates the dialog on the first call after init and reuses it afterwards, so the view
        // is attached to only one dialog.
        if (dialogContent.dialog == null) dialogContent.dialog = dialogContent.builder.create();
        dialogContent.dialog.show();
        return this;
    }

    public MmiViewBuilder hide() {
        // Needs a prior show(), since the dialog is created there.
        dialogContent.dialog.dismiss();
        return this;
    }

    public boolean isActive() {
        // False before init; after that it reports whether the dialog is currently on screen.
        if (dialogContent == null) return false;
        return dialogContent.dialog.isShowing();
    }

    public boolean isEquealToLastShowing(String type) {
        if (currentMmiType == null) return false;
        return currentMmiType.equals(type);
    }

    public class DialogContent {
        public AlertDialog.Builder builder;
        /**
         * Null until the first show() creates it from builder.
         */
        public Dialog dialog;
        public View view;
    }

    private List<String> filterMessagesList(List<String> list) {
        return list;
    }

    private void setTimeOut(Mmi mmi) {
        int timeout = 0;
        if (mmi.getmTimeout() != null) {
            timeout = Integer.parseInt(mmi.getmTimeout());
        }
        if (timeout == 0) {
            return;
        }
        new Handler().postDelayed(() -> {
            // Checks isActive so that a dialog the user already closed is not dismissed again.
            // TimeOut "3" fires after 3000 ms.
            if (isActive()) dialogContent.dialog.dismiss();
        }, timeout * 1000);
    }

    /**
     * Receives the chosen option text or the typed input.
     */
    public interface MenuListener {
        void onMenuItemSelected(String answer);
    }

}
