/*
 * Runs the live TV screen. It plays video on a surface, keeps a looping channel drawer, and routes
 * touch and key input. onViewCreated gathers the singleton managers and fills the drawer with
 * favourite channels, or all channels if there are none. It then starts the player on the current
 * channel, or on a channel ID passed as an argument, and wires swipe, click, scroll and media
 * listeners. Key presses are posted to the UI handler; they either move the drawer selection or go
 * to the presenter, which answers through the View methods that swap overlay fragments. As
 * ChannelManager's current callback, it gets channelChanged, which restarts playback, the
 * streaming status check and the MMI polling loop; onPause cancels MMI polling and releases the
 * player, and onResume recreates it.
 */
package com.zentevia.fragments;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zentevia.MainActivity;
import com.zentevia.VBoxApp;
import com.zentevia.adapters.ChannelListAdapter;
import com.zentevia.adapters.CircularListAdapter;
import com.zentevia.enums.Channels;
import com.zentevia.fragments.menus.ProgramMenu;
import com.zentevia.fragments.menus.main.MainMenuFragment;
import com.zentevia.fragments.settings.Settings;
import com.zentevia.interfaces.ChannelListener;
import com.zentevia.interfaces.MethodInterface;
import com.zentevia.interfaces.TimeoutHandler;
import com.zentevia.managers.ChannelManager;
import com.zentevia.managers.ProgramManager;
import com.zentevia.media.EventListener;
import com.zentevia.media.MediaEventListener;
import com.zentevia.media.VboxMediaManager;
import com.zentevia.mmi.Mmi;
import com.zentevia.mmi.MmiRequest;
import com.zentevia.mmi.MmiViewBuilder;
import com.zentevia.objects.Channel;
import com.zentevia.objects.UserSettings;
import com.zentevia.objects.VBoxObject;
import com.zentevia.objects.VBoxTimeListener;
import com.zentevia.utils.DeviceInfo;
import com.zentevia.utils.Logger;
import com.quanoto.R;
import com.ralverio.connect.response.ChannelStreamingStatusResponse;

import java.util.List;

/**
 * This {@link BaseFragment} implementation binds the live tv components (player, channel drawer and overlay
 * fragments) and delegates user input to the {@link LiveTvContract.Presenter}.
 */
