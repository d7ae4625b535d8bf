/*
 * Shows a program guide grid for the channel list: a channel column, a day-button row, a half-hour
 * time header and a scrollable grid of program cells. onViewCreated works out the guide's time
 * window and pixel scales, builds the day buttons and the header, picks the channels, and starts
 * SyncDataAsyncTask. The task hands back the grid through onEpgDataSyncResult, which stores it in
 * programsViews, tags every cell with its position and fills the list adapter. D-pad keys on cells
 * go through viewItemKeyListener, host keys go through onKeyPressed, and both move focus with
 * neighbour helpers that read the shared side field. Touches on the channel list and the program
 * list are mirrored to each other through touchSource.
 */
package com.zentevia.fragments.guide;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevia.VBoxApp;
import com.zentevia.adapters.EpgChannelListAdapter;
import com.zentevia.exceptions.NoProgramsAvailableException;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.VBoxDialog;
import com.zentevia.managers.ChannelManager;
import com.zentevia.managers.SettingsManager;
import com.zentevia.objects.Channel;
import com.zentevia.objects.Program;
import com.zentevia.utils.Logger;
import com.zentevia.utils.Utilities;
import com.zentevia.utils.UtilsFormat;
import com.quanoto.R;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Besides drawing the grid, it receives the sync task's result, closes the loading dialog through
 * onDismiss, and handles program menu callbacks. It also has its own scroll callbacks, although
 * the program list is given a separate anonymous scroll listener in initChannelProgramsList.
 */
