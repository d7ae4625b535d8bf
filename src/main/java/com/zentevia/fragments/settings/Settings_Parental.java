/*
 * Shows a parental-control menu with two rows, age limit and PIN code, and opens the matching
 * child screen when a row is clicked or Right is pressed on the focused row. Opening hides the
 * options layout, adds the child into frame_parental_control under the back-stack name
 * "parentalControl" and sets a flag. Left or Back then pops that name, shows the options again,
 * refreshes the age text and refocuses the row that was open. Both child fragments are created
 * fresh in each onViewCreated and reused by every later open.
 */
package com.zentevia.fragments.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.utils.Logger;
import com.quanoto.R;

public class Settings_Parental extends BaseFragment {

   private static final String TAG = "Settings_Parental";

    /** Age Limit Fragment */
    private Settings_Parental_Age mAgeFrag;

    /** Fragment for entering Parental Control Code */
    private Settings_Parental_Code mCodeFrag;

    /** Options Menu */
    private LinearLayout mLayout;

    /** Layout allowing the user to set an Age limit */
    private RelativeLayout setAge;

    /** Layout allowing the user to set a Code */
    private RelativeLayout setCode;

    private TextView mAgeText;

    /**
     * Which submenu is open. These flags decide whether Left or Back is consumed here and which
     * row gets focus back.
     */
    private boolean isAgeMenuShowing;
    private boolean isCodeMenuShowing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_parental, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Init Options View
        mLayout = view.findViewById(R.id.layout_parental);
        mAgeText= view.findViewById(R.id.parental_age_limit);

        // Init Fragments
        mCodeFrag = new Settings_Parental_Code();
        mAgeFrag = new Settings_Parental_Age();

        // PIN Code
        setCode = view.findViewById(R.id.parental_RelLayout_code);
        setCode.setOnClickListener(v -> {

            mLayout.setVisibility(View.INVISIBLE);
            // Same transaction as the Right-key path in onKeyPressed. Both must keep the name
            // "parentalControl" so that the pop there removes the child.
            getFragmentManager().beginTransaction()
                    .setTransition(4099)
                    .addToBackStack("parentalControl")
                    .add(R.id.frame_parental_control, mCodeFrag, Settings_Parental_Code.class.getSimpleName())
                    .commit();
            isCodeMenuShowing = true;
        });

        // Age limit
        setAge = view.findViewById(R.id.parental_RelLayout_limit);
        setAge.setOnClickListener(v -> {

            mLayout.setVisibility(View.INVISIBLE);

            getFragmentManager().beginTransaction()
                    .setTransition(4099)
                    .addToBackStack("parentalControl")
                    .add(R.id.frame_parental_control, mAgeFrag, Settings_Parental_Age.class.getSimpleName())
                    .commit();
            isAgeMenuShowing = true;
        });

        // Links the two rows for vertical focus: Up from the code row goes to the age row, and
        // Down from the age row goes to the code row.
        setCode.setNextFocusUpId(R.id.parental_RelLayout_limit);
        setAge.setNextFocusDownId(R.id.parental_RelLayout_code);

        populateViews();
    }


    private void populateViews() {

        int age = VBoxApp.getSettingsManager().getUserSettings().getAgeLimit();

        // An age limit of 0 means no limit and shows the "none" string instead of the number.
        if (age == 0)
            mAgeText.setText(getString(R.string.settings_parent_control_limit_none));
        else
            mAgeText.setText(String.valueOf(age));
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.i(TAG,"onResume");

    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {

        boolean processed = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Right acts on whichever row has focus, and with neither focused nothing opens.
                // processed stays false on every path, so the key is still reported as unhandled.
                if (setAge.isFocused()) {
                    mLayout.setVisibility(View.INVISIBLE);
                    getFragmentManager().beginTransaction()
                            .setTransition(4099)
                            .addToBackStack("parentalControl")
                            .add(R.id.frame_parental_control, mAgeFrag, Settings_Parental_Age.class.getSimpleName())
                            .commit();
                    isAgeMenuShowing = true;

                } else if (setCode.isFocused()) {

                    mLayout.setVisibility(View.INVISIBLE);
                    getFragmentManager().beginTransaction()
                            .setTransition(4099)
                            .addToBackStack("parentalControl")
                            .add(R.id.frame_parental_control, mCodeFrag, Settings_Parental_Code.class.getSimpleName())
                            .commit();
                    isCodeMenuShowing = true;
                }

                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_BACK:

                // With no submenu open, Left and Back return false so the caller can handle them.
                if (isCodeMenuShowing || isAgeMenuShowing) {
                    // The inclusive pop removes the "parentalControl" entry itself, taking the
                    // added child off screen.
                    getFragmentManager().popBackStack("parentalControl", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mLayout.setVisibility(View.VISIBLE);    // Reset Options View Visibility
                    // After marking the key handled, the age text is re-read so it matches any
                    // value stored while the submenu was open. Only one flag is cleared per pop,
                    // and the code flag is checked first.
                    processed = true;

                    // Restore focus to the option whose submenu was open
                    populateViews();
                    if (isCodeMenuShowing) {
                        setCode.requestFocus();
                        isCodeMenuShowing = false;

                    } else if (isAgeMenuShowing) {
                        setAge.requestFocus();
                        isAgeMenuShowing = false;
                    }
                }

                break;

            default:
                break;
        }


        return processed;
    }

}
