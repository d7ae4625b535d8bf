/*
 * Lists transcoding profiles from the network manager and lets the user pick the profile for the
 * home or the away setting. The choice of setting comes from the EXTRA_TYPE argument written by
 * the two factories. onViewCreated reads the user settings and the type, wires the list click
 * handler, then starts the asynchronous query. When data arrives, populateListView preselects the
 * saved profile and simulates a click on it. Each click moves the adapter's selection and writes
 * the profile name back into userSettings.
 */
package com.zentevia.fragments.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentevia.VBoxApp;
import com.zentevia.adapters.TranscodingProfileListAdapter;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.interfaces.MethodInterface;
import com.zentevia.objects.TranscoderProfileList;
import com.zentevia.objects.TranscodingProfile;
import com.zentevia.objects.UserSettings;
import com.zentevia.objects.VBoxObject;
import com.zentevia.utils.Logger;
import com.quanoto.R;

public class Settings_Transcoder_Home extends BaseFragment
{
	public static final String TAG = Settings_Transcoder_Home.class.getSimpleName();
	
	/**
	 * Values stored under EXTRA_TYPE. Any value other than SETTING_HOME is handled as away by both
	 * populateListView and the click handler.
	 */
	private static final int SETTING_HOME = 0, SETTING_AWAY = 1;
	
	private static final String EXTRA_TYPE = "EXTRA_TYPE";
	
	private UserSettings userSettings;
	private ListView mProfileList;
	private TranscodingProfileListAdapter adapter;
	private int type;
	
	/**
	 * Assigned only when query data arrives; the click handler reads it, and the list has no
	 * adapter, so no rows to click, until then.
	 */
	private TranscoderProfileList profiles;
	
	public static Settings_Transcoder_Home newHomeInstance()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_TYPE, SETTING_HOME);
		Settings_Transcoder_Home fragment = new Settings_Transcoder_Home();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public static Settings_Transcoder_Home newAwayInstance()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_TYPE, SETTING_AWAY);
		Settings_Transcoder_Home fragment = new Settings_Transcoder_Home();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mBundle) 
	{
		return mInflater.inflate(R.layout.settings_transcoder_home, mContainer, false);
	}

	@Override
	public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) 
	{
		super.onViewCreated(v, savedInstanceState);
		
		userSettings = VBoxApp.getSettingsManager().getUserSettings();
		
		// getArguments() must be non-null, so this fragment has to be created through
		// newHomeInstance or newAwayInstance.
		type = getArguments().getInt(EXTRA_TYPE);
		
		initViews(v);
		
		fetchTranscodingProfiles();
	}
	
	private void populateListView(TranscoderProfileList list) 
	{
		profiles = list;
		
		String profile = type == SETTING_HOME ? userSettings.getHomeTranscoding() : userSettings.getAwayTranscoding();
		
		// Falls back to the first row when no name matches. Example: saved "B" in [A, B, C] gives
		// index 1; saved "Z" gives 0.
		int index = 0;
		
		for(TranscodingProfile obj : profiles.mList)
		{
			if(obj.mProfileName.equals(profile))
			{
				// indexOf returns the first equal element, which is this one unless an earlier
				// entry compares equal to it.
				index = profiles.mList.indexOf(obj);
				
				break;
			}
		}
		
		adapter = new TranscodingProfileListAdapter(getActivity(), index, profiles.mList);
		
		mProfileList.setAdapter(adapter);
		
		mProfileList.requestFocus();

		// Posted 10 ms later so the list has laid out its rows; the simulated click re-saves the
		// preselected profile through the normal click path. getChildAt takes a visible-row index,
		// which matches the position only while the list is scrolled to the top.
		new Handler().postDelayed(() -> {
			mProfileList.performItemClick(
					mProfileList.getChildAt(adapter.selectedPosition),
					adapter.selectedPosition,
					mProfileList.getItemIdAtPosition(adapter.selectedPosition));
		}, 10);
	}
	
	private void initViews(View v)
	{
		mProfileList = v.findViewById(R.id.setting_transcoding_profile_list);
		
		mProfileList.setOnItemClickListener((adapterView, view, pos, l) ->
		{
			String profName = profiles.mList.get(pos).mProfileName;
			
			// The adapter gets the new position before notifyDataSetChanged, so the rows redraw
			// with the new selection.
			adapter.onUserChangedSelection(pos);
			adapter.notifyDataSetChanged();
			
			if(type == SETTING_HOME)
			{
				userSettings.setHomeTranscoding(profName);
			}
			else
			{
				userSettings.setAwayTranscoding(profName);
			}
		});
	}
	
	private void fetchTranscodingProfiles()
	{
			VBoxApp.getNetManager().queryTranscodingProfiles(new MethodInterface<TranscoderProfileList>()
			{
				@Override
				public void onDataReceived(TranscoderProfileList data) {
					// A null result is ignored and the list stays empty.
					if(data != null)
						populateListView(data);
				}
				
				@Override
				public void onDataError(VBoxObject errorObj) {
					// Errors are only logged; the list stays empty and no retry is made.
					Logger.e(TAG, "Error: " + errorObj.getErrorCode() + " Desc: " + errorObj.getErrorDesc());
				}
			});
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent mKeyEvent) 
	{
		Logger.d(TAG, "KeyPressed: " + keyCode);
		
		// Pops back to the "settings" entry and keeps that entry on the stack (flag 0). Returning
		// false still lets the caller act on the same key.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			getFragmentManager().popBackStack("settings", 0);
		}
		else
		{
			Logger.d(TAG, "Key not used: " + keyCode);
		}
		
		return false;
	}
	
	
}
