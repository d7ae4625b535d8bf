/*
 * Tracks which channel is current and which was previous, reading channel rows through the shared
 * database manager and saving the current index to settings. init must run before navigation: it
 * loads the channel count, restores the last channel and fills the cached favorites list that the
 * next and previous index helpers walk. Navigation methods change mCurrentIndex, turn it into a
 * Channel through setCurrentChannel, and most then hand that Channel to the registered
 * ChannelListener. Channel indexes are the channel table's _id values, counted from 1 and wrapping
 * at the channel count.
 */
package com.zentevia.managers;

import android.database.Cursor;

import com.zentevia.VBoxApp;
import com.zentevia.enums.Channels;
import com.zentevia.exceptions.NoChannelFoundException;
import com.zentevia.interfaces.ChannelListener;
import com.zentevia.objects.Channel;
import com.zentevia.utils.Logger;
import com.zentevia.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance, created on the first getInstance call; all navigation state lives in its
 * instance fields.
 */
public class ChannelManager
{
    private static final String TAG = ChannelManager.class.getSimpleName();
    private static ChannelManager singleManager;
    private ChannelListener mCallback;
    /**
     * 1-based channel index, equal to the _id that getChannelByIndex queries. setCurrentIndex also
     * saves it to settings, but several navigation methods assign it directly and leave settings
     * unchanged.
     */
    private int mCurrentIndex;
    /**
     * Set from the database row count in init. getNumberOfChannels treats zero as unknown and
     * reloads it from settings.
     */
    private int mNumberOfChannels;
    private static final int FIRST_CHANNEL_INDEX = 1;
    private Channel mCurrentChannel, mPreviousChannel;
    /**
     * Null until init or updateFavoriteChannels runs; getPreviousChannelIndex and
     * getNextChannelIndex read it without a null check.
     */
    private List<Channel> favoriteChannels;
    
    private ChannelManager()
    {
    }
    
    public static ChannelManager getInstance()
    {
        if (singleManager == null)
            singleManager = new ChannelManager();
        
        return singleManager;
    }
    
    public void init()
    {
        this.mNumberOfChannels = VBoxApp.getDBManager().getChannelCount();
        
        //RESTORES THE LAST CHANNEL SELECTED FROM THE SETTINGS
        //THIS SETS mCurrentIndex AS WELL
        setCurrentChannel(VBoxApp.getSettingsManager().getLastChannelIndex());
        
        updateFavoriteChannels();
        Logger.i(TAG, "Number of channels: " + this.mNumberOfChannels + " ," + "Last channel: " + mCurrentIndex);
    }
    
    public void updateFavoriteChannels()
    {
        favoriteChannels = getFavoriteChannels();
    }
    
    public void setCurrentCallback(ChannelListener callback)
    {
        this.mCallback = callback;
    }
    
    public int getCurrentIndex()
    {
        return mCurrentIndex;
    }
    
    /**
     * List positions are 0-based while channel indexes start at 1, so channel 5 is checked at
     * position 4.
     */
    public int getCheckedChannelListPosition()
    {
        return mCurrentIndex - 1;
    }
    
    /**
     * Picks the grid row to scroll to. With 20 channels: position 17 gives 17+3=20>=20, so 19;
     * position 5 gives 5-2=3<=3, so 0; position 6 gives 4. The end test runs first, so with few
     * channels a low position can still map to the last row.
     */
    public int getSelectionChannelListPosition(int position)
    {
        int gridPosition;
        if (position + 3 >= mNumberOfChannels) {   //ARRANGE THE END OF DATA
            gridPosition = mNumberOfChannels - 1;
        } else if (position - 2 <= 3) { //ARRANGE THE START OF DATA
            gridPosition = 0;
        } else {
            gridPosition = position - 2;
        }
        
        return gridPosition;
    }
    
    public void setCurrentIndex(int index)
    {
        mCurrentIndex = index;
        VBoxApp.getSettingsManager().setLastChannelIndex(index);
    }
    
    public int getChannelListRowCount()
    {
        // Visible rows in the channel list: 7 on phones, 8 on other devices.
        return Utilities.isPhoneDevice() ? 7 : 8;
    }
    
    /**
     * Falls back to the first channel when none is set. Every call also saves the index to
     * settings, so even a read writes settings.
     */
    public Channel getCurrentChannel()
    {
        if (mCurrentChannel == null) {
            mCurrentChannel = getFirstChannel();
        }
        
        setCurrentIndex(mCurrentChannel.getChanIndex());
        Logger.i(TAG, "Current channel index: " + getCurrentIndex());
        return mCurrentChannel;
    }
    
    /**
     * Falls back to the current channel, so right after startup the previous and current channel
     * are the same.
     */
    public Channel getPreviousChannel()
    {
        if (mPreviousChannel == null) {
            return mCurrentChannel;
        }
        return mPreviousChannel;
    }
    
