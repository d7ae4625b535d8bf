/*
 * Lists VBox devices for selection. The list starts empty and is filled through the add and update
 * methods, each of which refreshes the view. A local device entry can be added and later replaced
 * in the first slot with the local server's UDN and name. Rows show the name with the IP or a
 * local label, and the row matching the current device is marked as connected.
 */
package com.zentevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentevia.utils.upnp.RemoteImageView;
import com.quanoto.R;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.vbox_connect_upnp.devices.DMSDevice;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<VBoxDevice> data;
    private VBoxDevice currentDevice;

    public DeviceAdapter(Context context, VBoxDevice currentDevice) {
        layoutInflater = LayoutInflater.from(context);
        this.currentDevice = currentDevice;
        data = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VBoxDevice device = data.get(position);
        // The format %1s only sets a minimum width of one character, so names and addresses print
        // without padding.
        if (device.isLocalDevice())
            holder.device.setText(String.format("%1s [%2s]", device.getName(), "Local Device"));
        else
            holder.device.setText(String.format("%1s [%2s]", device.getName(), device.getIp()));

        //check if this is the connected device
        if (currentDevice != null) {
            // A match on either the UDN or the IP counts, so a device seen again with a different
            // UDN but the same address is still marked.
            if (device.getUdn().equals(currentDevice.getUdn()) || device.getIp().equals(currentDevice.getIp())) {
                holder.device.append(" - Connected device");
            }
        }

        // With no icon URL, the icon is hidden so a recycled row shows no icon from another device.
        if (!device.getRemoteImageUrl().isEmpty()) {
            holder.iconImgView.setVisibility(View.VISIBLE);
            holder.iconImgView.setRemoteURI(device.getRemoteImageUrl());
            holder.iconImgView.loadImage();
        } else {
            holder.iconImgView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void addLocalDevice() {
        data.add(VBoxDevice.createLocalDevice());
        notifyDataSetChanged();
    }

    public void addDevice(VBoxDevice device) {
        // Unlike updateData, this method does no duplicate check.
        data.add(device);
        notifyDataSetChanged();
    }

    public void updateLocalDevice(DMSDevice localDevice) {
        VBoxDevice device = VBoxDevice.createLocalDevice(localDevice.getUdn(), localDevice.getFriendlyName());
        // Index 0 is overwritten, so this expects addLocalDevice to have put the local entry
        // first; on an empty list set throws IndexOutOfBoundsException.
        this.data.set(0, device);
        notifyDataSetChanged();
    }

    public void updateData(ArrayList<VBoxDevice> deviceArrayList) {
        for (VBoxDevice device : deviceArrayList) {
            // Devices already present, as judged by VBoxDevice.equals, are skipped, so repeated
            // scan results are not added twice; existing entries are not refreshed.
            if (this.data.contains(device)) continue;
            this.data.add(device);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public VBoxDevice getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        TextView device;
        RemoteImageView iconImgView;

        ViewHolder(View view) {
            device = (TextView) view.findViewById(R.id.list_item_tv);
            iconImgView = (RemoteImageView) view.findViewById(R.id.list_item_icon);
        }
    }
}
