package com.example.administrator.dxuser.activitys;

import android.support.v7.app.AppCompatActivity;

/** The app's base for AppCompat screens. */
public class BaseAppCompatActivity extends AppCompatActivity {
}
