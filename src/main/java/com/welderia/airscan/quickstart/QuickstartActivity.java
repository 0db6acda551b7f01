/*
 * Shows the quickstart pages in a ViewPager with a circle indicator, and decides where skip and
 * back lead from the int extra held in cameFrom. Every pause and back press clears the isUnlocked
 * flag in the passcode preferences. Every resume reads that flag together with the passcode-lock
 * and changed-intent flags to decide whether to start PasscodeActivity in unlock mode. The
 * changed-intent flag is reset to false on every resume, so it spares the passcode screen for one
 * resume only.
 */
package com.welderia.airscan.quickstart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.welderia.airscan.R;
import com.welderia.airscan.activity.MainActivity;
import com.welderia.airscan.activity.PasscodeActivity;
import com.welderia.airscan.adapters.QuickstartPagerAdapter;
import com.welderia.airscan.customview.CirclePageIndicator;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;

public class QuickstartActivity extends FragmentActivity {

    /**
     * Values for the EXTRA_CAME_FROM int extra; the skip and back handlers compare cameFrom
     * against these two only.
     */
    public static final int EXTRA_CAME_FROM_SPLASH = 42;
    public static final int EXTRA_CAME_FROM_SETTINGS = 43;
    public static final String EXTRA_CAME_FROM = "EXTRA_CAME_FROM";

    private ViewPager viewPager;

    private QuickstartPagerAdapter pagerAdapter;

    private Button skipButton;

    /**
     * Stays -1 when the intent has no extras; if extras exist but lack the key, Bundle.getInt
     * yields 0. In either case skip and back fall into their default branches and do nothing.
     */
    public int cameFrom = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // The skip listener reads cameFrom at click time, not at creation, so filling it after
        // initUI still takes effect.
        initUI();
        getExtras();
    }

    private void initUI() {
        L.d("initializing ui");

        viewPager = (ViewPager) findViewById(R.id.act_tutorial_vp);
        skipButton = (Button) findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the splash screen, skip moves on to MainActivity; from settings it only
                // closes this screen.
                switch (cameFrom) {
                    case EXTRA_CAME_FROM_SPLASH:
                        Intent intent = new Intent();
                        intent.setClass(QuickstartActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        // overridePendingTransition is called right after finish so the push-left
                        // animation replaces the default transition.
                        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
                        break;
                    case EXTRA_CAME_FROM_SETTINGS:
                        finish();
                        overridePendingTransition(R.animator.push_top_bottom_in,
                                R.animator.push_top_bottom_out);
                        break;
                    default:
                        break;
                }
            }
        });

        pagerAdapter = new QuickstartPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        circleIndicator.setViewPager(viewPager);
    }

    /**
     * get the launch extras
     */
    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cameFrom = extras.getInt(EXTRA_CAME_FROM);
        }
    }

    @Override
    public void onBackPressed() {
        // Back clears isUnlocked first, so a later resume with the passcode lock on asks for the
        // passcode again. super.onBackPressed is not called, so outside the settings case back
        // leaves this screen open.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);
        editor.commit();

        switch (cameFrom) {
            case EXTRA_CAME_FROM_SETTINGS:
                finish();
                overridePendingTransition(R.animator.push_top_bottom_in, R.animator.push_top_bottom_out);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // commit writes synchronously before returning, so the cleared flag is stored by the time
        // onPause ends.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPref = getSharedPreferences(AppUtil.getStringRes(R.string.passcode),
                Context.MODE_PRIVATE);
        // Locked = true; Unlocked = false
        boolean isPasscodeBoolean = sharedPref.getBoolean(AppUtil.getStringRes(R.string.isPasscodeLock),
                false);

        // Locked = false; Unlocked = true
        boolean isUnlockedBoolean = sharedPref.getBoolean(AppUtil.getStringRes(R.string.isUnlocked),
                false);

        sharedPref.getBoolean(AppUtil.getStringRes(R.string.appLaunched), true);

        // when the intent was changed, don't trigger passcode screen
        boolean isIntentChanged = sharedPref.getBoolean(
                AppUtil.getStringRes(R.string.changedIntent), true);

        // The passcode screen starts only when the lock is enabled, the app is not unlocked, and
        // changedIntent is false. Example: isPasscodeLock true, isUnlocked false, changedIntent
        // missing (default true) means no passcode screen on this resume. Since changedIntent is
        // then written false, the next resume with the same flags starts PasscodeActivity.
        if (!isUnlockedBoolean && isPasscodeBoolean && !isIntentChanged) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(AppUtil.getStringRes(R.string.appLaunched), false);
            editor.commit();

            L.v("this should trigger hahahahahahahha");
            Intent intent = new Intent(this, PasscodeActivity.class);
            // The choice extra carries the passcode_unlock string, so PasscodeActivity receives
            // the unlock choice rather than some other value.
            intent.putExtra(AppUtil.getStringRes(R.string.passcode_choice_key),
                    AppUtil.getStringRes(R.string.passcode_unlock));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Runs on every resume, whether or not the passcode screen was started, so a set
        // changedIntent flag covers a single resume.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), false);
        editor.commit();

    }
}
