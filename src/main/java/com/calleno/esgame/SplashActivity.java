/*
 * Shows a full-screen sequence of drawables named splash_img_0, splash_img_1 and so on, each faded
 * in and out over a background color, then opens MainActivity and closes itself. onCreate calls
 * startSplash, which collects the image ids in order, builds the layout and calls showSplash(0).
 * Each image's animation listener hides the container, clears the animating flag and calls
 * showSplash with the next index, so the images play one after another. Once the index runs past
 * the list, or when no first image exists, onSplashStop opens the main screen.
 */
package com.calleno.esgame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
  	public void startSplash()
	{
	// If splash_img_0 is missing, no splash plays and the main screen opens at once, even if
	// higher-numbered images exist.
	if (this.getResources().getIdentifier("splash_img_0", "drawable", this.getPackageName()) == 0)
		{
			this.onSplashStop();
		}
		else
		{
			boolean bFlag = true;
			int nIndex = 0;
			// Scans indices upward and stops at the first gap; with images 0, 1 and 3, only 0 and
			// 1 are kept, because index 2 returns id 0.
			while(bFlag)
			{
				int nResId = this.getResources().getIdentifier("splash_img_" + nIndex, "drawable", this.getPackageName());
				if(0 == nResId)
				{
					bFlag = false;
				}
				else
				{
					splashImageIds.add(nResId);
				}
				nIndex++;
			}
			container = new RelativeLayout(this);
			container.setBackgroundColor(getBackgroundColor());
			// Kept invisible until showSplash sets the image and starts the first animation.
			container.setVisibility(View.INVISIBLE);
			
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			
			splashImage = new ImageView(this);
			// CENTER_INSIDE scales the image down to fit the screen without cropping it.
			splashImage.setScaleType(ScaleType.CENTER_INSIDE);
			RelativeLayout.LayoutParams splashParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			container.addView(splashImage, splashParams);
			
			setContentView(container, containerParams);
			showSplash(0);
		}
	}
	public void stopSplash()
	{
		this.onSplashStop();
	}
	
	private RelativeLayout container;
	private ImageView splashImage;
	/**
	 * Makes showSplash ignore a call while an animation runs; the listener clears it before moving
	 * to the next image.
	 */
	private boolean animating = false;
	/**
	 * Drawable ids in display order, filled by startSplash.
	 */
	private List<Integer> splashImageIds = new ArrayList<Integer>();

	private void setupViews() {
		container = new RelativeLayout(this);
		container.setBackgroundColor(getBackgroundColor());
		container.setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		splashImage = new ImageView(this);
		splashImage.setScaleType(ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams splashParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		container.addView(splashImage, splashParams);
		
		setContentView(container, containerParams);
	}

	private static Animation createFadeAnimation() {
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(500);
		
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(1500);
		fadeOut.setDuration(500);
		
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		return animation;
	}
	
	private void showSplash(int nIndex){
		// An index past the last image ends the sequence and opens the main screen.
		if(splashImageIds.size() <= nIndex)
		{
			onSplashStop();
		}
		else if (!animating) {
			animating = true;
			splashImage.setImageResource(splashImageIds.get(nIndex));

			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(500);
			
			AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			fadeOut.setStartOffset(1500);
			fadeOut.setDuration(500);
			
			// AnimationSet(false) lets each child keep its own interpolator. The image fades in
			// from 0 to 500 ms, stays opaque until 1500 ms and fades out from 1500 to 2000 ms, so
			// each image shows for 2 seconds.
			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(fadeIn);
			animation.addAnimation(fadeOut);
			animation.setAnimationListener(new SplashAnimationListener(this,nIndex));
			container.startAnimation(animation);
			container.setVisibility(View.VISIBLE);
			
		}
	}
	
	public void onSplashStop() {		
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing back in MainActivity does
		// not return here.
		finish();
	}
	
	private void setupAndShow() {
		container = new RelativeLayout(this);
		container.setBackgroundColor(getBackgroundColor());
		container.setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		splashImage = new ImageView(this);
		splashImage.setScaleType(ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams splashParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		container.addView(splashImage, splashParams);
		
		setContentView(container, containerParams);
		showSplash(0);
	}
	
	public int getBackgroundColor() {
		// Public and non-final, so a subclass can override it to change the color behind the
		// images.
		return Color.WHITE;
	}
	
	class SplashAnimationListener implements AnimationListener
	{
		/**
		 * Each listener holds the activity and the index of the image its animation shows.
		 */
		SplashActivity activity;
		int index;
		SplashAnimationListener(SplashActivity activity,int index)
		{
			this.activity = activity;
			this.index = index;
		}
		public void onAnimationEnd(Animation animation) {
			
			// Hides the container between images, so the next fade-in starts from a blank screen.
			activity.container.setVisibility(View.INVISIBLE);
			SplashActivity.createFadeAnimation();
			// let the next image start its own animation
			activity.animating = false;
			// index+1 may equal the list size, and in that case showSplash ends the sequence.
			activity.showSplash(index+1);
		}
		public void onAnimationRepeat(Animation animation) {
		}
		public void onAnimationStart(Animation animation) {
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before startSplash calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		startSplash();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Returning here with a result runs the splash sequence again.
		startSplash();
	}
	
}
