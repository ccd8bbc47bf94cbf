/*
 * Activity helper that opens ViewFinderMainActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes any
 * activities above an existing instance, then finishes itself so Back does not return here.
 */
package com.jalmeto.cadrage.viewfinder.util.Increaser;

import android.app.Activity;
import android.content.Intent;

import com.jalmeto.cadrage.ViewFinderMainActivity;

public class CadrageMainStarter extends Activity {

    public void startCadrageMain() {
        Intent i = new Intent(this, ViewFinderMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

}
