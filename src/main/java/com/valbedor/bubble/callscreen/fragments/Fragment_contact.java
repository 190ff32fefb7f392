/*
 * Lists device contacts that have a phone number, sorted by display name, with a search box, a
 * letter side bar and an add-contact icon, and opens a details screen for the tapped contact. Each
 * text edit stores the search term and restarts loader 0, and onCreateLoader builds its query from
 * the filter URI or the full contacts URI depending on that term. onLoadFinished hands each new
 * cursor to the adapter, which the side bar and the item click handler then read. The add icon
 * opens the system insert-contact screen and shows a toast when no app handles it.
 */
package com.valbedor.bubble.callscreen.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.valbedor.bubble.callscreen.ContactDetailsActivity;
import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.adapter.AdapterContactList;
import com.valbedor.bubble.callscreen.views.SideBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class Fragment_contact extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher {
    StickyListHeadersListView contactList;
    private String mSearchTerm;
    EditText txtbx_search;
    AdapterContactList mContactAdapter;
    ImageView img_contact_add;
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
                // Takes the first row's number, then scans for a row flagged super primary and
                // uses that number instead. Example: rows (A, 0), (B, 1) dial B, and rows (A, 0),
                // (C, 0) dial A.
                if (cursor.moveToFirst()) {
                    String number = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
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

                    // The number is URI-encoded so characters such as '#' survive inside the tel:
                    // URI, and ACTION_CALL places the call without first showing the dialer.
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
        // Runs after every edit, so each keystroke restarts loader 0 with a query built from the
        // new term.
        mSearchTerm = s.toString();
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri baseUri;
        // The three checks together mean a non-null, non-empty term; null or empty selects the
        // unfiltered contacts URI.
        if (mSearchTerm != null && (!mSearchTerm.equalsIgnoreCase("") && !(mSearchTerm.length() == 0))) {
            // The encoded term is appended as a path segment of the filter URI, so the contacts
            // provider does the matching.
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

        // HAS_PHONE_NUMBER=1 applies to both the filtered and the unfiltered query, so contacts
        // without a number never appear.
        final String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";

        // LOCALIZED collation orders names by the device locale rather than by raw character
        // codes.
        final String sortOrder = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC";
        return new CursorLoader(getActivity(), baseUri, projection, selection, null, sortOrder);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact, container, false);
        contactList=(StickyListHeadersListView)v.findViewById(R.id.ContactListView);
        txtbx_search=(EditText)v.findViewById(R.id.txtbx_search);
        img_contact_add=(ImageView)v.findViewById(R.id.img_contact_add);
        sideBar=(SideBar)v.findViewById(R.id.sideBar);
        mQueryHandler = new QueryHandler(getActivity().getContentResolver());
        txtbx_search.addTextChangedListener(this);
        // Loader id 0 is the same id that afterTextChanged restarts, so a search replaces this
        // initial load instead of adding a second one.
        getLoaderManager().initLoader(0, null, this);
        mContactAdapter = new AdapterContactList(getActivity());
        contactList.setAdapter(mContactAdapter);
        img_contact_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    Intent addContactIntent = new Intent(Intent.ACTION_INSERT,ContactsContract.Contacts.CONTENT_URI);
                    startActivity(addContactIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(getActivity(), "Add contact is not support please try default contactbook to add new contact", Toast.LENGTH_SHORT).show();
                }

            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used as the section key; -1
                // from the adapter means no matching section, and the list then stays where it is.
                int position = mContactAdapter.getPositionForSection("" + s.charAt(0));
                if (position != -1) {
                    contactList.setSelection(position);
                }
            }
        });
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as a row index into the adapter's current
                // cursor.
                Cursor mCursor = mContactAdapter.getCursor();
                mCursor.moveToPosition(position);
                String lookupKey = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                Intent mIntent = new Intent(getActivity(), ContactDetailsActivity.class);
                // The lookup key, display name and _ID travel under the extra names "lookupkey",
                // "name" and "contactid".
                mIntent.putExtra("lookupkey", lookupKey);
                mIntent.putExtra("name",mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                mIntent.putExtra("contactid",mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts._ID)));
                startActivity(mIntent);
                // Called after startActivity so that the slide animation applies to the transition
                // just started.
                getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
            }
        });
        return v;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Every finished load, including one restarted by a search edit, replaces the adapter's
        // cursor.
        mContactAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clearing the adapter on reset stops it from holding a cursor the loader is about to
        // release.
        mContactAdapter.swapCursor(null);
    }
}
