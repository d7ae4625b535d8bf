/*
 * Shows one parsed Mmi as a Dialog built from the mmi_view layout, and does it immediately on
 * construction. The constructor sets the content view, then init looks up the views and creates
 * the shared click listener. bindView then fills and hides views by message type, setTimeOut arms
 * an optional auto-dismiss, and show displays the dialog. A non-zero error code stops construction
 * after logging, which leaves the dialog and the views unset.
 */
package com.zentevia.mmi;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevia.utils.Logger;
import com.quanoto.R;

/***
 * MMI Menu View
 *
 */

public class MmiView {

    private static final String TAG = "MmiView";
    private Mmi mMmi;
    @SuppressWarnings("FieldCanBeLocal")
    private TextView mTitle, mSubTitle, mbotMessage, mMessage;
    private EditText mEditText;
    private ListView mListView;
    private Button mButton;
    private Dialog mDialog;
    private View.OnClickListener mOnClickListener;
    private Context mContext;

    public MmiView(Context context, Mmi mMmi) {
        // An Mmi parsed without an ErrorCode tag also passes this check, since the field defaults
        // to 0.
        if (mMmi.getmErrorCode() != Mmi.RESULT_OK) {
            Logger.d(TAG, mMmi.getmErrorDescription());
            return;
        }

        this.mMmi = mMmi;
        mContext = context;
        mDialog = new Dialog(context);


        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come before init, because the findViewById calls there only find views once the
        // content view is set.
        mDialog.setContentView(R.layout.mmi_view);
        init();
        // Runs after init because it attaches mOnClickListener and uses the views looked up there.
        bindView(mMmi);
        setTimeOut(mMmi);

        show();
    }

    private void init() {

        mEditText = mDialog.findViewById(R.id.mmi_edit_text);
        mbotMessage = mDialog.findViewById(R.id.mmi_bottom_message);
        mListView = mDialog.findViewById(R.id.mmi_list);
        mMessage = mDialog.findViewById(R.id.mmi_message);
        mSubTitle = mDialog.findViewById(R.id.mmi_sub_title);
        mTitle = mDialog.findViewById(R.id.mmi_title);
        mButton = mDialog.findViewById(R.id.mmi_ok_btn);
        mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each of the four known types dismisses the dialog; any other type leaves it
                // open.
                if (mMmi.getmMsgType().equals(Mmi.TYPE_INFO) || mMmi.getmMsgType().equals(Mmi.TYPE_LIST)) {
                    mDialog.dismiss();
                } else if (mMmi.getmMsgType().equals(Mmi.TYPE_MENU)) {
                    mDialog.dismiss();
                } else if (mMmi.getmMsgType().equals(Mmi.TYPE_REQUEST_INPUT)) {
                    mDialog.dismiss();
                }

            }
        };

    }

    private void bindView(Mmi mmi) {
        mButton.setOnClickListener(mOnClickListener);
        mButton.requestFocus();
        // An unrecognised type skips every branch and leaves the layout as inflated.
        if (mmi.getmMsgType().equals(Mmi.TYPE_MENU)) {
            mListView.setVisibility(View.VISIBLE);
            // MENU shows the options as list rows in place of the message text.
            mMessage.setVisibility(View.GONE);

            mTitle.setText(mmi.getmTitle());
            mSubTitle.setText(mmi.getmSubTitle());
            mbotMessage.setText(mmi.getmBotomMessage());

            ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<>(mContext,
                    android.R.layout.simple_list_item_1, mmi.getmOptions());

            mListView.setAdapter(mArrayAdapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Only moves the selection to the tapped row; nothing else reacts to the
                    // choice.
                    mListView.setSelection(position);
                }
            });

        } else if (mmi.getmMsgType().equals(Mmi.TYPE_REQUEST_INPUT)) {
            mEditText.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
            mSubTitle.setVisibility(View.GONE);
            mbotMessage.setVisibility(View.GONE);

            InputFilter[] ar = new InputFilter[1];
            // Caps input at AnswerSize characters, so 4 allows at most four. An Mmi without an
            // AnswerSize tag gives 0, which accepts no characters.
            ar[0] = new InputFilter.LengthFilter(mmi.getmAnswerSize());
            mEditText.setFilters(ar);
            for (int i = 0; i < mmi.getmMessages().size(); i++) {
                // Each message ends with a newline, so [A, B] shows as "A\nB\n", added after any
                // text the layout already holds.
                mMessage.append(mmi.getmMessages().get(i) + "\n");
            }
        } else if (mmi.getmMsgType().equals(Mmi.TYPE_INFO)) {
            mTitle.setVisibility(View.GONE);
            mbotMessage.setVisibility(View.GONE);
            mSubTitle.setVisibility(View.GONE);

            for (int i = 0; i < mmi.getmMessages().size(); i++) {
                mMessage.append(mmi.getmMessages().get(i) + "\n");
            }
        } else if (mmi.getmMsgType().equals(Mmi.TYPE_LIST)) {
            mTitle.setText(mmi.getmTitle());
            mSubTitle.setText(mmi.getmSubTitle());

            mMessage.setVisibility(View.VISIBLE);

            mbotMessage.setText(mmi.getmBotomMessage());

            for (int i = 0; i < mmi.getmMessages().size(); i++) {
                mMessage.append(mmi.getmMessages().get(i) + "\n");
            }
        }

    }

    private void setTimeOut(Mmi mmi) {
        int timeout = 0;
        if (mmi.getmTimeout() != null) {
            timeout = Integer.parseInt(mmi.getmTimeout());
        }
        if (timeout == 0) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so the constructor has to run on a
        // thread that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                mDialog.dismiss();

            }
        }, timeout * 1000);
    }

    public void show() {
        mDialog.show();
    }

}
