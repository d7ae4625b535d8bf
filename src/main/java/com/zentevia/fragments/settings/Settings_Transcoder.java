/*
 * Shows two transcoder rows, in-home and out-of-home, and opens a Settings_Transcoder_Home child
 * in frame_transcoder for the row chosen by click or D-pad right. Opening a child hides the rows
 * and pushes a back stack entry named "transcoding". Back or D-pad left pops that entry, shows the
 * rows again and returns focus to the in-home row. isHomeShowing records whether a child is open
 * and decides whether those keys are consumed.
 */
package com.zentevia.fragments.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentevia.fragments.BaseFragment;
import com.quanoto.R;

public class Settings_Transcoder extends BaseFragment implements View.OnClickListener
{
	public static final String TAG = Settings_Transcoder.class.getSimpleName();
	
	private LinearLayout mLayout;
	private RelativeLayout inHomeTranscoder, outOfHomeTranscoder;
	/**
	 * Both children are created once per view in initViews and reused on every open: the home one
	 * by newHomeInstance, the away one by newAwayInstance.
	 */
	private Settings_Transcoder_Home mHomeFrag, mOutHomeFrag;
	/**
	 * True while a child page covers the rows. Every open path sets it, and only the back/left
	 * branch clears it.
	 */
	private boolean isHomeShowing;
	
	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mBundle)
	{
		return mInflater.inflate(R.layout.settings_transcoder, mContainer, false);
	}

	@Override
	public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) 
	{
		super.onViewCreated(v, savedInstanceState);
		
		initViews(v);
	}
	
	private void initViews(View v)
	{
		mHomeFrag = Settings_Transcoder_Home.newHomeInstance();
		mOutHomeFrag = Settings_Transcoder_Home.newAwayInstance();
		
		mLayout = v.findViewById(R.id.layout_setting_transcoder);
		inHomeTranscoder = v.findViewById(R.id.setting_transcoder_internal);
		
		outOfHomeTranscoder = v.findViewById(R.id.setting_transcoder_external);
		
		// Focus wraps between the two rows: up from in-home goes to out-of-home, and down from
		// out-of-home goes to in-home.
		inHomeTranscoder.setNextFocusUpId(R.id.setting_transcoder_external);
		
		outOfHomeTranscoder.setNextFocusDownId(R.id.setting_transcoder_internal);
		
		inHomeTranscoder.setOnClickListener(this);
		outOfHomeTranscoder.setOnClickListener(this);
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent mKeyEvent) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			// With no child open, back and left are not consumed, so the caller can leave this
			// screen.
			if(!isHomeShowing)
				return false;
			else
			{
				// POP_BACK_STACK_INCLUSIVE also removes the "transcoding" entry itself, undoing
				// the add of the child made under that name.
				getFragmentManager().popBackStack("transcoding", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				
				mLayout.setVisibility(View.VISIBLE);
				
				inHomeTranscoder.requestFocus();
				
				isHomeShowing = false;
				
				return true;
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			// Right opens the child for whichever row has focus. It is consumed even when neither
			// row has focus, in which case nothing opens.
			if(inHomeTranscoder.isFocused())
			{
				mLayout.setVisibility(View.INVISIBLE);
				
				getFragmentManager().beginTransaction()
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.addToBackStack("transcoding")
						.add(R.id.frame_transcoder, mHomeFrag, Settings_Transcoder_Home.TAG)
						.commit();
				
				isHomeShowing = true;
			}
			else if(outOfHomeTranscoder.isFocused())
			{
				mLayout.setVisibility(View.INVISIBLE);
				
				getFragmentManager().beginTransaction()
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.addToBackStack("transcoding")
						.add(R.id.frame_transcoder, mOutHomeFrag, Settings_Transcoder_Home.TAG)
						.commit();
				
				isHomeShowing = true;
			}
			
			return true;
		}
		
		return false;
	}

	@Override
	public void onClick(View v) 
	{
		// A click does the same as D-pad right on the matching row, except that isHomeShowing is
		// set before the transaction rather than after.
		int id = v.getId();
		if(id == R.id.setting_transcoder_internal)
		{
				isHomeShowing = true;
				mLayout.setVisibility(View.INVISIBLE);
				
				getFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.addToBackStack("transcoding")
					.add(R.id.frame_transcoder, mHomeFrag, Settings_Transcoder_Home.TAG)
					.commit();
		}
		else if(id == R.id.setting_transcoder_external)
		{
				isHomeShowing = true;
				mLayout.setVisibility(View.INVISIBLE);
				
				getFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.addToBackStack("transcoding")
					.add(R.id.frame_transcoder, mOutHomeFrag, Settings_Transcoder_Home.TAG)
					.commit();
		}
	}
}
