/*
 * Swaps the fragment in a container view using one of three animation styles, chosen by the int
 * constants. Each replacement is added to the back stack, so pressing back restores the previous
 * fragment. A type outside the three constants does nothing.
 */
package com.mm.mobile.common;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.mm.arc.R;
import com.mm.arc.base.BaseFragment;

public class FragmentControl {
	
	public static final int Animator_None = 0;
	public static final int Animator_ZoomInOut = 1;
	public static final int Animator_LeftRight = 2;
	
	FragmentActivity mActivity;
	
	public FragmentControl(FragmentActivity activity){
		mActivity = activity;
	}
	
	/**
	 * id is the container view id. Any other type value returns without starting a transaction.
	 */
	public void replaceFragment(int type, int id, BaseFragment fragment){
		switch (type) {
		case Animator_None:
			replaceFragmentWithNone(id, fragment);
			break;
		case Animator_ZoomInOut:
			replaceFragmentWithZoomInOut(id, fragment);
			break;
		case Animator_LeftRight:
			replaceFragmentWithLeftRight(id, fragment);
			break;
		default:
			break;
		}
	}

	/**无动画切换*/
	private void replaceFragmentWithNone(int resId, BaseFragment fragment) {
		FragmentTransaction fft = mActivity.getSupportFragmentManager().beginTransaction();
		fft.replace(resId, fragment);
		// Every entry uses the same empty back-stack name, so entries can't be told apart by name.
		fft.addToBackStack("");
		fft.commit();
	}
	
	/**缩放切换*/
	private void replaceFragmentWithZoomInOut(int resId, BaseFragment fragment) {
		FragmentTransaction fft = mActivity.getSupportFragmentManager().beginTransaction();
		// The two-argument form sets only the enter and exit animations, so popping this entry
		// plays no custom animation.
		fft.setCustomAnimations(R.anim.zoomin, R.anim.zoomout);
		fft.replace(resId, fragment);
		fft.addToBackStack("");
		fft.commit();
	}
	
	/**左右出入切换*/
	private void replaceFragmentWithLeftRight(int resId, BaseFragment fragment) {
		FragmentTransaction fft = mActivity.getSupportFragmentManager().beginTransaction();
		// The four arguments are enter, exit, pop-enter and pop-exit, so going back slides in the
		// reverse direction.
		fft.setCustomAnimations(R.anim.view_right_in, R.anim.view_left_out, R.anim.view_left_in, R.anim.view_right_out);
		fft.replace(resId, fragment);
		fft.addToBackStack("");
		fft.commit();
	}
}