public class EPGfragment extends BaseFragment implements SyncDataAsyncTask.AsyncDoneListener,
        DialogInterface.OnDismissListener,
        AbsListView.OnScrollListener,
        EpgProgramMenu.Listener {

    public static final String TAG = EPGfragment.class.getName();

    /**
     * onViewCreated treats every guide type other than TYPE_FULL_GUIDE like this one: it starts
     * from the favorite channels and falls back to all channels when there are no favorites.
     */
    public static final int TYPE_MY_GUIDE = 1;

    /**
     * Read from the user settings in each onViewCreated. It sets how many day buttons are built,
     * how many days the time header covers (one more than this), and how far guideEndTime lies
     * after guideStartTime.
     */
    static int GUIDE_DURATION_DAYS;

    private static final int TYPE_FULL_GUIDE = 0;
    /**
     * Android TV fits this many rows in the screen height; other devices divide the height by one
     * more row.
     */
    private static final int ROW_COUNT = 5;

    /**
     * Row count for the placeholder adapter that is used until data arrives. onViewCreated lowers
     * it to the channel count when there are 30 channels or fewer.
     */
    static int CHANNELS_AHEAD = 30;
    /**
     * Horizontal pixels per minute of air time, set in calculateTimeWidth. The now line and the
     * header cells use this scale.
     */
    static int TIME_WIDTH_PER_MINUTE;
    /**
     * Always exactly 30 times TIME_WIDTH_PER_MINUTE, so header cells and the now line stay on the
     * same scale.
     */
    static int TIME_WIDTH_30_MIN; //half hour;

    /**
     * Argument key that newInstance writes and onViewCreated reads back.
     */
    private static final String GUIDE_TYPE = "guideType";

    private SettingsManager settingsManager;
    /**
     * Absolute channel position of the first row in programsViews, set from each sync result. The
     * up and down key handlers compare it with the first and last rows.
     */
    public int channelIndex = 0;
    /**
     * Zero-based grid row of the last focused program. Now-button and day-button jumps look up
     * their target cell in this row.
     */
    private int lastChannelIndex = 0;

    /**
     * Replaced by a new adapter on every sync result; the instance made in initChannelProgramsList
     * only fills the list until then.
     */
    private EPGlistAdapter programsAdapter;
    /**
     * Program cell grid: the outer index is the row (one channel) and the inner index is the
     * column. Each cell's location (column, row) and its absolute channel index are written in
     * onEpgDataSyncResult.
     */
    private List<List<CustomLinearLayout>> programsViews;
    private ChannelManager channelManager;
    private MyScrollView channelProgramsScrollView;

    private ListView channelProgramsList;
    private LinearLayout timeLayout;
    private View nowLine;
    private LinearLayout layoutCorner;
    private Button nowButton;
    private Button closeButton;
    private LinearLayout mDaysLayout;
    private ListView channelList;
    private ProgressDialog progressDialog;
    private EpgProgramMenu programMenu;
    private EpgTV epgTV;

    /**
     * Set together with mCurrentProgramView, but only when setViewFocusIfNeeded actually moves
     * focus; the key listener also overwrites it with the cell focused at key-down.
     */
    private CustomLinearLayout mViewToFocus;
    /**
     * onUpKeyPressed uses this view's tag to find its live counterpart in the program list.
     */
    private View mCurrentProgramView;
    /**
     * Program cell picked for first focus when data arrives. addProgramMenu and onDismiss read it.
     */
    private CustomLinearLayout currentProgramView;
    /**
     * At each key-down, the cell that had focus; before any key, the first-focus cell. Every move
     * in viewItemKeyListener starts from it.
     */
    private CustomLinearLayout previousProgramView;
    /**
     * Last cell reached by a left or right move. Its time span replaces the program's own span in
     * getBestViewByProgram, so later up and down moves keep the column the user scrolled to.
     */
    private CustomLinearLayout referenceProgramView;
    /**
     * Target of the 10 ms delayed requestFocus calls that follow each programmatic move.
     */
    private LinearLayout lastView;
    /**
     * The list where the current touch gesture began. Only that list's events are forwarded to the
     * other list, and the field clears on ACTION_UP, so a forwarded event is not sent back.
     */
    private View touchSource;
    /**
     * After calculateGuideTimes this holds guideStartTime rather than the current time.
     * setNowLinePosition measures from it.
     */
    private Calendar calendar;


    /**
     * Only logged. It is incremented in several methods and reset to zero on every key-down in
     * viewItemKeyListener.
     */
    private int funcationCounter = 0;
    private int focusCounter = 0;
    /**
     * Direction of the move in progress. The neighbour helpers read it, so callers must set it
     * before calling them.
     */
    private TOUCH_SIDE side = TOUCH_SIDE.NON;
    /**
     * When true, moving up from the first row or down from the last row wraps to the other end. It
     * is set when all channels fit in one load (30 or fewer) and on a first-load sync result.
     */
    private boolean canSercolar;
    /**
     * Row height from calculateRowHeight, derived from the screen height in dp and passed to the
     * channel adapter and the sync task.
     */
    private int rowHeight;
    /**
     * Width of one day button: one seventh of the window width left of the corner block, minus one
     * pixel. The time scale is derived from it.
     */
    private int dayWidth;
    /**
     * Total time-header width in pixels, summed by initTimeScrollView. It is passed to the sync
     * task, so the header must be built before the task starts.
     */
    private int scrollViewWidth;
    /**
     * Device time when the guide opened. First focus goes to the first program in the current
     * channel's row that ends after it.
     */
    private long currentTime;
    /**
     * Start of the guide window, on a :00 or :30 boundary 30 to 60 minutes before now. Also sent
     * to the sync task and used as the program-list query start.
     */
    private long guideStartTime;
    /**
     * guideStartTime plus GUIDE_DURATION_DAYS calendar days. Day buttons that would land after it
     * are ignored.
     */
    private long guideEndTime;
    /**
     * Day buttons keyed by Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7). A guide longer than
     * seven days puts the same weekday twice, and the later button replaces the earlier one here.
     */
    private SparseArray<Button> weekButtons = new SparseArray<>();
    private boolean firstFocus = true;


    private int mGuideType;
    /**
     * Added to the program list's first-child top when the channel list is re-aligned on scroll.
     * It is set from a row difference capped at 2 on later sync results.
     */
    private int offset = 0;
    /**
     * Selects the branch in onEpgDataSyncResult: on a first load wrapping is enabled, otherwise
     * the previous program is focused again.
     */
    private boolean isFirstLoad = true;
    /**
     * Channels shown in the guide, in row order. It also maps a program's channel id back to its
     * row.
     */
    private List<Channel> channels = null;


    public EPGfragment() {
        // Required empty public constructor
    }

    /**
     * The guide type travels in the arguments. When no arguments are set, mGuideType stays 0,
     * which is TYPE_FULL_GUIDE.
     */
    public static EPGfragment newInstance(int guideType) {
        EPGfragment fragment = new EPGfragment();
        Bundle args = new Bundle();
        args.putInt(GUIDE_TYPE, guideType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epg, container, false);
        return view;
    }

    /**
     * The setup steps run in a fixed order. Measuring reads the layout params found by initViews,
     * the time scale is derived from dayWidth, the day buttons need both calendar and dayWidth,
     * and the sync task needs scrollViewWidth and the dialog created by showLoadingDialog.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settingsManager = VBoxApp.getSettingsManager();
        channelManager = ChannelManager.getInstance();

        // Stored in a static field, so it must be read before the day buttons, the header and the
        // guide window are built.
        GUIDE_DURATION_DAYS = settingsManager.getUserSettings().getGuideDuration();
        initViews(view);
        calculateGuideTimes();
        calculateDayWidth();
        calculateTimeWidth();
        calculateRowHeight();

        setupWeekDaysLayout(view.getContext());
        // calendar now holds the guide start, so the header starts at that hour with a minute of 0
        // or 30.
        initTimeScrollView(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        setNowLinePosition();

        // The channel manager's current index is one-based, as setItemChecked(getCurrentIndex() -
        // 1) shows. This turns it into a zero-based row and leaves 0 unchanged.
        lastChannelIndex = channelManager.getCurrentIndex();
        if (lastChannelIndex > 0)
            lastChannelIndex--;

        showLoadingDialog();

        if (getArguments() != null) {
            mGuideType = getArguments().getInt(GUIDE_TYPE);
        }

        // mGuideType is 0 for the full guide; any other type uses the favorites first.
        if (mGuideType == TYPE_FULL_GUIDE) {
            channels = channelManager.getChannels();
        } else {
            //initial list will be from favorites
            channels = channelManager.getFavoriteChannels();
            if (channels.isEmpty()) {
                //no favorites, get all channels
                channels = channelManager.getChannels();
            }
        }

        // With no channels the dialog is built and the guide closes. The method returns before the
        // sync task, the click listeners and the lists are set up.
        if (channels.isEmpty()) {
            new VBoxDialog.Builder(this)
                    .useConfirmLayout()
                    .withTitle(R.string.dialog_title_no_channels)
                    .withBody(R.string.dialog_msg_no_channels)
                    .create();

            closeEPG();
            return;
        } else if (channels.size() <= 30) {
            CHANNELS_AHEAD = channels.size();
            canSercolar = true;
        }

        startEpgDataSyncTask();

        nowButton.setOnClickListener(v -> onNowButtonClicked());
        closeButton.setOnClickListener(v -> closeEPG());
        // List positions are zero-based while setCurrentChannel takes position + 1. Picking a
        // channel switches to it and leaves the guide for live TV.
        channelList.setOnItemClickListener((parent, view1, position, id) -> {
            channelManager.setCurrentChannel(position + 1);
            closeEPG();
        });

        initChannelList();
        initChannelProgramsList();

        // Phones get neither the live preview nor, later, the embedded program menu; their program
        // details open as a separate fragment.
        if (!Utilities.isPhoneDevice()) {
            setEpgTvLayoutSize(view);
            addEpgTv();
        }
    }

    private void initViews(View view) {
        channelProgramsScrollView = view.findViewById(R.id.epg_scrollView);
        channelProgramsList = view.findViewById(R.id.listViewChannelInfo);
        channelProgramsList.setItemsCanFocus(true);

        timeLayout = view.findViewById(R.id.linearLayoutTime);
        nowLine = view.findViewById(R.id.epg_now_line);
        timeLayout.setFocusable(false);
        nowLine.setFocusable(false);

        channelList = view.findViewById(R.id.listViewCha);
        layoutCorner = view.findViewById(R.id.linearLayoutCorner);
        nowButton = view.findViewById(R.id.buttonNow);
        closeButton = view.findViewById(R.id.buttonClose);
        timeLayout = view.findViewById(R.id.linearLayoutTime);
        // The day row and the time header each take half the corner block's height, so together
        // they line up with it. A corner 120 px tall gives each 60 px.
        timeLayout.getLayoutParams().height = layoutCorner.getLayoutParams().height / 2;
        mDaysLayout = view.findViewById(R.id.linearLayout1);
        mDaysLayout.getLayoutParams().height = layoutCorner.getLayoutParams().height / 2;
    }

    /**
     * Runs after calculateDayWidth. It widens the live preview frame by half a day width on
     * Android TV and by a full day width on other non-phone devices.
     */
    private void setEpgTvLayoutSize(View view) {
        FrameLayout frameLayout = view.findViewById(R.id.epg_frame_live);
        if (settingsManager.isAndroidTV())
            frameLayout.getLayoutParams().width = frameLayout.getLayoutParams().width + dayWidth / 2;
        else
            frameLayout.getLayoutParams().width = frameLayout.getLayoutParams().width + dayWidth;
    }

    /**
     * Shows the loading dialog, then builds the grid in the background for the whole channel list
     * and time window. The key and click listeners passed here are attached to every cell, and the
     * result comes back through onEpgDataSyncResult.
     */
    private void startEpgDataSyncTask() {
        progressDialog.show();

        EpgDataSyncListener listener = new EpgDataSyncListener(getLifecycle(), this);
        new SyncDataAsyncTask(getActivity(), channels, guideStartTime, guideEndTime,
                scrollViewWidth, rowHeight, 0, true, viewItemKeyListener, itemClickListener, listener).execute();
    }

    /**
     * Jumps to the program airing now in the last focused row. The now line is repositioned first,
     * so it moves even when no cell covers the current time and the method returns early.
     */
    private void onNowButtonClicked() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(VBoxApp.getSettingsManager().getVBoxTime());

        setNowLinePosition();
        // Uses the inclusive start ≤ time ≤ stop match, so at an exact boundary the earlier cell
        // in the row wins.
        CustomLinearLayout layout = getViewByTime(lastChannelIndex, calendar.getTimeInMillis());

        if (layout == null)
            return;

        setUpWeekButtons(calendar.get(Calendar.DAY_OF_WEEK));

        setViewFocusIfNeeded(layout);
        if (!Utilities.isPhoneDevice())
            programMenu.fillProgramDetails(layout.getProgram(), layout);

        channelProgramsScrollView.scrollTo(0, layout.getBottom());
        channelList.setSelectionFromTop(layout.getChannelIndex(), layout.getBottom());
        channelProgramsList.setSelectionFromTop(layout.getChannelIndex(), layout.getBottom());
        lastView = layout;
        lastChannelIndex = layout.getChannelIndex();

        // Focus is requested once more through a 10 ms delayed post, after the scroll and list
        // selection calls above.
        new Handler().postDelayed(() -> lastView.requestFocus(), 10);
    }

    /**
     * Sets the guide window and leaves calendar at its start. Only the hour and minute fields are
     * changed. Minutes above 30 round down to the full hour, e.g. 14:45 becomes 14:00. Otherwise
     * the start goes back to half past the previous hour, e.g. 14:20 or 14:30 becomes 13:30.
     */
    private void calculateGuideTimes() {
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(settingsManager.getVBoxTime());
        currentTime = calendar.getTimeInMillis();

        // HOUR is the 12-hour field, so setting it keeps the AM/PM half. At 00:10 it becomes -1,
        // and the lenient Calendar rolls back to 23:30 the previous day.
        int minutes = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR);

        int tempMin = 0, tempHour = 0;
        if (minutes > 30) {
            tempMin = 0;
            tempHour = hour;
        } else {
            tempHour = hour - 1;
            tempMin = 30;
        }

        calendar.set(Calendar.MINUTE, tempMin);
        calendar.set(Calendar.HOUR, tempHour);
        guideStartTime = calendar.getTimeInMillis();
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTimeInMillis(guideStartTime);
        // Adding DAY_OF_MONTH keeps the wall-clock time across daylight-saving changes, so the
        // window may differ from exact multiples of 24 hours.
        tempCalendar.add(Calendar.DAY_OF_MONTH, GUIDE_DURATION_DAYS);
        guideEndTime = tempCalendar.getTimeInMillis();
    }

    /**
     * Builds one button per guide day, starting on the guide start's weekday. Each weekday gets a
     * fixed id, with left/right focus links in a circular Sunday-to-Saturday order, and
     * onDayClicked later maps that id back to a weekday.
     */
    private void setupWeekDaysLayout(Context context) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < GUIDE_DURATION_DAYS; i++) {

            // DAY_OF_WEEK runs from 1 to 7, so stepping past Saturday wraps to Sunday. For
            // example, starting on Friday with 3 days gives Fri, Sat, Sun.
            if (dayOfWeek > Calendar.SATURDAY)
                dayOfWeek = Calendar.SUNDAY;

            Button btn = new Button(context);
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    btn.setId(R.id.buttonSun);
                    btn.setText(R.string.guide_sun);
                    btn.setNextFocusRightId(R.id.buttonMon);
                    btn.setNextFocusLeftId(R.id.buttonSat);
                    break;
                case Calendar.MONDAY:
                    btn.setId(R.id.buttonMon);
                    btn.setText(R.string.guide_mon);
                    btn.setNextFocusRightId(R.id.buttonTue);
                    btn.setNextFocusLeftId(R.id.buttonSun);
                    break;
                case Calendar.TUESDAY:
                    btn.setId(R.id.buttonTue);
                    btn.setText(R.string.guide_tue);
                    btn.setNextFocusLeftId(R.id.buttonMon);
                    btn.setNextFocusRightId(R.id.buttonWed);
                    break;
                case Calendar.WEDNESDAY:
                    btn.setId(R.id.buttonWed);
                    btn.setText(R.string.guide_wen);
                    btn.setNextFocusLeftId(R.id.buttonTue);
                    btn.setNextFocusRightId(R.id.buttonThi);
                    break;
                case Calendar.THURSDAY:
                    btn.setId(R.id.buttonThi);
                    btn.setText(R.string.guide_thu);
                    btn.setNextFocusLeftId(R.id.buttonWed);
                    btn.setNextFocusRightId(R.id.buttonFri);
                    break;
                case Calendar.FRIDAY:
                    btn.setId(R.id.buttonFri);
                    btn.setText(R.string.guide_fri);
                    btn.setNextFocusRightId(R.id.buttonSat);
                    btn.setNextFocusLeftId(R.id.buttonThi);
                    break;
                case Calendar.SATURDAY:
                    btn.setId(R.id.buttonSat);
                    btn.setText(R.string.guide_sat);
                    btn.setNextFocusRightId(R.id.buttonSun);
                    btn.setNextFocusLeftId(R.id.buttonFri);
                    break;
            }

            float textSize = getResources().getDimension(R.dimen.schedule_program_text_size);
            btn.setBackgroundResource(R.drawable.epg_showday_selector);
            btn.setTextColor(Color.WHITE);
            btn.setGravity(Gravity.CENTER);
            btn.setLayoutParams(new LinearLayout.LayoutParams(dayWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            btn.setPadding(5, 0, 5, 5);
            btn.setFocusable(true);

            btn.setOnClickListener(daysOnClickListener);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mDaysLayout.addView(btn);

            View view1 = new View(getActivity());
            view1.setBackgroundColor(Color.WHITE);
            view1.setMinimumWidth(1);

            // The first button links left to the Now button. The seventh button (i == 6) links
            // right to Close, so a guide shorter than seven days leaves Close without this link.
            if (i == 0) {
                btn.setNextFocusLeftId(R.id.buttonNow);
                nowButton.setNextFocusRightId(btn.getId());
            } else if (i == 6) {
                btn.setNextFocusRightId(R.id.buttonClose);
                closeButton.setNextFocusLeftId(btn.getId());
            }

            // The map is keyed by weekday, not by position, because setUpWeekButtons looks buttons
            // up by Calendar weekday.
            weekButtons.put(dayOfWeek, btn);
            dayOfWeek++;
        }

        setUpWeekButtons(calendar.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Uses the decor view's current width. For example, a 1920 px window with a 240 px corner
     * gives round(1680 / 7) - 1 = 239.
     */
    private void calculateDayWidth() {
        int windowWidth = getActivity().getWindow().getDecorView().getWidth();
        dayWidth = (int) Math.round(((windowWidth - (double) layoutCorner.getLayoutParams().width)
                / 7.0d)) - 1;
    }

    /**
     * screenHeightDp is in dp, not pixels. A 720 dp Android TV gives 720 / 5 = 144; a 640 dp phone
     * gives 640 / 6 = 106 with integer division, then 206 after the phone bonus.
     */
    private void calculateRowHeight() {
        int screenHeight = this.getResources().getConfiguration().screenHeightDp;
        Logger.d(TAG, "calculateRowHeight, screenHeight: " + screenHeight);
        if (settingsManager.isAndroidTV()) {
            rowHeight = screenHeight / ROW_COUNT;
        } else {
            rowHeight = screenHeight / (ROW_COUNT + 1); //divide visible area by 6 rows
        }

        // The 100 added on phones comes on top of whichever division applied.
        if (Utilities.isPhoneDevice()) {
            rowHeight += 100;
        }

        Logger.d(TAG, "calculateRowHeight, rowHeight: " + rowHeight);
    }

    /**
     * One half-hour spans one and a half day widths. For dayWidth 239: round(358.5 / 30) = 12 px
     * per minute, and 12 * 30 = 360 px per half-hour cell.
     */
    private void calculateTimeWidth() {
        TIME_WIDTH_PER_MINUTE = (int) Math.round((dayWidth * 1.5d) / 30.0d);
        TIME_WIDTH_30_MIN = (TIME_WIDTH_PER_MINUTE * 30);

        Logger.i(TAG, "calculateTimeWidth, TIME_WIDTH_30_MIN: " + TIME_WIDTH_30_MIN);
        Logger.i(TAG, "calculateTimeWidth, TIME_WIDTH_PER_MINUTE: " + TIME_WIDTH_PER_MINUTE);
    }

    /**
     * Only builds the dialog; startEpgDataSyncTask shows it. Any dismissal, including on a failed
     * load, calls onDismiss, which focuses the current program.
     */
    private void showLoadingDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Loading...");
        progressDialog.setOnDismissListener(this);
    }

    /**
     * The adapter made here only sizes the list until onEpgDataSyncResult installs one filled with
     * real rows.
     */
    private void initChannelProgramsList() {
        Logger.d(TAG, "initChannelProgramsList");
        programsAdapter = new EPGlistAdapter(getActivity(), CHANNELS_AHEAD);
        channelProgramsList.setAdapter(programsAdapter);
        channelProgramsList.setItemsCanFocus(true);

        // Touches are forwarded to the channel list so both columns scroll together. Returning
        // false lets this list handle the event as well.
        channelProgramsList.setOnTouchListener((view, event) -> {
            if (touchSource == null) {
                touchSource = view;
            }
            if (view == touchSource) {
                channelList.dispatchTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchSource = null;
                }
            }
            return false;
        });

        // Keeps the channel list aligned with the first visible program row, adding offset to that
        // row's top.
        channelProgramsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstChild = view.getChildAt(0);
                if (firstChild != null) {
                    channelList.setSelectionFromTop(firstVisibleItem, firstChild.getTop() + offset);
                }
            }
        });
    }

    /**
     * Picks channels the same way onViewCreated does, so channel rows and program rows refer to
     * the same list.
     */
    private void initChannelList() {
        Logger.d(TAG, "initChannelList, rowHeight: " + rowHeight);
        EpgChannelListAdapter adapter;
        if (mGuideType == TYPE_FULL_GUIDE) {
            adapter = new EpgChannelListAdapter(getActivity(), channelManager.getChannels());
        } else {
            List<Channel> list = channelManager.getFavoriteChannels();
            if (list.isEmpty()) {
                list = channelManager.getChannels();
            }
            adapter = new EpgChannelListAdapter(getActivity(), list);
        }

        adapter.setCustomRowHeight(rowHeight);
        channelList.setAdapter(adapter);
        // The channel list cannot take focus, so D-pad focus stays in the program grid. Selection
        // still follows through setSelectionFromTop.
        channelList.setFocusable(false);
        channelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Converts the one-based current index to a list position. An index of 0 gives -1.
        channelList.setItemChecked(channelManager.getCurrentIndex() - 1, true);
        channelList.setOnTouchListener((view, event) -> {
            if (touchSource == null) {
                touchSource = view;
            }
            if (view == touchSource) {
                channelProgramsList.dispatchTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchSource = null;
                }
            }
            return false;
        });
    }

    /**
     * Registers this fragment with the host listener before the base resume runs.
     */
    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        listener.setCurrentFragment(this);
        super.onResume();
    }

    /**
     * Highlights the button whose weekday key matches and resets all the others. A weekday with no
     * button leaves every button reset.
     */
    private void setUpWeekButtons(int dayOfWeek) {
        Logger.d(TAG, "setUpWeekButtons: selectedDay = " + dayOfWeek);
        for (int i = 0; i < weekButtons.size(); i++) {
            if (weekButtons.keyAt(i) == dayOfWeek) {
                weekButtons.valueAt(i).setBackgroundResource(R.drawable.epg_day_selector);
            } else {
                weekButtons.valueAt(i).setBackgroundResource(R.drawable.epg_showday_selector);
            }
        }
    }

    /**
     * Fills the header with two half-hour cells for each hour. The first day starts at the given
     * hour and each later day at 0, over GUIDE_DURATION_DAYS + 1 days. Starting at hour 13 with 7
     * days gives 22 + 7 * 48 cells, each TIME_WIDTH_30_MIN wide.
     */
    private void initTimeScrollView(int hour, int min) {
        Logger.d(TAG, "initTimeScrollView: fill time scroll view" + funcationCounter);
        timeLayout.setFocusable(false);
        funcationCounter++;
        // min never changes inside the loop, so a :30 guide start labels every pair HH:30 and
        // HH+1:00, and a :00 start labels every pair HH:00 and HH:30.
        for (int j = 0; j < GUIDE_DURATION_DAYS + 1; j++) {
            // formats time below line (e.g. 01:00 )
            for (int i = hour; i < 24; i++) {
                StringBuilder start = new StringBuilder();
                StringBuilder end = new StringBuilder();

                // The end label's padding zero is only added for i below 9, because i + 1 then
                // still has one digit. For i = 8 the labels are "08:30" and "09:00"; for i = 9
                // they are "09:30" and "10:00".
                if (min == 30) {
                    if (i < 10) {
                        start.append("0");
                        if (i < 9)
                            end.append("0");
                    }
                    start.append(i);
                    start.append(":30");

                    end.append(i + 1);
                    end.append(":00");
                } else {
                    if (i < 10) {
                        start.append("0");
                        end.append("0");
                    }
                    start.append(i);
                    end.append(i);
                    start.append(":00");
                    end.append(":30");
                }

                float textSize = getResources().getDimension(R.dimen.schedule_program_text_size);
                TextView tv = new TextView(getActivity());
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                tv.setText(start.toString());
                tv.setLayoutParams(new LinearLayout.LayoutParams(
                        TIME_WIDTH_30_MIN,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                tv.setPadding(2, 2, 2, 2);
                tv.setBackgroundResource(R.drawable.epg_time_bg);
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                timeLayout.addView(tv);

                // Each cell adds its width, so the total always equals the cell count times
                // TIME_WIDTH_30_MIN.
                scrollViewWidth += TIME_WIDTH_30_MIN;

                tv = new TextView(getActivity());
                tv.setText(end.toString());
                tv.setLayoutParams(new LinearLayout.LayoutParams(
                        TIME_WIDTH_30_MIN, ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                tv.setPadding(2, 2, 2, 2);
                tv.setBackgroundResource(R.drawable.epg_time_bg);
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                timeLayout.addView(tv);

                scrollViewWidth += TIME_WIDTH_30_MIN;

            }
            // Days after the first start at midnight.
            hour = 0;
        }
    }

    /**
     * Moves to the chosen weekday at the current time of day. Button ids map to Calendar weekday
     * numbers, and any id not listed counts as Sunday (1).
     */
    private void onDayClicked(View v) {
        Logger.d(TAG, "onClick: Id = " + v.getId());

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(VBoxApp.getSettingsManager().getVBoxTime());
        int selectedDay;
        // Values follow Calendar.DAY_OF_WEEK: Monday 2 up to Saturday 7.
        switch (v.getId()) {
            case R.id.buttonMon:
                selectedDay = 2;
                break;
            case R.id.buttonTue:
                selectedDay = 3;
                break;
            case R.id.buttonWed:
                selectedDay = 4;
                break;
            case R.id.buttonThi:
                selectedDay = 5;
                break;
            case R.id.buttonFri:
                selectedDay = 6;
                break;
            case R.id.buttonSat:
                selectedDay = 7;
                break;
            default:
                selectedDay = 1;
                break;
        }

        // A weekday earlier in the week than today means next week. For Thursday (5) choosing
        // Tuesday (3), diff = 7 - (5 - 3) = 5, and the time moves ahead 5 whole days. Otherwise
        // DAY_OF_WEEK is set within this week, e.g. Thursday to Saturday with diff 2.
        int diff;
        // if selected day is within the  next week add
        if (calendar.get(Calendar.DAY_OF_WEEK) > selectedDay) {
            diff = 7 - (calendar.get(Calendar.DAY_OF_WEEK) - selectedDay);
            calendar.setTimeInMillis(calendar.getTimeInMillis() + (diff * 1000 * 60 * 60 * 24));
        } else {
            diff = selectedDay - calendar.get(Calendar.DAY_OF_WEEK);
            calendar.set(Calendar.DAY_OF_WEEK, selectedDay); // set to selected day
        }

        // Days that fall after the guide window are ignored and nothing changes.
        if (calendar.getTimeInMillis() > guideEndTime)
            return;

        setUpWeekButtons(selectedDay);
        setNowLinePosition();

        // Looks in the last focused row for the program airing at the same time of day on the
        // chosen day.
        CustomLinearLayout newFocusedView = getViewByTime(lastChannelIndex, calendar.getTimeInMillis());
        setViewFocusIfNeeded(newFocusedView);

        if (newFocusedView != null) {
            // Large and xlarge screens.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
                programMenu.fillProgramDetails(newFocusedView.getProgram(), v);

            // A day is 48 half-hour cells wide. With 360 px cells, diff 2 scrolls to 2 * 360 * 48
            // = 34560 px. The offset is counted from today, which is also where the scroll view
            // begins.
            int scrollOffset = diff * TIME_WIDTH_30_MIN * 48;

            channelProgramsScrollView.scrollTo(scrollOffset, newFocusedView.getBottom());
            channelList.setSelectionFromTop(newFocusedView.getChannelIndex(), newFocusedView.getBottom());
            channelProgramsList.setSelectionFromTop(newFocusedView.getChannelIndex(), newFocusedView.getBottom());
            lastView = newFocusedView;
            lastChannelIndex = newFocusedView.getChannelIndex();

            new Handler().postDelayed(() -> lastView.requestFocus(), 10);

        } else {
            int scrollOffset = diff * TIME_WIDTH_30_MIN * 48;
            channelProgramsScrollView.scrollTo(scrollOffset,
                    channelProgramsScrollView.getScrollY());
        }
    }


    /**
     * Places the now line at the minutes elapsed since the guide start times pixels per minute.
     * With a 14:00 start, 14:45 now and 12 px per minute, the line sits at x = 540.
     */
    private void setNowLinePosition() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(settingsManager.getVBoxTime());
        // this.calendar still holds guideStartTime from calculateGuideTimes, not the time the
        // guide opened.
        long programTotalDiff = calendar.getTimeInMillis() - this.calendar.getTimeInMillis();
        int offset = (int) (TimeUnit.MILLISECONDS.toMinutes(programTotalDiff) * TIME_WIDTH_PER_MINUTE);
        nowLine.setX(offset);
    }


    /**
     * True when focus is in the top bar: any day button, Now or Close.
     */
    private boolean dayPanelFocused() {
        for (int i = 0; i < weekButtons.size(); i++) {
            Button btn = weekButtons.valueAt(i);
            if (btn.hasFocus()) {
                return true;
            }
        }

        if (nowButton.hasFocus())
            return true;

        return closeButton.hasFocus();
    }

    /**
     * On touch devices Back first closes a visible program menu, then the guide, and is always
     * reported handled. Other devices defer to the base class.
     */
    @Override
    public boolean onBackPressed() {
        if (settingsManager.isTouchDevice()) {
            if (programMenu != null && programMenu.isVisible()) {
                listener.removeFragment(programMenu, TAG);
            } else {
                closeEPG();
            }
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Back walks out one level at a time: first the program menu, then the day panel, then the
     * grid via the Now button. Any exception while handling a key is logged, and the key is then
     * reported as not handled.
     */
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Logger.d(TAG, "onKeyPressed: funcationCounter = " + funcationCounter);
        funcationCounter++;
        Logger.d(TAG, "onKeyPressed: keyCode = " + keyCode);

        boolean handled = false;
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                // A focused embedded menu first gets the Back key itself on large screens. Phones
                // remove the menu fragment instead.
                if (programMenu != null && programMenu.getView().hasFocus()) {

                    if (Utilities.isPhoneDevice()) {
                        listener.removeFragment(programMenu, TAG);
                    } else {
                        programMenu.onKeyPressed(keyCode, event);
                    }

                } else if (dayPanelFocused()) {

                    closeEPG();

                } else {

                    // Phones have no Now-button stop, so Back from the grid closes the guide
                    // directly.
                    if (Utilities.isPhoneDevice()) {
                        closeEPG();
                    } else {
                        // If the Now button cannot take focus, the same Back press closes the
                        // guide.
                        nowButton.requestFocus();
                        if (!nowButton.isFocused()) {
                            closeEPG();
                        }
                    }
                }

                handled = true;

            } else {
                // Left/Right here move only between the embedded menu and the live preview; moves
                // inside the grid are handled by viewItemKeyListener on the cells.
                switch (keyCode) {

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // When the menu uses the key, focus jumps to the live preview.
                        if (programMenu.getView().hasFocus()) {
                            handled = programMenu.onKeyPressed(keyCode, event);
                            if (handled) {
                                epgTV.getView().requestFocus();
                            }
                        } else if (epgTV.getView().hasFocus()) {
                            programMenu.getView().requestFocus(View.FOCUS_LEFT);
                            handled = true;
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (programMenu.getView().hasFocus()) {
                            handled = programMenu.onKeyPressed(keyCode, event);
                            if (handled) {
                                epgTV.getView().requestFocus();
                            }
                        } else if (epgTV.getView().hasFocus()) {
                            programMenu.getView().requestFocus(View.FOCUS_RIGHT);
                            handled = true;
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up and Down are always reported handled, whatever the helpers did.
                        onUpKeyPressed(keyCode, event);
                        handled = true;
                        break;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        onDownKeyPressed(keyCode, event);
                        handled = true;
                        break;

                    // Centre on the live preview closes the guide and returns to live TV.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (epgTV.getView().hasFocus()) {
                            closeEPG();
                            handled = true;
                        }
                        break;

                    default:
                        Logger.e(TAG, "onKeyPressed: Key not used: " + keyCode);
                        break;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "onKeyPressed: exception");
            handled = false;
        }

        return handled;
    }

    /**
     * From the top bar, focus drops to the last loaded row, at the cell covering the previous
     * program's start time. If no such cell exists, focus stays where it is.
     */
    private void onUpKeyPressed(int keyCode, KeyEvent event) {
        // Reaches into previousProgramView's program, so it needs a cell to have been focused or
        // chosen as first focus.
        if (dayPanelFocused()) {
            CustomLinearLayout layout = getViewByTime(programsViews.size() - 1,
                    previousProgramView.getProgram().getStart());

            setViewFocusIfNeeded(layout);
            if (layout != null) {
                programMenu.fillProgramDetails(layout.getProgram(), layout);
                channelList.setSelectionFromTop(layout.getChannelIndex(), layout.getBottom());
                channelProgramsList.setSelectionFromTop(layout.getChannelIndex(), layout.getBottom());
                lastView = layout;
                lastChannelIndex = layout.getChannelIndex();

                new Handler().postDelayed(() -> lastView.requestFocus(), 10);
            }

        } else if (!programMenu.getView().hasFocus() && !epgTV.getView().hasFocus()) {

            // Moves focus one step up from the cell whose tag matches mCurrentProgramView, using
            // Android's focus search.
            if (!channelProgramsList.hasFocus() && !programMenu.getView().hasFocus() && !epgTV.getView().hasFocus()) {
                channelProgramsList.findViewWithTag(mCurrentProgramView.getTag())
                        .focusSearch(View.FOCUS_UP)
                        .requestFocus();
            }

            // On the first row, with wrapping allowed, the selection moves to the last row of the
            // adapter. Without it, a message asks the user to wait.
            if (channelIndex == 0) {
                if (canSercolar) {
                    channelList.setItemChecked(programsAdapter.getCount() - 1, true);
                    channelList.setSelection(programsAdapter.getCount() - 1);
                    channelProgramsList.setSelection(programsAdapter.getCount() - 1);
                    channelProgramsList.requestFocus();
                } else {
                    Toast.makeText(getActivity(), "loading full information. please wait...", Toast.LENGTH_LONG).show();
                }
            }

        } else
            programMenu.onKeyPressed(keyCode, event);
    }

    /**
     * Down from the menu or the preview goes to the menu. Down from the top bar goes back to the
     * previous grid cell. Down on the last loaded row wraps to row 0, or shows the loading dialog
     * while more rows are still expected.
     */
    private void onDownKeyPressed(int keyCode, KeyEvent event) {
        if (programMenu.getView().hasFocus() || epgTV.getView().hasFocus())
            programMenu.onKeyPressed(keyCode, event);
        else if (dayPanelFocused()) {
            previousProgramView.requestFocus();
        } else if (channelIndex == programsViews.size() - 1) {
            if (canSercolar) {
                channelList.setItemChecked(0, true);
                channelList.setSelection(0);
                channelProgramsList.setSelection(0);

                channelProgramsList.requestFocus();
            } else {
                // Shows the dialog that startEpgDataSyncTask uses; dismissing it later runs
                // onDismiss.
                progressDialog.setMessage("loading full information. please wait...");
                progressDialog.show();
            }
        }
    }

    /**
     * The guide is removed before live TV is shown.
     */
    private void closeEPG() {
        listener.removeGuide();
        listener.showLiveTV();
    }

    /**
     * Receives the built grid: one list per channel row, starting at absolute channel
     * channelIndex. Null data keeps the current grid, closes the loading dialog and shows a toast.
     */
    @Override
    public void onEpgDataSyncResult(List<List<CustomLinearLayout>> epgData,
                                    int channelIndex,
                                    int totalChannels) {
        funcationCounter++;
        if (epgData == null) {
            Toast.makeText(getActivity(), "an error accured  while loading full guide. pleas try again", Toast.LENGTH_LONG).show();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }

        programsViews = epgData;
        this.channelIndex = channelIndex;

        // Maps grid row y to absolute channel channelIndex + y. When data starts at channel 0,
        // rows[y] is simply y.
        int[] rows = new int[channels.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = this.channelIndex + i;
        }

        // Stores each cell's column and row for the index-based neighbour lookups, plus the
        // absolute channel index that the key handlers and the list selection use.
        for (int y = 0; y < programsViews.size(); y++) {
            for (int l = 0; l < programsViews.get(y).size(); l++) {
                programsViews.get(y).get(l).setViewLocation(l, y);
                programsViews.get(y).get(l).setChannelIndex(rows[y]);
            }
        }

        // Picks the first-focus cell before the adapter exists, so onDismiss and addProgramMenu
        // can use currentProgramView.
        setInitialProgramFocus(epgData);

        // The adapter is sized for the channels from channelIndex onward, not only for the rows
        // delivered.
        programsAdapter = new EPGlistAdapter(getActivity(), totalChannels - channelIndex);
        programsAdapter.updatePrograms(programsViews);
        channelProgramsList.setAdapter(programsAdapter);
        channelProgramsList.requestFocus();

        // On later loads the previously focused program is found again and focused. offset becomes
        // how many rows it lies below the first loaded row, capped at 2.
        if (!isFirstLoad) {
            if (previousProgramView != null) {
                CustomLinearLayout layout = findViewByProgram(previousProgramView.getProgram());
                if (layout != null && !layout.hasFocus()) {
                    layout.requestFocus();
                    offset = layout.getChannelIndex() - channelIndex;
                    if (offset > 2) {
                        offset = 2;
                    }
                }
            }
        } else {
            // A completed first load enables wrapping even when there are more than 30 channels.
            canSercolar = true;
        }

        // Dismissing the dialog fires onDismiss, which scrolls to and focuses the current program.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The embedded menu is added only after data arrives, so it can open on the first-focus
        // program.
        if (!Utilities.isPhoneDevice()) {
            addProgramMenu();
        }
    }

    private void setInitialProgramFocus(List<List<CustomLinearLayout>> epgData) {
        // The current channel index is one-based; 0 maps to the first row, and a row missing from
        // epgData is skipped.
        int row = Math.max(channelManager.getCurrentIndex() - 1, 0);
        if (row < epgData.size()) {
            for (CustomLinearLayout layout : epgData.get(row)) {
                // The first cell whose program ends after the opening time, which is the one
                // airing then or, failing that, the next one. If no cell matches,
                // previousProgramView keeps whatever it held before.
                if (layout.getProgram().mStop > currentTime) {
                    previousProgramView = layout;
                    break;
                }
            }
        }
        // Both first-focus fields point to the same cell.
        currentProgramView = previousProgramView;
    }

    /**
     * The embedded menu opens with the first-focus program, or with an empty Program when none was
     * found, and reports back to this fragment as its listener.
     */
    private void addProgramMenu() {
        Program program = new Program();
        program = currentProgramView != null ? currentProgramView.getProgram() : program;
        programMenu = EpgProgramMenu.newInstance(program, channelIndex, false);
        programMenu.setListener(this);
        getChildFragmentManager().beginTransaction()
                .add(R.id.epg_frame_program, programMenu, EpgProgramMenu.TAG)
                .commit();
    }

    /**
     * The preview is created for the current channel. Its transaction is committed from a Runnable
     * posted to the preview frame, so it runs later on the UI thread rather than during
     * onViewCreated.
     */
    private void addEpgTv() {
        epgTV = EpgTV.newInstance(channelManager.getCurrentIndex());
        getActivity().findViewById(R.id.epg_frame_live).post(
                () -> getChildFragmentManager().beginTransaction()
                        .replace(R.id.epg_frame_live, epgTV, EpgTV.TAG)
                        .commit()
        );
    }

    /**
     * Runs on every dismissal of the loading dialog, whether data arrived or loading failed.
     * Without a first-focus cell it does nothing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(TAG, "onDismiss, currentProgramView: " + currentProgramView);
        if (currentProgramView != null) {
            channelList.setSelectionFromTop(channelManager.getCurrentIndex() - 1, currentProgramView.getBottom());
            channelProgramsList.setSelectionFromTop(channelManager.getCurrentIndex() - 1, currentProgramView.getBottom());
            setViewFocusIfNeeded(currentProgramView);
        }

    }

    /**
     * Focus is requested, and the tracking fields updated, only when the cell does not already
     * have focus. A null cell is only logged.
     */
    private void setViewFocusIfNeeded(CustomLinearLayout view) {
        Logger.d(TAG, "setViewFocusIfNeeded: " + view);
        funcationCounter++;
        if (view != null) {
            Logger.d(TAG, "setViewFocusIfNeeded: " + view.getViewLocation());
            if (!view.hasFocus()) {
                Logger.d(TAG, "setViewFocusIfNeeded, view has no focus, requesting!");
                view.requestFocus();
                mViewToFocus = view;
                mCurrentProgramView = view;
            }
        } else
            Logger.e(TAG, "setViewFocusIfNeeded: view to focus is null");
    }

    /**
     * Steps one column left or right in the same row, using the location stored on the cell.
     * Stepping is clamped, so the first and last cells return themselves. For any side other than
     * LEFT or RIGHT, and when the grid is missing, it returns null.
     */
    private CustomLinearLayout getNextOrPreViewByIndex(CustomLinearLayout eventView) {
        Logger.d(TAG, "getNextOrPreViewByIndex");

        if (programsViews == null) {
            return null;
        }

        int channelIndex = eventView.getViewLocation().y;
        int programIndex = eventView.getViewLocation().x;

        // side must already be set by the caller.
        if (side == TOUCH_SIDE.LEFT) {
            if (--programIndex < 0) {
                programIndex = 0;
            }
            return programsViews.get(channelIndex).get(programIndex);
        } else if (side == TOUCH_SIDE.RIGHT) {
            if (++programIndex >= programsViews.get(channelIndex).size()) {
                programIndex = programsViews.get(channelIndex).size() - 1;
            }

            return programsViews.get(channelIndex).get(programIndex);
        }

        return null;
    }

    /**
     * Steps one row up or down, wrapping between the first and last rows, and keeps the same
     * column when the target row is long enough.
     */
    private CustomLinearLayout getUpOrBottomViewByIndex(CustomLinearLayout eventView) {
        Logger.d(TAG, "getUpOrBottomViewByIndex");

        if (programsViews == null) {
            return null;
        }

        int channelIndex = eventView.getViewLocation().y;
        int programIndex = eventView.getViewLocation().x;

        // Only TOP and BOTTOM give a result; any other side returns null.
        if (side == TOUCH_SIDE.TOP) {
            if (--channelIndex < 0) {
                channelIndex = programsViews.size() - 1;
            }

            List<CustomLinearLayout> programs = programsViews.get(channelIndex);

            // The column is clamped to the target row. Column 5 in a row of 3 cells becomes 2.
            if (programIndex >= programs.size())
                programIndex = programs.size() - 1;

            return programsViews.get(channelIndex).get(programIndex);

        } else if (side == TOUCH_SIDE.BOTTOM) {
            if (++channelIndex == programsViews.size()) {
                channelIndex = 0;
            }

            List<CustomLinearLayout> programs = programsViews.get(channelIndex);

            if (programIndex >= programs.size())
                programIndex = programs.size() - 1;

            return programsViews.get(channelIndex).get(programIndex);
        }


        return null;
    }

    /**
     * Returns the cell airing now in the row above (TOP) or below (any other side), wrapping at
     * both ends. The index is used directly as a programsViews row, though callers pass the cell's
     * absolute channel index.
     */
    private CustomLinearLayout getUpOrBottomViewNow(int index) {
        Logger.d(TAG, "getUpOrBottomViewNow");

        int tempIndex;

        if (side == TOUCH_SIDE.TOP) {
            tempIndex = index - 1;
        } else {
            tempIndex = index + 1;
        }

        // Stepping up from row 0 wraps to the last row; stepping down past the last row wraps to
        // 0.
        if (tempIndex < 0) {
            Logger.e(TAG, "getUpOrBottomView: channel index is les from 0  ! (GUOBF)");
            if (programsViews == null) {
                return null;
            }

            tempIndex = programsViews.size() - 1;
        } else if (tempIndex == programsViews.size()) {
            tempIndex = 0;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(VBoxApp.getSettingsManager().getVBoxTime());

        List<CustomLinearLayout> list = programsViews.get(tempIndex);
        for (int i = 0; i < list.size(); i++) {
            // Both ends are inclusive, so at a boundary instant the cell listed first wins. No
            // covering cell means null, and callers then fall back to the column neighbour.
            if (list.get(i).getProgram().mStart <= calendar.getTimeInMillis()
                    && list.get(i).getProgram().mStop >= calendar.getTimeInMillis()) {
                return list.get(i);
            }
        }

        return null;
    }

    /**
     * Same row stepping and wrapping as getUpOrBottomViewNow, but picks the target cell by time
     * overlap with the given program through getBestViewByProgram.
     */
    private CustomLinearLayout getUpOrBottomView(int index, Program program) {
        Logger.d(TAG, "getUpOrBottomView");

        int tempIndex;

        if (side == TOUCH_SIDE.TOP) {
            tempIndex = index - 1;
        } else {
            tempIndex = index + 1;
        }

        if (tempIndex < 0) {
            Logger.e(TAG, "getUpOrBottomView: channel index is les from 0  ! (GUOBF)");
            if (programsViews == null) {
                return null;
            }

            tempIndex = programsViews.size() - 1;
        } else if (tempIndex == programsViews.size()) {
            tempIndex = 0;
        }

        Logger.d(TAG, "getUpOrBottomView: get up or bottom  : channelIndex = " + tempIndex
                + "program = " + (program == null));

        return getBestViewByProgram(program, programsViews.get(tempIndex));
    }

    /**
     * Finds the live cell for a program. The row comes from the program's channel position in
     * channels, and the cell must match both channel id (ignoring case) and program index. An
     * unknown channel or no match gives null.
     */
    private CustomLinearLayout findViewByProgram(Program program) {
        Logger.d(TAG, "findViewByProgram: program = " + program);

        if (programsViews == null) {
            Logger.d(TAG, "findViewByProgram: programs views collection is null  ! (FVBP)");
            return null;
        }

        // This is a position in the full channels list, used as a grid row.
        int channelIndex = getChannelIndexByProgram(program);

        if (channelIndex < 0) {
            return null;
        }

        List<CustomLinearLayout> list = programsViews.get(channelIndex);

        for (int i = 0; i < list.size(); i++) {
            // Matching on program index rather than object identity finds the cell again in a
            // newly built grid.
            if (list.get(i).getProgram().mChanID.equalsIgnoreCase(program.mChanID) &&
                    list.get(i).getProgram().getProgramIndex() == program.getProgramIndex()) {
                return list.get(i);
            }
        }

        Logger.d(TAG, "findViewByProgram: there is not any programs match to given program ! (FVBP)");
        return null;
    }

    /**
     * Picks the cell in a row that best lines up with a time span: the last horizontally reached
     * cell's span if there is one, otherwise the program's own. A span with a start or end of 0 or
     * less skips the search, and the result is then null.
     */
    private CustomLinearLayout getBestViewByProgram(Program program, List<CustomLinearLayout> list) {

        PreferView preferView = new PreferView(program);

        long startTime = program.mStart;
        long endTime = program.mStop;

        // Once a left or right move has set referenceProgramView, vertical moves keep aiming at
        // that cell's time, whatever program is passed in.
        if (referenceProgramView != null && referenceProgramView.getProgram() != null) {
            startTime = referenceProgramView.getProgram().mStart;
            endTime = referenceProgramView.getProgram().mStop;
        }

        // Cells are checked in row order; the first one that covers the whole span or fits inside
        // it is returned at once.
        if (startTime > 0 && endTime > 0) {
            for (int i = 0; i < list.size(); i++) {
                CustomLinearLayout layout = list.get(i);
                long layoutStartTime = layout.getProgram().mStart;
                long layoutEndTime = layout.getProgram().mStop;

                // For a 20:00–21:00 span: a 19:00–22:00 cell is bigger, 20:15–20:45 is smaller,
                // 19:30–20:30 prefers before, 20:30–21:30 prefers after, and 18:00–19:00 is before
                // and is skipped.
                boolean isBigger = layoutStartTime <= startTime && layoutEndTime >= endTime;
                boolean isSmaller = layoutStartTime >= startTime && layoutEndTime <= endTime;
                boolean isAfter = layoutStartTime >= endTime;
                boolean isBefore = layoutEndTime <= startTime;
                boolean preferBefore = layoutStartTime < startTime && layoutEndTime > startTime && layoutEndTime <= endTime;
                boolean preferAfter = layoutStartTime >= startTime && layoutEndTime >= endTime;

                if (isBigger) {
                    return layout;
                } else if (isSmaller) {
                    return layout;
                } else if (!isBefore) {
                    // Only the first candidate of each kind is kept; PreferView ignores later
                    // ones.
                    if (preferBefore) {
                        preferView.setBeforePreference(layout);
                    } else if (preferAfter) {
                        preferView.setAfterPreference(layout);
                    } else if (isAfter) {
                        break;
                    }
                }


            }
        }
        // With no covering cell, the choice falls to the before and after candidates, or null when
        // the row had neither.
        return preferView.getPreferProgram();
    }

    /**
     * Scans rows, then columns, and returns the first cell that has focus or contains it. Null
     * when nothing in the grid is focused.
     */
    private CustomLinearLayout getLastViewHasFocus(List<List<CustomLinearLayout>> list) {
        Logger.d(TAG, "getLastViewHasFocus");

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < list.get(i).size(); j++) {
                    if (list.get(i).get(j).hasFocus()) {
                        return list.get(i).get(j);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Position in channels of the first channel whose id matches, ignoring case; -1 when none
     * matches.
     */
    private int getChannelIndexByProgram(Program program) {
        int index = -1;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getChanID().equalsIgnoreCase(program.mChanID)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Clears the grid and adapters through cleanup, then drops the references to views, menu and
     * dialog. weekButtons is nulled, so no method that reads it may run after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        cleanup();
        epgTV = null;
        focusCounter = 0;
        lastView = null;
        previousProgramView = null;
        programsViews = null;
        mCurrentProgramView = null;
        progressDialog = null;
        programsAdapter = null;
        programMenu = null;
        weekButtons.clear();
        weekButtons = null;
    }

    /**
     * Empties every cell's children before dropping the grid list, then clears the scroll view and
     * detaches both list adapters. The lists and scroll view must still exist when this runs.
     */
    private void cleanup() {

        if (programsViews != null) {
            //clean layout list:
            for (List<CustomLinearLayout> list : programsViews) {
                for (CustomLinearLayout layout : list) {
                    layout.removeAllViews();
                }
            }

            programsViews.clear();
        }

        if (epgTV != null) {
            epgTV = null;
        }

        channelProgramsScrollView.removeAllViews();
        channelList.setAdapter(null);
        channelProgramsList.setAdapter(null);
    }


    /**
     * Finds the program to the left or right of the given one on a channel, as side says. The
     * program manager is asked first; if it has no programs for the channel, adjacent cells in the
     * loaded row are searched instead. A null result makes the caller fall back to the column
     * neighbour.
     */
    private Program getNextOrPreProgram(int channelIndex, Program program) {
        Logger.d(TAG, "getNextOrPreProgram: get next focus : channelIndex = " + channelIndex
                + "program = " + (program == null));

        List<Program> list = null;
        boolean isLocalList = false;

        // The manager is asked for the channel's programs from the guide start;
        // NoProgramsAvailableException switches to the row search.
        try {
            list = VBoxApp.getProgramManager().getChannelProgramsAsList(channels.get(channelIndex).getChanID(),
                    guideStartTime);
        } catch (NoProgramsAvailableException ex) {
            isLocalList = true;
        }

        // Without the manager's list, a neighbour must touch exactly: RIGHT needs a cell starting
        // at this program's stop, LEFT one ending at its start.
        if (isLocalList) {
            List<CustomLinearLayout> epgList = programsViews.get(channelIndex);
            long programStart = program.mStart;
            long programEnd = program.mStop;

            for (int j = 0; j < epgList.size(); j++) {
                CustomLinearLayout programView = epgList.get(j);
                long tempStartTime = programView.getProgram().mStart;
                long tempEndTime = programView.getProgram().mStop;

                // The row here is indexed by channel position, which assumes rows line up with
                // channels.
                if (tempStartTime == programEnd && side == TOUCH_SIDE.RIGHT) {
                    return programView.getProgram();
                } else if (tempEndTime == programStart && side == TOUCH_SIDE.LEFT) {
                    return programView.getProgram();
                }
            }

            Logger.e(TAG, "getNextOrPreProgram: there is not any programs in this channel index !");
            return null;
        }

        // The program is matched by program index, then the list neighbour is taken.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getProgramIndex() == program.getProgramIndex()) {
                if (side == TOUCH_SIDE.LEFT) {
                    int index = i - 1;
                    if (index < 0) {
                        Logger.e(TAG, "getNextOrPreProgram: channel index is les from 0  ! (GNOBBP)");
                        // At the start of the list, the first loaded cell's program is returned
                        // when the list starts after the guide start; otherwise the program
                        // itself.
                        if (list.get(0).mStart > guideStartTime) {
                            return programsViews.get(channelIndex).get(0).getProgram();
                        } else
                            return list.get(i);
                    } else {
                        // A gap of more than 50 minutes rejects the neighbour. A program starting
                        // at 20:00 whose predecessor ended at 19:00 has a 60-minute gap and gives
                        // null.
                        if (program.mStart - list.get(index).mStop > 50 * 60 * 1000)
                            return null;

                        return list.get(index);
                    }
                } else {
                    int index = i + 1;
                    if (index >= list.size()) {
                        // At the end of the list the program itself is returned, so Right on the
                        // last program stays in place.
                        return list.get(i);
                    } else {
                        if (list.get(index).mStart - program.mStop > 50 * 60 * 1000)
                            return null;

                        return list.get(index);
                    }

                }
            }
        }

        Logger.e(TAG, "getNextOrPreProgram: there is not any programs match to given program !");
        return null;
    }

    /**
     * Returns the cell in a row whose program covers the given instant, both ends included. A
     * missing grid or a row beyond the loaded rows gives null.
     */
    private CustomLinearLayout getViewByTime(int channelIndex, long time) {
        Logger.d(TAG, "getViewByTime: get next focus : channelIndex = " + channelIndex + ", time: " + UtilsFormat.getTimeFormat(time));


        // Guards only the upper bound; a negative row is not expected here.
        if (programsViews == null || !(programsViews.size() > channelIndex)) {
            return null;
        }

        List<CustomLinearLayout> list = programsViews.get(channelIndex);

        for (int j = 0; j < list.size(); j++) {
            CustomLinearLayout programView = list.get(j);
            long tempStartTime = programView.getProgram().mStart;
            long tempEndTime = programView.getProgram().mStop;

            // Returns the first covering cell, so at an exact boundary the earlier program in the
            // row wins.
            if (tempStartTime <= time && tempEndTime >= time) {
                Logger.d(TAG, "getViewByTime, view found: " + programView);
                return programView;
            }
        }

        return null;
    }

    private View.OnClickListener daysOnClickListener = this::onDayClicked;

    /**
     * Attached to every cell by the sync task. On key-down it moves focus between cells and
     * returns true for the four arrows, so Android's own focus search does not also run. Other
     * keys and key-up return false.
     */
    private View.OnKeyListener viewItemKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // The key-up of the same press falls through to false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                funcationCounter = 0;

                CustomLinearLayout layout = null;
                // The grid is scanned for the focused cell rather than using v. The scan assumes
                // some cell has focus, because the moves below read its program.
                mViewToFocus = getLastViewHasFocus(programsViews);
                previousProgramView = mViewToFocus;

                firstFocus = false;

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(VBoxApp.getSettingsManager().getVBoxTime());

                // A program airing now moves vertically to whatever airs now on the next channel;
                // any other program moves by time overlap.
                boolean inTime = previousProgramView.getProgram().mStart <= calendar.getTimeInMillis()
                        && previousProgramView.getProgram().mStop >= calendar.getTimeInMillis();

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // On the first channel, Up leaves the grid for the Now button instead of
                        // wrapping.
                        if (previousProgramView.getChannelIndex() == 0) {
                            nowButton.requestFocus();
                            return true;
                        }

                        // Up tries the now-airing cell or the best time overlap, then falls back
                        // to the same column in the row above.
                        side = TOUCH_SIDE.TOP;
                        if (inTime) {
                            layout = getUpOrBottomViewNow(previousProgramView.getChannelIndex());
                        } else {
                            layout = getUpOrBottomView(previousProgramView.getChannelIndex(), previousProgramView.getProgram());
                        }

                        // The column fallback wraps rows, so it only returns null if the grid is
                        // missing.
                        if (layout == null) {
                            layout = getUpOrBottomViewByIndex(previousProgramView);
                        }


                        Program program = layout.getProgram();

                        setViewFocusIfNeeded(layout);
                        channelList.setSelectionFromTop(layout.getChannelIndex(), layout.getBottom());
                        channelProgramsList.setSelectionFromTop(layout.getChannelIndex(), layout.getBottom());

                        if (!Utilities.isPhoneDevice())
                            programMenu.fillProgramDetails(program, v);

                        Calendar previousCalendar = Calendar.getInstance();
                        previousCalendar.setTimeInMillis(previousProgramView.getProgram().mStart);
                        Calendar selectedCalendar = Calendar.getInstance();
                        selectedCalendar.setTimeInMillis(layout.getProgram().mStart);

                        // The day highlight changes only when the move crosses into another
                        // weekday.
                        if (previousCalendar.get(Calendar.DAY_OF_WEEK) != selectedCalendar.get(Calendar.DAY_OF_WEEK)) {
                            setUpWeekButtons(selectedCalendar.get(Calendar.DAY_OF_WEEK));
                        }

                        lastView = layout;
                        lastChannelIndex = layout.getChannelIndex();

                        // Focus is requested once more 10 ms later on the new cell, after the list
                        // selection changes above.
                        lastView.postDelayed(() -> lastView.requestFocus(), 10);

                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:

                        // Down mirrors Up, including the now or overlap lookup and the column
                        // fallback, but has no special case on the last row; the helpers wrap it
                        // to row 0.
                        side = TOUCH_SIDE.BOTTOM;
                        if (inTime) {
                            layout = getUpOrBottomViewNow(previousProgramView.getChannelIndex());
                        } else {
                            layout = getUpOrBottomView(previousProgramView.getChannelIndex(), previousProgramView.getProgram());
                        }

                        if (layout == null) {
                            layout = getUpOrBottomViewByIndex(previousProgramView);
                        }

                        program = layout.getProgram();
                        setViewFocusIfNeeded(layout);

                        channelList.setSelectionFromTop(layout.getChannelIndex(), layout.getBottom());
                        channelProgramsList.setSelectionFromTop(layout.getChannelIndex(), layout.getBottom());

                        if (!Utilities.isPhoneDevice())
                            programMenu.fillProgramDetails(program, v);

                        previousCalendar = Calendar.getInstance();
                        previousCalendar.setTimeInMillis(previousProgramView.getProgram().mStart);
                        selectedCalendar = Calendar.getInstance();
                        selectedCalendar.setTimeInMillis(layout.getProgram().mStart);

                        if (previousCalendar.get(Calendar.DAY_OF_WEEK) != selectedCalendar.get(Calendar.DAY_OF_WEEK)) {
                            setUpWeekButtons(selectedCalendar.get(Calendar.DAY_OF_WEEK));
                        }

                        lastView = layout;
                        lastChannelIndex = layout.getChannelIndex();

                        lastView.postDelayed(() -> lastView.requestFocus(), 10);

                        return true;
                    // Left and right ask getNextOrPreProgram for the neighbouring program, with
                    // the column neighbour as fallback.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        side = TOUCH_SIDE.LEFT;
                        program = getNextOrPreProgram(previousProgramView.getChannelIndex(), previousProgramView.getProgram());

                        // With no neighbouring program, the column neighbour supplies both the
                        // cell and the program shown in the menu.
                        if (program == null) {
                            layout = getNextOrPreViewByIndex(previousProgramView);
                            program = layout.getProgram();
                        }


                        // When getNextOrPreProgram did find a program, layout is still null here,
                        // so focus always goes to the column neighbour. The found program only
                        // feeds the details menu.
                        if (layout == null) {
                            layout = getNextOrPreViewByIndex(previousProgramView);
                        }

                        setViewFocusIfNeeded(layout);
                        channelList.setSelectionFromTop(layout.getChannelIndex(), layout.getBottom());
                        channelProgramsList.setSelectionFromTop(layout.getChannelIndex(), layout.getBottom());
                        if (!Utilities.isPhoneDevice())
                            programMenu.fillProgramDetails(program, v);

                        previousCalendar = Calendar.getInstance();
                        previousCalendar.setTimeInMillis(previousProgramView.getProgram().mStart);
                        selectedCalendar = Calendar.getInstance();
                        selectedCalendar.setTimeInMillis(layout.getProgram().mStart);

                        if (previousCalendar.get(Calendar.DAY_OF_WEEK) != selectedCalendar.get(Calendar.DAY_OF_WEEK)) {
                            setUpWeekButtons(selectedCalendar.get(Calendar.DAY_OF_WEEK));
                        }

                        lastView = layout;
                        lastChannelIndex = layout.getChannelIndex();
                        // Recording the reached cell lets the next Up or Down aim at its time span
                        // in getBestViewByProgram.
                        referenceProgramView = layout;

                        lastView.postDelayed(() -> lastView.requestFocus(), 10);
                        return true;
                    // Right mirrors Left with side RIGHT, including the column neighbour focus and
                    // the reference cell.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        side = TOUCH_SIDE.RIGHT;
                        program = getNextOrPreProgram(previousProgramView.getChannelIndex(), previousProgramView.getProgram());

                        if (program == null) {
                            layout = getNextOrPreViewByIndex(previousProgramView);
                            program = layout.getProgram();
                        }

                        if (layout == null) {
                            layout = getNextOrPreViewByIndex(previousProgramView);
                        }

                        setViewFocusIfNeeded(layout);
                        channelList.setSelectionFromTop(layout.getChannelIndex(), layout.getBottom());
                        channelProgramsList.setSelectionFromTop(layout.getChannelIndex(), layout.getBottom());
                        if (!Utilities.isPhoneDevice())
                            programMenu.fillProgramDetails(program, v);

                        previousCalendar = Calendar.getInstance();
                        previousCalendar.setTimeInMillis(previousProgramView.getProgram().mStart);
                        selectedCalendar = Calendar.getInstance();
                        selectedCalendar.setTimeInMillis(layout.getProgram().mStart);

                        if (previousCalendar.get(Calendar.DAY_OF_WEEK) != selectedCalendar.get(Calendar.DAY_OF_WEEK)) {
                            setUpWeekButtons(selectedCalendar.get(Calendar.DAY_OF_WEEK));
                        }

                        lastView = layout;
                        lastChannelIndex = layout.getChannelIndex();
                        referenceProgramView = layout;

                        lastView.postDelayed(() -> lastView.requestFocus(), 10);
                        return true;
                }

            }
            // Key-up events and every other key code reach this point and are not consumed.
            return false;
        }
    };

    /**
     * Attached to every cell by the sync task. A click shows the cell's program details.
     */
    private View.OnClickListener itemClickListener = v -> {
        CustomLinearLayout eventView = (CustomLinearLayout) v;
        showProgramDetails(eventView.getProgram(), eventView);
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Logger.d(TAG, "onScroll");

        if (channelProgramsList.getChildAt(0) != null) {
            Rect rc = new Rect();
            channelProgramsList.getChildVisibleRect(channelProgramsList.getChildAt(0), rc, null);
            channelList.setSelectionFromTop(channelProgramsList.getFirstVisiblePosition(), rc.top);
        }

        Logger.d(TAG, "onScroll: onKeyPressed: channel :"
                + channelIndex + " selection"
                + channelList.getSelectedItemPosition()
                + " chacked = " + channelList.getCheckedItemPosition());
        Logger.d(TAG, "onScroll: onKeyPressed: first :"
                + firstVisibleItem + " visCount"
                + visibleItemCount + " totaCount = "
                + totalItemCount);
    }

    /**
     * Phones open a separate menu fragment over the main frame with the program's index. Other
     * devices fill the embedded menu and turn on its option navigation.
     */
    private void showProgramDetails(Program program, View v) {

        if (Utilities.isPhoneDevice()) {
            EpgProgramMenu menu = EpgProgramMenu.newInstance(program, (int) program.mProgramIndex, true);
            menu.setListener(this);
            menu.setProgramView(v);
            getFragmentManager().beginTransaction()
                    .add(R.id.frame_main, menu, EpgProgramMenu.TAG)
                    .commit();

        } else {
            programMenu.fillProgramDetails(program, v);
            programMenu.setOptionsNavigation(true);
        }
    }

    /**
     * The menu reports a scheduling change, and the adapter updates the given icon for that state.
     */
    @Override
    public void onProgramScheduled(int position, View icon, int state) {
        programsAdapter.setScheduled(icon, state);
    }

    /**
     * Called by the menu; does nothing until an adapter exists.
     */
    @Override
    public void onSetProgramFocus(View view) {
        if (programsAdapter != null) {
            programsAdapter.setFocus(view);
        }
    }

    /**
     * Direction of the current move, read by the neighbour helpers. NON is the starting value and
     * matches none of their branches.
     */
    public enum TOUCH_SIDE {
        TOP, BOTTOM, LEFT, RIGHT, NON
    }

    /**
     * Keeps the first cell that overlaps the start of the target span (before) and the first that
     * starts inside or after it (after), then picks between them.
     */
    class PreferView {
        CustomLinearLayout after;
        CustomLinearLayout before;
        final Program current;

        PreferView(Program current) {
            this.current = current;
        }

        void setBeforePreference(CustomLinearLayout layout) {
            if (before == null)
                before = layout;
        }

        void setAfterPreference(CustomLinearLayout layout) {
            if (after == null)
                after = layout;
        }

        /**
         * Compares how far each candidate reaches into the current program: before's stop minus
         * current's start against current's stop minus after's start. For current 20:00–21:00,
         * before 19:30–20:40 gives 40 min and after 20:40–22:00 gives 20 min, so before wins. A
         * tie goes to after, and a single candidate wins alone.
         */
        CustomLinearLayout getPreferProgram() {
            if (before != null && after != null){
                long bLeft = before.getProgram().mStop - current.mStart;
                long bRight = current.mStop - after.getProgram().mStart;
                if (bLeft > bRight)
                    return before;
                else
                    return after;
            } else if (before != null)
                return before;
            else
                return after;
        }
    }
}
