package com.valbedor.bubble.callscreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valbedor.bubble.callscreen.fragments.Fragment_contact_pick;

/**
 * Hosts Fragment_contact_pick, which sets the picked contact as this activity's result and
 * finishes it.
 */
public class ContactPickActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_pick);
        // A platform fragment, so the platform FragmentManager hosts it.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new Fragment_contact_pick())
                .commit();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
    }
}
