package com.valbedor.bubble.callscreen;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Name and phone numbers of the contact given by the "name" and "contactid" extras. Tapping a
 * number calls it.
 */
public class ContactDetailsActivity extends AppCompatActivity {
    Toolbar toolbar;
    ListView list_numbers;
    SimpleCursorAdapter mNumberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        }

        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone._ID, Phone.NUMBER}, Phone.CONTACT_ID + "=?",
                new String[]{getIntent().getStringExtra("contactid")}, null);
        mNumberAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{Phone.NUMBER}, new int[]{android.R.id.text1}, 0);
        list_numbers = (ListView) findViewById(R.id.list_contact_numbers);
        list_numbers.setAdapter(mNumberAdapter);
        list_numbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor mCursor = mNumberAdapter.getCursor();
                mCursor.moveToPosition(position);
                Uri callUri = Uri.parse("tel:" + Uri.encode(mCursor.getString(1)));
                startActivity(new Intent(Intent.ACTION_CALL, callUri));
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        mNumberAdapter.changeCursor(null);
        super.onDestroy();
    }
}
