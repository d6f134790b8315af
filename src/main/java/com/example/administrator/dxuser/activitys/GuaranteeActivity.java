package com.example.administrator.dxuser.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Its content is not part of this project: a plain screen with its title. */
public class GuaranteeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole screen is this one TextView; there is no layout resource.
        TextView title = new TextView(this);
        title.setText("保障说明");
        setContentView(title);
    }
}
