/*
 * Launches Main_Activity as soon as it is created and finishes itself, after dropping the window's
 * background drawable.
 */
package com.zalbera.button.application.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Main_Activity_Splash extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove the window background.
        View v = getWindow().getDecorView();
        // Clearing the drawable's callback before removing it means the drawable no longer refers
        // back to the decor view.
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
            v.setBackground(null);
        }
        startActivity(new Intent(this, Main_Activity.class));

        // End this activity!
        finish();
    }
}
