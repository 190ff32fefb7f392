/*
 * Lists starred contacts and lets the user call one, unstar one by swipe, or star a new one chosen
 * in a picker activity. The list is fed by a CursorLoader over starred contacts, so star changes
 * written through the content resolver here reach the adapter through onLoadFinished. A tap
 * resolves the contact's lookup key to a phone number with an asynchronous query in the inner
 * QueryHandler, which then dials it.
 */
package com.valbedor.bubble.callscreen.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.valbedor.bubble.callscreen.ContactPickActivity;
import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.adapter.AdapterFavouriteList;
import com.valbedor.bubble.callscreen.util.AsyncContactImageLoader;

public class Fragment_Favourite extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private AsyncContactImageLoader mAsyncContactImageLoader;
    SwipeMenuListView ContactListView;
    private AdapterFavouriteList mContactsAdapter;
    private QueryHandler mQueryHandler;
    ImageView img_contact_add;
    /**
     * This request code ties the picker's result in onActivityResult to the add button.
     */
    final private int REQUEST_CODE_PICK_CONTACT=123;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View _view=inflater.inflate(R.layout.fragment_favourite,container,false);
        ContactListView=(SwipeMenuListView) _view.findViewById(R.id.ContactFavListView);
        img_contact_add=(ImageView)_view.findViewById(R.id.img_contact_add);

        // Built with the ic_contact_unknown drawable and passed to the list adapter below.
        mAsyncContactImageLoader = new AsyncContactImageLoader(getActivity(),ContextCompat.getDrawable(getActivity(), R.drawable.ic_contact_unknown));
        // Loader id 0 is the only loader here. initLoader reuses an existing one or builds it
        // through onCreateLoader, and its cursor reaches mContactsAdapter via onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        mContactsAdapter = new AdapterFavouriteList(getActivity(),mAsyncContactImageLoader);
        ContactListView.setAdapter(mContactsAdapter);
        mQueryHandler = new QueryHandler(getActivity().getContentResolver());

        ContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Moves the adapter's cursor to the tapped row to read that contact's lookup key,
                // which the phone lookup then uses.
                Cursor cursor = mContactsAdapter.getCursor();
                cursor.moveToPosition(position);
                String lookupKey = cursor.getString(AdapterFavouriteList.COLUMN_LOOKUP_KEY);
                callContact(lookupKey);

            }
        });
        // Builds one red "Delete" item, 70 dp wide, so index 0 in the menu click listener is that
        // item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(70));
                // set item title
                deleteItem.setTitle("Delete");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        ContactListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                        Cursor cursor=(Cursor)mContactsAdapter.getItem(position);
                        // Column 0 is Contacts._ID from the loader's projection. Setting STARRED
                        // to 0 takes the contact out of the starred=1 result, so it drops out of
                        // the list.
                        String id=cursor.getString(0);
                        ContentValues values = new ContentValues(1);
                        values.put(ContactsContract.Contacts.STARRED, 0);
                        getActivity().getContentResolver().update(ContactsContract.Contacts.CONTENT_URI,values,"_id="+id,null);
                        break;
                    case 1:
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        // set creator
        ContactListView.setMenuCreator(creator);


        //button for choose contact to fav
        img_contact_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the contact picker for a result and applies a slide animation to the
                // transition.
                Intent intent=new Intent(getActivity(),ContactPickActivity.class);
                startActivityForResult(intent,REQUEST_CODE_PICK_CONTACT);
                getActivity().overridePendingTransition(R.anim.slide_from_up,R.anim.slide_to_down);
            }
        });
        return _view;
    }
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_PICK_CONTACT:
                // A cancelled or failed pick changes nothing. A successful one stars the contact
                // whose _ID the picker returned in the contactid extra.
                if(requestCode==REQUEST_CODE_PICK_CONTACT && resultCode==Activity.RESULT_OK){
                    String id=data.getStringExtra("contactid");
                    ContentValues values = new ContentValues(1);
                    values.put(ContactsContract.Contacts.STARRED, 1);
                    // a missing id matches no contact
                    if (id != null) {
                        getActivity().getContentResolver().update(ContactsContract.Contacts.CONTENT_URI,values,ContactsContract.Contacts._ID+"=?",new String[]{id});
                    }
                }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Only starred contacts are loaded, sorted by display name using the device locale's
        // collation.
        String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.CONTACT_STATUS,
                ContactsContract.Contacts.TIMES_CONTACTED,
                ContactsContract.Contacts.LAST_TIME_CONTACTED,
                ContactsContract.Contacts.STARRED,
        };
        return new CursorLoader(getActivity(), ContactsContract.Contacts.CONTENT_URI,
                projection, "starred=1", null,
                ContactsContract.Contacts.DISPLAY_NAME+" COLLATE LOCALIZED ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor hands the new cursor to the adapter without closing the old one, which stays
        // owned by the loader.
        mContactsAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor.
        mContactsAdapter.swapCursor(null);
    }


    /**
     * Resolves a contact's lookup key to a phone number off the main thread, and onQueryComplete
     * handles the result.
     */
    @SuppressLint("HandlerLeak")
    private class QueryHandler extends AsyncQueryHandler {
        private final static int TOKEN_CALL_CONTACT = 2;


        private QueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Queries every column of the phone rows whose lookup column equals the key.
         */
        private void callContact(String lookupKey) {
            startQuery(TOKEN_CALL_CONTACT, null,
                    Phone.CONTENT_URI, 	null, "lookup=?", new String[] {lookupKey },
                    null);
        }
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case TOKEN_CALL_CONTACT:
                    // Picks the first number unless a later row is marked super-primary, and shows
                    // a toast if there are no phone rows. The cursor is closed in both branches.
                    if (cursor.moveToFirst()) {
                        String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                        do {
                            int type = cursor.getInt(cursor.getColumnIndex(Phone.IS_SUPER_PRIMARY));
                            if (type == 1) {
                                number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                                break;
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                        final Uri uri = Uri.parse("tel:" + Uri.encode(number));
                        final Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);
                    } else {
                        cursor.close();
                        Toast.makeText(getActivity(), "Contact has no phone number",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
    /**
     * Called by the list's click listener. It only starts the asynchronous lookup, so the call is
     * placed after this method returns.
     */
    private void callContact(String lookupKey) {
        mQueryHandler.callContact(lookupKey);
    }
}
