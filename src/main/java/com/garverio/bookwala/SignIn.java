/*
 * Start screen whose two buttons open SignInOption and RegisterOption. On creation it builds a
 * GPSTracker and asks for fine-location permission if it is not yet granted. The tracker's
 * constructor stores nothing without that permission, so a new tracker is built once the
 * permission answer arrives. That second build is what records the position after the user grants
 * access.
 */
package com.garverio.bookwala;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.garverio.bookwala.adapter.GPSTracker;

public class SignIn extends AppCompatActivity {
    private GPSTracker gpsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        // Without the permission this tracker returns early and registers nothing.
        gpsTracker = new GPSTracker(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The request code 1 is not inspected in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        Button signIn = (Button) findViewById(R.id.button1);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignIn.this, SignInOption.class));
            }
        });
        Button register = (Button) findViewById(R.id.button2);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignIn.this, RegisterOption.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rebuilt whatever the answer was; if permission was denied, the new tracker again returns
        // early and stores nothing.
        gpsTracker = new GPSTracker(this);
    }
}
