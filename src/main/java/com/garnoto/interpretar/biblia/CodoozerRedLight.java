package com.garnoto.interpretar.biblia;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened instead of any page when the remote config does not let the app run.
 */
public class CodoozerRedLight extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen is only a centred TextView with the message, so it needs no layout resource
        // of its own.
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.red_light_message);
        message.setGravity(Gravity.CENTER);
        setContentView(message);
    }
}