    /**
     * Records the old channel as previous every time, even when newChannel has the same index.
     */
    public Channel setCurrentChannel(Channel newChannel)
    {
        mPreviousChannel = mCurrentChannel;
        setCurrentIndex(newChannel.getChanIndex());
        mCurrentChannel = newChannel;
        return mCurrentChannel;
    }
    
    /**
     * Previous is replaced only when the index actually changes, or on the first call when none is
     * recorded yet. The getCurrentChannel calls may load channel 1 if nothing is current, and they
     * also save the index to settings.
     */
    public Channel setCurrentChannel(int newChanIndex)
    {
        if (mPreviousChannel != null) {
            if (newChanIndex != getCurrentChannel().getChanIndex()) {
                mPreviousChannel = getCurrentChannel();
            }
        } else {
            mPreviousChannel = getCurrentChannel();
        }
        mCurrentChannel = getChannelByIndex(newChanIndex);
        setCurrentIndex(mCurrentChannel.getChanIndex());
        Logger.d(TAG, "setCurrentChannel, previous: " + getPreviousChannel().getChanIndex() + ", current: " + mCurrentIndex);
        return mCurrentChannel;
    }
    
    public Channel getChannelByID(String channelID)
    {
        // DBManager returns the cursor already on its first row, or null when no row matches. The
        // finally block closes it after the Channel is built.
        Cursor result = null;
        try {
            result = VBoxApp.getDBManager().getChannelByID(channelID);
            if (result == null)
                return null;
            
            return new Channel(result);
        } finally {
            if (result != null)
                result.close();
        }
    }
    
    public Channel getChannelByLCN(String lcn)
    {
        // try-with-resources skips close for a null resource, so the null early return is allowed
        // here.
        try (Cursor result = VBoxApp.getDBManager().getChannelByLcn(lcn)) {
            if (result == null)
                return null;
            return new Channel(result);
            
        }
    }
    
    /**
     * An unknown index gives an empty Channel instead of an exception. The cursor is closed on
     * both paths.
     */
    public Channel getChannelByIndex(int index)
    {
        Cursor result = null;
        try {
            result = VBoxApp.getDBManager().getChannelByIndex(index);
            return new Channel(result);
        } catch (NoChannelFoundException e) {
            e.printStackTrace();
            return new Channel();
        } finally {
            if (result != null)
                result.close();
        }
    }
    
    /**
     * When a listener is set, setCurrentChannel runs a second time with the same index. That
     * second call sees no index change, so it keeps the previous channel recorded by the first
     * call.
     */
    public void navChannel(int index)
    {
        Logger.d(TAG, "Channel index set: " + index);
        mCurrentIndex = index;
        setCurrentChannel(index);
        if (mCallback != null)
            mCallback.channelChanged(setCurrentChannel(mCurrentIndex));
    }
    
    /**
     * Looks up the channel ID in the database and navigates to that channel's index.
     */
    public void navChannel(String chanID)
    {
        Channel channel = getChannelByID(chanID);
        navChannel(channel.getChanIndex());
    }
    
    /**
     * setCurrentChannel(int) records the current channel as previous, so repeated calls toggle
     * between two channels. mCallback is used without a null check, so a listener must be
     * registered first.
     */
    public void playLastChannel()
    {
        Logger.e("lastCannelLog", "previouss = " + getPreviousChannel().getChanIndex() + " current = " + mCurrentIndex);
        mCurrentIndex = getPreviousChannel().getChanIndex();
        mCallback.channelChanged(setCurrentChannel(mCurrentIndex));
    }
    
    /**
     * Wraps downward: with 40 channels, stepping down from index 1 goes to 40. The non-wrapping
     * branch uses setCurrentChannel(Channel), which records previous unconditionally.
     */
    public void navChannelDOWN()
    {
        if (mCurrentIndex == FIRST_CHANNEL_INDEX) {
            mCurrentIndex = mNumberOfChannels;
            mCallback.channelChanged(setCurrentChannel(mCurrentIndex));
        } else {
            mCurrentIndex--;
            mCallback.channelChanged(setCurrentChannel(getChannelByIndex(mCurrentIndex)));
        }
    }
    
    /**
     * Wraps upward: at index mNumberOfChannels the next index is 1.
     */
    public void navChannelUP()
    {
        if (mCurrentIndex == mNumberOfChannels) {
            mCurrentIndex = FIRST_CHANNEL_INDEX;
            mCallback.channelChanged(setCurrentChannel(mCurrentIndex));
        } else {
            mCurrentIndex++;
            mCallback.channelChanged(setCurrentChannel(getChannelByIndex(mCurrentIndex)));
        }
    }
    
    public List<Channel> getChannels()
    {
        // The cursor arrives already on its first row or null; moveToFirst rewinds harmlessly. An
        // empty table yields an empty list.
        Cursor channelsCursor = VBoxApp.getDBManager().getChannels();
        List<Channel> channels = new ArrayList<>();
        if (channelsCursor != null) {
            if (channelsCursor.moveToFirst()) {
                do {
                    channels.add(new Channel(channelsCursor));
                } while (channelsCursor.moveToNext());
                channelsCursor.close();
            }
        }
        return channels;
    }
    
