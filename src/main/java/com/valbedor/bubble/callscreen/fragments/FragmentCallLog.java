/*
 * Shows the device call log in a swipeable list, filtered to all calls or to missed calls, and
 * lets the user dial an entry, delete one row by swipe, or clear the whole log. Call-log queries
 * run off the main thread through an inner AsyncQueryHandler. Each finished query hands its cursor
 * to whichever adapter mCallLogAdapter holds at that moment. The segmented filter and the
 * Edit/Done toggle both replace that adapter before starting a new query, so the result lands in
 * the fresh adapter. Deletes go straight to the content resolver and are skipped when
 * WRITE_CALL_LOG is not granted.
 */
package com.valbedor.bubble.callscreen.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.adapter.CallLogAdapter;
import com.valbedor.bubble.callscreen.util.AsyncContactNameLoader;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

public class FragmentCallLog extends Fragment implements AdapterView.OnItemClickListener{
    private CallLogAdapter mCallLogAdapter ;
    private AsyncContactNameLoader mAsyncContactNameLoader;
    private QueryHandler mQueryHandler;
    /**
     * The cursor currently shown in the list and managed by the activity. It is kept so the next
     * call-log result can stop managing it and close it.
     */
    private Cursor mCallLogCursor;
    /**
     * This label doubles as the mode switch. Its text is "Edit" in normal mode and "Done" in edit
     * mode, and the listeners compare that text to decide which mode is active.
     */
    TextView txt_edit;
    RadioButton GroupAll;
    SegmentedGroup GroupCallType;
    SwipeMenuListView CallLogList;
    /**
     * The clear-all button is visible only while the fragment is in edit mode.
     */
    TextView txt_clear;
    RadioButton GroupMissed;
    AlertDialog.Builder alert_ask_clear;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view=inflater.inflate(R.layout.fragment_call_log,container,false);

        // fragment element
        CallLogList=(SwipeMenuListView)_view.findViewById(R.id.CallLogListView);
        GroupCallType=(SegmentedGroup)_view.findViewById(R.id.GroupType);
        txt_edit=(TextView) _view.findViewById(R.id.txt_call_log_edit);
        txt_clear=(TextView)_view.findViewById(R.id.txt_call_log_clear);

        // One loader instance is passed to every CallLogAdapter this fragment creates.
        mAsyncContactNameLoader = new AsyncContactNameLoader(getActivity(), "Unknown");
        GroupAll=(RadioButton)_view.findViewById(R.id.GroupAll);
        GroupMissed=(RadioButton)_view.findViewById(R.id.GroupMissed);

