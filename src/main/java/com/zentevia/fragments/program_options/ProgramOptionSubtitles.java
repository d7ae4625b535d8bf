/*
 * Lets the user choose a subtitle track for the current stream and apply it through the media
 * manager. The base fragment calls in order: loadChannel for the header, getOptionsListAdapter for
 * the rows, getSelectedOptionIndex for the starting row, onItemOptionItemSelected on each pick and
 * onOptionsSetClicked on Set. The adapter keys each row by the pid of its subtitle track and
 * tracks one checked position. Picks and applies are logged with the row and the pid.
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
import com.zentevia.utils.Logger;
import com.quanoto.R;

public class ProgramOptionSubtitles extends ProgramOptionsBaseFragment {

    public static final String TAG = ProgramOptionSubtitles.class.getName();
    private Channel channel;
    private SubtitlesAdapter adapter;
    private VboxMediaManager vboxMediaManager;


    /**
     * Passes the channel index through the fragment arguments, which loadChannel reads later.
     */
    public static ProgramOptionSubtitles newInstance(int channelIndex) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_CHANNEL_INDEX, channelIndex);

        ProgramOptionSubtitles fragment = new ProgramOptionSubtitles();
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
        // For example, channel index 12 with display name Sports gives "12. Sports".
        return String.format("%d. %s", channel.getChanIndex(), channel.getDisplayName());
    }

    @Override
    protected BaseAdapter getOptionsListAdapter() {
        // Caches the media manager that the selection and apply methods use later, so this must be
        // called before them.
        vboxMediaManager = VboxMediaManager.getInstance();
        SparseArray<String> subtitlesMap = vboxMediaManager.getSubtitleTracks();
        // Keep the row the user already checked when the list is rebuilt.
        int keptIndex = -1;
        if (adapter != null && adapter.getCount() > 0) {
            // Keeps the user's choice across a rebuild by looking up the old pid among the new
            // keys. When that track no longer exists, indexOfKey returns a negative number and the
            // check falls back to row 0.
            keptIndex = subtitlesMap.indexOfKey((int) adapter.getCheckedItemId());
        }
        adapter = new SubtitlesAdapter(getActivity(), subtitlesMap);
        if (keptIndex >= 0) {
            adapter.setItemChecked(keptIndex);
        }
        return adapter;
    }


    @Override
    protected int getSelectedOptionIndex() {
        // Finds the row whose key equals the subtitle pid now in use. If the current pid is absent
        // from the map, the first row is chosen.
        SparseArray<String> subtitlesMap = vboxMediaManager.getSubtitleTracks();
        int subtitlesPid = vboxMediaManager.getCurrentSubtitleTrack();
        int checkedIndex = 0;

        for (int i = 0; i < subtitlesMap.size(); i++) {
            int pid = subtitlesMap.keyAt(i);
            if (pid == subtitlesPid) {
                checkedIndex = i;
                break;
            }
        }
        return checkedIndex;
    }


    @Override
    protected void onOptionsSetClicked() {
        // The checked row's id is its pid, so narrowing from long to int recovers the value that
        // setSubtitleTrack expects.
        int trackPid = (int) adapter.getCheckedItemId();
        Logger.d(TAG, "onOptionsSetClicked:, checkedIndex: " + adapter.getItemCheckedIndex() + ", trackPid: " + trackPid);
        vboxMediaManager.setSubtitleTrack(trackPid);
    }

    @Override
    protected void onItemOptionItemSelected(int position) {
        Logger.d(TAG, "onItemOptionItemSelected: " + position);
        // Changes only the adapter's checked position; notifyDataSetChanged makes the visible rows
        // rebind so the mark moves.
        adapter.setItemChecked(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getEmptyText() {
        return "N/A";
    }

    @Override
    protected String getOptionsTitle() {
        return "Subtitles";
    }

    private class SubtitlesAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private SparseArray<String> subtitlesMap;
        /**
         * A position within subtitlesMap that defaults to 0 until a row is picked.
         */
        private int checkedItemIndex;

        public SubtitlesAdapter(Context context, SparseArray<String> subtitlesMap) {
            inflater = LayoutInflater.from(context);
            this.subtitlesMap = subtitlesMap;
        }

        public void setItemChecked(int position) {
            checkedItemIndex = position;
        }

        public int getItemCheckedIndex() {
            return checkedItemIndex;
        }

        @Override
        public int getCount() {
            return subtitlesMap.size();
        }

        @Override
        public Object getItem(int position) {
            int key = subtitlesMap.keyAt(position);
            return subtitlesMap.get(key);
        }

        @Override
        public long getItemId(int position) {
            // Exposes the pid as the item id, which getCheckedItemId uses to name the track to
            // apply.
            return subtitlesMap.keyAt(position);
        }

        public long getCheckedItemId() {
            return getItemId(checkedItemIndex);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Rows are inflated once and then recycled; the ViewHolder in the tag saves repeated
            // findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_chackable_listview_item, parent, false);
                vh = new ViewHolder((CustomCheckableLinearLayout) convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.itemText.setText((String) getItem(position));
            // The check state is set on the row layout itself rather than on the CheckBox field,
            // and it is recomputed on each bind so recycled rows match the checked position.
            vh.view.setChecked(position == checkedItemIndex);

            return convertView;
        }
    }

    static class ViewHolder {
        TextView itemText;
        CheckBox itemCheck;
        /**
         * Holds the row root so that getView can set the checked state on the layout directly.
         */
        CustomCheckableLinearLayout view;

        ViewHolder(CustomCheckableLinearLayout view) {
            this.view = view;
            itemText = (TextView) view.findViewById(R.id.checkable_item_text);
            itemCheck = (CheckBox) view.findViewById(R.id.checkable_item_checkbox);
        }
    }
}
