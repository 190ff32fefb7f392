package com.valbedor.bubble.callscreen.fragments;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.adapter.AdapterDialerContactList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Keypad tab: the typed number, the keys, delete and call, and below them the contacts whose
 * numbers, without their spaces, dashes, brackets and dots, contain what is typed. Tapping a
 * contact calls its matching number.
 */
public class FragmentDialer extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    // Column 0 is the contact id the adapter groups by; 1 and 2 are what it reads.
    private static final String[] PROJECTION = {
            Phone.CONTACT_ID,
            Phone.LOOKUP_KEY,
            Phone.DISPLAY_NAME,
            Phone._ID,
            Phone.NUMBER
    };
    private static final int COLUMN_NUMBER = 4;
    private static final int[] KEYS = {R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3,
            R.id.btn_key_4, R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8,
            R.id.btn_key_9, R.id.btn_key_star, R.id.btn_key_hash};

    TextView txt_number;
    StickyListHeadersListView contactList;
    AdapterDialerContactList mContactAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialer, container, false);
        txt_number = (TextView) v.findViewById(R.id.txt_dial_number);
        contactList = (StickyListHeadersListView) v.findViewById(R.id.DialerContactListView);
        mContactAdapter = new AdapterDialerContactList(getActivity());
        contactList.setAdapter(mContactAdapter);

        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNumber(txt_number.getText().toString() + ((Button) view).getText());
            }
        };
        for (int id : KEYS) {
            v.findViewById(id).setOnClickListener(keyListener);
        }
        v.findViewById(R.id.btn_key_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = txt_number.getText().toString();
                if (number.length() > 0) {
                    setNumber(number.substring(0, number.length() - 1));
                }
            }
        });
        v.findViewById(R.id.btn_key_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = txt_number.getText().toString();
                if (number.length() == 0) {
                    Toast.makeText(getActivity(), R.string.dialer_empty_number, Toast.LENGTH_SHORT).show();
                } else {
                    call(number);
                }
            }
        });
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor mCursor = mContactAdapter.getCursor();
                mCursor.moveToPosition(position);
                call(mCursor.getString(COLUMN_NUMBER));
            }
        });

        return v;
    }

    private void setNumber(String number) {
        txt_number.setText(number);
        if (number.length() == 0) {
            getLoaderManager().destroyLoader(0);
            mContactAdapter.swapCursor(null);
        } else {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    private void call(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Sorted by name, then contact id, so the rows of one contact are adjacent.
        return new CursorLoader(getActivity(), Phone.CONTENT_URI, PROJECTION,
                "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" + Phone.NUMBER + ", ' ', ''), '-', ''), '(', ''), ')', ''), '.', '') LIKE ?",
                new String[]{"%" + txt_number.getText() + "%"},
                Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC, " + Phone.CONTACT_ID + " ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mContactAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mContactAdapter.swapCursor(null);
    }
}
