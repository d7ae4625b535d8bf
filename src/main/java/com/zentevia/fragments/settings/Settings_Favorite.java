/*
 * Lists every channel from ChannelManager so its favorite flag can be toggled by clicking, and
 * shows the current favorite count beside a fixed limit of 300. Each click changes the flag
 * through ChannelManager, reloads the adapter from the fresh channel list, rereads the count, and
 * notifies the host that favorites changed.
 */
package com.zentevia.fragments.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevia.adapters.FavoriteListAdapter;
import com.zentevia.enums.Channels;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.managers.ChannelManager;
import com.zentevia.objects.Channel;
import com.quanoto.R;

public class Settings_Favorite extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "Settings_Favorite";

    /**
     * Shown as the limit and used as the cap in onItemClick.
     */
    private static final int LIMIT = 300;
    private FavoriteListAdapter mAdapter;
    /**
     * Refreshed from ChannelManager after each toggle rather than adjusted locally.
     */
    private int mCurrentCount;
    private ListView mFavList;
    private TextView mFavCount;
    private TextView mFavLimit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_favorite, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFavList = (ListView) view.findViewById(R.id.settings_favorite_list);
        mFavLimit = (TextView) view.findViewById(R.id.favorite_limit);
        mFavCount = (TextView) view.findViewById(R.id.favorite_count);
        mFavLimit.setText(String.valueOf(LIMIT));
        mCurrentCount = ChannelManager.getInstance().getFavoriteChannelsCount();
        mFavCount.setText(String.valueOf(mCurrentCount));
        mAdapter = new FavoriteListAdapter(getActivity(), ChannelManager.getInstance().getChannels());
        mFavList.setAdapter(mAdapter);
        mFavList.setOnItemClickListener(this);
    }

    /**
     * Rereads the count instead of incrementing, so it matches ChannelManager even when the toggle
     * changed nothing.
     */
    private void updateCount() {
        mCurrentCount = ChannelManager.getInstance().getFavoriteChannelsCount();
        mFavCount.setText(String.valueOf(mCurrentCount));
        listener.notifyChannelFavoritesChanged();
    }

    @Override
    public boolean onKeyPressed(int btnId, KeyEvent event) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parentAdapterView, View v, int position, long id) {
        Channel selChannel = mAdapter.getItem(position);
        if (selChannel.getFavorite() == Channels.CHANNEL_FAV.getID()) {
            if (mCurrentCount > LIMIT) return;
            ChannelManager.getInstance().removeChannelFavorite(selChannel.getChanIndex());
        } else {
            if (mCurrentCount >= LIMIT) return;
            ChannelManager.getInstance().setChannelFavorite(selChannel.getChanIndex());
        }
        // The adapter is rebuilt from ChannelManager's current list, so the row shows the flag the
        // manager actually holds.
        mAdapter.updateChannels(ChannelManager.getInstance().getChannels());
        updateCount();
    }
}
