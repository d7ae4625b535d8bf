/*
 * Feeds a list view of channels, one row per channel, with its number, name and icon and the
 * program now on air, its times and a progress bar. Every row gets one fixed height, worked out
 * once from the screen height and the wanted rows per screen. Rows are recycled through a holder
 * stored under a keyed tag. The current program is fetched from the supplied program manager on
 * each bind, and icons load through Glide with a per-channel fallback on failure.
 */
package com.zentevia.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentevia.VBoxApp;
import com.zentevia.managers.ProgramManager;
import com.zentevia.objects.Channel;
import com.zentevia.objects.Program;
import com.zentevia.utils.Utilities;
import com.zentevia.utils.UtilsFormat;
import com.quanoto.R;

import java.util.Collections;
import java.util.List;

public class ChannelListAdapter extends BaseAdapter {

    private static final String TAG = ChannelListAdapter.class.getSimpleName();
    private LayoutInflater inflater;

    private List<Channel> channels;
    private int rowHeight;
    private boolean isChannelsOrderedByIndex;
    private ProgramManager programManager;


    /**
     * The list passed in is reversed in place and then kept, not copied, so the caller's own list
     * ends up reversed too and row 0 shows what was its last channel.
     */
    public ChannelListAdapter(Context context, List<Channel> channels, ProgramManager programManager, int rowsPerScreen, boolean isChannelsOrderedByIndex) {
        this.inflater = LayoutInflater.from(context);
        this.programManager = programManager;

        //invert list
        Collections.reverse(channels);
        this.channels = channels;


        this.isChannelsOrderedByIndex = isChannelsOrderedByIndex;

        calculateRowHeight(context, rowsPerScreen);
    }


    private void calculateRowHeight(Context context, int rowsPerScreen) {
        int screenHeightDp = context.getResources().getConfiguration().screenHeightDp;

        // Integer division runs before the float conversion, so the dp value is truncated: a 600
        // dp screen with 7 rows gives 85 dp, which at a density of 2 becomes 170 px. A
        // rowsPerScreen of zero throws an ArithmeticException here.
        float value = screenHeightDp / rowsPerScreen;
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());

    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A ViewHolder keeps references to children views to avoid unneeded calls
        // to findViewById() on each row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_list_item_constraint, parent, false);
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            // The height is applied only when a row is first inflated; recycled rows keep the
            // height they were created with.
            layoutParams.height = rowHeight;
            convertView.setLayoutParams(layoutParams);

            holder = new ViewHolder(convertView);

        } else {
            holder = (ViewHolder) convertView.getTag(R.id.viewholder_tag);
        }

        convertView.setTag(R.id.viewholder_tag, holder);


        Channel channel = channels.get(position);

        // The number column shows the channel index when channels are ordered by index, and the
        // logical channel number otherwise.
        if (isChannelsOrderedByIndex) {
            holder.chanIndex.setText(String.format("%d", channel.getChanIndex()));
        } else {
            holder.chanIndex.setText(String.format("%s", channel.getLcn()));
        }

        holder.chanName.setText(channel.getDisplayName());

        // The program is queried on each bind, so a row reflects the program that is current when
        // it is drawn.
        Program program = programManager.getCurrentProgramForChannel(channel.getChanID());

        // updates if channel has current program
        if (program != null) {
            holder.programName.setText(program.getTitle());
            holder.programStart.setText(UtilsFormat.toProgramTime(program.getStart()));
            holder.programEnd.setText(UtilsFormat.toProgramTime(program.getStop()));

            // The start, the stop and the box's current time go to the utility, and its result is
            // used directly as the bar's progress.
            int readProgress = Utilities.calcRemainingProgramTime(program.getStart(), program.getStop(), VBoxApp.getSettingsManager().getVBoxTime());
            holder.programProgress.setProgress(readProgress);
        } else {
            //no current program available
            holder.programName.setText("NA");
            // Every field is reset, including the progress to 0, so a recycled row does not keep
            // the previous channel's program.
            holder.programStart.setText("--:--");
            holder.programEnd.setText("--:--");
            holder.programProgress.setProgress(0);
        }

        // The icon loads asynchronously into the holder's view. On failure the listener sets the
        // channel's fallback drawable and returns true, so Glide skips its own failure handling.
        // Returning false on success lets Glide set the loaded image.
        Glide.with(holder.channelIcon)
                .load(channel.getIcon())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.channelIcon.setImageResource(Utilities.checkChannelIcon(channel));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.channelIcon);

        return convertView;
    }


    @Override
    public Channel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The channel index serves as the row id, so ids follow the channel rather than its
        // position.
        return channels.get(position).getChanIndex();
    }

    /**
     * Caches the seven child views of a row, so they are looked up once per inflated row.
     */
    static class ViewHolder {
        final TextView chanIndex;
        final TextView chanName;
        final ImageView channelIcon;
        final TextView programName;
        final TextView programStart;
        final TextView programEnd;
        final ProgressBar programProgress;

        ViewHolder(View view) {
            chanIndex = (TextView) view.findViewById(R.id.channel_list_text_index);
            chanName = (TextView) view.findViewById(R.id.channel_list_text_name);
            channelIcon = (ImageView) view.findViewById(R.id.channel_list_image_icon);
            programName = (TextView) view.findViewById(R.id.channel_list_program_name);
            programStart = (TextView) view.findViewById(R.id.channel_list_program_start_time);
            programEnd = (TextView) view.findViewById(R.id.channel_list_program_end_time);
            programProgress = (ProgressBar) view.findViewById(R.id.channel_list_program_progress);
        }
    }
}
