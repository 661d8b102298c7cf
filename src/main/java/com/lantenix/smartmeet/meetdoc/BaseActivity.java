package com.lantenix.smartmeet.meetdoc;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.lantenix.smartmeet.external.LocaleManager;

/**
 * Common base of the app's screens: each screen shows the language chosen in LanguageActivity.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
