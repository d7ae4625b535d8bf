/*
 * Lists transcoding profiles by name and marks the selected one through the activated state of its
 * row image. The caller passes the starting selection. onUserChangedSelection only stores a new
 * position and does not refresh the list, so rows already on screen keep their old mark until they
 * are drawn again.
 */
package com.zentevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevia.objects.TranscodingProfile;
import com.quanoto.R;

import java.util.ArrayList;

public class TranscodingProfileListAdapter extends ArrayAdapter<TranscodingProfile> {


    private ArrayList<TranscodingProfile> data;
    private LayoutInflater inflater;
    public int selectedPosition;

    public TranscodingProfileListAdapter(Context context, int selectedPosition, ArrayList<TranscodingProfile> data) {
        super(context, 0, data);
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.transcoding_profile_list_row, null);
        }

        TextView txtName = (TextView) convertView.findViewById(R.id.transcoding_profile_name);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.transcoding_profile_img);
        // Only the row at selectedPosition is activated, and every other row is reset, so a
        // recycled row drops a previous mark.
        imageView.setActivated(position == selectedPosition);

        txtName.setText(String.valueOf(data.get(position).mProfileName));

        return convertView;
    }

    public void onUserChangedSelection(int position) {
        selectedPosition = position;
    }
}