    public List<Channel> getFavoriteChannels()
    {
        // Same pattern as getChannels, restricted to rows whose chan_fav equals the favorite id.
        Cursor channelsCursor = VBoxApp.getDBManager().getFavoriteChannels();
        List<Channel> channels = new ArrayList<>();
        if (channelsCursor != null) {
            if (channelsCursor.moveToFirst()) {
                do {
                    channels.add(new Channel(channelsCursor));
                } while (channelsCursor.moveToNext());
                channelsCursor.close();
            }
        }
        return channels;
    }
    
    /**
     * Reads _id 1 and returns an empty Channel when the table has no such row.
     */
    public Channel getFirstChannel()
    {
        Cursor result;
        try {
            result = VBoxApp.getDBManager().getChannelByIndex(FIRST_CHANNEL_INDEX);
            Channel oFirstChan = new Channel(result);
            result.close();
            
            return oFirstChan;
        } catch (NoChannelFoundException e) {
            Logger.e(TAG, "No channels found");
            return new Channel();
        }
    }
    
    public int getFavoriteChannelsCount()
    {
        // Counts favorites directly in the database rather than from the cached favoriteChannels
        // list.
        String table = "xmlTv_channels";
        String column = "chan_fav";
        String value = String.valueOf(Channels.CHANNEL_FAV.id);
        
        return (int) VBoxApp.getDBManager().getRowCount(table, column, value);
    }
    
    public void setChannelFavorite(int chanIndex)
    {
        // Writes the flag, then refreshes the cache so the next and previous index helpers see the
        // change.
        VBoxApp.getDBManager().setChannelFavoriteByIndex(chanIndex, Channels.CHANNEL_FAV.getID());
        updateFavoriteChannels();
    }
    
    public void removeChannelFavorite(int chanIndex)
    {
        VBoxApp.getDBManager().setChannelFavoriteByIndex(chanIndex, Channels.CHANNEL_NO_FAV.getID());
        updateFavoriteChannels();
    }
    
    public int getNumberOfChannels()
    {
        // Zero means not yet loaded, so the value comes from settings.
        if (mNumberOfChannels != 0)
            return mNumberOfChannels;
        mNumberOfChannels = VBoxApp.getSettingsManager().getNumberOfChannels();
        return mNumberOfChannels;
    }
    
    public void setNumberOfChannels(int numChannels)
    {
        // Updates the in-memory count and saves it to settings in the same step.
        mNumberOfChannels = numChannels;
        VBoxApp.getSettingsManager().saveNumberOfChannels(numChannels);
    }
    
    /**
     * With favorites, stepping stays inside the favorites list in database order. With favorites
     * [3,7,9]: from 7 gives 3, from 3 wraps to 9, and from a non-favorite 5 gives the first
     * favorite, 3. Without favorites it counts down and wraps from 1 to the channel count.
     */
    public int getPreviousChannelIndex(int currentIdx)
    {
        int result;
        if (!favoriteChannels.isEmpty()) {
            result = favoriteChannels.get(0).getChanIndex();
            for (Channel chan : favoriteChannels) {
                if (chan.getChanIndex() == currentIdx) {
                    if (favoriteChannels.indexOf(chan) == 0) {
                        result = favoriteChannels.get(favoriteChannels.size() - 1).getChanIndex();
                    } else {
                        result = favoriteChannels.get(favoriteChannels.indexOf(chan) - 1).getChanIndex();
                    }
                }
            }
        } else if (currentIdx == FIRST_CHANNEL_INDEX) {
            result = mNumberOfChannels;
        } else {
            result = currentIdx - 1;
        }
        
        return result;
    }
    
    /**
     * With favorites [3,7,9]: from 7 gives 9, from 9 wraps to 3, and from 5 gives 3. The continue
     * keeps the wrap result from being overwritten by the line after it.
     */
    public int getNextChannelIndex(int currentIdx)
    {
        int result;
        if (!favoriteChannels.isEmpty()) {
            result = favoriteChannels.get(0).getChanIndex();
            for (Channel chan : favoriteChannels) {
                if (chan.getChanIndex() == currentIdx) {
                    if (favoriteChannels.indexOf(chan) == favoriteChannels.size() - 1) {
                        result = favoriteChannels.get(0).getChanIndex();
                        continue;
                    }
                    result = favoriteChannels.get(favoriteChannels.indexOf(chan) + 1).getChanIndex();
                }
            }
        } else if (currentIdx == mNumberOfChannels) {
            result = FIRST_CHANNEL_INDEX;
        } else {
            result = currentIdx + 1;
        }
        
        return result;
    }
    
    /**
     * Only moves mCurrentIndex: it loads no Channel, saves nothing to settings and notifies no
     * listener. moveTOUp picks the previous index.
     */
    public void moveChannelIndex(boolean moveTOUp)
    {
        if (moveTOUp) {
            mCurrentIndex = getPreviousChannelIndex(mCurrentIndex);
        } else {
            mCurrentIndex = getNextChannelIndex(mCurrentIndex);
        }
    }
}
