package com.example.administrator.dxuser;

import android.app.Activity;
import android.os.Bundle;

import com.example.administrator.dxuser.fragment.LiveFragment;

/** The main screen, opened by the splash when a token is stored: it shows the live list (LiveFragment). */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fl_main, new LiveFragment()).commit();
        }
    }
}
