/*
 * Lists a fixed seven call-screen ringtones labelled "Call Screen Ringtone 1" to "7". A check mark
 * shows on the row whose position equals the selected ringtone stored in Preferences.
 */
package com.valbedor.bubble.callscreen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.util.Preferences;

public class AdapterForRingtone extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater = null;

    /**
     * The inflater comes from the system service and is reused for every row.
     */
    public AdapterForRingtone(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // Positions run 0 to 6.
        return 7;
    }

    @Override
    public Object getItem(int i) {
        // Item and id are just the position, which matches the index stored as the selected
        // ringtone.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Reread on each row, so after the choice changes, notifyDataSetChanged moves the check.
        int SelectedRingtone = Preferences.getSelectedRingtone(context);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.ringtone_list_item, null);
        }

        ImageView img_check = (ImageView) convertView.findViewById(R.id.img_arrow);
        TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
        // A stored value of 2 marks position 2, the row labelled "Call Screen Ringtone 3".
        if (position ==SelectedRingtone) {
            img_check.setVisibility(View.VISIBLE);
        }else {
            // GONE clears a check a reused view may still carry from another row.
            img_check.setVisibility(View.GONE);
        }
        txt_name.setText("Call Screen Ringtone " + (position + 1));

        return convertView;
    }
}
