/*
 * Fragment with no logic of its own: it inflates the fragment_call_log_new layout and returns it
 * unattached, leaving the container to add it.
 */
package com.valbedor.bubble.callscreen.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbedor.bubble.callscreen.R;

//THIS FRAGMENT TO SHOW CAL LOG
public class FragmentCallLogNew extends Fragment{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_call_log_new,container,false);
    }
}
