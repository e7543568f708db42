/*
 * Shows the splash layout, resets ad-related counters in preferences, starts loading through
 * BaseActivity, and copies two launch extras into the application object. When either the
 * onTimeout or the onUrlLoaded callback arrives, it schedules the move to MainActivity after 1.4
 * seconds, and the splash then finishes itself.
 */
package com.ellerel.bake.cakes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ellerel.bake.cakes.BaseActivity;
import com.ellerel.bake.cakes.MyAppication;
import com.ellerel.bake.cakes.R;
import com.ellerel.bake.cakes.util.PrefsHelper;

import kotlin.jvm.internal.Intrinsics;

public final class SplashActivity extends BaseActivity {
    /**
     * The main screen opens even when loading times out, once the superclass has handled the
     * timeout.
     */
    @Override
    public void onTimeout() {
        super.onTimeout();
        navigateToMain();
    }

    /**
     * The loaded data is left to the superclass; this class only moves on.
     */
    @Override
    public void onUrlLoaded(String url, String data) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(data, "data");
        super.onUrlLoaded(url, data);
        navigateToMain();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        PrefsHelper prefsHelper = PrefsHelper.INSTANCE;
        // A stored 0 for the rate-check count is replaced by 2; any other value is kept.
        if (prefsHelper.getInt2(this, prefsHelper.getCountCheckRateKey()) == 0) {
            prefsHelper.putInt2(this, prefsHelper.getCountCheckRateKey(), 2);
        }
        // The ads count goes back to 0 each time this screen is created.
        prefsHelper.putInt2(this, prefsHelper.getCountAdsKey(), 0);
        // Loading finishes later, through onTimeout or onUrlLoaded, and both of them lead to
        // navigateToMain.
        startLoading();
        Intent intent = getIntent();
        Bundle extras;
        Object autoExtra;
        if (intent != null && (extras = intent.getExtras()) != null) {
            autoExtra = extras.get("tudong");
        } else {
            autoExtra = null;
        }
        // The extras are applied only when a tudong entry is present. timeTuDong is then read too,
        // and Bundle.getInt gives 0 if that key is absent.
        if (autoExtra != null) {
            MyAppication.Companion appCompanion = MyAppication.Companion;
            MyAppication instance = appCompanion.getInstance();
            if (instance != null) {
                Intent intent1 = getIntent();
                Bundle extras1;
                Boolean auto;
                if (intent1 != null && (extras1 = intent1.getExtras()) != null) {
                    auto = extras1.getBoolean("tudong");
                } else {
                    auto = null;
                }
                if (auto == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                instance.setAuto(auto);
            }
            MyAppication instance1 = appCompanion.getInstance();
            if (instance1 != null) {
                Intent intent1 = getIntent();
                Bundle extras1;
                Integer autoTime;
                if (intent1 != null && (extras1 = intent1.getExtras()) != null) {
                    autoTime = extras1.getInt("timeTuDong");
                } else {
                    autoTime = null;
                }
                if (autoTime == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                instance1.setAutoTime(autoTime);
            }
        }
    }

    /**
     * After 1400 ms on the main thread, opens MainActivity and finishes the splash, so back does
     * not return to it.
     */
    public final void navigateToMain() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        }, 1400L);
    }
}
