package com.example.administrator.dxuser.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Binding a phone number. Its content is not part of this project: a plain screen with its title. */
public class BindingPhoneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title TextView is the whole content view; no layout resource is used.
        TextView title = new TextView(this);
        title.setText("绑定手机号");
        setContentView(title);
    }
}
