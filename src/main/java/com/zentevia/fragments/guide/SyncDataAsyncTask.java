/*
 * Builds the guide's cell views off the main thread. For each channel from channelIndex to the end
 * of the list, it loads the programs between guideStartTime and guideEndTime, turns them into
 * CustomLinearLayout cells sized by duration, and fills gaps and the row's tail with N/A cells.
 * doInBackground assembles rows with fillFirstProgram, fillPrograms and fillEmptyProgram, which
 * all create cells through fillInfoScrollView, and then stamps each cell's grid position.
 * onPostExecute hands the rows to the AsyncDoneListener, and every exit path ends in cleanup,
 * which drops the context and the listeners.
 */
package com.zentevia.fragments.guide;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevia.VBoxApp;
import com.zentevia.enums.Programs;
import com.zentevia.exceptions.NoProgramsAvailableException;
import com.zentevia.managers.ProgramManager;
import com.zentevia.objects.Channel;
import com.zentevia.objects.Program;
import com.zentevia.utils.Logger;
import com.zentevia.utils.UtilsFormat;
import com.quanoto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Used to populate Guide with data in background thread.
 */

public class SyncDataAsyncTask extends AsyncTask<Void, Void, List<List<CustomLinearLayout>>> {

    public static final String TAG = SyncDataAsyncTask.class.getName();

    /**
     * Length given to each N/A filler Program at the end of a row.
     */
    private static final long NA_LENGTH_MS = TimeUnit.HOURS.toMillis(1);
    private static final long ONE_HOUR = TimeUnit.HOURS.toMillis(1);

    private static final int IMAGE_VIEW_ID = 999;

    /**
     * Held weakly so the task does not keep a finished screen's context alive; doInBackground
     * stops early if the context has already been collected.
     */
    private WeakReference<Context> contextReference;
    private View.OnClickListener itemClickListener;
    private View.OnKeyListener itemKeyListener;
    private Resources resources;
    private AsyncDoneListener doneListener;

    /**
     * The layout params and textSize are created once on first use and shared by every cell this
     * task builds.
     */
    private LinearLayout.LayoutParams imgParams;
    private LinearLayout.LayoutParams titleParams;

    private final String naTitle;

    private ProgramManager programManager;

    private List<Channel> channelList;

    private int channelIndex;

    private long guideStartTime;
    private long guideEndTime;

    private boolean debugWidth;
    private final int totalScrollWidth;
    private float textSize;

    private final int rowHeight;
    /**
     * Starts at 1 and grows by one per built row; cells from fillFirstProgram and fillPrograms
     * take it as their view id, so the cells of a row share one id.
     */
    private int programCount = 1;

    public SyncDataAsyncTask(Context context,
                             List<Channel> channelList,
                             long guideStartTime,
                             long guideEndTime,
                             int totalScrollWidth,
                             int rowHeight,
                             int channelIndex,
                             boolean debugWidth,
                             View.OnKeyListener itemKeyListener,
                             View.OnClickListener itemClickListener,
                             AsyncDoneListener doneListener) {

        this.contextReference = new WeakReference<>(context);
        // Resources and the N/A title are read here, while the caller still passes the context as
        // a strong reference.
        this.resources = context.getResources();
        this.itemClickListener = itemClickListener;
        this.guideStartTime = guideStartTime;
        this.guideEndTime = guideEndTime;
        this.channelList = channelList;
        this.itemKeyListener = itemKeyListener;
        this.doneListener = doneListener;
        this.channelIndex = channelIndex;
        this.totalScrollWidth = totalScrollWidth;
        this.rowHeight = rowHeight;
        naTitle = context.getString(R.string.guide_na_title);
        programManager = VBoxApp.getProgramManager();
    }

