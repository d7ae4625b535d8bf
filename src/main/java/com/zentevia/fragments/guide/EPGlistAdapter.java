/*
 * Backs a list of channel rows with one CustomLinearLayout per channel. updatePrograms throws away
 * the old rows, creates fresh empty ones, appends each row's cells and then notifies the list.
 * getView returns the stored row itself, so rows are never recycled and convertView is ignored.
 * The other helpers find a cell's row index, count the cells in a row and show or hide a cell's
 * schedule icon.
 */
package com.zentevia.fragments.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class EPGlistAdapter extends BaseAdapter {

    public static final String TAG = EPGlistAdapter.class.getSimpleName();
    private static final int IMAGEVIEW_ID = 999;
    private List<CustomLinearLayout> mCurrentPrograms;
    private Context mContext;

    public EPGlistAdapter(Context context, int numberOfChannels) {
        mContext = context;
        resetList(numberOfChannels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mCurrentPrograms.get(position);
    }

    public void addView(int position, CustomLinearLayout item) {
        final CustomLinearLayout lLayout = mCurrentPrograms.get(position);
        lLayout.addView(item);
    }

    @Override
    public CustomLinearLayout getItem(int position) {
        return mCurrentPrograms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getLength(int position) {
        final CustomLinearLayout lLayout = mCurrentPrograms.get(position);
        return lLayout.getChildCount();
    }

    @Override
    public int getCount() {
        return mCurrentPrograms.size();
    }

    /**
     * A cell's parent is its row layout, so indexOf gives the row index, or -1 for a view that
     * sits in no row.
     */
    public int getPositionForView(View view) {
        return mCurrentPrograms.indexOf(view.getParent());
    }

    /**
     * Rows keep the order of the outer list and cells are added in inner order; a cell that
     * already has a parent makes addView throw.
     */
    public void updatePrograms(List<List<CustomLinearLayout>> newPrograms) {
        resetList(newPrograms.size());
        for (int i = 0; i < newPrograms.size(); i++) {
            for (int j = 0; j < newPrograms.get(i).size(); j++) {
                mCurrentPrograms.get(i).addView(newPrograms.get(i).get(j));
            }
        }
        this.notifyDataSetChanged();
    }

    private void resetList(int count) {
        mCurrentPrograms = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            CustomLinearLayout lLayout = new CustomLinearLayout(mContext);
            mCurrentPrograms.add(lLayout);
        }
    }

    public void setFocus(View focus) {
        if (focus != null) {
            focus.requestFocus();
        }
    }

    public void setScheduled(View view, int resId) {
        // 999 matches the id SyncDataAsyncTask gives each cell's icon; resId 0 hides the icon but
        // keeps its space, since it uses INVISIBLE rather than GONE.
        ImageView img = (ImageView) view.findViewById(IMAGEVIEW_ID);
        if (resId != 0) {
            img.setImageResource(resId);
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.INVISIBLE);
        }
        view.invalidate();
    }

}
