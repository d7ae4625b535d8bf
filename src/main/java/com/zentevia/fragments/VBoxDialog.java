/*
 * Shows one of five dialog shapes without a system title bar: a single confirm button, confirm and
 * decline with an optional neutral button, the same with a no-show checkbox, a plain list, or a
 * single-choice list. Builder collects texts, items and listeners, and create passes them to
 * showDialog. showDialog packs the texts and the list into the fragment arguments, sets the three
 * listeners as plain fields and shows the fragment. onCreateDialog reads the type back from the
 * arguments and picks a setup method. Each setup method sets its layout and wires its views to
 * dismiss first and then forward the result.
 */
package com.zentevia.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quanoto.R;

public class VBoxDialog extends DialogFragment {

    /**
     * LAYOUT_LIST and LAYOUT_CHOICE_LIST name the same resource, so the two list modes differ only
     * in the row layout and choice mode set in code.
     */
    private static final int LAYOUT_CONFIRM = R.layout.vbox_dialog;
    private static final int LAYOUT_CHOOSE = R.layout.vbox_dialog_yes_no;
    private static final int LAYOUT_LIST = R.layout.vbox_dialog_choice_list;
    private static final int LAYOUT_CHOICE_LIST = R.layout.vbox_dialog_choice_list;
    /**
     * Type codes stored under EXTRA_TYPE; any other value, including the 0 that getInt returns for
     * an absent key, matches no case in onCreateDialog.
     */
    private static final int DIALOG_CONFIRM = 1000;
    private static final int DIALOG_CHOOSE = 1001;
    private static final int DIALOG_CHOOSE_WITH_NO_SHOW = 1002;
    private static final int DIALOG_LIST = 1003;
    private static final int DIALOG_CHOICE_LIST = 1004;
    private static final int NO_POSITION = -1;
    /**
     * These listeners are plain fields set by showDialog, not arguments, so a fragment recreated
     * by the system has them null and its clicks only dismiss.
     */
    private Callback callback;
    private OnItemClickListener onItemClickListener;
    private OnClickListener neutralClickListener;
    /**
     * showDialog writes every key, so the getters return what was passed to the Builder, and null
     * for any text that was never set.
     */
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private static final String EXTRA_CONFIRM_TEXT = "EXTRA_CONFIRM_TEXT";
    private static final String EXTRA_DECLINE_TEXT = "EXTRA_DECLINE_TEXT";
    private static final String EXTRA_NEUTRAL_TEXT = "EXTRA_NEUTRAL_TEXT";
    private static final String EXTRA_LIST_ITEMS = "EXTRA_LIST_ITEMS";
    private static final String EXTRA_LIST_POSITION = "EXTRA_LIST_POSITION";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built on the hosting activity with its own title area removed; setupTitle
        // shows the title inside each layout instead.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        switch (getType()) {
            case DIALOG_CONFIRM:
                setupConfirmDialog(dialog);
                break;
            case DIALOG_CHOOSE:
                setupChooseDialog(dialog, false);
                break;
            case DIALOG_CHOOSE_WITH_NO_SHOW:
                setupChooseDialog(dialog, true);
                break;
            case DIALOG_LIST:
                setupListDialog(dialog);
                break;
            case DIALOG_CHOICE_LIST:
                setupChoiceListDialog(dialog);
                break;
            // An unknown type leaves the dialog with no content view set.
            default:
                break;
        }
        return dialog;
    }

    private void setupChoiceListDialog(Dialog dialog) {
        dialog.setContentView(LAYOUT_CHOICE_LIST);
        setupTitle(dialog);
        String[] listItems = getListItems();
        // NO_POSITION (-1) means no row starts checked; for example, withListItems(items, 2)
        // checks the third row when the dialog opens.
        int listPosition = getListPosition();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
        // Single choice mode lets setItemChecked mark one row, and simple_list_item_single_choice
        // draws its checked state.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialog.getContext(),
                android.R.layout.simple_list_item_single_choice, listItems);
        list.setAdapter(adapter);
        if (listPosition != NO_POSITION) {
            list.setItemChecked(listPosition, true);
        }
        // The dialog is dismissed before the click is forwarded. Without onItemClickListener, as
        // after recreation, a click only dismisses the dialog.
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }

    private void setupListDialog(Dialog dialog) {
        dialog.setContentView(LAYOUT_LIST);
        setupTitle(dialog);
        String[] listItems = getListItems();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialog.getContext(),
                android.R.layout.simple_list_item_1, listItems);
        list.setAdapter(adapter);
        // Same dismiss-then-forward order as the choice list, but rows are plain text with no
        // checked state.
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * Only the title, message and confirm button are wired; this layout gets no decline or neutral
     * handling.
     */
    private void setupConfirmDialog(Dialog dialog) {
        dialog.setContentView(LAYOUT_CONFIRM);
        setupTitle(dialog);
        setupMessage(dialog);
        setupConfirmButton(dialog);
    }

    private void setupChooseDialog(Dialog dialog, boolean needNoShow) {
        dialog.setContentView(LAYOUT_CHOOSE);
        setupTitle(dialog);
        setupMessage(dialog);
        setupConfirmButton(dialog);
        setupDeclineButton(dialog);
        setupNeutralButton(dialog);
        // The no-show row is revealed only for this type; isNoShow reads its checkbox when confirm
        // or decline is clicked.
        if (needNoShow) {
            dialog.findViewById(R.id.dialog_layout_no_show).setVisibility(View.VISIBLE);
        }
    }

    private void setupDeclineButton(Dialog dialog) {
        Button button = (Button) dialog.findViewById(R.id.dialog_btn_decline);
        String text = getDeclineText();
        // The decline button may be absent from the layout, and an empty or null text keeps the
        // label the layout gives it.
        if (button != null) {
            if (!TextUtils.isEmpty(text)) {
                button.setText(text);
            }
            button.setOnClickListener(v -> {
                dismiss();
                if (callback != null) {
                    // Decline reports value false and cancelled false, plus the current checkbox
                    // state.
                    callback.onDialogResult(false, false, isNoShow(dialog));
                }
            });
        }
    }

    private void setupNeutralButton(Dialog dialog) {
        Button button = (Button) dialog.findViewById(R.id.dialog_btn_neutral);
        String text = getNeutralText();
        // A null neutral text leaves the button as the layout defines it, with no listener; only
        // text from withNeutralButton makes it visible and wired.
        if (text != null) {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(v -> {
                dismiss();
                if (neutralClickListener != null) {
                    neutralClickListener.onClick(v);
                }
            });
        }

    }

    /**
     * Returns false when the current layout has no checkbox with this id.
     */
    private boolean isNoShow(Dialog dialog) {
        CheckBox check = (CheckBox) dialog.findViewById(R.id.dialog_checkbox_no_show);
        return check != null && check.isChecked();
    }

    private void setupConfirmButton(Dialog dialog) {
        Button button = (Button) dialog.findViewById(R.id.dialog_btn_confirm);
        String text = getConfirmText();
        // An empty or null confirm text keeps the layout's own label.
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        button.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onDialogResult(true, false, isNoShow(dialog));
            }
        });
        // Confirm takes initial focus, so keyboard or D-pad input starts on it.
        button.requestFocus();
    }

    private void setupMessage(Dialog dialog) {
        TextView message = (TextView) dialog.findViewById(R.id.dialog_txt_message);
        String text = getMessage();
        // A missing message view is skipped; a null message shows as empty text.
        if (message != null) {
            message.setText(text);
        }
    }

    private void setupTitle(Dialog dialog) {
        TextView title = (TextView) dialog.findViewById(R.id.dialog_txt_title);
        String text = getTitle();
        // An empty or null title hides the title view rather than leaving a blank row.
        if (!TextUtils.isEmpty(text)) {
            title.setText(text);
        } else {
            title.setVisibility(View.GONE);
        }
    }


    /**
     * Each getter reads the arguments bundle written by showDialog; a string that was never put
     * comes back null.
     */
    private String getDeclineText() {
        return getArguments().getString(EXTRA_DECLINE_TEXT);
    }

    private String getNeutralText() {
        return getArguments().getString(EXTRA_NEUTRAL_TEXT);
    }

    private String getConfirmText() {
        return getArguments().getString(EXTRA_CONFIRM_TEXT);
    }

    private String getMessage() {
        return getArguments().getString(EXTRA_MESSAGE);
    }

    private String getTitle() {
        return getArguments().getString(EXTRA_TITLE);
    }

    private int getType() {
        return getArguments().getInt(EXTRA_TYPE);
    }

    private String[] getListItems() {
        return getArguments().getStringArray(EXTRA_LIST_ITEMS);
    }

    /**
     * showDialog always stores a position, NO_POSITION when none was chosen.
     */
    private int getListPosition() {
        return getArguments().getInt(EXTRA_LIST_POSITION);
    }

    /**
     * Cancel comes from a back press or an outside touch, not from the dismiss calls in the click
     * handlers. So this is the only path that reports cancelled true, always with value and noShow
     * false.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onDialogResult(false, true, false);
        }
    }

    /**
     * Texts, items and position go into the arguments so they survive recreation, while the
     * callback and both listeners are attached directly to this instance.
     */
    private static void showDialog(FragmentManager fm, int type, String title, String message, String confirm, String decline, String neutral, String[] dataList, int listPosition, Callback callback, OnItemClickListener onItemClickListener, OnClickListener neutralClickListener) {
        VBoxDialog dialog = new VBoxDialog();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_MESSAGE, message);
        args.putString(EXTRA_CONFIRM_TEXT, confirm);
        args.putString(EXTRA_DECLINE_TEXT, decline);
        args.putString(EXTRA_NEUTRAL_TEXT, neutral);
        args.putStringArray(EXTRA_LIST_ITEMS, dataList);
        args.putInt(EXTRA_LIST_POSITION, listPosition);
        dialog.setArguments(args);
        dialog.callback = callback;
        dialog.onItemClickListener = onItemClickListener;
        dialog.neutralClickListener = neutralClickListener;
        // If the manager has already saved its state or is destroyed, the dialog is not shown at
        // all, because committing a show at that point would throw.
        if (isManagerSafe(fm)) {
            dialog.show(fm, null);
        }
    }

    private static boolean isManagerSafe(FragmentManager fm) {
        return !fm.isStateSaved() && !fm.isDestroyed();
    }

    public static class Builder {

        private FragmentManager fm;
        private Resources resources;
        private Callback callback;
        private OnItemClickListener onItemClickListener;
        private OnClickListener neutralClickListener;


        private String title;
        private String message;
        private String confirm;
        private String decline;
        private String neutral;

        private String[] items;
        private int selectPosition;

        private int dialogType;

        public Builder(Fragment fragment) {
            this.fm = fragment.getFragmentManager();
            this.resources = fragment.getResources();
        }

        /**
         * The context must be a FragmentActivity; any other context fails the cast with a
         * ClassCastException.
         */
        public Builder(Context context) {
            this.fm = ((FragmentActivity)context).getSupportFragmentManager();
            this.resources = context.getResources();
        }

        /**
         * The use* methods pick the dialog type and the last call wins; with none called the type
         * stays 0, which onCreateDialog leaves without content.
         */
        public Builder useConfirmLayout() {
            dialogType = DIALOG_CONFIRM;
            return this;
        }

        public Builder useChooseLayout() {
            dialogType = DIALOG_CHOOSE;
            return this;
        }

        public Builder useChooseWithNoShowLayout() {
            dialogType = DIALOG_CHOOSE_WITH_NO_SHOW;
            return this;
        }

        public Builder useList() {
            dialogType = DIALOG_LIST;
            return this;
        }

        public Builder useListWithChoice() {
            dialogType = DIALOG_CHOICE_LIST;
            return this;
        }

        public Builder withTitle(@StringRes int resourceId) {
            this.title = resources.getString(resourceId);
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withBody(@StringRes int resourceId) {
            this.message = resources.getString(resourceId);
            return this;
        }

        public Builder withBody(String message) {
            this.message = message;
            return this;
        }

        /**
         * Without a position, the choice list opens with no row checked.
         */
        public Builder withListItems(String[] items) {
            return withListItems(items, NO_POSITION);
        }

        public Builder withListItems(String[] items, int selectPosition) {
            this.items = items;
            this.selectPosition = selectPosition;
            return this;
        }

        public Builder withConfirmText(@StringRes int resourceId) {
            this.confirm = resources.getString(resourceId);
            return this;
        }

        public Builder withDeclineText(@StringRes int resourceId) {
            this.decline = resources.getString(resourceId);
            return this;
        }

        public Builder withDialogCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder withItemListener(OnItemClickListener itemClickListener) {
            this.onItemClickListener = itemClickListener;
            return this;
        }

        /**
         * Calling this is what makes the neutral button appear, because setupNeutralButton shows
         * it only when its text is non-null.
         */
        public Builder withNeutralButton(@StringRes int resourceId, OnClickListener neutralClickListener) {
            this.neutral = resources.getString(resourceId);
            this.neutralClickListener = neutralClickListener;
            return this;
        }

        /**
         * Builds and shows the dialog in one step and returns nothing, so the caller keeps no
         * handle to dismiss it later.
         */
        public void create() {
            showDialog(fm, dialogType, title, message, confirm, decline, neutral, items, selectPosition, callback, onItemClickListener, neutralClickListener);
        }
    }

    /**
     * value is true only for confirm, cancelled is true only from onCancel, and noShow is the
     * checkbox state when a button was clicked.
     */
    public interface Callback {

        void onDialogResult(boolean value, boolean cancelled, boolean noShow);
    }
}
