package com.zentevia.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.zentevia.objects.Channel;

/**
 * Repeats the channel list endlessly, so the drawer scrolls round in both directions. Position p
 * shows row p modulo the wrapped adapter's count.
 */
public class CircularListAdapter extends BaseAdapter {

    private final ListAdapter listAdapter;

    public CircularListAdapter(ListAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }

    /**
     * Effectively endless; 0 while the wrapped list is empty.
     */
    @Override
    public int getCount() {
        return listAdapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Channel getItem(int position) {
        return (Channel) listAdapter.getItem(position % listAdapter.getCount());
    }

    @Override
    public long getItemId(int position) {
        return listAdapter.getItemId(position % listAdapter.getCount());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return listAdapter.getView(position % listAdapter.getCount(), convertView, parent);
    }

    /**
     * Position of the channel with this index. centred gives its position in the copy of the list
     * nearest the middle, so there are rows to scroll to above and below it; otherwise its
     * position in the first copy. A channel not in the list gives the first row.
     */
    public int getPositionForChannelIndex(int channelIndex, boolean centred) {
        int count = listAdapter.getCount();
        int position = 0;
        for (int i = 0; i < count; i++) {
            if (((Channel) listAdapter.getItem(i)).getChanIndex() == channelIndex) {
                position = i;
                break;
            }
        }
        if (!centred || count == 0) {
            return position;
        }
        int middle = Integer.MAX_VALUE / 2;
        return middle - middle % count + position;
    }
}
