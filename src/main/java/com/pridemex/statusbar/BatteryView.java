/*
 * A bar view inflated from view_battery whose inner layout is sized, colored and faded by the
 * service. The plain constructor gives a bar to be set up through the setters, while the other two
 * build a bar at a known size and color, which the service uses to replace an animating view. The
 * loaded animation restarts itself when it ends, so it loops until the view is dropped.
 */
package com.pridemex.statusbar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class BatteryView extends LinearLayout {
	private Context context;
	private Animation animation;
	private LinearLayout layoutBattery;

	public BatteryView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_battery, this);
		initializeComponents();
	}

	public BatteryView(Context context, int width, int height, int color) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_battery, this);
		initializeComponents();
		// Size is set on the inner layout's params, not on this view, so the overlay window wraps
		// around the bar.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutBattery.getLayoutParams();
		params.width = width;
		params.height = height;
		layoutBattery.requestLayout();
		setColorSingle(color);
	}

	public BatteryView(Context context, int width, int height, int[] arrColor) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_battery, this);
		initializeComponents();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutBattery.getLayoutParams();
		params.width = width;
		params.height = height;
		layoutBattery.requestLayout();
		setColorMulti(arrColor);
	}

	private void initializeComponents() {
		layoutBattery = (LinearLayout) findViewById(R.id.layout_battery);
		animation = AnimationUtils.loadAnimation(context, R.anim.anim_card1_alpha);
		// restart the animation when it ends so it loops while charging
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing first lets the same Animation object start again from its beginning.
				layoutBattery.clearAnimation();
				layoutBattery.startAnimation(animation);
			}
		});
	}

	public void setHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutBattery.getLayoutParams();
		params.height = height;
		layoutBattery.requestLayout();
	}

	public void setWidth(int width) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutBattery.getLayoutParams();
		params.width = width;
		layoutBattery.requestLayout();
	}

	public void startAnim() {
		layoutBattery.clearAnimation();
		layoutBattery.startAnimation(animation);
	}

	public void setColorSingle(int color) {
		// Replaces any gradient set by setColorMulti with one flat color.
		layoutBattery.setBackgroundColor(color);
	}

	public void setColorMulti(int[] arrColor) {
		// Colors run evenly from left to right in array order, and the zero radius keeps square
		// corners.
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, arrColor);
		gd.setCornerRadius(0f);
		layoutBattery.setBackgroundDrawable(gd);
	}
}
