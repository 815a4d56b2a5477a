/*
 * Draws the battery level as a horizontal bar in a system overlay window pinned to the top of the
 * screen, with the bar's share of the screen width equal to the reported level. onCreate adds the
 * overlay view and registers two receivers: battery broadcasts resize the bar and drive a charging
 * animation, and configuration changes rescale it to the new screen width. onStartCommand applies
 * settings carried in the intent action and extras, or reloads them all from the "data"
 * preferences when the intent or its action is null. Every setter changes the view first and then
 * pushes the shared layout params to the window manager, so the view must already be added.
 */
package com.pridemex.statusbar;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

public class BatteryService extends Service {
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private int widthDevice;
	/**
	 * Last reported battery level, kept so a rotation can rescale the bar without waiting for a
	 * new battery broadcast.
	 */
	private int level;
	private BatteryView batteryView;
	private int height;
	/**
	 * Bar width in pixels, already derived from the level; width and height are reused whenever
	 * the view is rebuilt.
	 */
	private int width;
	/**
	 * Colors kept so a rebuilt view keeps the current look; isSingleColor picks which of the two
	 * applies.
	 */
	private int singleColor;
	private int[] arrColor;
	/**
	 * Set only from status broadcasts; a status other than charging or discharging leaves it as it
	 * was.
	 */
	private boolean isCharging;
	private boolean isSingleColor;
	private boolean isAnimation;
	/**
	 * Intent actions understood by onStartCommand; the two color actions carry their values in the
	 * "single" and "multi" extras.
	 */
	public static final String TYPE_LOCATION = "location";
	public static final String TYPE_RESIZE = "resize";
	public static final String TYPE_ALL = "all";
	public static final String TYPE_ANIMATION = "animation";
	public static final String TYPE_COLOR_SINGLE = "single";
	public static final String TYPE_COLOR_MULTI = "multi";

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		// Must run before any setter, since they all use batteryView and params.
		showBatteryView();
		DisplayMetrics metrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		widthDevice = metrics.widthPixels;
		// widthDevice is read before registering because ACTION_BATTERY_CHANGED is sticky: the
		// receiver gets the current level on registering and scales it by widthDevice.
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(mRotationReceiver, new IntentFilter(
				Intent.ACTION_CONFIGURATION_CHANGED));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it is only started.
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.getAction() != null) {
				// An unknown action matches no case and changes nothing.
				switch (intent.getAction()) {
				case TYPE_ALL:
					setHeight(intent.getIntExtra("size", -1));
					setTypeLocation(intent.getIntExtra("location", -1));
					isAnimation = intent.getBooleanExtra("animation", true);
					isSingleColor = intent.getBooleanExtra("color", true);
					if (isSingleColor) {
						// Without a "single" extra, the same default color used throughout this
						// class applies.
						singleColor = intent.getIntExtra("single", Color.parseColor("#802196F3"));
						setColorSingle(singleColor);
					} else {
						arrColor = intent.getIntArrayExtra("multi");
						setColorMulti(arrColor);
					}
					break;
				case TYPE_RESIZE:
					setHeight(intent.getIntExtra("size", -1));
					break;
				case TYPE_COLOR_SINGLE:
					singleColor = intent.getIntExtra("single", Color.parseColor("#802196F3"));
					setColorSingle(singleColor);
					isSingleColor = true;
					break;
				case TYPE_COLOR_MULTI:
					arrColor = intent.getIntArrayExtra("multi");
					setColorMulti(arrColor);
					isSingleColor = false;
					break;
				case TYPE_LOCATION:
					setTypeLocation(intent.getIntExtra("location", -1));
					break;
				case TYPE_ANIMATION:
					isAnimation = intent.getBooleanExtra("animation", true);
					// The new flag takes effect now only while charging; otherwise the battery
					// receiver applies it on the next charging broadcast.
					if (isCharging) {
						if (!isAnimation) {
							stopAni();
						} else {
							batteryView.startAnim();
						}
					}
					break;
				}

			} else {
				// A null action reloads every setting from preferences, with height 30 and the
				// left location as defaults.
				SharedPreferences prefs = getSharedPreferences("data",
						Context.MODE_PRIVATE);
				isAnimation = prefs.getBoolean("animation", true);
				setHeight(prefs.getInt("height", 30));
				setTypeLocation(prefs.getInt("location", MainActivity.ACTION_LOCATION_LEFT));
				isSingleColor = prefs.getBoolean("color", true);
				if (isSingleColor) {
					singleColor = prefs.getInt("color_single", Color.parseColor("#802196F3"));
					setColorSingle(singleColor);
				} else {
					arrColor = new int[3];
					arrColor[0] = prefs.getInt("color_1", Color.parseColor("#802196F3"));
					arrColor[1] = prefs.getInt("color_2", Color.parseColor("#802196F3"));
					arrColor[2] = prefs.getInt("color_3", Color.parseColor("#802196F3"));
					setColorMulti(arrColor);

				}
				registerReceiver(mBatteryInfoReceiver, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
				registerReceiver(mRotationReceiver, new IntentFilter(
						Intent.ACTION_CONFIGURATION_CHANGED));
				if (isCharging) {
					if (!isAnimation) {
						stopAni();
					} else {
						batteryView.startAnim();
					}
				}
			}
		} else {
			// Null intent, as on a sticky restart: same preference reload as the null-action
			// branch.
			SharedPreferences prefs = getSharedPreferences("data",Context.MODE_PRIVATE);
			isAnimation = prefs.getBoolean("animation", true);
			setHeight(prefs.getInt("height", 30));
			setTypeLocation(prefs.getInt("location", MainActivity.ACTION_LOCATION_LEFT));
			isSingleColor = prefs.getBoolean("color", true);
			if (isSingleColor) {
				singleColor = prefs.getInt("color_single", Color.parseColor("#802196F3"));
				setColorSingle(singleColor);
			} else {
				arrColor = new int[3];
				arrColor[0] = prefs.getInt("color_1", Color.parseColor("#802196F3"));
				arrColor[1] = prefs.getInt("color_2", Color.parseColor("#802196F3"));
				arrColor[2] = prefs.getInt("color_3", Color.parseColor("#802196F3"));
				setColorMulti(arrColor);
			}
			registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			registerReceiver(mRotationReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
			if (isCharging) {
				if (!isAnimation) {
					stopAni();
				} else {
					batteryView.startAnim();
				}
			}
		}
		// START_STICKY restarts the service with a null intent, which takes the preferences path
		// above.
		return START_STICKY;
	}

	/**
	 * The view's animation listener restarts the animation whenever it ends, so it is stopped by
	 * dropping the view and adding a fresh one with the current size and colors, which starts
	 * without an animation.
	 */
	private void stopAni() {
		windowManager.removeView(batteryView);
		if (isSingleColor) {
			batteryView = new BatteryView(this, width, height, singleColor);
		} else {
			batteryView = new BatteryView(this, width, height, arrColor);
		}
		windowManager.addView(batteryView, params);
	}

	/**
	 * Maps a stored location choice to a horizontal gravity; an unmatched value, such as the -1
	 * default, leaves the gravity as it was.
	 */
	private void setTypeLocation(int location) {
		switch (location) {
		case MainActivity.ACTION_LOCATION_LEFT:
			setLocation(Gravity.LEFT);
			break;
		case MainActivity.ACTION_LOCATION_CENTER:
			setLocation(Gravity.CENTER);
			break;
		case MainActivity.ACTION_LOCATION_RIGHT:
			setLocation(Gravity.RIGHT);
			break;
		}
	}

	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {

		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			// The level is used directly as a percent of screen width.
			level = intent.getIntExtra("level", 0);
			setWidth(level);
			int status = intent.getIntExtra("status", -1);
			// With animation on, each charging broadcast restarts the animation, and the first
			// discharging broadcast after charging replaces the view to stop it.
			if (isAnimation) {
				if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
					batteryView.startAnim();
					isCharging = true;
				}
				if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
					if (isCharging) {
						windowManager.removeView(batteryView);
						if (isSingleColor) {
							batteryView = new BatteryView(BatteryService.this, width,height, singleColor);
						} else {
							batteryView = new BatteryView(BatteryService.this, width,height, arrColor);
						}
						windowManager.addView(batteryView, params);
						isCharging = false;
					}
				}
			} else if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
				isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
			}
		}
	};
	public BroadcastReceiver mRotationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent myIntent) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// A configuration change such as rotation alters widthPixels, so the bar is rescaled
			// from the stored level.
			widthDevice = metrics.widthPixels;
			setWidth(level);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The overlay is removed before the receivers stop.
		onClosed();
		unregisterReceiver(mBatteryInfoReceiver);
		unregisterReceiver(mRotationReceiver);
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	private void showBatteryView() {
		batteryView = new BatteryView(this);
		params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// A system overlay with these flags takes no focus or touches, so it draws over other
		// windows without blocking input to them.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;

		params.windowAnimations = android.R.style.Animation_Translucent;
		params.format = PixelFormat.TRANSPARENT;
		windowManager.addView(batteryView, params);

	}

	public void onClosed() {
		windowManager.removeView(batteryView);
	}

	public void setHeight(int height) {
		// The given size is halved, so the default 30 gives a 15 px bar.
		this.height = height / 2;
		batteryView.setHeight(this.height);
		windowManager.updateViewLayout(batteryView, params);
	}

	public void setWidth(int width) {
		// Multiplying before dividing keeps precision: at 1080 px wide and level 45 this gives
		// 1080 * 45 / 100 = 486 px, whereas 45 / 100 alone would be 0.
		this.width = widthDevice * width / 100;
		batteryView.setWidth(this.width);
		windowManager.updateViewLayout(batteryView, params);
	}

	public void setColorSingle(int color) {
		batteryView.setColorSingle(color);
		windowManager.updateViewLayout(batteryView, params);
	}

	public void setColorMulti(int[] arrColor) {
		batteryView.setColorMulti(arrColor);
		windowManager.updateViewLayout(batteryView, params);
	}

	public void setLocation(int location) {
		// TOP is kept so the bar stays on the top edge whatever horizontal gravity is chosen.
		params.gravity = Gravity.TOP | location;
		windowManager.updateViewLayout(batteryView, params);
	}
}
