/*
 * Starts the app: it readies the H5 package through Html5Package, then opens SandboxActivity on
 * the package's index URL and closes itself.
 */
package com.melmevia.gamehall.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melmevia.gamehall.utils.Html5Package;

/**
 * Launcher: prepares the H5 package, then opens its index page in SandboxActivity.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is set up with the application context before init and getIndexUrl run. The
        // returned object is not kept.
        Html5Package.getInstance(getApplicationContext());
        Html5Package.init();
        Intent intent = new Intent(this, SandboxActivity.class);
        intent.setData(Uri.parse(Html5Package.getIndexUrl()));
        startActivity(intent);
        // Finishing means Back from the web screen does not come back here. AppTest checks that
        // the launcher is finishing.
        finish();
    }
}