    @Override
    protected List<List<CustomLinearLayout>> doInBackground(Void... voids) {

        List<List<CustomLinearLayout>> listMainList = new ArrayList<>();


        Context context = contextReference.get();
        // The screen is gone once its context is collected; no rows are built for it.
        if (context == null) {
            return listMainList;
        }

        Logger.d(TAG,"///////////////// START "
                + "  //////////////////");

        try {

            // Rows are built from channelIndex through the last channel, so row 0 of the result is
            // channel channelIndex.
            int numberOfChannels = channelList.size();

            Logger.d(TAG,"channelIndex = " + this.channelIndex + " channel stop = " + numberOfChannels);

            for (int currentChannelNumber = this.channelIndex;
                 currentChannelNumber < numberOfChannels; currentChannelNumber++) {

                Logger.d(TAG, "channel index " + currentChannelNumber);

                // getting the programs for the single channel
                List<Program> singleChannelsProgramList = new ArrayList<>();
                List<CustomLinearLayout> singleProgramsRowList = new ArrayList<>();
                String chanId = channelList.get(currentChannelNumber).getChanID();
                // A channel without programs throws here; the list stays empty and the row becomes
                // all filler below.
                try {
                    singleChannelsProgramList = programManager.getChannelProgramsAsList(chanId, guideStartTime, guideEndTime);
                } catch (NoProgramsAvailableException e) {
                    Logger.d(TAG, "channel index " + currentChannelNumber + " has no programs");
                }
                if (!singleChannelsProgramList.isEmpty()) {
                    if(singleChannelsProgramList.size() == 1){
                        // we add the program
                        singleProgramsRowList.addAll(fillFirstProgram(context, currentChannelNumber
                                , chanId, singleChannelsProgramList));

                        // then we add N/A
                        singleProgramsRowList.addAll(fillEmptyProgram(context, currentChannelNumber
                                , chanId, false, singleChannelsProgramList.get(0).mStop));
                    }else{
                        // Index 0 gets lead-in handling, later indices get gap filling against the
                        // program before them, and the last index also adds the trailing N/A run
                        // after its stop time.
                        for (int j = 0; j < singleChannelsProgramList.size(); j++) {
                            if (j == 0) {
                                singleProgramsRowList.addAll(fillFirstProgram(context, currentChannelNumber
                                        , chanId, singleChannelsProgramList));
                            } else if (j == singleChannelsProgramList.size() - 1) {
                                singleProgramsRowList.addAll(fillPrograms(context, currentChannelNumber
                                        , chanId, singleChannelsProgramList, j));
                                singleProgramsRowList.addAll(fillEmptyProgram(context, currentChannelNumber
                                        , chanId, false, singleChannelsProgramList.get(singleChannelsProgramList.size() - 1).mStop));
                            } else {
                                singleProgramsRowList.addAll(fillPrograms(context, currentChannelNumber
                                        , chanId, singleChannelsProgramList, j));
                            }
                        }
                    }

                } else {
                    // With no programs the whole row is N/A, counted from the guide start rather
                    // than from the end of a program.
                    singleProgramsRowList.addAll(fillEmptyProgram(context, currentChannelNumber, chanId, true, 0));
                }

                listMainList.add(singleProgramsRowList);
                programCount++;
            }
        }catch (OutOfMemoryError e){
            // Running out of memory ends the loop; the rows finished so far are still positioned
            // and delivered.
            Logger.e(TAG,e.getMessage());
        }

        // set the cell location on the list of list
        for(int i = 0; i < listMainList.size();i++){
            for(int j = 0 ; j < listMainList.get(i).size() ;j++){
                    // x is the column within the row and y is the row within this batch, both
                    // counted from 0.
                    listMainList.get(i).get(j).setViewLocation(j,i);
            }
        }



        return listMainList;
    }

    /**
     * Both cancel paths release references just as a normal finish does, and onPostExecute is not
     * called, so the listener gets no rows.
     */
    @Override
    protected void onCancelled(List<List<CustomLinearLayout>> programRows) {
        super.onCancelled(programRows);

        cleanup();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        cleanup();
    }

    @Override
    protected void onPostExecute(List<List<CustomLinearLayout>> programRows) {
        super.onPostExecute(programRows);
        Logger.d(TAG,"///////////////// STOP "
                + UtilsFormat.getTimeFormat(Calendar.getInstance().getTimeInMillis()) + " //////////////////");
        // The reported range ends CHANNELS_AHEAD after the first channel, whatever the number of
        // rows built.
        doneListener.onEpgDataSyncResult(programRows, channelIndex,
                channelIndex + EPGfragment.CHANNELS_AHEAD);

        cleanup();
    }

