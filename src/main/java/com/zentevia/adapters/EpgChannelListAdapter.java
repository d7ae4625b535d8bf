/*
 * Feeds the channel column of the program guide, one row per channel with its number, name and
 * icon. Row height is fixed from the screen height divided by 10 rows, or by 7 on phones, unless a
 * custom height replaces it. The settings fetched at construction decide whether the number shown
 * is the logical channel number or the index.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentevia.VBoxApp;
import com.zentevia.objects.Channel;
import com.zentevia.objects.UserSettings;
import com.zentevia.utils.Utilities;
import com.quanoto.R;

import java.util.List;

public class EpgChannelListAdapter extends BaseAdapter {

    private List<Channel> channelList;
    private LayoutInflater inflater;
    private static final int ROW_COUNT = 10;
    private static final int ROW_COUNT_PHONE = 7;
    private int rowHeight;
    private UserSettings userSettings;

    public EpgChannelListAdapter(Context context, List<Channel> channels) {
        this.userSettings = VBoxApp.getSettingsManager().getUserSettings();
        this.channelList = channels;
        this.inflater = LayoutInflater.from(context);

        calculateRowHeight(context);
    }

    private void calculateRowHeight(Context context) {
        int rows = ROW_COUNT;
        if(Utilities.isPhoneDevice()) {
            rows = ROW_COUNT_PHONE;
        }

        int screenHeightDp = context.getResources().getConfiguration().screenHeightDp;

        // Integer division truncates before the conversion: a 1080 dp screen with 10 rows gives
        // 108 dp, and on a phone a 640 dp screen with 7 rows gives 91 dp. The result is then
        // converted to pixels using the display density.
        float value = screenHeightDp / rows;
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, context.getResources().getDisplayMetrics());
    }

    /**
     * The value is taken as pixels. It affects only rows inflated after the call, because recycled
     * rows keep their height and no refresh is triggered.
     */
    public void setCustomRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;

    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public Channel getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return channelList.get(position).getChanIndex();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A ViewHolder keeps references to children views to avoid unneeded calls
        // to findViewById() on each row.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag(R.id.viewholder_tag);
        } else {
            //xml view
            convertView = inflater.inflate(R.layout.epg_channel_list_item, parent, false);
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            layoutParams.height = rowHeight;
            convertView.setLayoutParams(layoutParams);

            holder = new ViewHolder(convertView);
        }

        Channel channel = channelList.get(position);

        // The settings object fetched in the constructor is read on every bind, and its ordering
        // flag chooses between the logical channel number and the index.
        if (userSettings.isChannelOrderByLcn()) {
            holder.chanIndex.setText(String.format("%s", channel.getLcn()));
        } else {
            holder.chanIndex.setText(String.format("%d", channel.getChanIndex()));
        }

        holder.chanName.setText(channel.getDisplayName());
        // The plain tag holds the channel index, separate from the holder stored under its own
        // key, so each row carries its channel index alongside the holder.
        convertView.setTag(channel.getChanIndex());


        // On a failed load the channel's fallback drawable is set and true is returned, so Glide
        // leaves it in place. On success false is returned, so Glide sets the image itself.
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

        // The holder is stored after binding; for a freshly inflated row this is the first time it
        // is attached.
        convertView.setTag(R.id.viewholder_tag, holder);

        return convertView;
    }

    static class ViewHolder {
        final TextView chanIndex;
        final TextView chanName;
        final ImageView channelIcon;

        ViewHolder(View view) {
            chanIndex = (TextView) view.findViewById(R.id.channel_list_text_index);
            chanName = (TextView) view.findViewById(R.id.channel_list_text_name);
            channelIcon = (ImageView) view.findViewById(R.id.channel_list_image_icon);
        }
    }
}
