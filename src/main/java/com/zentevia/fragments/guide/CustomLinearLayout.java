/*
 * A LinearLayout used both as one guide cell and, in EPGlistAdapter, as a whole channel row.
 * Beside the view it carries what the guide needs: its grid position, the Program it shows,
 * whether that is a real program or filler, its channel index and its pixel width.
 * SyncDataAsyncTask fills these fields through the setters while it builds cells, and the stored
 * widths are later summed to measure a row.
 */
package com.zentevia.fragments.guide;

import android.content.Context;
import android.widget.LinearLayout;

import com.zentevia.objects.Program;

public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
    }

    /**
     * Column and row of the cell in the grid that SyncDataAsyncTask builds; null until
     * setViewLocation is called.
     */
    private ViewLocation viewLocation;
    private boolean isHasProgram;
    private Program program;
    private int channelIndex;
    /**
     * Pixel width the cell was laid out with, kept so that row widths can be summed without
     * measuring views.
     */
    private int EntryWidth;

    public void setViewLocation(int x, int y) {
        this.viewLocation = new ViewLocation(x, y);
    }

    public ViewLocation getViewLocation() {
        return viewLocation;
    }

    public int getChannelIndex() {return channelIndex;}

    public void setChannelIndex(int channelIndex) {this.channelIndex = channelIndex;}

    /**
     * Column (x) and row (y) pair; its fields are package-visible and have no getters.
     */
    public static class ViewLocation{

        int x;
        int y;

        public ViewLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "ViewLocation{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
        }
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public boolean isHasProgram() {
        return isHasProgram;
    }

    public void setHasProgram(boolean hasProgram) {
        isHasProgram = hasProgram;
    }

    public int getEntryWidth() { return EntryWidth; }

    @Override
    public String toString() {
        return "CustomLinearLayout{" +
                "viewLocation=" + viewLocation +
                ", isHasProgram=" + isHasProgram +
                ", program=" + program +
                ", channelIndex=" + channelIndex +
                ", EntryWidth=" + EntryWidth +
                '}';
    }

    public void setEntryWidth(int EntryWidth) { this.EntryWidth = EntryWidth; }
}
