/*
 * Lists DLNA renderer devices, one row per device, with its friendly name and IP, a remote icon
 * and a checkbox image. Rows are inflated once and reused, but their child views are looked up
 * again on each bind. The checkbox is on only for the device whose UDN matches the last renderer
 * saved in settings.
 */
package com.zentevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevia.VBoxApp;
import com.zentevia.utils.upnp.RemoteImageView;
import com.quanoto.R;
import com.ralverio.vbox_connect_upnp.devices.DLNADevice;
import com.ralverio.vbox_connect_upnp.devices.DMRDevice;

import java.util.ArrayList;

public class DMRAdapter extends BaseAdapter {

    private ArrayList<DMRDevice> _list;
    private LayoutInflater _inflater;
    private Context context;
    public DMRAdapter(Context context, ArrayList<DMRDevice> _list) {
        this.context = context;
        this._list = _list;
        _inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View actualView = convertView;

        if (convertView == null) {
            actualView = _inflater.inflate(R.layout.channel_cast_list_item,
                    parent, false);
        }

        DLNADevice device = _list.get(position);
        TextView textView = (TextView) actualView.findViewById(R.id.list_item_tv);
        textView.setText(String.format("%s [%s] ", device.getFriendlyName(), device.getIp()));

        RemoteImageView iconImgView = (RemoteImageView) actualView
                .findViewById(R.id.list_item_icon);

        // The icon is loaded only for a non-empty URL. Otherwise the icon view's image is cleared,
        // so a recycled row does not keep a previous device's icon.
        if (!device.getRemoteImageUrl().equals("")) {

            iconImgView.setRemoteURI(device.getRemoteImageUrl());
            iconImgView.loadImage();
        } else {
            iconImgView.setImageDrawable(null);
        }

        ImageView imageView = (ImageView) actualView.findViewById(R.id.list_item_checkbox);

        // The saved UDN is read on every bind, so after it changes the checkboxes follow as soon
        // as the list is redrawn.
        if (device.getUdn().equals(VBoxApp.getSettingsManager().getLastDMRudn())) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_on));
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox));
        }
        return actualView;
    }

    public int getCount() {
        return _list.size();
    }

    public Object getItem(int position) {
        return _list.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with a device when the list changes.
        return position;
    }

}
