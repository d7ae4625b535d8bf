/*
 * Presents the transcoding profiles fetched asynchronously through the app's net manager and saves
 * the chosen profile name through the media manager. The list starts empty with a loading message.
 * When the profiles arrive, an adapter is built with the saved profile checked and the base
 * fragment's list setup runs again. On error, the loading message is replaced by the error text.
 * Applying sends the checked profile's name, not a pid.
 */
package com.zentevia.fragments.program_options;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zentevia.VBoxApp;
import com.zentevia.interfaces.MethodInterface;
import com.zentevia.managers.ChannelManager;
import com.zentevia.media.VboxMediaManager;
import com.zentevia.objects.Channel;
import com.zentevia.objects.TranscoderProfileList;
import com.zentevia.objects.TranscodingProfile;
import com.zentevia.objects.VBoxObject;
import com.quanoto.R;

import java.util.ArrayList;

public class ProgramOptionTranscoding extends ProgramOptionsBaseFragment {

    public static final String TAG = ProgramOptionTranscoding.class.getName();

    private Channel channel;
    private TranscodingAdapter adapter;


    public static ProgramOptionTranscoding newInstance(int channelIndex) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_CHANNEL_INDEX, channelIndex);

        ProgramOptionTranscoding fragment = new ProgramOptionTranscoding();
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
        return String.format("%d. %s", channel.getChanIndex(), channel.getDisplayName());
    }

    @Override
    protected BaseAdapter getOptionsListAdapter() {
        // Once built, the adapter is reused. A second setup pass, such as the one run from the
        // success callback, therefore does not start another query.
        if (adapter != null) {
            return adapter;
        }

        // The query completes later. Until then the list shows only its empty view.
        VBoxApp.getNetManager().queryTranscodingProfiles(new MethodInterface<TranscoderProfileList>() {
            @Override
            public void onDataReceived(TranscoderProfileList transcoderProfileList) {
                // A null activity means the fragment is no longer attached, and the result is then
                // dropped instead of touching views.
                if (getActivity() != null) {
                    String selectedTranscodingProfile = VBoxApp.getSettingsManager().getChannelTranscodingProfile();
                    adapter = new TranscodingAdapter(getActivity(), transcoderProfileList.mList, selectedTranscodingProfile);
                    // Runs the base setup again; this time getOptionsListAdapter returns the new
                    // adapter, enables Set and marks the checked row.
                    setupOptionsList();
                    // Selects and checks the saved profile's row, as setupOptionsList already does
                    // through getSelectedOptionIndex.
                    optionsList.setSelection(adapter.checkedItemIndex);
                    optionsList.setItemChecked(adapter.checkedItemIndex, true);
                }
            }

            @Override
            public void onDataError(VBoxObject errorResult) {
                if (getActivity() != null) {
                    // Shows the error description in the empty view that still stands in for the
                    // missing list.
                    setEmptyText(errorResult.getErrorDesc());
                }
            }
        });

        // Returns null on the first call, so the base setup sees zero items, disables Set and
        // focuses Cancel until the profiles load.
        return null;
    }

    @Override
    protected int getSelectedOptionIndex() {
        if (adapter != null) {
            return adapter.checkedItemIndex;
        } else {
            // Before the profiles arrive there is no adapter, and row 0 is the placeholder.
            return 0;
        }
    }

    @Override
    protected void onItemOptionItemSelected(int position) {
        adapter.setItemChecked(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onOptionsSetClicked() {
        // Passes the checked profile's name, taken from getCheckedItemId. This assumes the adapter
        // was built, which the disabled Set button enforces while loading.
        VboxMediaManager.getInstance().setChannelTranscoding(adapter.getCheckedItemId());
    }

    @Override
    protected String getEmptyText() {
        // Shown until the profile query finishes or fails.
        return "Loading...";
    }

    @Override
    protected String getOptionsTitle() {
        return "Transcoding";
    }


    private class TranscodingAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<TranscodingProfile> profileList;
        private int checkedItemIndex;

        public TranscodingAdapter(Context context, ArrayList<TranscodingProfile> listReference, String selectedTranscodingProfile) {
            inflater = LayoutInflater.from(context);
            profileList = listReference;

            // Finds the first profile whose name equals the saved setting. If none does,
            // checkedItemIndex stays at its default 0 and the first profile is checked.
            for (TranscodingProfile item : listReference) {
                if (item.mProfileName.equals(selectedTranscodingProfile)) {
                    checkedItemIndex = listReference.indexOf(item);
                    break;
                }
            }
        }

        public void setItemChecked(int position) {
            checkedItemIndex = position;
        }

        @Override
        public int getCount() {
            return profileList.size();
        }

        @Override
        public String getItem(int position) {
            return profileList.get(position).mProfileName;
        }

        @Override
        public long getItemId(int position) {
            // Ids here are only row positions; the profile is identified by name through
            // getCheckedItemId.
            return position;
        }

        /**
         * Returns the name of the checked profile, not a numeric id. For example, a checked row 2
         * returns profileList.get(2).mProfileName.
         */
        public String getCheckedItemId() {
            return getItem(checkedItemIndex);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_chackable_listview_item, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.itemText.setText(getItem(position));
            // Recomputed on every bind so recycled rows reflect the current checked position.
            vh.itemCheck.setChecked(position == checkedItemIndex);

            return convertView;
        }
    }

    static class ViewHolder {
        TextView itemText;
        CheckBox itemCheck;

        ViewHolder(View view) {
            itemText = (TextView) view.findViewById(R.id.checkable_item_text);
            itemCheck = (CheckBox) view.findViewById(R.id.checkable_item_checkbox);
        }
    }
}
