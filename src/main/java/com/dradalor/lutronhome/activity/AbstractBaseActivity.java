package com.dradalor.lutronhome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronhome.manager.SystemManager;

/**
 * Base of the application's screens: returns to the splash screen when a screen that needs a
 * loaded system is created without one.
 */
public abstract class AbstractBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isProjectLoadedSanityRequired() && SystemManager.getInstance().safeGetCurrentSystemType() == null) {
            startActivity(new Intent(this, GUISplashScreen.class));
            finish();
            return;
        }
        onCreateOverridden(savedInstanceState);
    }

    protected boolean isProjectLoadedSanityRequired() {
        return true;
    }

    public void onCreateOverridden(Bundle savedInstanceState) {
    }
}
