/*
 * Shows a fullscreen splash, makes sure storage and camera permissions are granted, then opens
 * StartActivity after 3 seconds and finishes. On API 23 and later, missing permissions are
 * requested through Dexter, and a denial shows a dialog whose buttons are handled by
 * SettingsClickListener and CancelClickListener. Coming back with request code 123 asks again,
 * while permission result code 101 or a full grant starts the delay. splashHandler holds the
 * pending launch and drops it in onDestroy.
 */
package com.valrelin.bdayphotocake;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import core.event.listener.CancelClickListener;
import core.event.listener.SettingsClickListener;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;
import java.util.Objects;

public class Splash extends AppCompatActivity {
    public static final int defaultValue = 0;
    public final Handler splashHandler = new Handler();

    /**
     * Finishing the splash keeps Back from returning to it from StartActivity.
     */
    public class LaunchStartActivity implements Runnable {
        public void run() {
            Splash.this.startActivity(new Intent(Splash.this, StartActivity.class));
            Splash.this.finish();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with code 123 asks for the permissions again, whatever resultCode says.
        if (requestCode == 123) {
            requestPermissions();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar so the splash fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All three must be granted to skip the request.
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                startSplashDelay();
            } else {
                requestPermissions();
            }
            return;
        }
        // Below API 23 permissions are granted at install time, so the delay starts at once.
        startSplashDelay();
    }

    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 101 starts the delay; the grant results are not checked here.
        if (requestCode == 101) {
            startSplashDelay();
        }
    }


    public final void startSplashDelay() {
        // Posts the launch 3000 ms ahead on the main thread.
        splashHandler.postDelayed(new LaunchStartActivity(), 3000);
    }

    // A launch still pending when the splash goes away (back, rotation) is dropped.
    public void onDestroy() {
        super.onDestroy();
        splashHandler.removeCallbacksAndMessages(null);
    }


    public final void requestPermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // If any permission is missing, only the dialog is shown, and the splash waits for
                // the user.
                if (!report.areAllPermissionsGranted()) {
                    Objects.requireNonNull(Splash.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
                    builder.setTitle("This app needs permission to use this feature, you can grant them in app settings.");
                    builder.setMessage("This app needs write settings permission to use this feature, you can turn on it in app settings.");
                    SettingsClickListener listener = new SettingsClickListener(Splash.this);
                    builder.setPositiveButton("SETTINGS", listener);
                    CancelClickListener cancelListener = new CancelClickListener(Splash.this);
                    builder.setNegativeButton("CANCEL", cancelListener);
                    builder.create().show();
                }

                if (report.areAllPermissionsGranted()) {
                    startSplashDelay();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(
                    List<PermissionRequest> permissions,
                    PermissionToken token
            ) {
                // Goes on to the system prompt without showing any rationale first.
                token.continuePermissionRequest();
            }
        }).check();
    }


}