        //processing
        CallLogList.setOnItemClickListener(this);
        // Builds one red "Delete" item, 70 dp wide, for each row's swipe menu, so menu index 0 in
        // the click listener below is that item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext()
                );
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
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
        CallLogList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only index 0 exists in the menu the creator builds, so the index 1 case does
                // nothing.
                switch (index) {
                    case 0:
                        // delete
                        Cursor cursor=(Cursor)mCallLogAdapter.getItem(position);
                        // Column 0 of the row is used as the call log _ID in the delete selection.
                        String id=cursor.getString(0);
                        // Without WRITE_CALL_LOG the swipe menu just closes and nothing is
                        // deleted.
                        if (ActivityCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.WRITE_CALL_LOG)!= PackageManager.PERMISSION_GRANTED) {
                            return false;
                        }
                        // Deletes only the rows whose _ID equals the value, which is passed as a
                        // bound argument.
                        getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI,CallLog.Calls._ID+"=?",new String[]{id});
                        break;
                    case 1:
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        // set creator
        CallLogList.setMenuCreator(creator);

        // ajust listview with db
        mQueryHandler = new QueryHandler(getActivity().getContentResolver());
        // The adapter starts with no cursor and a last argument of 0. The asynchronous query just
        // below fills it through onQueryComplete, which reads the field mCallLogAdapter at the
        // moment the result arrives.
        mCallLogAdapter = new CallLogAdapter(getActivity(), null, mAsyncContactNameLoader, 0);
        mQueryHandler.getCallLog();
        CallLogList.setAdapter(mCallLogAdapter);
        GroupCallType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Switching the filter always leaves edit mode first, so the new adapter is built
                // with 0 and the clear button is hidden.
                if(txt_edit.getText().toString().equalsIgnoreCase("Done")){
                    txt_edit.setText("Edit");
                    txt_clear.setVisibility(View.GONE);
                }
                // Any checked id other than GroupAll is treated as the missed-calls filter.
                if(checkedId==R.id.GroupAll){
                    mCallLogAdapter=new CallLogAdapter(getActivity(),null,mAsyncContactNameLoader,0);
                    mQueryHandler.getCallLog();
                }
                else {
                    mCallLogAdapter=new CallLogAdapter(getActivity(),null,mAsyncContactNameLoader,0);
                    mQueryHandler.getMissedCallLog();
                }
                // The adapter is attached right after the query starts, and the cursor reaches it
                // later through changeCursor.
                CallLogList.setAdapter(mCallLogAdapter);
            }
        });
        txt_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering edit mode: a new adapter with last argument 1 is filled using the
                // filter the segmented group currently shows, read from GroupAll.
                if(txt_edit.getText().toString().equalsIgnoreCase("Edit")){
                    mCallLogAdapter=new CallLogAdapter(getActivity(),null,mAsyncContactNameLoader,1);
                    if(GroupAll.isChecked()) {
                        mQueryHandler.getCallLog();
                    }
                    else{
                        mQueryHandler.getMissedCallLog();
                    }
                    txt_clear.setVisibility(View.VISIBLE);
                    txt_edit.setText("Done");
                }
                else{
                    // Leaving edit mode restores an adapter with last argument 0 and re-queries
                    // the current filter.
                    txt_clear.setVisibility(View.GONE);
                    txt_edit.setText("Edit");
                    mCallLogAdapter=new CallLogAdapter(getActivity(),null,mAsyncContactNameLoader,0);
                    if(GroupAll.isChecked())
                        mQueryHandler.getCallLog();
                    else
                        mQueryHandler.getMissedCallLog();
                }
                CallLogList.setAdapter(mCallLogAdapter);
            }
        });
        txt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation on every tap before anything is removed.
                alert_ask_clear=new AlertDialog.Builder(getActivity());
                alert_ask_clear.setMessage("Are you sure want to clear call log");
                alert_ask_clear.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // clear call log
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(getActivity(),"Permission not granted for clear call log",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A null selection and null arguments delete every row of the call
                            // log, not only the filtered rows on screen.
                            getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI,null,null);
                    }
                });
                // "No" does nothing beyond the dialog's own dismissal.
                alert_ask_clear.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                alert_ask_clear.show();

            }
        });
        return _view;
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item at the tapped position is used as a cursor on that row, the same cast the swipe
        // delete uses.
        Cursor cursor = ((Cursor) mCallLogAdapter.getItem(position));
        String number = cursor.getString(CallLogAdapter.COLUMN_NUMBER);
        // Only rows whose number is non-empty and not the string "-1" are dialled. Other taps do
        // nothing.
        if (!TextUtils.isEmpty(number) && !TextUtils.equals("-1", number)) {
            callNumber(number);
        }
    }

    @Override
    public void onResume() {
        // Redraws the list from whatever cursor the current adapter holds. The adapter is always
        // assigned in onCreateView, which runs before onResume.
        mCallLogAdapter.notifyDataSetChanged();
        super.onResume();
    }
    /**
     * Converts density-independent pixels to pixels for the current screen and truncates the
     * result. For example, 70 dp at density 2.0 gives 140 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
    /**
     * Runs content-provider queries on a worker thread and delivers each cursor back to
     * onQueryComplete, which dispatches on the token. As a non-static inner class it reads and
     * writes the fragment's fields directly.
     */
    @SuppressLint("HandlerLeak")
    private class QueryHandler extends AsyncQueryHandler {
        /**
         * The all-calls and missed-calls queries share this token, so both results go through the
         * same branch.
         */
        private final static int TOKEN_GET_CALL_LOG = 1;

        private final static int TOKEN_CALL_CONTACT = 2;

        private QueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Fetches every call log row with the adapter's projection, newest first by the provider's
         * default sort order.
         */
        private void getCallLog() {
            startQuery(TOKEN_GET_CALL_LOG, null, CallLog.Calls.CONTENT_URI,
                    CallLogAdapter.PROJECTION, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        }
        /**
         * Same as getCallLog but keeps only rows whose TYPE equals the missed-call constant. The
         * filter is built from two constants, so no arguments are bound.
         */
        private void getMissedCallLog(){
            startQuery(TOKEN_GET_CALL_LOG,null,CallLog.Calls.CONTENT_URI,
                    CallLogAdapter.PROJECTION,CallLog.Calls.TYPE+"=" + CallLog.Calls.MISSED_TYPE,null,CallLog.Calls.DEFAULT_SORT_ORDER);
        }
        private final static int TOKEN_SHOW_CONTACT_FOR_NUMBER = 3;

        private final static int TOKEN_SHOW_CONTACT_FOR_LOOKUP_KEY = 4;

        /**
         * Looks up the phone and email data rows of one contact by lookup key, and the key also
         * rides along as the cookie. Sorting by MIME type descending puts phone rows before email
         * rows, because the phone type string sorts after the email one.
         */
        private void showContactForLookupKey(String lookupKey) {
            startQuery(TOKEN_SHOW_CONTACT_FOR_LOOKUP_KEY, lookupKey,
                    ContactsContract.Data.CONTENT_URI, new String[] {
                            Phone.DISPLAY_NAME, Data.MIMETYPE, Phone.NUMBER, Phone.TYPE
                    }, ContactsContract.Data.LOOKUP_KEY + "=? AND ("
                            + Data.MIMETYPE + "=? OR " + Data.MIMETYPE + "=?)",
                    new String[] {
                            lookupKey, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE
                    }, Data.MIMETYPE + " DESC");
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case TOKEN_GET_CALL_LOG:
                    // A result that arrives after the fragment has left its activity is dropped.
                    if (getActivity() == null) {
                        cursor.close();
                        break;
                    }
                    // The cursor's lifecycle is tied to the activity. The last cursor shown, in
                    // this adapter or an earlier one, is released first, so the activity never
                    // requeries a closed cursor.
                    if (mCallLogCursor != null) {
                        getActivity().stopManagingCursor(mCallLogCursor);
                        mCallLogCursor.close();
                    }
                    // The new cursor is kept so the next result can release it, and until then the
                    // activity manages it.
                    mCallLogCursor = cursor;
                    getActivity().startManagingCursor(cursor);
                    mCallLogAdapter.changeCursor(cursor);
                    break;
                //TOKEN_CALL_CONTACT NOT USED IN PROJECT
                case TOKEN_CALL_CONTACT:
                    // The first row's number is the default, and the loop switches to the first
                    // row flagged super-primary. For example, rows A (flag 0) and B (flag 1) dial
                    // B, while rows with no flag set dial A.
                    if (cursor.moveToFirst()) {
                        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        do {
                            int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY));
                            if (type == 1) {
                                number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                break;
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                        final Uri uri = Uri.parse("tel:" + Uri.encode(number));
                        final Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);
                        // After starting the call, the host activity is closed.
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), "Contact has no phone number",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case TOKEN_SHOW_CONTACT_FOR_NUMBER:
                    // With no match, the cookie carries the phone number, which is offered for
                    // adding as a new contact.
                    if (!cursor.moveToFirst()) {
                        addPhoneNumber((String) cookie);
                        cursor.close();
                        return;
                    }
                    // Column 0 is read as the lookup key and starts the second query for that
                    // contact's phone and email rows.
                    String lookupKey = cursor.getString(0);
                    cursor.close();
                    showContactForLookupKey(lookupKey);
                    break;
                case TOKEN_SHOW_CONTACT_FOR_LOOKUP_KEY:
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }
                    // Rows are split by MIME type. Phone rows give a number and its type from
                    // columns 2 and 3, and any other row (email here) gives column 2, because both
                    // types store their value in the same data column.
                    ArrayList<String> cNumber = new ArrayList<String>(cursor.getCount());
                    ArrayList<Integer> cType = new ArrayList<Integer>(cursor.getCount());
                    ArrayList<String> cMail = new ArrayList<String>(cursor.getCount());
                    do {
                        String mimeType = cursor.getString(1);
                        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            cNumber.add(cursor.getString(2));
                            cType.add(cursor.getInt(3));
                        } else {
                            cMail.add(cursor.getString(2));
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    break;
            }
        }

    }
    /**
     * First tries the show-or-create screen for the number. If no activity handles that, it falls
     * back to a plain contact insert screen with the number prefilled, and only if that also fails
     * does it show a toast.
     */
    private void addPhoneNumber(String phoneNumber) {
        try {
            Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                    Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                // if it couldn't found Contact from tel-uri and this
                // phone has no Contact app to add/edit contact.
                Intent intent = new Intent(Intent.ACTION_INSERT,
                        Contacts.CONTENT_URI);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(getActivity(), "Add contact is not support please try default contactbook to add new contact",Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * A null or empty number shows a toast instead of dialling. Otherwise the number is
     * percent-encoded into a tel: URI, so "#" becomes "%23" and stays part of the number, and
     * ACTION_CALL dials it directly.
     */
    private void callNumber(CharSequence number) {
        if (number == null || number.length() == 0) {
            Toast.makeText(getActivity(), "Contact has no phone number",Toast.LENGTH_SHORT).show();
        } else {
            final Uri uri = Uri.parse("tel:" + Uri.encode(number.toString()));
            final Intent intent = new Intent(Intent.ACTION_CALL, uri);
            startActivity(intent);
        }
    }


}