public class LiveTV extends BaseFragment
        implements LiveTvContract.View, ChannelListener {

    /**
     * Used as the log tag and as the tag passed to listener.removeFragment.
     */
    public static final String TAG = LiveTV.class.getName();

    /**
     * Argument key for the channel ID that initPlayer plays instead of the current channel;
     * channelChanged removes it, so later player recreations follow the current channel.
     */
    private static final String EXTRA_CHANNEL_ID = "channelId";

    /**
     * Created in onViewCreated and used for the delayed selection, the delayed streaming check and
     * posted key handling; onDestroy removes all its pending callbacks before dropping it.
     */
    private Handler uiHandler;
    /**
     * Bound to the fragment lifecycle and set to close the channel drawer when it expires; list
     * scrolling and drawer navigation reset it.
     */
    private TimeoutHandler timeoutHandler;
    private FragmentManager fragmentManager;
    private UserSettings userSettings;
    private VboxMediaManager vboxMediaManager;

    // Managers
    private ProgramManager programManager;
    private ChannelManager channelManager;

    // Fragments
    private ProgramMenu programMenu;
    private KeyPad keypad;
    private GoTo goTo;

    // Views
    private ListView channelList;
    private DrawerLayout drawerLayout;
    private FrameLayout surfaceFrameLayout;
    private SurfaceView surface;
    private SurfaceView subtitleSurface;
    private CircularListAdapter circularListAdapter;
    /**
     * Count of the channel list given to the adapter in setupChannelList; navigateChannelListUp
     * wraps to channelListSize - 1 when moving above position 0.
     */
    private int channelListSize;

    // Requests and presenter
    private MmiRequest mmiRequest;
    private LiveTvContract.Presenter presenter;

    private MmiViewBuilder mmiViewBuilder;

    public LiveTV() {
        // Required empty public constructor
    }

    /**
     * Stores the channel ID in the arguments; initPlayer plays that channel the next time it
     * creates a player, until channelChanged clears the argument.
     */
    public static LiveTV newInstance(String channelId) {
        LiveTV liveTV = new LiveTV();
        Bundle args = new Bundle();
        args.putString(EXTRA_CHANNEL_ID, channelId);
        liveTV.setArguments(args);
        return liveTV;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_livetv, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init the ChannelManager as early as possible
        channelManager = ChannelManager.getInstance();
        channelManager.init();

        // init references
        programManager = VBoxApp.getProgramManager();
        userSettings = VBoxApp.getSettingsManager().getUserSettings();
        vboxMediaManager = VboxMediaManager.getInstance();
        uiHandler = new Handler();
        final int timeoutInMillis = VBoxApp.getSettingsManager().getTimeoutInMillis();
        // The expiry action is closeChannelList, so an idle open drawer closes after the
        // configured number of milliseconds.
        timeoutHandler = TimeoutHandler.create(getLifecycle(), timeoutInMillis, this::closeChannelList);
        fragmentManager = getFragmentManager();
        mmiViewBuilder = new MmiViewBuilder();

        // init views
        drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        channelList = getActivity().findViewById(R.id.drawer_channels);

        // init objects & properties
        channelManager.setCurrentCallback(this);
        setupChannelList();

        // Order matters: the surfaces must be found before initPlayer hands them to createPlayer
        // and before initListeners attaches listeners to the video surface.
        initVideoSurfaceViews(view);
        initPlayer();
        initListeners();

        // If no favorite channels, then all channels will be set as favorite
        checkFavorite();
        // Unlocks the drawer so it can be swiped open; onTouchedLiveTv locks it closed while the
        // main menu is shown.
        lockChannelList(false);
        // The surface click listener reads programMenu and goTo only when a click happens, so
        // creating them after initListeners is enough.
        initFragments();
        initChannelDrawer();
    }

    private void initFragments() {
        // Placeholder instances: showProgramMenu replaces programMenu with a fresh one, while goTo
        // is reused by showGoTo and checked for visibility in onTouchedLiveTv.
        programMenu = new ProgramMenu();
        goTo = new GoTo();
    }

    private void initChannelDrawer() {
        // Set behaviors
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // bringChildToFront on open keeps the drawer drawn above the other children of the
        // DrawerLayout, such as overlays added later.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // set the channel drawer layout on top whenever it is opened
                drawerLayout.bringChildToFront(drawerView);
            }
        });
    }

    /**
     * Also called by updateChannelList, so every call builds new adapters. For example, with 0
     * favourites and 40 channels the list falls back to all 40 channels and channelListSize
     * becomes 40.
     */
    public void setupChannelList() {
        List<Channel> channels = channelManager.getFavoriteChannels();
        if (channels.isEmpty()) {
            // no favorites, load all channels
            channels = channelManager.getChannels();
        }
        channelListSize = channels.size();
        // LCN numbers are shown only when the user has not chosen to order channels by LCN.
        boolean isShowingLCNs = !userSettings.isChannelOrderByLcn();
        int mChannelListRows = channelManager.getChannelListRowCount();
        ChannelListAdapter listAdapter = new ChannelListAdapter(
                getActivity(), channels, programManager, mChannelListRows, isShowingLCNs);
        // The circular adapter wraps the plain adapter so the list appears to loop; its positions
        // are mapped back to channels with getItem and getPositionForChannelIndex.
        circularListAdapter = new CircularListAdapter(listAdapter);
        channelList.setAdapter(circularListAdapter);
        channelList.setVerticalScrollBarEnabled(false);
        channelList.setItemsCanFocus(true);
        // Hides the default selector drawable; the current row is marked with setItemChecked
        // instead.
        channelList.setSelector(android.R.color.transparent);
    }

    private void initVideoSurfaceViews(View fragmentView) {
        surface = fragmentView.findViewById(R.id.surface_video);

        /* Subtitles view should be located in front of the video surface view and its background must be transparent */
        subtitleSurface = fragmentView.findViewById(R.id.subtitles_view);
        // setZOrderMediaOverlay places this SurfaceView above the video SurfaceView while it stays
        // below the window.
        subtitleSurface.setZOrderMediaOverlay(true);
        subtitleSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceFrameLayout = fragmentView.findViewById(R.id.surface_video_parent_frame);
    }

    private void initPlayer() {
        // A player is created only while the manager reports it released. The onViewCreated call
        // and the onResume call therefore share one player, and a player released in onPause is
        // rebuilt on resume.
        if (vboxMediaManager.isReleased()) {
            vboxMediaManager.createPlayer(surface, subtitleSurface, surfaceFrameLayout, getActivity().getWindow());
            String channelUrl = channelManager.getCurrentChannel().getUrl();
            // A channel ID still in the arguments overrides the current channel's URL for this
            // first playback.
            if (getArguments() != null && getArguments().containsKey(EXTRA_CHANNEL_ID)) {
                Channel channel = channelManager.getChannelByID(getArguments().getString(EXTRA_CHANNEL_ID));
                channelUrl = channel.getUrl();
            }
            vboxMediaManager.playChannel(channelUrl);
        }
    }

    @Override
    public void onResume() {
        // Registers with the host, recreates the player released in onPause, restarts MMI polling
        // if there was a request before, then refreshes the radio animation and drawer selection.
        Logger.i(TAG, "onResume");
        super.onResume();
        listener.setCurrentFragment(this);
        initPlayer();
        if (mmiRequest != null) {
            checkForMmi(channelManager.getCurrentChannel());
        }
        ifRadioChannelShowAnimation();
        setChannelListSelection();
        // On each time tick from this lifecycle-bound listener the adapter is notified, so the
        // rows redraw against the new time.
        VBoxTimeListener.create(getLifecycle(), time -> {
            circularListAdapter.notifyDataSetChanged();
        });
    }

    private void setChannelListSelection() {
        // Runs 300 ms later on the UI handler, so the first and last visible positions are read
        // after the list has laid out.
        uiHandler.postDelayed(() -> {
            int channelIndex = channelManager.getCurrentChannel().getChanIndex();
            Logger.d(TAG, "setChannelListSelection: " + channelIndex);
            // Get circular position
            int positionInList = circularListAdapter.getPositionForChannelIndex(channelIndex, true);
            int visibleRowCount = channelList.getLastVisiblePosition() - channelList.getFirstVisiblePosition();
            // Puts the checked row about half a screen below the top. For example, with first
            // visible 10 and last 18, visibleRowCount is 8 and selectionSpaces is 4; position 20
            // gives setSelection(16) and position 3 gives setSelection(0).
            int selectionSpaces = visibleRowCount / 2;
            Logger.d(TAG, "onKeyPressed: [KEYCODE_DPAD_UP] positionInList: " + positionInList
                    + ", selectionSpaces: " + selectionSpaces);
            channelList.setItemChecked(positionInList, true);
            channelList.setSelection(positionInList <= selectionSpaces
                    ? 0 : positionInList - selectionSpaces);
        }, 300);
    }

    /**
     * Same centering as setChannelListSelection, but with no delay, based on the row already
     * checked rather than the current channel. If nothing is checked the position is -1, which
     * takes the setSelection(0) branch.
     */
    private void updateListSelection() {
        int positionInList = channelList.getCheckedItemPosition();
        int visibleRowCount = channelList.getLastVisiblePosition() - channelList.getFirstVisiblePosition();
        int selectionSpaces = visibleRowCount / 2;
        Logger.d(TAG, "onKeyPressed: [KEYCODE_DPAD_UP] positionInList: " + positionInList
                + ", selectionSpaces: " + selectionSpaces);
        channelList.setItemChecked(positionInList, true);
        channelList.setSelection(positionInList <= selectionSpaces
                ? 0 : positionInList - selectionSpaces);
    }

    @Override
    public void onPause() {
        // Cancels the pending MMI poll and releases the player; initPlayer in onResume builds a
        // new one.
        Logger.d(TAG, "onPause");
        super.onPause();
        if (mmiRequest != null) {
            mmiRequest.cancel(true);
        }
        if (vboxMediaManager != null) {
            vboxMediaManager.releasePlayer();
        }
    }

    @Override
    public void onStop() {
        Logger.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * Called on resume and on every channel change. A radio channel puts a fresh RadioAnimation
     * into frame_radio; any other channel removes an existing one by its tag.
     */
    private void ifRadioChannelShowAnimation() {
        Channel currentChannel = channelManager.getCurrentChannel();
        if (currentChannel.isRadio()) {
            Logger.d(TAG, "ifRadioChannelShowAnimation: Radio Channel - showing animation");
            Fragment radioAnimation = new RadioAnimation();
            // replace swaps out whatever is in frame_radio, so repeated calls for radio channels
            // never stack animations.
            fragmentManager.beginTransaction().replace(
                    R.id.frame_radio, radioAnimation, RadioAnimation.TAG)
                    .commit();
        } else {
            // ensure radio animation is removed, if exists
            BaseFragment radioAnimation = (BaseFragment)
                    fragmentManager.findFragmentByTag(RadioAnimation.TAG);
            if (radioAnimation != null) {
                fragmentManager.beginTransaction().remove(radioAnimation).commit();
            }
        }
    }

    /**
     * vboxMediaManager is null after onDestroy, so a late call does nothing.
     */
    public void stop() {
        if (vboxMediaManager != null) {
            vboxMediaManager.stop();
        }
    }

    private void initListeners() {
        // Swipe gestures on the video surface are forwarded to the presenter
        surface.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeUp() {
                presenter.userSwipedUp();
            }

            @Override
            public void onSwipeRight() {
                presenter.userSwipedRight();
            }

            @Override
            public void onSwipeLeft() {
                presenter.userSwipedLeft();
            }

            @Override
            public void onSwipeDown() {
                presenter.userSwipedDown();
            }
        });

        // On Android TV devices a click is forwarded as an enter key by the host; elsewhere it
        // toggles the main menu, but not while the program menu is visible.
        surface.setOnClickListener((view) -> {
            Logger.d(TAG, "Onclick: detected!");
            if (DeviceInfo.isAndroidTvDevice()) {
                listener.dispatchEnterKey();
            } else {
                if (!programMenu.isVisible()) {
                    onTouchedLiveTv();
                }
            }
        });

        // The position is a circular-adapter position, which onChannelListItemClicked resolves
        // through circularListAdapter.
        channelList.setOnItemClickListener((parent, view, position, id) -> {
            onChannelListItemClicked(position);
        });

        channelList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // not implemented
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll in the drawer resets the timeout, so the drawer stays open while the
                // user browses.
                timeoutHandler.resetTimeout();
            }
        });

        // Create a media event listener for checking error events
        MediaEventListener.create(getLifecycle(), new EventListener() {
            @Override
            public void onMediaPlaybackStarted() {
                Log.d(TAG, "onMediaPlaybackStarted: ");
            }

            @Override
            public void onMediaPlaybackCompleted() {
                Log.d(TAG, "onMediaPlaybackCompleted: ");
            }

            @Override
            public void onMediaError() {
                Log.d(TAG, "onMediaError: ");
                // A playback error schedules the same delayed status check as a channel change,
                // for the channel now current.
                checkChannelStreamingStatus(channelManager.getCurrentChannel().getChanID());
            }
        });
    }

    /**
     * The presenter is notified first. A visible GoTo screen is closed and ends the handling.
     * Otherwise, when no advance recording view is visible and the drawer is closed, the main menu
     * is toggled: shown with the synopsis and a locked drawer, or dismissed together with any
     * synopsis.
     */
    private void onTouchedLiveTv() {
        if (presenter == null) return;
        presenter.userTouchedLiveTv();
        if (goTo.isVisible()) {
            listener.removeFragment(goTo, TAG);
            return;
        }

        if (!MainActivity.advanceRecordingVisible && !drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            MainMenuFragment mainMenuFragment = (MainMenuFragment)
                    fragmentManager.findFragmentByTag(MainMenuFragment.TAG);
            if (mainMenuFragment == null) {
                // no main menu showing, so showing it together with the synopsis fragment
                showMainMenu(false);
                showSynopsis();
                lockChannelList(true);
            } else {
                // the main menu is showing, so it must be dismissed
                mainMenuFragment.stopTimeout();
                // Remove main menu fragment
                listener.removeFragment(mainMenuFragment, TAG);
                Synopsis synopsisFragment = (Synopsis)
                        fragmentManager.findFragmentByTag(Synopsis.TAG);
                // if there is a synopsis fragment, it must be removed
                if (synopsisFragment != null) {
                    listener.removeFragment(synopsisFragment, TAG);
                }
            }
        }
    }

    /**
     * Closes the drawer, resolves the circular position to its Channel and asks the manager to
     * switch to that channel's index.
     */
    private void onChannelListItemClicked(int position) {
        Logger.d(TAG, "onItemClick: ChannelList item: " + position);
        closeChannelList();
        Channel channel = circularListAdapter.getItem(position);
        channelManager.navChannel(channel.getChanIndex());
    }

    @Override
    public void channelChanged(Channel channel) {
        // Reacts to a switch: clears the channel argument, recentres the drawer, updates the radio
        // animation, plays the new URL, refreshes programs, replaces any old error and restarts
        // the status check and MMI polling.
        Logger.d(TAG, "channelChanged: to " + channel.getUrl());
        if (getArguments() != null) {
            // Without this removal, the next initPlayer after a pause would play the channel given
            // at creation instead of the current one.
            getArguments().remove(EXTRA_CHANNEL_ID);
        }
        setChannelListSelection();
        ifRadioChannelShowAnimation();
        vboxMediaManager.playChannel(channel.getUrl());
        programManager.getProgramsForCurrentChannel();
        final String channelIds = channel.getChanID();
        // dismiss any previous message
        hideStreamingError();
        // perform a delayed check for checking for streaming error
        checkChannelStreamingStatus(channelIds);
        // request an update for any possible mmi for the current channel
        checkForMmi(channel);
    }

    /**
     * Skipped entirely when UDP support is enabled. Otherwise the query runs 5000 ms later, and
     * only if the player still exists and is not released, so a pause in between cancels the
     * check.
     */
    private void checkChannelStreamingStatus(final String channelId) {
        // the streaming status is only checked when udp support is disabled
        if (!userSettings.isUdpSupportEnabled()) {
            uiHandler.postDelayed(() -> {
                if (vboxMediaManager != null && !vboxMediaManager.isReleased()) {
                    checkStreamingStatus(channelId);
                }
            }, 5000);
        }
    }

    /**
     * The query sends the channel ID and the current media profile. A reply is dropped once the
     * fragment has no activity, and on success a reply for a channel that is no longer current is
     * ignored.
     */
    private void checkStreamingStatus(final String channelId) {
        final String profile = vboxMediaManager.getCurrentMedia().getProfile();
        VBoxApp.getNetManager().queryChannelStreamingStatus(channelId, profile,
                new MethodInterface<ChannelStreamingStatusResponse>() {

                    @Override
                    public void onDataReceived(ChannelStreamingStatusResponse response) {
                        if (getActivity() != null) {
                            // only interested on the latest channel, so it needs to compare to the current
                            final String currentChannelId = channelManager.getCurrentChannel().getChanID();
                            if (currentChannelId.equals(channelId)) {
                                // if channel is not running, then force dialog to be shown
                                if (!response.data.isSuccessful()) {
                                    // An unsuccessful status shows a dialog only for a bad-signal
                                    // error; other failures show nothing.
                                    if (response.data.isBadSignalError()) {
                                        // displaying bad signal error
                                        showStreamingError(response.data.streamingErrorDescription);
                                    }
                                }
                            }
                            Log.d(TAG, "checkStreamingStatus, active: " + response.channelId);
                        }
                    }

                    @Override
                    public void onDataError(VBoxObject errorObj) {
                        if (getActivity() != null) {
                            // A failed query shows the error description from the network layer,
                            // whichever channel is current.
                            showStreamingError(errorObj.getErrorDesc());
                        }
                    }
                });
    }

    /**
     * Only acts while the activity exists and is not finishing; the dialog goes into
     * frame_main_menu, the same container as the main menu.
     */
    private void showStreamingError(String errorStreaming) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            final StreamingError streamingErrorDialog = StreamingError.newInstance(errorStreaming);
            // Any earlier StreamingError is removed first, and the new one is added at once so
            // findFragmentByTag can find it.
            hideStreamingError();
            fragmentManager.beginTransaction().add(R.id.frame_main_menu, streamingErrorDialog,
                    StreamingError.TAG).commitNow();
            // The show runs in a second, normal commit after the synchronous add has taken effect.
            fragmentManager.beginTransaction().show(streamingErrorDialog).commit();
        }
    }

    /**
     * Looks up any StreamingError by tag and removes it, unless the activity is gone or finishing.
     */
    private void hideStreamingError() {
        Fragment openingFragment = fragmentManager.findFragmentByTag(StreamingError.TAG);
        if (openingFragment != null && getActivity() != null && !getActivity().isFinishing()) {
            fragmentManager.beginTransaction().remove(openingFragment).commit();
        }
    }

    /**
     * A polling loop. Each call first cancels the previous request, then returns for unencrypted
     * channels, so switching to a clear channel ends the loop. Every reply other than error code 2
     * and every network error issue a new request right away for the same channel.
     */
    private void checkForMmi(final Channel channel) {
        if (mmiRequest != null) {
            mmiRequest.cancel(true);
        }

        if (!channel.getEncryption().equalsIgnoreCase(Channels.CHANNEL_ENCRYPTED.value)) {
            return;
        }
        Logger.d(TAG, "checkForMmi: *********************************check for mmi !**************************************");
        // This Method will check for mmi MenuObjects.
        mmiRequest = VBoxApp.getNetManager().getCiMmiEvent(122, channel.getChanID(),
                new MethodInterface<String>() {

                    @Override
                    public void onDataReceived(String jsonString) {
                        final Mmi mmi = new Mmi(jsonString);
                        Logger.d(TAG, "checkForMmi: [onDataReceived] is has some error?" +
                                (mmi.getmErrorCode() != 0) + " error code: " + mmi.getmErrorCode() +
                                "error description: " + mmi.getmErrorDescription());

                        // Codes 7 and 2 show no MMI view; any other code, including 0, shows the
                        // parsed menu.
                        if (mmi.getmErrorCode() != 7 && mmi.getmErrorCode() != 2) {
                            Logger.d(TAG, "checkForMmi: [onDataReceived] is loadingDialog showing ? " + mmiViewBuilder.isActive());

                            // An active view is hidden and rebuilt, so the latest MMI content
                            // replaces what is on screen.
                            if (mmiViewBuilder.isActive()) { //mmi was already displayed
                                mmiViewBuilder.hide();
                                mmiViewBuilder.init(getActivity()).build(mmi).setMenuListener(item -> {

                                }).show();

                            } else { //load
                                mmiViewBuilder.init(getActivity()).build(mmi).setMenuListener(item -> {
                                }).show();
                            }

                            Logger.i(TAG, "checkForMmi: [onDataReceived] show mmi loadingDialog");
                        }

                        // error code 2 means the streaming is not running
                        if (mmi.getmErrorCode() != 2) {
                            // Polling continues until the server reports code 2, the request is
                            // cancelled, or a new call replaces it.
                            checkForMmi(channel);
                        } else {
                            Logger.i(TAG, "checkForMmi: [onDataReceived] stop asking for mmi. streaming is not running");
                        }
                    }

                    @Override
                    public void onDataError(VBoxObject errorObj) {
                        Logger.e(TAG, "checkForMmi: [onDataError]");
                        // Network errors retry at once with no delay.
                        checkForMmi(channel);
                    }
                });
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Logger.i(TAG, "onKeyPressed: Key = " + keyCode);
        // Every key is consumed; the handling is posted to the UI handler, so it runs after the
        // current event dispatch returns.
        uiHandler.post(() -> handleKey(keyCode));
        return true;
    }

    /**
     * Routes keys by drawer state: with the drawer open, up, down and the page and channel keys
     * move the checked row, while center, back and left act on the drawer; otherwise the keys go
     * to the presenter. Number keys from the main row and the numpad map to digits 0 to 9.
     */
    private void handleKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_UNKNOWN:
            // KEYCODE_UNKNOWN is handled the same as the menu key.
            case KeyEvent.KEYCODE_MENU: {
                presenter.userChoseShowMainMenu();
                return;
            }
            case KeyEvent.KEYCODE_BACK:
                if (isChannelDrawerOpen()) {
                    // Closing the drawer also recentres the list on the playing channel, dropping
                    // any row the user moved to without choosing it.
                    closeChannelList();
                    setChannelListSelection();
                } else {
                    listener.showExitDialog();
                }
                break;
            case KeyEvent.KEYCODE_NOTIFICATION:
            case KeyEvent.KEYCODE_INFO:
                presenter.userChoseShowCurrentChannelProgramMenu();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (isChannelDrawerOpen()) {
                    navigateChannelListUp();
                } else {
                    presenter.userPressedUpKey();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (isChannelDrawerOpen()) {
                    navigateChannelListDown();
                } else {
                    presenter.userPressedDownKey();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                if (isChannelDrawerOpen()) {
                    // Center on an open drawer switches to the checked row, as a tap on that row
                    // would.
                    int position = channelList.getCheckedItemPosition();
                    onChannelListItemClicked(position);
                } else {
                    presenter.userChoseShowMainMenu();
                }
                return;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isChannelDrawerOpen()) {
                    closeChannelList();
                    setChannelListSelection();
                } else {
                    presenter.userPressedLeftKey();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!isChannelDrawerOpen()) {
                    // Right with the drawer closed syncs the list position before the presenter
                    // acts; with the drawer open the key does nothing.
                    updateListSelection();
                    presenter.userPressedRightKey();
                }
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                if (isChannelDrawerOpen()) {
                    navigateChannelListUp();
                    return;
                }
                presenter.userPressedChannelUpKey();
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                if (isChannelDrawerOpen()) {
                    navigateChannelListDown();
                    return;
                }
                presenter.userPressedChannelDownKey();
                break;
            case KeyEvent.KEYCODE_NUMPAD_0:
            case KeyEvent.KEYCODE_0:
                presenter.userPressedKeyPadNumber(0);
                break;
            case KeyEvent.KEYCODE_NUMPAD_1:
            case KeyEvent.KEYCODE_1:
                presenter.userPressedKeyPadNumber(1);
                break;
            case KeyEvent.KEYCODE_NUMPAD_2:
            case KeyEvent.KEYCODE_2:
                presenter.userPressedKeyPadNumber(2);
                break;
            case KeyEvent.KEYCODE_NUMPAD_3:
            case KeyEvent.KEYCODE_3:
                presenter.userPressedKeyPadNumber(3);
                break;
            case KeyEvent.KEYCODE_NUMPAD_4:
            case KeyEvent.KEYCODE_4:
                presenter.userPressedKeyPadNumber(4);
                break;
            case KeyEvent.KEYCODE_NUMPAD_5:
            case KeyEvent.KEYCODE_5:
                presenter.userPressedKeyPadNumber(5);
                break;
            case KeyEvent.KEYCODE_NUMPAD_6:
            case KeyEvent.KEYCODE_6:
                presenter.userPressedKeyPadNumber(6);
                break;
            case KeyEvent.KEYCODE_NUMPAD_7:
            case KeyEvent.KEYCODE_7:
                presenter.userPressedKeyPadNumber(7);
                break;
            case KeyEvent.KEYCODE_NUMPAD_8:
            case KeyEvent.KEYCODE_8:
                presenter.userPressedKeyPadNumber(8);
                break;
            case KeyEvent.KEYCODE_NUMPAD_9:
            case KeyEvent.KEYCODE_9:
                presenter.userPressedKeyPadNumber(9);
                break;
            default:
                Logger.d(TAG, "onKeyPressed: Key not in used: " + keyCode);
                break;
        }
    }

    /**
     * Resets the timeout, moves the checked row down one and wraps to 0 at the adapter's count.
     * For example, with 10 items, position 9 moves to 0 and setSelection(0); with selectionSpaces
     * 4, position 7 gives setSelection(3).
     */
    private void navigateChannelListDown() {
        timeoutHandler.resetTimeout();
        int positionInList = channelList.getCheckedItemPosition() + 1;
        // Get circular position
        positionInList = positionInList >= circularListAdapter.getCount() ? 0 : positionInList;
        int visibleRowCount = channelList.getLastVisiblePosition() - channelList.getFirstVisiblePosition();
        int selectionSpaces = visibleRowCount / 2;
        Logger.d(TAG, "onKeyPressed: [KEYCODE_DPAD_DOWN] positionInList: " + positionInList + ", selectionSpaces: " + selectionSpaces);
        channelList.setSelection(positionInList >= selectionSpaces
                ? positionInList - selectionSpaces : 0);
        channelList.setItemChecked(positionInList, true);
    }

    /**
     * Moves the checked row up one and wraps to channelListSize - 1. For example, with 40
     * channels, position 0 becomes 39 and, with selectionSpaces 4, setSelection(35).
     */
    private void navigateChannelListUp() {
        timeoutHandler.resetTimeout();
        int positionInList = channelList.getCheckedItemPosition() - 1;
        // Get circular position
        positionInList = positionInList < 0 ? channelListSize - 1 : positionInList;
        int visibleRowCount = channelList.getLastVisiblePosition() - channelList.getFirstVisiblePosition();
        int selectionSpaces = visibleRowCount / 2;
        Logger.d(TAG, "onKeyPressed: [KEYCODE_DPAD_UP] positionInList: " + positionInList + ", selectionSpaces: " + selectionSpaces);
        channelList.setSelection(positionInList <= selectionSpaces
                ? 0 : positionInList - selectionSpaces);
        channelList.setItemChecked(positionInList, true);
    }

    /**
     * Runs after setupChannelList, so a first run with no favourites has already shown all
     * channels. It then marks each channel as a favourite by its index, or shows the no-channels
     * dialog when no channels are loaded.
     */
    private void checkFavorite() {
        final List<Channel> favoriteChannels = channelManager.getFavoriteChannels();
        if (favoriteChannels.isEmpty()) {
            List<Channel> channels = channelManager.getChannels();
            if (!channels.isEmpty()) {
                for (int i = 0; i < channels.size(); i++) {
                    channelManager.setChannelFavorite(channels.get(i).getChanIndex());
                }
            } else {
                // No channels loaded
                showNoChannelDialog();
            }
        }
    }

    /**
     * Built with the confirm layout and the no-channels title and message strings.
     */
    private void showNoChannelDialog() {
        new VBoxDialog.Builder(this).useConfirmLayout()
                .withTitle(R.string.dialog_title_no_channels)
                .withBody(R.string.dialog_msg_no_channels).create();
    }

    /**
     * The channel drawer is the one on the left edge.
     */
    private boolean isChannelDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    @Override
    public void setPresenter(@NonNull LiveTvContract.Presenter presenter) {
        // Kept until onDestroy, which calls destroy on it and clears the field.
        this.presenter = presenter;
    }

    @Override
    public void showProgramMenu(int channelIndex, int programIndex) {
        // Each call builds a fresh ProgramMenu for the given channel and program, removes the main
        // menu if present, and replaces whatever is in the program-menu container.
        programMenu = ProgramMenu.newInstance(channelIndex, programIndex, false);
        // Remove main menu fragment, in case it is there
        MainMenuFragment mainMenuFragment = (MainMenuFragment) fragmentManager.findFragmentByTag(MainMenuFragment.TAG);
        if (mainMenuFragment != null) {
            fragmentManager.beginTransaction().remove(mainMenuFragment).commit();
        }
        fragmentManager.beginTransaction().replace(
                R.id.frame_program_menu, programMenu, ProgramMenu.TAG)
                .commit();
    }

    @Override
    public void showSynopsis() {
        // replace keeps at most one Synopsis in frame_synopsis across repeated calls.
        fragmentManager.beginTransaction().replace(
                R.id.frame_synopsis, new Synopsis(), Synopsis.TAG)
                .commit();
    }

    @Override
    public void showGoTo() {
        // Reuses the one GoTo instance in the same container as the program menu, so showing
        // either one replaces the other.
        fragmentManager.beginTransaction().replace(
                R.id.frame_program_menu, goTo, Settings.TAG)
                .commit();
    }

    @Override
    public void showKeyPad(int number) {
        // The first digit creates the KeyPad with that number and adds it; later digits go to the
        // same instance through inputNumber until onDestroy clears it.
        if (keypad == null) {
            keypad = KeyPad.newInstance(number);
            fragmentManager.beginTransaction().add(R.id.keypad_frame, keypad).commit();
        } else {
            keypad.inputNumber(number);
        }
    }

    @Override
    public void showMainMenu(final boolean isTV) {
        // A new MainMenuFragment replaces any earlier one in frame_main_menu under the tag that
        // onTouchedLiveTv looks up.
        fragmentManager.beginTransaction().replace(R.id.frame_main_menu,
                MainMenuFragment.newInstance(isTV), MainMenuFragment.TAG).commit();
    }

    @Override
    public void openChannelList() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    public void closeChannelList() {
        // drawerLayout is null after onDestroy, so a late timeout or call does nothing.
        if (drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void lockChannelList(boolean setLocked) {
        // LOCK_MODE_LOCKED_CLOSED closes the drawer and blocks swipe-opening; LOCK_MODE_UNLOCKED
        // allows both again.
        int lockMode = setLocked ?
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED :
                DrawerLayout.LOCK_MODE_UNLOCKED;
        drawerLayout.setDrawerLockMode(lockMode);
    }

    public void checkRemoveTouchViews(BaseFragment fragment) {
        // Keeps the main menu and the synopsis apart: given the main menu, a visible synopsis is
        // removed; given the synopsis, any main menu is removed. Fragments with other tags are
        // ignored.
        if (MainMenuFragment.TAG.equals(fragment.getTag())) {
            // Remove synopsis if visible
            Synopsis synopsis = (Synopsis) fragmentManager.findFragmentByTag(Synopsis.TAG);
            if (synopsis != null && synopsis.isVisible()) {
                fragmentManager.beginTransaction().remove(synopsis).commit();
            }
        } else if (Synopsis.TAG.equals(fragment.getTag())) {
            // Remove main menu if present
            MainMenuFragment mainMenuFragment = (MainMenuFragment)
                    fragmentManager.findFragmentByTag(MainMenuFragment.TAG);
            if (mainMenuFragment != null) {
                fragmentManager.beginTransaction().remove(mainMenuFragment).commit();
            }
        }
    }

    @Override
    public void updateChannelList() {
        // Rebuilds both adapters and channelListSize from the current favourites; the checked row
        // is not restored here.
        setupChannelList();
    }

    @Override
    public void showDmrList() {
        // Handing playback to a DMR device is left to the host listener.
        listener.playChannelOnDMR();
    }

    @Override
    public void stopDmrStream() {
        listener.stopPlayingOnDMR();
    }

    @Override
    public void onDestroy() {
        // Destroys the presenter, then removes pending handler callbacks so the delayed selection
        // and status checks never run against cleared fields. The ChannelManager callback is
        // unregistered before the reference is dropped.
        Logger.d(TAG, "onDestroy");
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
        fragmentManager = null;
        vboxMediaManager = null;
        channelManager.setCurrentCallback(null);
        channelManager = null;
        programManager = null;
        userSettings = null;
        programMenu = null;
        keypad = null;
        goTo = null;
        channelList = null;
        drawerLayout = null;
        surfaceFrameLayout = null;
        surface = null;
        subtitleSurface = null;
        circularListAdapter = null;
    }
}
