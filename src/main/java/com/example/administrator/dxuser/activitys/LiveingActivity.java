package com.example.administrator.dxuser.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Its content is not part of this project: a plain screen with its title. */
public class LiveingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This TextView is the entire content; no layout resource is inflated.
        TextView title = new TextView(this);
        title.setText("直播中");
        setContentView(title);
    }
}
