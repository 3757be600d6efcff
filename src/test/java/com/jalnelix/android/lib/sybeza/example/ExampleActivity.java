package com.jalnelix.android.lib.sybeza.example;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * One page of the app; SybeZa lays its overlay over it.
 */
public class ExampleActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("SybeZa example page");
        setContentView(text);
    }
}
