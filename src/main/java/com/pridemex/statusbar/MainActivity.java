/*
 * Settings screen for the bar that BatteryService shows. It loads saved options from the private
 * "data" preferences, shows them in its switch, check box, seek bar and buttons, and writes them
 * back in onStop. Turning the switch on starts the service with every option in one TYPE_ALL
 * intent, and turning it off stops the service. While isShow is true, each later change goes out
 * on its own as a startService intent whose action names that option. onCreate must attach
 * listeners before restoring data, and isFirst swallows the one switch callback that restoring
 * causes.
 */
package com.pridemex.statusbar;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.rose.hope.comon.ConnectionNet;
import com.rarepebble.colorpicker.ColorPickerView;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Switch;

import company.librate.DialogFiveStars;

public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    //Constant
    public static final String DATA = "data";
    /**
     * ACTION_* strings serve both as intent actions and as extra keys; the location update, for
     * example, uses "location" as its action and as the key of its int extra.
     */
    public static final String ACTION_COLOR = "color";
    public static final String ACTION_COLOR_SINGLE = "single";
    public static final String ACTION_COLOR_MULTI = "multi";
    public static final String ACTION_LOCATION = "location";
    /**
     * Location codes 1 to 3 are stored in preferences and sent to the service; setBackGroundButton
     * does nothing for any other value.
     */
    public static final int ACTION_LOCATION_LEFT = 1;
    public static final int ACTION_LOCATION_CENTER = 2;
    public static final int ACTION_LOCATION_RIGHT = 3;
    public static final String ACTION_ANIMATION = "animation";
    /**
     * Extra key for the bar height in both the TYPE_ALL and the TYPE_RESIZE intents.
     */
    public static final String ACTION_SIZE = "size";
    /**
     * DATA_* keys name the preference entries.
     */
    public static final String DATA_SHOW = "show";
    /**
     * True selects the seek-bar height, false selects full mode.
     */
    public static final String DATA_NORMAL = "normal";
    /**
     * Holds the seek bar value in normal mode, or twice the status bar height in full mode;
     * initializeData feeds it back into the seek bar in either case.
     */
    public static final String DATA_HEIGHT = "height";
    public static final String DATA_LOCATION = "location";
    public static final String DATA_ANIMATION = "animation";
    /**
     * Boolean entry where true means single-colour mode and false means the three-colour gradient.
     */
    public static final String DATA_COLOR = "color";
    public static final String DATA_COLOR_SINGLE = "color_single";
    public static final String DATA_COLOR_MULTI1 = "color_1";
    public static final String DATA_COLOR_MULTI2 = "color_2";
    public static final String DATA_COLOR_MULTI3 = "color_3";

    /**
     * onActivityResult matches this code to recognise the return from the overlay permission
     * screen.
     */
    private static final int REQUEST_CODE_DRAW_OVERLAY_PERMISSIONS = 100;
    //component
    private SeekBar sbSize;
    private TextView txtSize;
    private Button btnNormal, btnFull;
    private Button btnLeft, btnCenter, btnRight;
    private TextView txtColorSingle, txtColorMulti;
    private LinearLayout layoutColor;
    private LinearLayout layoutColorSingle;
    private LinearLayout layoutColorMulti;
    private Button btnSingle, btnMulti;
    private Button btnColor1, btnColor2, btnColor3;
    private CheckBox chkAnimation;
    private Switch mSwitch;
    // data
    private SharedPreferences preferences;
    /**
     * True when the seek bar sets the height; false in full mode, where the height is
     * heightStatusBar * 2 and the thickness row is hidden.
     */
    private boolean isNormal;
    /**
     * Platform status bar height in pixels, or 0 when that dimension cannot be found.
     */
    private int heightStatusBar;
    private int location;
    private boolean isSingle;
    private int colorSingle;
    /**
     * Gradient colours from left to right, always three slots, indexed 0 to 2 by showDialog(view,
     * num) and saved under DATA_COLOR_MULTI1 to 3.
     */
    private int[] arrColor;
    private boolean isAnimation;
    /**
     * Raised just before the restore-time setChecked, so the switch listener skips that one call
     * instead of starting the service while the other options still hold their defaults.
     */
    private boolean isFirst;
    /**
     * Mirrors the switch; every incremental update sent to the service is guarded by it.
     */
    private boolean isShow;
    private DialogFiveStars fiveStarsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fiveStarsDialog = new DialogFiveStars(this, "");
        ConnectionNet.runSer(this);
        checkDrawOverlaysPermission();
        initializeComponents();
        initializeEvents();
        // Must follow initializeEvents. Restoring the switch fires its listener, which isFirst
        // absorbs, and setting seek bar progress fires onProgressChanged while isShow may already
        // be true.
        initializeData();
    }

    @Override
    public void onBackPressed() {
        // Back press opens the rating dialog until isRate reports true; only after that does the
        // activity close normally.
        if (!fiveStarsDialog.isRate()) {
            fiveStarsDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    private void initializeData() {
        heightStatusBar = getStatusBarHeight();
        arrColor = new int[3];
        // onStop reads preferences, so it must be assigned here during onCreate.
        preferences = getSharedPreferences(DATA, MODE_PRIVATE);
        // isShow is set before the switch is checked so that isFirst is only raised when the
        // listener will actually fire.
        isShow = preferences.getBoolean(DATA_SHOW, false);
        if (isShow) {
            isFirst = true;
            mSwitch.setChecked(true);
        }
        isNormal = preferences.getBoolean(DATA_NORMAL, true);
        if (!isNormal) {
            // Full mode hides the thickness row because its seek bar no longer controls the
            // height.
            findViewById(R.id.layout_bar_thickness).setVisibility(LinearLayout.GONE);
            // In every button pair or trio, the first colour marks the selected option and the
            // second marks the others.
            btnNormal.setBackgroundColor(Color.parseColor("#CC212121"));
            btnFull.setBackgroundColor(Color.parseColor("#EC407A"));
        }
        location = preferences.getInt(DATA_LOCATION, ACTION_LOCATION_LEFT);
        isAnimation = preferences.getBoolean(DATA_ANIMATION, true);
        // If the restored value differs from the box's current state, its listener runs and, with
        // isShow already set, sends the value to the service.
        chkAnimation.setChecked(isAnimation);
        setBackGroundButton(location);
        // Setting the progress calls onProgressChanged when the value changes, which updates the
        // label and, if isShow, sends a resize; the default height is 30.
        sbSize.setProgress(preferences.getInt(DATA_HEIGHT, 30));
        isSingle = preferences.getBoolean(DATA_COLOR, true);
        // The single colour and all three gradient slots share one default.
        colorSingle = preferences.getInt(DATA_COLOR_SINGLE, Color.parseColor("#802196F3"));
        arrColor[0] = preferences.getInt(DATA_COLOR_MULTI1, Color.parseColor("#802196F3"));
        arrColor[1] = preferences.getInt(DATA_COLOR_MULTI2, Color.parseColor("#802196F3"));
        arrColor[2] = preferences.getInt(DATA_COLOR_MULTI3, Color.parseColor("#802196F3"));
        if (isSingle) {
            btnMulti.setBackgroundColor(Color.parseColor("#CC212121"));
            btnSingle.setBackgroundColor(Color.parseColor("#EC407A"));
            txtColorSingle.setBackgroundColor(colorSingle);
            layoutColorSingle.setVisibility(LinearLayout.VISIBLE);
            layoutColorMulti.setVisibility(LinearLayout.INVISIBLE);
        } else {
            // Builds the gradient preview from arrColor, which must already be filled from
            // preferences.
            setColorMulti();
            btnSingle.setBackgroundColor(Color.parseColor("#CC212121"));
            btnMulti.setBackgroundColor(Color.parseColor("#EC407A"));
            layoutColorSingle.setVisibility(LinearLayout.INVISIBLE);
            layoutColorMulti.setVisibility(LinearLayout.VISIBLE);
            btnColor1.setBackgroundColor(arrColor[0]);
            btnColor2.setBackgroundColor(arrColor[1]);
            btnColor3.setBackgroundColor(arrColor[2]);
        }
    }

    private void initializeComponents() {
        sbSize = (SeekBar) findViewById(R.id.sb_size);
        txtSize = (TextView) findViewById(R.id.txt_size);
        btnNormal = (Button) findViewById(R.id.btn_normal_bar);
        btnFull = (Button) findViewById(R.id.btn_status_bar);
        btnLeft = (Button) findViewById(R.id.btn_left);
        btnCenter = (Button) findViewById(R.id.btn_center);
        btnRight = (Button) findViewById(R.id.btn_right);
        txtColorSingle = (TextView) findViewById(R.id.txt_color_single);
        txtColorMulti = (TextView) findViewById(R.id.txt_color_multiple);
        layoutColor = (LinearLayout) findViewById(R.id.layout_color);
        layoutColorSingle = (LinearLayout) layoutColor.findViewById(R.id.layout_change_color_single);
        layoutColorMulti = (LinearLayout) layoutColor.findViewById(R.id.layout_change_color_multiple);
        btnSingle = (Button) layoutColor.findViewById(R.id.btn_single);
        btnMulti = (Button) layoutColor.findViewById(R.id.btn_multiple);
        btnColor1 = (Button) layoutColor.findViewById(R.id.btn_color1);
        btnColor2 = (Button) layoutColor.findViewById(R.id.btn_color2);
        btnColor3 = (Button) layoutColor.findViewById(R.id.btn_color3);
        chkAnimation = (CheckBox) findViewById(R.id.chk_animation);
        mSwitch = (Switch) findViewById(R.id.switches_sw1);
    }

    private void initializeEvents() {
        mSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // Consumes only the first callback after initializeData raised isFirst; every
                // later toggle is handled normally.
                if (isFirst) {
                    isFirst = false;
                } else {
                    if (checked) {
                        isShow = true;
                        Intent intent = new Intent(MainActivity.this, BatteryService.class);
                        intent.setAction(BatteryService.TYPE_ALL);
                        // Normal mode sends the seek bar value; full mode sends twice the status
                        // bar height, so a 63 px status bar gives 126.
                        if (isNormal) {
                            intent.putExtra(ACTION_SIZE, sbSize.getProgress());
                        } else {
                            intent.putExtra(ACTION_SIZE, heightStatusBar * 2);
                        }
                        intent.putExtra(ACTION_LOCATION, location);
                        intent.putExtra(ACTION_ANIMATION, isAnimation);
                        // True tells the service to use the single colour, false the three-colour
                        // array.
                        intent.putExtra(ACTION_COLOR, isSingle);
                        intent.putExtra(ACTION_COLOR_SINGLE, colorSingle);
                        intent.putExtra(ACTION_COLOR_MULTI, arrColor);
                        startService(intent);
                    } else {
                        isShow = false;
                        Intent intent = new Intent(MainActivity.this, BatteryService.class);
                        // Turning off stops the service outright; no preference is written until
                        // onStop.
                        stopService(intent);
                    }
                }
            }
        });

        chkAnimation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAnimation = isChecked;
                // The checkbox value is always kept, but it only reaches the service while the bar
                // is shown.
                if (isShow) {
                    Intent intent = new Intent(MainActivity.this, BatteryService.class);
                    intent.setAction(ACTION_ANIMATION);
                    intent.putExtra(ACTION_ANIMATION, isAnimation);
                    startService(intent);
                }
            }
        });

        sbSize.setOnSeekBarChangeListener(this);
        btnNormal.setOnClickListener(this);
        btnFull.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnCenter.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnSingle.setOnClickListener(this);
        btnMulti.setOnClickListener(this);
        // The whole single-colour row opens the picker, not just its swatch.
        layoutColorSingle.setOnClickListener(this);
        btnColor1.setOnClickListener(this);
        btnColor2.setOnClickListener(this);
        btnColor3.setOnClickListener(this);
        findViewById(R.id.btn_pp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyPolicy("https://privacy-policy.example/our-policy/");
            }
        });
    }

    /**
     * Opens the given address in whatever app handles ACTION_VIEW.
     */
    private void privacyPolicy(String url) {
        // Parses the given string and hands it to startActivity as an ACTION_VIEW intent.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Android 6.0 mới
     * yêu cầu cấp quyền overlay view cho ứng dụng
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkDrawOverlaysPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens the system overlay-permission screen for this package only when the permission
            // is missing; below API 23 nothing is requested.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_DRAW_OVERLAY_PERMISSIONS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only reports whether the overlay permission is now granted; no state changes either way.
        if (requestCode == REQUEST_CODE_DRAW_OVERLAY_PERMISSIONS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "Settings.canDrawOverlays... true", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Settings.canDrawOverlays... false", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows every progress change, whether from the user or from setProgress.
        txtSize.setText(progress + "");
        if (isShow) {
            setHeightBar(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_normal_bar:
                // Acts only on an actual mode change; tapping the already selected mode does
                // nothing.
                if (!isNormal) {
                    if (isShow) {
                        // Switching back to normal resizes a shown bar to the current seek bar
                        // value.
                        setHeightBar(sbSize.getProgress());
                    }
                    findViewById(R.id.layout_bar_thickness).setVisibility(LinearLayout.VISIBLE);
                    btnNormal.setBackgroundColor(Color.parseColor("#EC407A"));
                    btnFull.setBackgroundColor(Color.parseColor("#CC212121"));
                    isNormal = true;
                }
                break;
            case R.id.btn_status_bar:
                if (isNormal) {
                    if (isShow) {
                        // Full mode resizes to twice the status bar height, ignoring the seek bar.
                        setHeightBar(heightStatusBar * 2);
                    }
                    findViewById(R.id.layout_bar_thickness).setVisibility(LinearLayout.GONE);
                    btnNormal.setBackgroundColor(Color.parseColor("#CC212121"));
                    btnFull.setBackgroundColor(Color.parseColor("#EC407A"));
                    isNormal = false;
                }
                break;
            case R.id.btn_left:
                // Skips the update when this location is already selected, so no duplicate intent
                // is sent.
                if (location != ACTION_LOCATION_LEFT) {
                    setLocationBar(ACTION_LOCATION_LEFT);
                }
                break;
            case R.id.btn_center:
                if (location != ACTION_LOCATION_CENTER) {
                    setLocationBar(ACTION_LOCATION_CENTER);
                }
                break;
            case R.id.btn_right:
                if (location != ACTION_LOCATION_RIGHT) {
                    setLocationBar(ACTION_LOCATION_RIGHT);
                }
                break;
            case R.id.btn_single:
                // Only a switch from multi to single repaints the swatch, swaps the visible layout
                // and pushes the single colour.
                if (!isSingle) {
                    txtColorSingle.setBackgroundColor(colorSingle);
                    layoutColorSingle.setVisibility(LinearLayout.VISIBLE);
                    layoutColorMulti.setVisibility(LinearLayout.INVISIBLE);
                    btnMulti.setBackgroundColor(Color.parseColor("#CC212121"));
                    btnSingle.setBackgroundColor(Color.parseColor("#EC407A"));
                    isSingle = true;
                    if (isShow) {
                        Intent intent = new Intent(this, BatteryService.class);
                        intent.setAction(ACTION_COLOR_SINGLE);
                        intent.putExtra(ACTION_COLOR_SINGLE, colorSingle);
                        startService(intent);
                    }
                }
                break;
            case R.id.btn_multiple:
                // Rebuilds the gradient preview and the three swatches before showing the multi
                // layout, then sends the whole array if the bar is shown.
                if (isSingle) {
                    setColorMulti();
                    layoutColorMulti.setVisibility(LinearLayout.VISIBLE);
                    layoutColorSingle.setVisibility(LinearLayout.INVISIBLE);
                    btnSingle.setBackgroundColor(Color.parseColor("#CC212121"));
                    btnMulti.setBackgroundColor(Color.parseColor("#EC407A"));
                    btnColor1.setBackgroundColor(arrColor[0]);
                    btnColor2.setBackgroundColor(arrColor[1]);
                    btnColor3.setBackgroundColor(arrColor[2]);
                    isSingle = false;
                    if (isShow) {
                        Intent intent = new Intent(this, BatteryService.class);
                        intent.setAction(ACTION_COLOR_MULTI);
                        intent.putExtra(ACTION_COLOR_MULTI, arrColor);
                        startService(intent);
                    }
                }
                break;
            // Single-colour edits go to colorSingle; the numbered buttons below edit one gradient
            // slot each.
            case R.id.layout_change_color_single:
                showDialog(txtColorSingle);
                break;
            case R.id.btn_color1:
                showDialog(btnColor1, 0);
                break;
            case R.id.btn_color2:
                showDialog(btnColor2, 1);
                break;
            case R.id.btn_color3:
                showDialog(btnColor3, 2);
                break;
            default:
                break;
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform dimension is missing, leaving the result at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void setBackGroundButton(int num) {
        // Maps a location code to the order of highlighted and dimmed buttons.
        switch (num) {
            case ACTION_LOCATION_LEFT:
                setBackgroundLocation(btnLeft, btnCenter, btnRight);
                break;
            case ACTION_LOCATION_CENTER:
                setBackgroundLocation(btnCenter, btnLeft, btnRight);
                break;
            case ACTION_LOCATION_RIGHT:
                setBackgroundLocation(btnRight, btnCenter, btnLeft);
                break;
        }
    }

    /**
     * The first view gets the selected colour, the other two the dimmed one.
     */
    private void setBackgroundLocation(View first, View second, View third) {
        first.setBackgroundColor(Color.parseColor("#EC407A"));
        second.setBackgroundColor(Color.parseColor("#CC212121"));
        third.setBackgroundColor(Color.parseColor("#CC212121"));
    }

    private void setLocationBar(int actionLocation) {
        // Repaints first, then stores the code, and notifies the service only while the bar is
        // shown.
        setBackGroundButton(actionLocation);
        location = actionLocation;
        if (isShow) {
            Intent intent = new Intent(this, BatteryService.class);
            intent.setAction(ACTION_LOCATION);
            intent.putExtra(ACTION_LOCATION, actionLocation);
            startService(intent);
        }
    }

    /**
     * Sends a resize unconditionally; every caller checks isShow first.
     */
    private void setHeightBar(int progress) {
        Intent intent = new Intent(this, BatteryService.class);
        intent.setAction(BatteryService.TYPE_RESIZE);
        intent.putExtra(ACTION_SIZE, progress);
        startService(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves every option whenever the activity leaves the foreground, so the next onCreate
        // restores the same state.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(DATA_SHOW, isShow);
        edit.putBoolean(DATA_NORMAL, isNormal);
        // In full mode the stored height is twice the status bar height rather than the seek bar
        // value.
        if (isNormal) {
            edit.putInt(DATA_HEIGHT, sbSize.getProgress());
        } else {
            edit.putInt(DATA_HEIGHT, heightStatusBar * 2);
        }
        edit.putInt(DATA_LOCATION, location);
        edit.putBoolean(DATA_ANIMATION, isAnimation);
        edit.putBoolean(DATA_COLOR, isSingle);
        edit.putInt(DATA_COLOR_SINGLE, colorSingle);
        edit.putInt(DATA_COLOR_MULTI1, arrColor[0]);
        edit.putInt(DATA_COLOR_MULTI2, arrColor[1]);
        edit.putInt(DATA_COLOR_MULTI3, arrColor[2]);
        // apply writes asynchronously and does not report failure.
        edit.apply();
    }

    public void showDialog(final View view) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the OK and cancel buttons close the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog_color);

        final ColorPickerView pickerView = (ColorPickerView) dialog.findViewById(R.id.colorPicker);
        // The picker opens at the current single colour.
        pickerView.setColor(colorSingle);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK overwrites colorSingle, repaints the passed view and pushes the colour if the
                // bar is shown.
                colorSingle = pickerView.getColor();
                view.setBackgroundColor(colorSingle);
                dialog.dismiss();
                if (isShow) {
                    Intent intent = new Intent(MainActivity.this, BatteryService.class);
                    intent.setAction(ACTION_COLOR_SINGLE);
                    intent.putExtra(ACTION_COLOR_SINGLE, colorSingle);
                    startService(intent);
                }
            }
        });

        dialog.findViewById(R.id.btn_cannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without touching colorSingle or the service.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Edits arrColor[num], where num is 0 to 2. The picker starts from colorSingle, not from the
     * current value of that slot.
     */
    public void showDialog(final View view, final int num) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog_color);

        final ColorPickerView pickerView = (ColorPickerView) dialog.findViewById(R.id.colorPicker);
        pickerView.setColor(colorSingle);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen colour goes both onto the tapped swatch and into its array slot.
                view.setBackgroundColor(pickerView.getColor());
                arrColor[num] = pickerView.getColor();
                // Rebuilds the gradient preview so it shows the updated slot.
                setColorMulti();
                dialog.dismiss();
                if (isShow) {
                    Intent intent = new Intent(MainActivity.this, BatteryService.class);
                    intent.setAction(ACTION_COLOR_MULTI);
                    // The whole array is sent, not only the changed slot.
                    intent.putExtra(ACTION_COLOR_MULTI, arrColor);
                    startService(intent);
                }
            }
        });

        dialog.findViewById(R.id.btn_cannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setColorMulti() {
        // Spreads the three colours across the preview from left to right in arrColor order.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, arrColor);
        // Square corners so the gradient fills the preview's rectangle.
        gd.setCornerRadius(0f);
        txtColorMulti.setBackgroundDrawable(gd);
    }
}
