/*
 * Backs the favorites settings list, one row per channel with its name, its icon and a checkbox
 * image. The checkbox is on when the channel's favorite value equals the favorite id. The whole
 * channel list can be swapped through updateChannels, which refreshes the view. Icons load through
 * Glide, with the channel's fallback drawable on failure.
 */
package com.zentevia.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentevia.enums.Channels;
import com.zentevia.objects.Channel;
import com.zentevia.utils.Utilities;
import com.quanoto.R;

import java.util.List;

public class FavoriteListAdapter extends BaseAdapter {

    private List<Channel> channels;
    private LayoutInflater inflater;
    private Resources resources;

    public FavoriteListAdapter(Context context, List<Channel> channels) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();

        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Channel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return channels.get(position).getChanIndex();

    }

    public void updateChannels(List<Channel> channels) {
        // The new list replaces the old reference without being copied, so later changes the
        // caller makes to it appear on the next redraw.
        this.channels = channels;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.settings_favorite_list_row, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            // Recycled rows carry their holder in the plain tag, which is set at the end of each
            // bind.
            holder = (ViewHolder) convertView.getTag();
        }

        Channel channel = channels.get(position);

        holder.channelName.setText(String.valueOf(channel.getDisplayName()));

        // Both branches set an image, so a recycled row never keeps another channel's checkbox
        // state.
        if (channel.getFavorite() == Channels.CHANNEL_FAV.getID()) {
            holder.checked.setImageDrawable(resources.getDrawable(R.drawable.checkbox_on));
        } else {
            holder.checked.setImageDrawable(resources.getDrawable(R.drawable.checkbox));
        }


        // The request is bound to the icon view's context rather than to the view itself, and the
        // fallback on failure is resolved through the stored resources.
        Glide.with(holder.icon.getContext())
                .load(channel.getIcon())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.icon.setImageDrawable(resources.getDrawable(Utilities.checkChannelIcon(channel)));
                        // Returning true stops Glide's own failure handling on the target so this
                        // fallback icon stays, as in the other adapters.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded image into the view.
                        return false;
                    }
                })
                .into(holder.icon);

        // The tag is set on every bind, so a new row gets its holder and a reused row stores the
        // same holder again.
        convertView.setTag(holder);

        return convertView;
    }


    private class ViewHolder {
        private TextView channelName;
        private ImageView checked;
        private ImageView icon;

        public ViewHolder(View v) {
            channelName = (TextView) v.findViewById(R.id.favorite_row_channel_name);
            checked = (ImageView) v.findViewById(R.id.favorite_row_fav_img);
            icon = (ImageView) v.findViewById(R.id.favorite_row_channel_icon);
        }
    }
}
