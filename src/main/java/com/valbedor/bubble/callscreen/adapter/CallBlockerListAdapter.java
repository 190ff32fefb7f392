/*
 * Lists blocked contacts from BlockListGS entries, each with a name, a number and a delete button.
 * Deleting removes the number from the comma-separated block string kept in the AllData.MAIN_PREFS
 * shared preferences under AllData.BLOCK_STRING. It also drops the entry from the list and
 * refreshes the rows. The list is shared with the caller, so the removal shows there too.
 */
package com.valbedor.bubble.callscreen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.gs.BlockListGS;
import com.valbedor.bubble.callscreen.util.AllData;
import com.valbedor.bubble.callscreen.util.Preferences;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CallBlockerListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BlockListGS> mArrayList = new ArrayList<>();


    /**
     * The caller's list is kept by reference, so deletions here change it too.
     */
    public CallBlockerListAdapter(Context context, ArrayList<BlockListGS> arrayList) {
        this.context = context;
        this.mArrayList = arrayList;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View vi = view;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolderItem viewHolder = new ViewHolderItem();
        BlockListGS entry = mArrayList.get(position);
        // Each call inflates a new row and ignores any view offered for reuse.
        vi = inflater.inflate(R.layout.callblock_list_item, null);
        viewHolder.TxtTitle = (TextView) vi.findViewById(R.id.txt_block_contact_name);
        viewHolder.TxtNumber = (TextView) vi.findViewById(R.id.txt_block_contact_number);
        viewHolder.ImgDelete = (ImageButton) vi.findViewById(R.id.img_call_log_delete);
        String number = entry.getNumber();
        vi.setTag(viewHolder);
        viewHolder.TxtTitle.setText(entry.getName());

        viewHolder.TxtNumber.setText(number);
        viewHolder.ImgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the number again from the list at delete time, at the position captured
                // when the row was bound.
                String number = mArrayList.get(position).getNumber();
                String blockString = Preferences.getBlockString(context);
                // Removes this entry only: the first ",number" that a comma or the end follows.
                String newBlockString = blockString.replaceFirst("," + Pattern.quote(number) + "(?=,|$)", "");
                // For a block string ",123,456" and number "123" the result is ",456".
                // Pattern.quote makes a "+" in a number match literally, and the lookahead stops
                // "12" from matching inside ",123".
                SharedPreferences sp = context.getSharedPreferences(AllData.MAIN_PREFS, Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putString(AllData.BLOCK_STRING, newBlockString);
                // apply saves asynchronously; the in-memory preferences show the new string at
                // once.
                ed.apply();
                // Removing by position and then notifyDataSetChanged rebinds every row, so each
                // delete listener gets its new position.
                mArrayList.remove(position);
                notifyDataSetChanged();
            }
        });

        return vi;
    }


    private static class ViewHolderItem {
        ImageButton ImgDelete;
        TextView TxtNumber;
        TextView TxtTitle;
    }
}
