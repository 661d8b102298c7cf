/*
 * Hosts a multi-step fragment flow in R.id.frameLay that starts with SelectRoomType. The choices
 * made in each step are kept in public static fields, so any fragment can read or write them.
 * switchContent replaces the current step and records it on the back stack. Both the system back
 * key and the back arrow pop one step at a time until only the first step is left, and then close
 * the activity.
 */
package com.lantenix.smartmeet.meetdoc;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ListSpaceStepOne extends BaseActivity implements View.OnClickListener {
	ImageView back;
	public static TextView title;
	public static ArrayList<HashMap<String, String>> roomAry = new ArrayList<HashMap<String, String>>();
	/**
	 * These static fields are shared across steps and outlive the activity; in this class only
	 * query is ever reset.
	 */
	public static HashMap<String, String> datas = new HashMap<String, String>();

	public static ArrayList<HashMap<String, String>> propertyAry = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> countryAry = new ArrayList<HashMap<String, String>>();

	public static String roomTypeId = "", roomTypeName = "", propertyTypeId = "", propertyTypeName = "",
			countryId = "", countryName = "", city = "", state = "", query = "";

	private Fragment mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_space_stepone);
		MeetDocConstant.init(getApplicationContext());
		// init and registerReceiver run again in onResume, paired with the unregister call in
		// onPause.
		MeetDocConstant.registerReceiver(this);

		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);

		// Rotates the back arrow so it points the right way in right-to-left layouts.
		if (MeetDocApplication.isRTL(this))
			back.setRotation(180);
		else
			back.setRotation(0);

		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);

		back.setOnClickListener(this);


		Logger.v("mContent", "content" + mContent);
		// After recreation the fragment on screen is restored from the saved state, so
		// SelectRoomType is added only on a fresh start.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		if (mContent == null) {
			query="";
			switchContent(new SelectRoomType());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Saves the fragment that is in the container now, and falls back to the last one
			// passed to switchContent if the container is empty.
			Fragment current = getSupportFragmentManager().findFragmentById(R.id.frameLay);
			if (current != null)
				mContent = current;
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void switchContent(Fragment fragment) {
		try {
			mContent = fragment;
			// Every step, including the first, is added to the back stack, so a count of one means
			// only the first step is showing.
			getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.frameLay, fragment)
					.setCustomAnimations(R.anim.right_to_left_transistion, R.anim.left_to_right_transistion).commit();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MeetDocConstant.init(getApplicationContext());
		MeetDocConstant.registerReceiver(this);
		Logger.v("onResume", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MeetDocConstant.unregisterReceiver(this);
	}

	@Override
	public void onBackPressed() {

		// With 3 entries the user is leaving the third step, so query is cleared; with 2,
		// SelectRoomType is about to show again and is told so through its static backPressed
		// flag.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			int stackCount = getSupportFragmentManager().getBackStackEntryCount();
			Logger.v("stackCount", "stackCount==" + getSupportFragmentManager().getBackStackEntryCount() + "");
			if(stackCount==3)
				query="";
			if(stackCount==2)
				SelectRoomType.backPressed = true;
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Throttles repeated taps and hides the keyboard, then pops like onBackPressed, but
		// without setting SelectRoomType.backPressed.
		if (v.getId() == R.id.back) {
			MeetDocApplication.preventMultipleClick(back);
			MeetDocApplication.hideSoftKeyboard(ListSpaceStepOne.this);
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				if(getSupportFragmentManager().getBackStackEntryCount()==3)
					query="";
				getSupportFragmentManager().popBackStack();
			} else {
				finish();
			}
		}
	}

}
