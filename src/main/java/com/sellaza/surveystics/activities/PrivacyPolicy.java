/*
 * Shows the privacy policy by inflating one layout in onCreate; the activity keeps no fields and
 * overrides nothing else.
 */
package com.sellaza.surveystics.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sellaza.surveystics.R;

/**
 * Shows the privacy policy that Settings opens.
 */
public class PrivacyPolicy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
