/*
 * Feeds a list view with series recording rules, one row per SeriesRecord, showing the channel,
 * title, times, date and a Sunday-to-Saturday strip of day marks. The constructor reverses the
 * caller's list in place. getView binds each row through a ViewHolder cached in the row tag. The
 * row's trash button highlights the whole row while it has focus and, when clicked, reports a
 * cancel request to the caller's Listener. removeItem drops an entry from that same shared list
 * and refreshes the view.
 */
package com.zentevia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevia.objects.SeriesRecord;
import com.zentevia.utils.UtilsFormat;
import com.quanoto.R;

import java.util.Collections;
import java.util.List;

public class SeriesScheduleAdapter extends BaseAdapter {
    public static final String TAG = SeriesScheduleAdapter.class.getName();

    /**
     * Only cancellation is reported. A click does not remove the row, so the caller calls
     * removeItem when the row should go.
     */
    public interface Listener {
        void onCancelSeriesRecord(SeriesRecord seriesRecord);
    }

    private Listener listener;
    private LayoutInflater inflater;
    private int mLayout;
    private List<SeriesRecord> mList;

    public SeriesScheduleAdapter(
            Context context,
            int layout,
            List<SeriesRecord> recordList,
            Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.mLayout = layout;
        this.mList = recordList;
        this.listener = listener;
        // Reverses the caller's list itself, not a copy, so [A, B, C] becomes [C, B, A] for the
        // caller as well. A second adapter built on the same list reverses it back.
        Collections.reverse(mList);
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // Inflation and view lookups happen only when no recycled row is offered. Later binds
        // reuse the holder from the tag, so every visibility, colour and background below is set
        // on every call, or a recycled row keeps its previous rule's marks.
        if (convertView == null) {
            convertView = inflater.inflate(mLayout, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder();

            // The layout passed to the constructor must contain each of these ids, including all
            // seven day labels and checks. A missing view comes back null and the setters below
            // fail on it.
            viewHolder.channelName = ((TextView) convertView.findViewById(R.id.series_item_channel_name));
            viewHolder.programName = ((TextView) convertView.findViewById(R.id.series_item_program_name));
            viewHolder.programStart = ((TextView) convertView.findViewById(R.id.series_item_start));
            viewHolder.programEnd = ((TextView) convertView.findViewById(R.id.series_item_end));
            viewHolder.programDate = ((TextView) convertView.findViewById(R.id.series_item_date));
            viewHolder.info = ((TextView) convertView.findViewById(R.id.series_item_info_text));
            viewHolder.trash = ((Button) convertView.findViewById(R.id.series_item_img_trash));

            // Each day has a label and a check image, which are hidden, shown and coloured
            // together below.
            viewHolder.series_sun = ((TextView) convertView.findViewById(R.id.series_sun));
            viewHolder.CheckBox_sun = ((ImageView) convertView.findViewById(R.id.series_check_sun));

            viewHolder.series_mon = ((TextView) convertView.findViewById(R.id.series_mon));
            viewHolder.CheckBox_mon = ((ImageView) convertView.findViewById(R.id.series_check_mon));

            viewHolder.series_tue = ((TextView) convertView.findViewById(R.id.series_tue));
            viewHolder.CheckBox_tue = ((ImageView) convertView.findViewById(R.id.series_check_tue));

            viewHolder.series_wed = ((TextView) convertView.findViewById(R.id.series_wed));
            viewHolder.CheckBox_wed = ((ImageView) convertView.findViewById(R.id.series_check_wed));

            viewHolder.series_thu = ((TextView) convertView.findViewById(R.id.series_thu));
            viewHolder.CheckBox_thu = ((ImageView) convertView.findViewById(R.id.series_check_thu));

            viewHolder.series_fri = ((TextView) convertView.findViewById(R.id.series_fri));
            viewHolder.CheckBox_fri = ((ImageView) convertView.findViewById(R.id.series_check_fri));

            viewHolder.series_sat = ((TextView) convertView.findViewById(R.id.series_sat));
            viewHolder.CheckBox_sat = ((ImageView) convertView.findViewById(R.id.series_check_sat));

            convertView.setTag(viewHolder);
        }

        // Captured as final so that the click listener below cancels the rule drawn on this row.
        final SeriesRecord seriesRecord = mList.get(position);

        // Web addresses are not shown as channel names
        String channelUrl = seriesRecord.mChanURL;
        // contains matches anywhere in the string, so any value holding those three letters in a
        // row is blanked. mChanURL must not be null, or the check throws.
        if (channelUrl.contains("www")) channelUrl = "";

        ((ViewHolder) convertView.getTag()).channelName.setText(channelUrl);
        ((ViewHolder) convertView.getTag()).programName.setText(seriesRecord.mTitle);

        // Days are encoded as digits, 1 = Sunday through 7 = Saturday
        String days = seriesRecord.mDays;
        // With no day string the whole strip is hidden. INVISIBLE rather than GONE keeps the
        // space, so rows keep the same height. The other branch makes all fourteen views visible
        // again, because a recycled row may have been hidden by a null-days rule.
        if (days == null) {
            ((ViewHolder) convertView.getTag()).series_sun.setVisibility(View.INVISIBLE);
            ((ViewHolder) convertView.getTag()).CheckBox_sun.setVisibility(View.INVISIBLE);

            ((ViewHolder) convertView.getTag()).series_mon.setVisibility(View.INVISIBLE);
            ((ViewHolder) convertView.getTag()).CheckBox_mon.setVisibility(View.INVISIBLE);

            ((ViewHolder) convertView.getTag()).series_tue.setVisibility(View.INVISIBLE);
            ((ViewHolder) convertView.getTag()).CheckBox_tue.setVisibility(View.INVISIBLE);

            ((ViewHolder) convertView.getTag()).series_wed.setVisibility(View.INVISIBLE);
            ((ViewHolder) convertView.getTag()).CheckBox_wed.setVisibility(View.INVISIBLE);

            ((ViewHolder) convertView.getTag()).series_thu.setVisibility(View.INVISIBLE);
            ((ViewHolder) convertView.getTag()).CheckBox_thu.setVisibility(View.INVISIBLE);

            ((ViewHolder) convertView.getTag()).series_fri.setVisibility(View.INVISIBLE);
            ((ViewHolder) convertView.getTag()).CheckBox_fri.setVisibility(View.INVISIBLE);

            ((ViewHolder) convertView.getTag()).series_sat.setVisibility(View.INVISIBLE);
            ((ViewHolder) convertView.getTag()).CheckBox_sat.setVisibility(View.INVISIBLE);
        } else {
            ((ViewHolder) convertView.getTag()).series_sun.setVisibility(View.VISIBLE);
            ((ViewHolder) convertView.getTag()).CheckBox_sun.setVisibility(View.VISIBLE);
            ((ViewHolder) convertView.getTag()).series_mon.setVisibility(View.VISIBLE);
            ((ViewHolder) convertView.getTag()).CheckBox_mon.setVisibility(View.VISIBLE);
            ((ViewHolder) convertView.getTag()).series_tue.setVisibility(View.VISIBLE);
            ((ViewHolder) convertView.getTag()).CheckBox_tue.setVisibility(View.VISIBLE);
            ((ViewHolder) convertView.getTag()).series_wed.setVisibility(View.VISIBLE);
            ((ViewHolder) convertView.getTag()).CheckBox_wed.setVisibility(View.VISIBLE);
            ((ViewHolder) convertView.getTag()).series_thu.setVisibility(View.VISIBLE);
            ((ViewHolder) convertView.getTag()).CheckBox_thu.setVisibility(View.VISIBLE);
            ((ViewHolder) convertView.getTag()).series_fri.setVisibility(View.VISIBLE);
            ((ViewHolder) convertView.getTag()).CheckBox_fri.setVisibility(View.VISIBLE);
            ((ViewHolder) convertView.getTag()).series_sat.setVisibility(View.VISIBLE);
            ((ViewHolder) convertView.getTag()).CheckBox_sat.setVisibility(View.VISIBLE);
            // Each day is found with indexOf on its digit, so order and separators do not matter.
            // For "2,4,6", Monday, Wednesday and Friday get white text and the on check, and the
            // other four get gray text and the platform's off background. An empty string shows
            // all seven unchecked.
            if (days.indexOf("1") >= 0) {
                ((ViewHolder) convertView.getTag()).series_sun.setTextColor(Color.WHITE);
                ((ViewHolder) convertView.getTag()).CheckBox_sun.setBackgroundResource(R.drawable.checkbox_on);
            } else {
                ((ViewHolder) convertView.getTag()).series_sun.setTextColor(Color.GRAY);
                ((ViewHolder) convertView.getTag()).CheckBox_sun.setBackgroundResource(android.R.drawable.checkbox_off_background);
            }

            // Both outcomes set the colour and the background, so a recycled row never keeps a
            // check from a different rule.
            if (days.indexOf("2") >= 0) {
                ((ViewHolder) convertView.getTag()).series_mon.setTextColor(Color.WHITE);
                ((ViewHolder) convertView.getTag()).CheckBox_mon.setBackgroundResource(R.drawable.checkbox_on);
            } else {
                ((ViewHolder) convertView.getTag()).series_mon.setTextColor(Color.GRAY);
                ((ViewHolder) convertView.getTag()).CheckBox_mon.setBackgroundResource(android.R.drawable.checkbox_off_background);
            }

            if (days.indexOf("3") >= 0) {
                ((ViewHolder) convertView.getTag()).series_tue.setTextColor(Color.WHITE);
                ((ViewHolder) convertView.getTag()).CheckBox_tue.setBackgroundResource(R.drawable.checkbox_on);
            } else {
                ((ViewHolder) convertView.getTag()).series_tue.setTextColor(Color.GRAY);
                ((ViewHolder) convertView.getTag()).CheckBox_tue.setBackgroundResource(android.R.drawable.checkbox_off_background);
            }

            if (days.indexOf("4") >= 0) {
                ((ViewHolder) convertView.getTag()).series_wed.setTextColor(Color.WHITE);
                ((ViewHolder) convertView.getTag()).CheckBox_wed.setBackgroundResource(R.drawable.checkbox_on);
            } else {
                ((ViewHolder) convertView.getTag()).series_wed.setTextColor(Color.GRAY);
                ((ViewHolder) convertView.getTag()).CheckBox_wed.setBackgroundResource(android.R.drawable.checkbox_off_background);
            }

            if (days.indexOf("5") >= 0) {
                ((ViewHolder) convertView.getTag()).series_thu.setTextColor(Color.WHITE);
                ((ViewHolder) convertView.getTag()).CheckBox_thu.setBackgroundResource(R.drawable.checkbox_on);
            } else {
                ((ViewHolder) convertView.getTag()).series_thu.setTextColor(Color.GRAY);
                ((ViewHolder) convertView.getTag()).CheckBox_thu.setBackgroundResource(android.R.drawable.checkbox_off_background);
            }

            if (days.indexOf("6") >= 0) {
                ((ViewHolder) convertView.getTag()).series_fri.setTextColor(Color.WHITE);
                ((ViewHolder) convertView.getTag()).CheckBox_fri.setBackgroundResource(R.drawable.checkbox_on);
            } else {
                ((ViewHolder) convertView.getTag()).series_fri.setTextColor(Color.GRAY);
                ((ViewHolder) convertView.getTag()).CheckBox_fri.setBackgroundResource(android.R.drawable.checkbox_off_background);
            }

            // Digits outside 1 to 7, such as 0 or 8, match no day and are ignored.
            if (days.indexOf("7") >= 0) {
                ((ViewHolder) convertView.getTag()).series_sat.setTextColor(Color.WHITE);
                ((ViewHolder) convertView.getTag()).CheckBox_sat.setBackgroundResource(R.drawable.checkbox_on);
            } else {
                ((ViewHolder) convertView.getTag()).series_sat.setTextColor(Color.GRAY);
                ((ViewHolder) convertView.getTag()).CheckBox_sat.setBackgroundResource(android.R.drawable.checkbox_off_background);
            }
        }

        ((ViewHolder) convertView.getTag()).programStart.setText(UtilsFormat.toProgramTime(seriesRecord.mStart));
        ((ViewHolder) convertView.getTag()).programEnd.setText(UtilsFormat.toProgramTime(seriesRecord.mStop));
        ((ViewHolder) convertView.getTag()).programDate.setText(UtilsFormat.toDate(seriesRecord.mStart));

        ((ViewHolder) convertView.getTag()).trash.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The trash button's grandparent must be a RelativeLayout, or the cast throws.
                // Gaining focus gives that row the focused shape and losing focus restores the
                // plain shape, so the whole row looks selected while only the button holds focus.
                if (hasFocus) {
                    RelativeLayout layout = (RelativeLayout) v.getParent().getParent();
                    layout.setBackgroundResource(R.drawable.shape_scheduled_focused);

                } else {
                    RelativeLayout layout = (RelativeLayout) v.getParent().getParent();
                    layout.setBackgroundResource(R.drawable.shape);
                }
            }
        });

        ((ViewHolder) convertView.getTag()).trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the record captured for this position. The listener is replaced each time
                // the row is bound, so a recycled row never cancels the rule it showed before.
                listener.onCancelSeriesRecord(seriesRecord);
            }
        });

        return convertView;
    }

    /**
     * Holds a row's views and is stored in the row tag on inflation, so later binds skip
     * findViewById. The seven label and check pairs run from Sunday to Saturday.
     */
    static class ViewHolder {

        TextView channelName;
        TextView programName;
        TextView programDate;
        TextView programStart;
        TextView programEnd;
        TextView info;
        TextView status;
        Button trash;
        Button play;

        TextView series_sun;
        ImageView CheckBox_sun;

        TextView series_mon;
        ImageView CheckBox_mon;

        TextView series_tue;
        ImageView CheckBox_tue;

        TextView series_wed;
        ImageView CheckBox_wed;

        TextView series_thu;
        ImageView CheckBox_thu;

        TextView series_fri;
        ImageView CheckBox_fri;

        TextView series_sat;
        ImageView CheckBox_sat;
    }

    /**
     * Removes by equals from the list shared with the caller and redraws. An entry that is not in
     * the list leaves the list unchanged but still triggers a refresh.
     */
    public void removeItem(SeriesRecord seriesRecord){
        mList.remove(seriesRecord);
        notifyDataSetChanged();
    }
}