    /**
     * Drops the context and all callbacks so the finished task holds no reference to the screen or
     * its handlers.
     */
    private void cleanup() {
        contextReference.clear();
        doneListener = null;
        itemClickListener = null;
        itemKeyListener = null;
    }

    /**
     * Builds the cells for program i, where i is at least 1: first an N/A filler for any gap after
     * the stop of program i-1, then the program itself. The caller must not pass i = 0, because
     * the previous program is read.
     */
    private List<CustomLinearLayout> fillPrograms(Context context, int channelIndex, String chanId, List<Program> list, int i) {

        List<CustomLinearLayout> tempList = new ArrayList<>();

        if (list.get(i).mStart != list.get(i - 1).mStop) {
            // gaps longer than an hour are filled with one N/A entry per hour
            long gap = list.get(i).mStart - list.get(i - 1).mStop;
            // A gap of up to one hour becomes one filler; a longer gap is split into hour-long
            // fillers, and the last one stretches to the next program's start.
            if (gap > ONE_HOUR) {
                long fillerTime = list.get(i - 1).mStop;
                // gap / ONE_HOUR is long division, so the hour count is truncated before it
                // becomes a float. Example: a 2.5-hour gap gives filler 2.0. The loop runs for
                // iHours 0 and 1, making one 1-hour cell and then, because iHours == filler - 1, a
                // last cell from stop+1h to the next start, 1.5 hours long.
                float filler = gap / ONE_HOUR;
                float iHours = 0;
                while (iHours < filler) {
                    long endTime = (fillerTime + ONE_HOUR);
                    if (iHours == filler - 1) {
                        endTime = list.get(i).mStart;
                    }

                    Program filledProgram = new Program(
                        chanId,
                            fillerTime,
                            endTime);

                    tempList.add(fillInfoScrollView(context, fillerTime, endTime
                            , naTitle, filledProgram, channelIndex, programCount
                    ));
                    fillerTime += ONE_HOUR;
                    iHours++;
                }
            } else {
                Program filledProgram = new Program(
                        chanId,
                        list.get(i - 1).mStop,
                        list.get(i).mStart);

                tempList.add(fillInfoScrollView(context, list.get(i - 1).mStop, list.get(i).mStart
                        , naTitle, filledProgram, channelIndex, programCount));
            }
        }

        tempList.add(fillInfoScrollView(context, list.get(i).mStart, list.get(i).mStop
                , list.get(i).mTitle, list.get(i), channelIndex, programCount));

        return tempList;
    }

    /**
     * Builds the row's opening cells. If the first program starts after guideStartTime, an N/A
     * cell covers the lead-in before it; otherwise the program is drawn from guideStartTime,
     * cutting off the part that began earlier.
     */
    private List<CustomLinearLayout> fillFirstProgram(Context context, int channelIndex, String chanId, List<Program> list) {
        List<CustomLinearLayout> customLinearLayouts = new ArrayList<>();

        Program firstProgram = list.get(0);
        if (firstProgram.mStart > guideStartTime) {
            // we add N/A
            Program filledProgram = new Program(
                    chanId,
                    guideStartTime,
                    firstProgram.mStart);
            customLinearLayouts.add(fillInfoScrollView(context, guideStartTime, firstProgram.mStart, naTitle, filledProgram, channelIndex, programCount));
            // program title
            customLinearLayouts.add(fillInfoScrollView(context, firstProgram.mStart, firstProgram.mStop, firstProgram.mTitle, firstProgram, channelIndex, programCount));
        } else {
            // we add the program
            customLinearLayouts.add(fillInfoScrollView(context, guideStartTime, firstProgram.mStop, firstProgram.mTitle, firstProgram, channelIndex, programCount));
        }
        return customLinearLayouts;
    }

