/*
 * Robolectric tests that drive MainActivity through its controls and check the overlay bar that
 * BatteryService puts in the window manager. Each test opens the activity with open(), usually
 * turns the bar on with showBar(), then works a control and calls deliver(). deliver() passes the
 * service intents the activity queued to one ServiceController. bar() then finds the single
 * BatteryView the shadow window manager holds, and small helpers read its height, width, gravity,
 * background and animation. broadcast() sends battery and configuration intents and advances the
 * main looper so the service's receivers and layout run before the checks.
 */
package com.pridemex.statusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;

/**
 * The app's jobs, from MainActivity through the intents it starts to BatteryService and the
 * BatteryView it puts in the WindowManager.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected colour of a fresh bar and single-colour swatch, half transparent with alpha 0x80,
     * which is 128.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#802196F3");
    /**
     * Background the activity gives the selected button of each option group; tests compare button
     * backgrounds with it.
     */
    private static final int HIGHLIGHT = Color.parseColor("#EC407A");
    /** What a touch on the picker's top-left corner gives, with the default colour's alpha. */
    private static final int RED = Color.argb(Color.alpha(DEFAULT_COLOR), 255, 0, 0);

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Null until deliver() first sees a started service. Later intents go to this same instance,
     * and it is cleared again when the activity stops the service.
     */
    private ServiceController<BatteryService> service;

    /**
     * Runs before every test so overlay permission is granted by default; the first test revokes
     * it to watch the activity ask for it.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void open() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and onCreate's work has run before any lookup.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The cast to T happens at the call site, so asking for the wrong view type fails there with a
     * ClassCastException.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Robolectric only records startService and stopService calls, so the click's effect on
        // the bar shows only after deliver().
        deliver();
    }

    /** Switches the bar on and starts the service with the intent that MainActivity sends. */
    private void showBar() {
        ((Switch) view(R.id.switches_sw1)).setChecked(true);
        deliver();
    }

    /** Hands what MainActivity started or stopped on to BatteryService, as Android does. */
    private void deliver() {
        Intent intent;
        // Drains every queued start in order, as Android hands repeated starts to one running
        // service; startCommand passes flags 0 and start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(BatteryService.class, intent).create().startCommand(0, 1);
            } else {
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        // A stop destroys the service, which is expected to take its bar out of the window
        // manager, as switchShowsAndHidesTheBar checks.
        if (shadowOf(app).getNextStoppedService() != null) {
            service.destroy();
            service = null;
        }
    }

    private BatteryView bar() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        BatteryView found = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof BatteryView) {
                // Fails when a rebuild adds a new bar without removing the old one; a null return
                // means no bar is shown.
                assertNull("one bar at a time", found);
                found = (BatteryView) view;
            }
        }
        return found;
    }

    private View battery() {
        return bar().findViewById(R.id.layout_battery);
    }

    private int gravity() {
        return ((WindowManager.LayoutParams) bar().getLayoutParams()).gravity;
    }

    private static int color(View view) {
        // Only for single-colour backgrounds; a gradient background would throw here, so
        // multi-colour checks use colors() instead.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int[] colors(Drawable drawable) {
        return ((GradientDrawable) drawable).getColors();
    }

    /**
     * Sends a broadcast and lets a frame pass: with frames tied to the clock, the bar's pending
     * layout holds the main looper's messages until the next frame.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Moving the clock 100 ms both runs the broadcast receivers and lets one frame fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void battery(int level, int status) {
        // The extras use the keys of BatteryManager.EXTRA_LEVEL and EXTRA_STATUS; tests treat the
        // level as a percent of the screen width.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("status", status));
    }

    /** Opens the colour dialog from the given control and touches the picker's top edge at x. */
    private Dialog pick(int id, float x) {
        view(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling lays the dialog out. Without it the picker's width would be 0 and every x would
        // touch the left edge.
        shadowOf(Looper.getMainLooper()).idle();
        View picker = dialog.findViewById(R.id.colorPicker);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, and the picker takes the colour on it. At y 0 the value is 1
        // and the hue is 360 times x: x 0 gives pure red, x 0.5 gives hue 180.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * picker.getWidth(), 0, 0));
        return dialog;
    }

    @Test
    public void opensTheScreenWithTheDefaultsAndAsksForTheOverlay() {
        // Revoked before open() so the activity's start-up check sends the user to the overlay
        // settings screen for its own package.
        ShadowSettings.setCanDrawOverlays(false);
        open();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:com.pridemex.statusbar", asked.getDataString());

        assertFalse(((Switch) view(R.id.switches_sw1)).isChecked());
        assertEquals(HIGHLIGHT, color(view(R.id.btn_normal_bar)));
        assertEquals(View.VISIBLE, view(R.id.layout_bar_thickness).getVisibility());
        assertEquals("30", ((TextView) view(R.id.txt_size)).getText().toString());
        assertEquals(HIGHLIGHT, color(view(R.id.btn_left)));
        assertEquals(HIGHLIGHT, color(view(R.id.btn_single)));
        assertEquals(DEFAULT_COLOR, color(view(R.id.txt_color_single)));
        assertEquals(View.INVISIBLE, view(R.id.layout_change_color_multiple).getVisibility());
        assertTrue(((CheckBox) view(R.id.chk_animation)).isChecked());

        ShadowSettings.setCanDrawOverlays(true);
        // Hands the settings screen's result back through onActivityResult with permission now
        // granted, which should raise the toast.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals("Settings.canDrawOverlays... true", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchShowsAndHidesTheBar() {
        open();
        showBar();
        // Default seek value 30 gives height 15, and 60 gives 30 in seekBarResizesTheBar, so
        // height is the seek value halved.
        assertEquals(15, battery().getLayoutParams().height);
        assertEquals(DEFAULT_COLOR, color(battery()));
        assertEquals(Gravity.TOP | Gravity.LEFT, gravity());

        ((Switch) view(R.id.switches_sw1)).setChecked(false);
        // Unchecking queues a stop; deliver() destroys the service and bar() then finds nothing.
        deliver();
        assertNull(bar());
    }

    @Test
    public void seekBarResizesTheBar() {
        open();
        showBar();
        ((SeekBar) view(R.id.sb_size)).setProgress(60);
        deliver();
        assertEquals("60", ((TextView) view(R.id.txt_size)).getText().toString());
        assertEquals(30, battery().getLayoutParams().height);
    }

    @Test
    public void fullAndNormalModesSetTheHeight() {
        open();
        showBar();
        assertTrue(activity.getStatusBarHeight() > 0);
        click(R.id.btn_status_bar);
        // Full mode takes the activity's status bar height and hides the thickness row; normal
        // mode goes back to the seek value, still 30, so 15.
        assertEquals(activity.getStatusBarHeight(), battery().getLayoutParams().height);
        assertEquals(View.GONE, view(R.id.layout_bar_thickness).getVisibility());
        assertEquals(HIGHLIGHT, color(view(R.id.btn_status_bar)));

        click(R.id.btn_normal_bar);
        assertEquals(15, battery().getLayoutParams().height);
        assertEquals(View.VISIBLE, view(R.id.layout_bar_thickness).getVisibility());
        assertEquals(HIGHLIGHT, color(view(R.id.btn_normal_bar)));
    }

    @Test
    public void placeButtonsSetTheGravity() {
        open();
        showBar();
        click(R.id.btn_center);
        assertEquals(Gravity.TOP | Gravity.CENTER, gravity());
        assertEquals(HIGHLIGHT, color(view(R.id.btn_center)));
        click(R.id.btn_right);
        assertEquals(Gravity.TOP | Gravity.RIGHT, gravity());
        click(R.id.btn_left);
        assertEquals(Gravity.TOP | Gravity.LEFT, gravity());
    }

    @Test
    public void colourDialogOkColoursTheBarAndCancelChangesNothing() {
        open();
        showBar();
        // OK takes the picked red for both the swatch and the bar.
        pick(R.id.layout_change_color_single, 0).findViewById(R.id.btn_ok).performClick();
        deliver();
        assertEquals(RED, color(view(R.id.txt_color_single)));
        assertEquals(RED, color(battery()));

        // Going to multiple and back must keep the single colour the user chose.
        click(R.id.btn_multiple);
        click(R.id.btn_single);
        assertEquals(View.VISIBLE, view(R.id.layout_change_color_single).getVisibility());
        assertEquals(RED, color(battery()));
        // A different hue is picked and then cancelled, so red must survive on the swatch and the
        // bar.
        Dialog dialog = pick(R.id.layout_change_color_single, 0.5f);
        dialog.findViewById(R.id.btn_cannel).performClick();
        deliver();
        assertFalse(dialog.isShowing());
        assertEquals(RED, color(view(R.id.txt_color_single)));
        assertEquals(RED, color(battery()));
    }

    @Test
    public void multiColourMakesAGradientThatEachColourButtonChanges() {
        open();
        showBar();
        click(R.id.btn_multiple);
        assertEquals(View.VISIBLE, view(R.id.layout_change_color_multiple).getVisibility());
        // Multi mode starts from three copies of the default colour; btn_color2 sets the middle
        // entry, index 1.
        int[] colors = {DEFAULT_COLOR, DEFAULT_COLOR, DEFAULT_COLOR};
        assertTrue(Arrays.equals(colors, colors(battery().getBackground())));

        pick(R.id.btn_color2, 0).findViewById(R.id.btn_ok).performClick();
        deliver();
        colors[1] = RED;
        assertEquals(colors[1], color(view(R.id.btn_color2)));
        assertTrue(Arrays.equals(colors, colors(view(R.id.txt_color_multiple).getBackground())));
        assertTrue(Arrays.equals(colors, colors(battery().getBackground())));
    }

    @Test
    public void chargingPulsesTheBarAndDischargingRebuildsItWithout() {
        // With frames tied to the clock, the endless charging pulse can run while broadcast()
        // advances time in fixed steps.
        ShadowChoreographer.setPaused(true);
        open();
        showBar();
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        BatteryView pulsing = bar();
        assertNotNull(battery().getAnimation());

        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Going from charging to discharging replaces the BatteryView rather than stopping the
        // animation in place; the new one has the saved height and colour.
        assertNotSame(pulsing, bar());
        assertNull(battery().getAnimation());
        assertEquals(15, battery().getLayoutParams().height);
        assertEquals(DEFAULT_COLOR, color(battery()));
    }

    @Test
    public void animationOffWhileChargingKeepsTheGradient() {
        ShadowChoreographer.setPaused(true);
        open();
        showBar();
        click(R.id.btn_multiple);
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        BatteryView pulsing = bar();

        ((CheckBox) view(R.id.chk_animation)).setChecked(false);
        deliver();
        assertNotSame(pulsing, bar());
        assertNull(battery().getAnimation());
        assertEquals(3, colors(battery().getBackground()).length);
        // Level 50 gives half the screen width, so the rebuilt bar keeps the level as well as the
        // three-colour gradient.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / 2, battery().getLayoutParams().width);
    }

    @Test
    public void batteryLevelSetsTheWidthAndRotationRescalesIt() {
        open();
        showBar();
        int portrait = app.getResources().getDisplayMetrics().widthPixels;
        battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Integer division, for example 320 px at 40 percent gives 128; the configuration
        // broadcast must redo this for the landscape width, for example 470 gives 188.
        assertEquals(portrait * 40 / 100, battery().getLayoutParams().width);

        RuntimeEnvironment.setQualifiers("+land");
        int landscape = app.getResources().getDisplayMetrics().widthPixels;
        assertTrue(landscape != portrait);
        broadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        assertEquals(landscape * 40 / 100, battery().getLayoutParams().width);
    }

    @Test
    public void optionsAreSavedOnStopAndRestored() {
        open();
        click(R.id.btn_status_bar);
        click(R.id.btn_right);
        click(R.id.btn_multiple);
        ((CheckBox) view(R.id.chk_animation)).setChecked(false);
        showBar();
        // Stopping the activity saves the options; the service is then destroyed by hand so the
        // second open() starts clean.
        controller.pause().stop();
        service.destroy();
        service = null;

        open();
        Intent sent;
        while ((sent = shadowOf(app).getNextStartedService()) != null) {
            // The restored switch must not queue an action "all" start, which would draw a second
            // bar over the first.
            assertFalse("a restored switch starts no second bar", "all".equals(sent.getAction()));
        }
        assertTrue(((Switch) view(R.id.switches_sw1)).isChecked());
        assertEquals(View.GONE, view(R.id.layout_bar_thickness).getVisibility());
        assertEquals(HIGHLIGHT, color(view(R.id.btn_right)));
        assertEquals(View.VISIBLE, view(R.id.layout_change_color_multiple).getVisibility());
        assertFalse(((CheckBox) view(R.id.chk_animation)).isChecked());

        // Started with no action, and with no intent as START_STICKY restarts it, the service draws
        // the bar from the same preferences.
        service = Robolectric.buildService(BatteryService.class, new Intent()).create().startCommand(0, 1);
        assertBarFromSavedOptions();
        // Destroying the first service removes its bar so bar()'s one-bar check holds for the next
        // one.
        service.destroy();
        service = Robolectric.buildService(BatteryService.class, null).create();
        // Called directly so the service itself gets a null intent rather than what the controller
        // would pass.
        service.get().onStartCommand(null, 0, 1);
        assertBarFromSavedOptions();
    }

    private void assertBarFromSavedOptions() {
        // Saved options were full height, right placement and multi-colour, so expect the status
        // bar height, TOP|RIGHT and three gradient colours.
        assertEquals(activity.getStatusBarHeight(), battery().getLayoutParams().height);
        assertEquals(Gravity.TOP | Gravity.RIGHT, gravity());
        assertEquals(3, colors(battery().getBackground()).length);
    }

    @Test
    public void privacyButtonOpensThePolicy() {
        open();
        // The activity should open the privacy policy page with ACTION_VIEW.
        view(R.id.btn_pp).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://privacy-policy.example/our-policy/", intent.getDataString());
    }

    @Test
    public void backShowsTheRatingDialogUntilRated() {
        open();
        // With no rating stored, back shows the rating dialog instead of finishing.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The dialog's content is the RatingBar alone, so it is the first child of the content
        // frame.
        RatingBar stars = (RatingBar) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Rating records the stars in preferences and closes the dialog, so the next back press
        // finishes the activity.
        stars.setRating(5);
        assertFalse(dialog.isShowing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
