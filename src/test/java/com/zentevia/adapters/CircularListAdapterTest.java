/*
 * Checks that CircularListAdapter, wrapping a plain ArrayAdapter of three channels, maps a channel
 * index to a row in two ways: directly, and at a centred position in a list that wraps around. The
 * channels are built from one-row cursors and put in reversed order, as the drawer shows them.
 */
package com.zentevia.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.MatrixCursor;
import android.widget.ArrayAdapter;

import com.zentevia.objects.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircularListAdapterTest {

    /**
     * Builds a Channel from a one-row MatrixCursor with the columns the Channel constructor reads.
     * The index serves as both _id and LCN, and the cursor is moved to its first row before
     * Channel reads it.
     */
    private static Channel channel(int index) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "chanID", "chan_name", "chan_type",
                "chan_triplet", "chan_encryption", "chan_lcn", "chan_icon", "chan_url", "chan_fav"});
        cursor.addRow(new Object[]{index, "ch" + index, "Channel " + index, "TV", "NA", "NA",
                String.valueOf(index), "NA", "NA", 1});
        cursor.moveToFirst();
        return new Channel(cursor);
    }

    @Test
    public void currentChannelSitsMidListWithChannelsWrappingAboveAndBelow() {
        List<Channel> channels = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            channels.add(channel(i));
        }
        // the drawer's ChannelListAdapter shows the list reversed
        Collections.reverse(channels);
        CircularListAdapter adapter = new CircularListAdapter(
                new ArrayAdapter<>(RuntimeEnvironment.getApplication(), 0, channels));

        // Uncentred, the position is the plain list index: the reversed list holds 3, 2, 1, so
        // channel 1 sits at 2.
        assertEquals(2, adapter.getPositionForChannelIndex(1, false));
        int top = adapter.getPositionForChannelIndex(3, true);
        assertEquals(3, adapter.getItem(top).getChanIndex());
        // LiveTV centres with setSelection(position - visibleRows / 2): rows exist above it
        assertTrue(top > 100);
        // up from the first row wraps to the last channel, down from the last row to the first
        assertEquals(1, adapter.getItem(top - 1).getChanIndex());
        // Channel 1 is last in the reversed list, so the row after it wraps back to channel 3.
        int bottom = adapter.getPositionForChannelIndex(1, true);
        assertEquals(3, adapter.getItem(bottom + 1).getChanIndex());
        assertTrue(bottom + 1 < adapter.getCount());
    }
}
