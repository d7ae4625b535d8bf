/*
 * Lets the user pick one of the current stream's audio tracks from a checkable list and apply it
 * to playback. The base fragment drives the flow: it loads the channel for the header, asks for an
 * adapter built from the media manager's pid-to-name track map, asks which row is playing now,
 * reports row picks, and calls back when Set is pressed. The adapter's item ids are the track
 * pids, so applying a choice means reading the key of the checked row.
 */
package com.zentevia.fragments.program_options;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zentevia.layouts.CustomCheckableLinearLayout;
import com.zentevia.managers.ChannelManager;
import com.zentevia.media.VboxMediaManager;
import com.zentevia.objects.Channel;
import com.quanoto.R;

public class ProgramOptionAudio extends ProgramOptionsBaseFragment {

    public static final String TAG = ProgramOptionAudio.class.getName();
    private Channel channel;

    private AudioAdapter audioAdapter;
    private VboxMediaManager vboxMediaManager;


    /**
     * The channel index goes into the arguments so that loadChannel can read it back when the view
     * is created.
     */
    public static ProgramOptionAudio newInstance(int channelIndex) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_CHANNEL_INDEX, channelIndex);

        ProgramOptionAudio fragment = new ProgramOptionAudio();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void loadChannel() {
        int channelIndex = getArguments().getInt(EXTRA_CHANNEL_INDEX);
        channel = ChannelManager.getInstance().getChannelByIndex(channelIndex);
    }

    @Override
    protected String getChannelName() {
        // Builds the header from the channel's index and display name; for example, index 5 and
        // name News give "5. News". loadChannel must run before this.
        return String.format("%d. %s", channel.getChanIndex(), channel.getDisplayName());
    }

    @Override
    protected BaseAdapter getOptionsListAdapter() {
        // The media manager field is assigned here, so getSelectedOptionIndex and
        // onOptionsSetClicked rely on this method running first, and setupOptionsList keeps that
        // order.
        vboxMediaManager = VboxMediaManager.getInstance();
        SparseArray<String> audioMap = vboxMediaManager.getAudioTracks();
        // Keep the row the user already checked when the list is rebuilt.
        int keptIndex = -1;
        if (audioAdapter != null && audioAdapter.getCount() > 0) {
            // Turns the previously checked pid into its position in the fresh map. For example,
            // with pid 34 checked and new keys {33, 34}, keptIndex is 1. indexOfKey gives a
            // negative value when the pid is gone, and the new adapter then stays at row 0.
            keptIndex = audioMap.indexOfKey((int) audioAdapter.getCheckedItemId());
        }
        audioAdapter = new AudioAdapter(getActivity(), audioMap);
        if (keptIndex >= 0) {
            audioAdapter.setItemChecked(keptIndex);
        }
        return audioAdapter;
    }


    @Override
    protected int getSelectedOptionIndex() {
        // Searches the rows in order for the pid of the playing track; when none matches, row 0 is
        // reported.
        SparseArray<String> audioMap = vboxMediaManager.getAudioTracks();
        int audioPid = vboxMediaManager.getCurrentAudioTrack();
        int checkedIndex = 0;
        for (int i = 0; i < audioMap.size(); i++) {
            int pid = audioMap.keyAt(i);
            if (pid == audioPid) {
                checkedIndex = i;
                break;
            }
        }
        return checkedIndex;
    }

    @Override
    protected void onItemOptionItemSelected(int position) {
        audioAdapter.setItemChecked(position);
        audioAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onOptionsSetClicked() {
        // Item ids are the int keys of the SparseArray widened to long, so narrowing back to int
        // gives the pid.
        int trackPid = (int) audioAdapter.getCheckedItemId();
        vboxMediaManager.setAudioTrack(trackPid);
    }

    @Override
    protected String getEmptyText() {
        return "N/A";
    }

    @Override
    protected String getOptionsTitle() {
        return "Audio";
    }


    private class AudioAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private SparseArray<String> audioMap;
        /**
         * A row position, not a pid. It starts at 0 and only setItemChecked changes it.
         */
        private int checkedItemIndex;

        public AudioAdapter(Context context, SparseArray<String> audioMap) {
            inflater = LayoutInflater.from(context);
            this.audioMap = audioMap;
        }

        public void setItemChecked(int position) {
            checkedItemIndex = position;
        }

        @Override
        public int getCount() {
            return audioMap.size();
        }

        @Override
        public Object getItem(int position) {
            int key = audioMap.keyAt(position);
            return audioMap.get(key);
        }

        @Override
        public long getItemId(int position) {
            // Returns the pid, not the position, and getCheckedItemId and the rebuild logic depend
            // on that.
            return  audioMap.keyAt(position);
        }

        public long getCheckedItemId() {
            return getItemId(checkedItemIndex);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A row is inflated only when there is none to recycle, and its child views are cached
            // in the tag. The cast requires the layout root to be a CustomCheckableLinearLayout.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_chackable_listview_item, parent, false);
                vh = new ViewHolder((CustomCheckableLinearLayout) convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.itemText.setText((String) getItem(position));
            // Set on every bind so that a recycled row does not keep an old check mark.
            vh.itemCheck.setChecked(position == checkedItemIndex);

            return convertView;
        }
    }

    static class ViewHolder {
        TextView itemText;
        CheckBox itemCheck;

        ViewHolder(CustomCheckableLinearLayout layout) {
            itemText = (TextView) layout.findViewById(R.id.checkable_item_text);
            itemCheck = (CheckBox) layout.findViewById(R.id.checkable_item_checkbox);
        }
    }
}
