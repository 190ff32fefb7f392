package com.valbedor.bubble.callscreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.valbedor.bubble.callscreen.fragments.MainOneFragment;
import com.valbedor.bubble.callscreen.fragments.MainTwoFragment;

/**
 * Home screen: the tiles of MainOneFragment above the promoted apps of MainTwoFragment.
 */
public class MainActivity extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // After a recreation the fragment manager restores both fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_main_one, new MainOneFragment())
                    .add(R.id.frame_main_two, new MainTwoFragment())
                    .commit();
        }
    }
}
