/*
 * Shows device contacts with a phone number in a searchable, letter-indexed list and returns the
 * tapped contact to the calling activity as a result. Each edit in the search box stores the term
 * and restarts loader 0; onCreateLoader picks the contacts filter URI for a non-empty term and the
 * full contacts URI otherwise. onLoadFinished swaps each new cursor into the adapter, which the
 * side bar uses to jump to a letter and the item click handler uses to read the chosen row. A tap
 * sets RESULT_OK with the contact's lookup key, name and id, then finishes the activity.
 */
package com.valbedor.bubble.callscreen.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.adapter.AdapterContactList;
import com.valbedor.bubble.callscreen.views.SideBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class Fragment_contact_pick extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,TextWatcher{
    StickyListHeadersListView contactList;
    private String mSearchTerm;
    EditText txtbx_search;
    AdapterContactList mContactAdapter;
    SideBar sideBar;

    @SuppressLint("HandlerLeak")
    private class QueryHandler extends AsyncQueryHandler {
        private static final int TOKEN_CALL_CONTACT = 2;

        private QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (token == TOKEN_CALL_CONTACT) {
                if (cursor.moveToFirst()) {
                    String number = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // The first row's number stays chosen unless a later scan finds a row with
                    // IS_SUPER_PRIMARY equal to 1. Example: (A, 0), (B, 1) dials B; (A, 0), (C, 0)
                    // dials A.
                    do {
                        final int superPrimary = cursor.getInt(cursor.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY));
                        if (superPrimary == 1) {
                            number = cursor.getString(cursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                            break;
                        }
                    } while (cursor.moveToNext());

                    cursor.close();

                    // Encoding the number keeps characters such as '#' or '*' intact inside the
                    // tel: URI.
                    Uri callUri = Uri.parse("tel:" + Uri.encode(number));
                    Intent intent = new Intent(Intent.ACTION_CALL, callUri);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "Contact has no phone number", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private QueryHandler mQueryHandler;
    @Override
    public void afterTextChanged(Editable s) {
        // Each keystroke stores the whole current text and restarts loader 0, discarding the
        // previous query.
        mSearchTerm = s.toString();
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri baseUri;
        // Together the checks amount to non-null and non-empty; anything else falls back to
        // listing all contacts.
        if (mSearchTerm != null && (!mSearchTerm.equalsIgnoreCase("") && !(mSearchTerm.length() == 0))) {
            baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(mSearchTerm));
        } else {
            baseUri = ContactsContract.Contacts.CONTENT_URI;
        }

        final String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
                ContactsContract.Contacts.CONTACT_STATUS,
                ContactsContract.Contacts.TIMES_CONTACTED,
                ContactsContract.Contacts.LAST_TIME_CONTACTED,
                ContactsContract.Contacts.STARRED

        };

        // The phone-number filter applies both with and without a search term.
        final String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";

        // Names are ordered with the device locale's collation, ascending.
        final String sortOrder = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC";
        return new CursorLoader(getActivity(), baseUri, projection, selection, null, sortOrder);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_pick, container, false);
        contactList=(StickyListHeadersListView)v.findViewById(R.id.ContactListView);
        txtbx_search=(EditText)v.findViewById(R.id.txtbx_search);
        sideBar=(SideBar)v.findViewById(R.id.sideBar);
        mQueryHandler = new QueryHandler(getActivity().getContentResolver());
        txtbx_search.addTextChangedListener(this);
        // This uses loader id 0, the same id that afterTextChanged restarts.
        getLoaderManager().initLoader(0, null, this);
        mContactAdapter = new AdapterContactList(getActivity());
        contactList.setAdapter(mContactAdapter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the side bar's letter string is looked up; a result
                // of -1 leaves the list unscrolled.
                int position = mContactAdapter.getPositionForSection("" + s.charAt(0));
                if (position != -1) {
                    contactList.setSelection(position);
                }
            }
        });
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position doubles as the cursor row index, so the cursor must be the
                // one currently shown by the list.
                Cursor mCursor = mContactAdapter.getCursor();
                mCursor.moveToPosition(position);
                String lookupKey = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                // The result carries the extras "lookupkey", "name" and "contactid", read from
                // LOOKUP_KEY, DISPLAY_NAME and _ID of the tapped row.
                Intent result = new Intent();
                result.putExtra("lookupkey", lookupKey);
                result.putExtra("name", mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                result.putExtra("contactid", mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts._ID)));
                // setResult runs before finish, so the caller receives RESULT_OK with this intent
                // once the activity closes.
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
                // Placed after finish so that the down-and-up slide replaces the default closing
                // animation.
                getActivity().overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
            }
        });
        return v;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each completed load, first or restarted, replaces the cursor the list and side bar read
        // from.
        mContactAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A reset leaves the adapter without a cursor until the next load finishes.
        mContactAdapter.swapCursor(null);
    }
}
