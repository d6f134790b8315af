package com.example.administrator.dxuser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.administrator.dxuser.activitys.PersonalSettingsActivity;
import com.example.administrator.dxuser.fragment.LiveFragment;

/** The main screen, opened by the splash when a token is stored: it shows the live list (LiveFragment)
 * and a button to the personal settings. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on first creation. After recreation the FragmentManager restores LiveFragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fl_main, new LiveFragment()).commit();
        }
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings open on top of this screen, which stays in the back stack.
                startActivity(new Intent(MainActivity.this, PersonalSettingsActivity.class));
            }
        });
    }
}
