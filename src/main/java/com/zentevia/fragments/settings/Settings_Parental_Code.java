/*
 * Changes the parental code using three fields: current code, new code and repeated new code.
 * Digits reach the fields either straight from number keys or through an on-screen keypad panel.
 * Key events on the fields go through onKey into onKeyPressed, which appends digits to the
 * remembered field, moves between fields on up and down, and opens or closes the panel on center
 * or enter. While the panel is open its buttons build a separate buffer shown in its own text box,
 * and OK or Back copies that buffer into the remembered field and closes the panel. The submit
 * button checks the current field against the stored code and saves the new code only when both
 * new entries agree.
 */
package com.zentevia.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.utils.Logger;
import com.quanoto.R;

public class Settings_Parental_Code extends BaseFragment implements View.OnKeyListener, View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = "Settings_Parental_Code";
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0, clear, ok, mCheck;
    private EditText sChannelNumber;
    /**
     * Digit buffer used by both input paths; it starts as an empty string so the first append
     * yields just the digit.
     */
    private String mNumber;
    /**
     * Static, so the panel's open state is one value shared by every instance and readable from
     * other classes; only toogelKeyboard sets it here.
     */
    public static boolean keyboardOpen;
    private RelativeLayout numbersContaner;
    private EditText mOld, mNew, mRetype;


    public Settings_Parental_Code() {
        mNumber = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_parental_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        numbersContaner = (RelativeLayout) view.findViewById(R.id.numbers_contaner);
        mOld = (EditText) view.findViewById(R.id.parental_code_edit_old);
        mNew = (EditText) view.findViewById(R.id.parental_code_edit_new);
        mRetype = (EditText) view.findViewById(R.id.parental_code_edit_check);
        // Gives the target field a value before any focus or key event, since toogelKeyboard and
        // the navigation methods use it without a null check.
        currentEditTextInFocus = mOld;

        sChannelNumber = (EditText) view.findViewById(R.id.key_pad_EditText);
        sChannelNumber.setText("");
        btn0 = (Button) view.findViewById(R.id.key_pad_button0);
        btn1 = (Button) view.findViewById(R.id.key_pad_button1);
        btn2 = (Button) view.findViewById(R.id.key_pad_button2);
        btn3 = (Button) view.findViewById(R.id.key_pad_button3);
        btn4 = (Button) view.findViewById(R.id.key_pad_button4);
        btn5 = (Button) view.findViewById(R.id.key_pad_button5);
        btn6 = (Button) view.findViewById(R.id.key_pad_button6);
        btn7 = (Button) view.findViewById(R.id.key_pad_button7);
        btn8 = (Button) view.findViewById(R.id.key_pad_button8);
        btn9 = (Button) view.findViewById(R.id.key_pad_button9);
        clear = (Button) view.findViewById(R.id.clear);
        ok = (Button) view.findViewById(R.id.ok);
        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        clear.setOnClickListener(this);
        ok.setOnClickListener(this);
        // One listener instance serves all keypad buttons, separate from the fragment's own onKey,
        // which serves the three fields.
        keyboardKewListener kl = new keyboardKewListener();
        btn0.setOnKeyListener(kl);
        btn1.setOnKeyListener(kl);
        btn2.setOnKeyListener(kl);
        btn3.setOnKeyListener(kl);
        btn4.setOnKeyListener(kl);
        btn5.setOnKeyListener(kl);
        btn6.setOnKeyListener(kl);
        btn7.setOnKeyListener(kl);
        btn8.setOnKeyListener(kl);
        btn9.setOnKeyListener(kl);
        clear.setOnKeyListener(kl);
        ok.setOnKeyListener(kl);
        mOld.setOnKeyListener(this);
        mNew.setOnKeyListener(this);
        mRetype.setOnKeyListener(this);
        mOld.setOnFocusChangeListener(this);
        mNew.setOnFocusChangeListener(this);
        mRetype.setOnFocusChangeListener(this);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the system soft keyboard hidden, so the fields get digits only through key events
        // or the on-screen keypad.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mCheck = (Button) view.findViewById(R.id.parental_btn_submit);
        // The current-code field must equal the stored code, then the new and repeated entries
        // must be equal; only then is the code saved and the top back-stack entry popped. Either
        // failure focuses the field at fault and shows an error on it. Two empty new entries count
        // as equal.
        mCheck.setOnClickListener(view1 -> {
            if (mOld.getText().toString().equals(VBoxApp.getSettingsManager().getUserSettings().getParentalCode())) {
                if (mNew.getText().toString().equals(mRetype.getText().toString())) {
                    VBoxApp.getSettingsManager().getUserSettings().setParentalCode(mNew.getText().toString());
                    getFragmentManager().popBackStack(null, 0);
                } else {
                    Logger.d(TAG, "Passwords do not match");
                    mRetype.requestFocus();
                    mRetype.setError(getString(R.string.settings_parent_control_code_no_match));
                }
            } else {
                Logger.d(TAG, "Incorrect Password");
                mOld.requestFocus();
                mOld.setError(getString(R.string.settings_parent_control_code_incorrect));
            }
        });
        mOld.requestFocus();
    }

    /**
     * Closing hides the panel, clears keyboardOpen and refocuses the remembered field. Opening
     * shows it, focuses the 1 button and seeds the buffer with that field's text, so keypad digits
     * extend what is already typed; a field holding "12" starts the display at "12", and pressing
     * 3 gives "123".
     */
    private void toogelKeyboard() {
        if (numbersContaner.getVisibility() == View.VISIBLE) {
            numbersContaner.setVisibility(View.INVISIBLE);
            keyboardOpen = false;
            if (currentEditTextInFocus != null) {
                currentEditTextInFocus.requestFocus();
            }
        } else {
            numbersContaner.setVisibility(View.VISIBLE);
            numbersContaner.requestFocus();
            btn1.requestFocus();
            keyboardOpen = true;

            mNumber = currentEditTextInFocus.getText().toString();
            sChannelNumber.setText(mNumber);
        }
    }

    /**
     * From the current-code field, up jumps to the submit button while the remembered field stays
     * the current-code field; the other two fields step up one field and become the target.
     */
    private void navigationUp() {
        int id = currentEditTextInFocus.getId();

        if (id == R.id.parental_code_edit_old) {
            mCheck.requestFocus();
        } else if (id == R.id.parental_code_edit_new) {
            mOld.requestFocus();
            currentEditTextInFocus = mOld;
        } else if (id == R.id.parental_code_edit_check) {
            mNew.requestFocus();
            currentEditTextInFocus = mNew;
        }
    }

    /**
     * Mirror of navigationUp: old to new to repeat, then from the repeat field to the submit
     * button without changing the remembered field.
     */
    private void navigationDown() {
        int id = currentEditTextInFocus.getId();
        if (id == R.id.parental_code_edit_old) {
            mNew.requestFocus();
            currentEditTextInFocus = mNew;
        } else if (id == R.id.parental_code_edit_new) {
            mRetype.requestFocus();
            currentEditTextInFocus = mRetype;
        } else if (id == R.id.parental_code_edit_check) {
            mCheck.requestFocus();
        }
    }

    /**
     * The clear button passes -1, and any negative key empties the buffer; other values are
     * appended as decimal text. Only the keypad display changes; the field is written in okNumber.
     */
    private void inputNumber(int key) {
        if (key < 0) {
            mNumber = "";
        } else {
            mNumber = mNumber + String.valueOf(key);
        }

        sChannelNumber.setText(mNumber);
    }

    /**
     * Appends the digit to the remembered field's own text and writes it back; e.g. "45" plus 6
     * becomes "456", also left in mNumber.
     */
    private void keyNumber(int key) {
        mNumber = currentEditTextInFocus.getText().toString() + String.valueOf(key);
        currentEditTextInFocus.setText(mNumber);
    }

    private EditText currentEditTextInFocus;
    public InputMethodManager inputMethodManager;

    /**
     * Replaces the remembered field's text with the buffer, then calls toogelKeyboard, which
     * closes the panel when it is showing.
     */
    private void okNumber() {
        if (currentEditTextInFocus != null) {
            currentEditTextInFocus.setText(mNumber);
        }

        toogelKeyboard();
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        // Acts only on key release; down events fall through to false here.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    keyNumber(0);
                    return true;
                case KeyEvent.KEYCODE_1:
                    keyNumber(1);
                    return true;

                case KeyEvent.KEYCODE_2:
                    keyNumber(2);
                    return true;

                case KeyEvent.KEYCODE_3:
                    keyNumber(3);
                    return true;

                case KeyEvent.KEYCODE_4:
                    keyNumber(4);
                    return true;

                case KeyEvent.KEYCODE_5:
                    keyNumber(5);
                    return true;

                case KeyEvent.KEYCODE_6:
                    keyNumber(6);
                    return true;

                case KeyEvent.KEYCODE_7:
                    keyNumber(7);
                    return true;

                case KeyEvent.KEYCODE_8:
                    keyNumber(8);
                    return true;

                case KeyEvent.KEYCODE_9:
                    keyNumber(9);
                    return true;

                // Left and Back are consumed with no action, so from the fields they neither move
                // focus nor leave the screen.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    toogelKeyboard();
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                    toogelKeyboard();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    navigationUp();
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    navigationDown();
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    return true;
                default:
                    return false;

            }
        }
        return false;
    }

    /**
     * Records the sending field as the target, then consumes every event, down or up, whatever
     * onKeyPressed returns; the fields therefore never insert characters or move focus on their
     * own, and their text changes only through keyNumber and okNumber.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        currentEditTextInFocus = (EditText) v;
        onKeyPressed(keyCode, event);
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.key_pad_button1:
                inputNumber(1);
                break;

            case R.id.key_pad_button2:
                inputNumber(2);
                break;

            case R.id.key_pad_button3:
                inputNumber(3);
                break;

            case R.id.key_pad_button4:
                inputNumber(4);
                break;

            case R.id.key_pad_button5:
                inputNumber(5);
                break;

            case R.id.key_pad_button6:
                inputNumber(6);
                break;

            case R.id.key_pad_button7:
                inputNumber(7);
                break;

            case R.id.key_pad_button8:
                inputNumber(8);
                break;

            case R.id.key_pad_button9:
                inputNumber(9);
                break;

            case R.id.key_pad_button0:
                inputNumber(0);
                break;
            case R.id.clear:
                inputNumber(-1);
                break;
            case R.id.ok:
                okNumber();
                break;
        }
    }

    /**
     * Handles keys on the keypad buttons on key down, unlike onKeyPressed: Back commits and closes
     * the panel, digits go to the buffer, and other keys return false so the buttons keep their
     * usual focus movement and click handling.
     */
    class keyboardKewListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {

                    case KeyEvent.KEYCODE_BACK:
                        okNumber();
                        return true;

                    case KeyEvent.KEYCODE_0:
                        inputNumber(0);
                        return true;
                    case KeyEvent.KEYCODE_1:
                        inputNumber(1);
                        return true;

                    case KeyEvent.KEYCODE_2:
                        inputNumber(2);
                        return true;

                    case KeyEvent.KEYCODE_3:
                        inputNumber(3);
                        return true;

                    case KeyEvent.KEYCODE_4:
                        inputNumber(4);
                        return true;

                    case KeyEvent.KEYCODE_5:
                        inputNumber(5);
                        return true;

                    case KeyEvent.KEYCODE_6:
                        inputNumber(6);
                        return true;

                    case KeyEvent.KEYCODE_7:
                        inputNumber(7);
                        return true;

                    case KeyEvent.KEYCODE_8:
                        inputNumber(8);
                        return true;

                    case KeyEvent.KEYCODE_9:
                        inputNumber(9);
                        return true;

                    default:
                        break;
                }
            }
            return false;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A field gaining focus by any route, including ones that bypass onKey and the navigation
        // methods, becomes the target.
        if (hasFocus) {
            currentEditTextInFocus = (EditText) v;
        }
    }

}
