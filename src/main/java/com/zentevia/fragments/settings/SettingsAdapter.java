package com.zentevia.fragments.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanoto.R;

import java.util.ArrayList;

/**
 * One row per settings option, showing the option's title string.
 */
public class SettingsAdapter extends ArrayAdapter<Settings.Options> {

    private final Settings fragment;
    private final int layoutRes;

    public SettingsAdapter(Settings fragment, Context context, int layoutRes, ArrayList<Settings.Options> options) {
        super(context, layoutRes, options);
        this.fragment = fragment;
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }

        TextView text = convertView.findViewById(R.id.settings_list_row_text);
        text.setText(fragment.getString(getItem(position).getValue()));

        // Settings clicks the selected row on DPAD_CENTER, so a row click is an item click of the
        // list.
        convertView.setOnClickListener(view ->
                ((ListView) parent).performItemClick(view, position, getItemId(position)));

        return convertView;
    }
}