    /**
     * Fills the rest of a guide row with N/A (not available) entries.
     */
    private List<CustomLinearLayout> fillEmptyProgram(Context context, int channelIndex, String chanId, boolean startWithNoProgram, long stopTime) {

        List<CustomLinearLayout> customLinearLayouts = new ArrayList<>();
        long startTimeLong = 0;
        long stopTimeLong;

        int finalWidth = 0;
        // minWidth is the width of two 30-minute slots; it is the unit both for counting filler
        // cells and for the leftover remainder.
        int minWidth = (EPGfragment.TIME_WIDTH_30_MIN*2);

        // the stop time is for now the limit for the guide
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(guideStartTime);
        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        startTimeLong = cal.getTimeInMillis();
        // The filler span ends GUIDE_DURATION_DAYS after the guide start, whatever guideEndTime
        // is.
        cal.add(Calendar.DATE, EPGfragment.GUIDE_DURATION_DAYS);
        stopTimeLong = cal.getTimeInMillis();

        if (!startWithNoProgram) {

            // customLinearLayouts is still empty here, so finalWidth equals totalScrollWidth.
            finalWidth = totalScrollWidth - getProgramsLineWidth(customLinearLayouts);
            // After a real program, fillers start at that program's stop time instead of the guide
            // start.
            startTimeLong = stopTime;

        }


        long totalTimeMilli = stopTimeLong - startTimeLong;
        long totalNumberOfMinutes = TimeUnit.MILLISECONDS.toMinutes(totalTimeMilli);
        // The cell count is the span's pixel width divided by minWidth, truncated. Example: a span
        // worth 1200 px with a minWidth of 240 gives an iter of 5.
        int iter = (int) (totalNumberOfMinutes * EPGfragment.TIME_WIDTH_PER_MINUTE / minWidth);
        for (int i = 0; i < iter; i++) {

            Program filledProgram = new Program(
                    chanId,
                    startTimeLong,
                    startTimeLong + NA_LENGTH_MS);

            // Each filler's width is measured from guideStartTime to guideStartTime +
            // NA_LENGTH_MS, so every cell is one hour wide on screen, while its Program carries
            // the advancing real times. Its view id is the list size minus one, so the first
            // filler gets -1.
            CustomLinearLayout cLinearLayout = fillInfoScrollView(context
                    ,guideStartTime
                    ,guideStartTime + NA_LENGTH_MS
                    ,naTitle
                    ,filledProgram
                    ,channelIndex
                    ,customLinearLayouts.size()-1
            );

            customLinearLayouts.add(cLinearLayout);
            startTimeLong += NA_LENGTH_MS;
        }
        Logger.d(TAG, "fillEmptyProgram, iter: " + iter);

        // this is to fill the gap of the difference
        if (!startWithNoProgram && finalWidth > 0) {

            // The remainder of the scroll width over minWidth is added as one narrow cell.
            // Example: a finalWidth of 1000 and a minWidth of 240 leave 40, so a 40-pixel N/A cell
            // closes the row; an exact multiple adds nothing.
            int dif = finalWidth % minWidth;
            if (dif > 0) {

                // The Program is created empty, so this cell has no real times behind it.
                Program filledProgram = new Program();

                CustomLinearLayout cLinearLayout = fillInfoScrollView(context,
                        -1,
                        dif,
                        naTitle,
                        filledProgram,
                        channelIndex,
                        customLinearLayouts.size()-1
                );

                customLinearLayouts.add(cLinearLayout);
            }
        }

        return customLinearLayouts;

    }

    /**
     * Sums the stored pixel widths of the given cells; an empty list gives 0.
     */
    private int getProgramsLineWidth(List<CustomLinearLayout> tempList) {

        int finalWidth = 0;

        for (int i = 0; i < tempList.size(); i++) {
            finalWidth += tempList.get(i).getEntryWidth();
        }

        return finalWidth;


    }

    /**
     * Creates one focusable, clickable cell: a schedule icon and a title side by side, rowHeight
     * tall and as wide as the duration, wired to the task's click and key listeners, and tagged
     * with the program, its index and the given id.
     */
    private CustomLinearLayout fillInfoScrollView(Context context, long startTime, long stopTime, String title, Program program, int channelId, int programId) {


        CustomLinearLayout info = new CustomLinearLayout(context); // program info view
        info.setOrientation(LinearLayout.VERTICAL);
        info.setBackgroundResource(R.drawable.epg_show_selector);
        // This later call wins, so the icon and title sit side by side.
        info.setOrientation(LinearLayout.HORIZONTAL);
        info.setFocusable(true);
        info.setClickable(true);

        ImageView img = new ImageView(contextReference.get());
        img.setId(IMAGE_VIEW_ID);
        // Reminders get the reminder image, and other scheduled programs get a recording image
        // that depends on whether the program is on now; unscheduled programs get an empty icon
        // that still takes 50×50 px.
        if (program.isScheduled()) {
            //image short title as indication
            if (program.getScheduledType() == Programs.PROGRAM_REMINDER.id) {
                img.setImageResource(R.drawable.reminder_indication);
            } else {
                if (programManager.isProgramCurrent(program)) {
                    img.setImageResource(R.drawable.record_indication);
                } else {
                    img.setImageResource(R.drawable.schedule_record_indication);
                }
            }
        }
        if(imgParams==null){
            imgParams = new LinearLayout.LayoutParams(50, 50);
        }
        img.setLayoutParams(imgParams);
        int programViewWidth;

        // a negative start time means stopTime already holds the width in pixels
        if(startTime < 0 ){
            programViewWidth = (int) stopTime;
        }else{
            programViewWidth = getProgramViewWidth(startTime, stopTime);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(programViewWidth, rowHeight);
        info.setEntryWidth(programViewWidth);
        info.setLayoutParams(params);

        TextView txtTitle = new TextView(contextReference.get());
        // Cells 80 px wide or narrower show the letter i instead of the title.
        if(programViewWidth > 80){
            txtTitle.setText(title);
        }else{
            txtTitle.setText("i");
        }

        if(textSize==0f){
            textSize = resources.getDimension(R.dimen.schedule_program_text_size);
        }
        txtTitle.setPadding(5, 5, 5, 5);
        // -1 is the int form of opaque white (0xFFFFFFFF).
        txtTitle.setTextColor(-1);
        txtTitle.setLines(2);
        txtTitle.setMaxLines(2);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if(titleParams==null){
            titleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.LEFT;
        }
        txtTitle.setLayoutParams(titleParams);

        info.addView(img);
        info.addView(txtTitle);

        // add on focus listener
        info.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Focus is copied to the activated state, which the selector background can draw.
            public void onFocusChange(View v, boolean hasFocus) {
                v.setActivated(hasFocus);
            }

        });
        info.setOnClickListener(itemClickListener);
        info.setOnKeyListener(itemKeyListener);
        info.setFocusable(true);
        // The tag holds the program index and the id holds the caller's programId; several cells
        // can share one id.
        info.setTag(program.mProgramIndex);
        info.setId(programId);
        info.setProgram(program);

        // we check if title is N/A then it is not real program
        if (title.equalsIgnoreCase(resources.getString(R.string.guide_na_title))) {
            info.setHasProgram(false);
        } else {
            info.setHasProgram(true);
        }

        return info;
    }

    /**
     * Converts a time span to pixels: the duration in whole minutes times TIME_WIDTH_PER_MINUTE,
     * truncated to int. A start at or before guideStartTime is clipped to the guide start.
     * Example: a program from 30 minutes before the guide start to 60 minutes after it counts as
     * 60 minutes.
     */
    private int getProgramViewWidth(long startTime, long stopTime) {

        long programLengthMilli = 0;

        if (startTime <= guideStartTime) {
            programLengthMilli = stopTime - guideStartTime;
        } else {
            programLengthMilli = stopTime - startTime;
        }

        // toMinutes drops the seconds, so a 90.5-minute span counts as 90.
        long programMinutes = TimeUnit.MILLISECONDS.toMinutes(programLengthMilli);

        float programSectionWidth = programMinutes * EPGfragment.TIME_WIDTH_PER_MINUTE;

        if (debugWidth) {
            // The flag is cleared on first use, so only one width is logged per task.
            debugWidth = false;
            Logger.d("debugWidth", "widthPerMinute: " + EPGfragment.TIME_WIDTH_PER_MINUTE);
            Logger.d("debugWidth", "programLength: " + programLengthMilli);
            Logger.d("debugWidth", "programMinutes: " + programMinutes);
            Logger.d("debugWidth", "programMinutes * minuteWidth = " + programSectionWidth);
        }

        return (int) programSectionWidth;
    }


    /**
     * Receives the built rows along with the first channel index and the end of the reported
     * range.
     */
    public interface AsyncDoneListener {
        void onEpgDataSyncResult(List<List<CustomLinearLayout>> programsList,
                                 int fromChannelName, int stopChannelName);
    }


}
