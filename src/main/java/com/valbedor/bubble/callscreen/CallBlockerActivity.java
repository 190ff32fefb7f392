package com.valbedor.bubble.callscreen;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valbedor.bubble.callscreen.adapter.CallBlockerListAdapter;
import com.valbedor.bubble.callscreen.gs.BlockListGS;
import com.valbedor.bubble.callscreen.util.AllData;
import com.valbedor.bubble.callscreen.util.Preferences;

import java.util.ArrayList;

/**
 * The blocked numbers of AllData.BLOCK_STRING, and a field to add one the way CallBackService
 * does (a comma, then the number).
 */
public class CallBlockerActivity extends AppCompatActivity {
    ArrayList<BlockListGS> mArrayList = new ArrayList<>();
    CallBlockerListAdapter adapter;
    EditText edt_block_number;
    Button btn_block_add;
    Toolbar toolbar;

    /**
     * Rebuilds the list from the stored string. Deleting leaves empty entries between commas,
     * which are skipped.
     */
    private void loadList() {
        mArrayList.clear();
        for (String number : Preferences.getBlockString(this).split(",")) {
            if (number.length() == 0) {
                continue;
            }
            BlockListGS item = new BlockListGS();
            item.setNumber(number);
            item.setName(getContactName(number));
            mArrayList.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    private String getContactName(String number) {
        String name = "Unknown";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_blocker);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Call Blocker");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        }
        this.adapter = new CallBlockerListAdapter(this, mArrayList);
        ((ListView) findViewById(R.id.lst_block)).setAdapter(this.adapter);
        this.edt_block_number = (EditText) findViewById(R.id.edt_block_number);
        this.btn_block_add = (Button) findViewById(R.id.btn_block_add);
        this.btn_block_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = edt_block_number.getText().toString().trim();
                if (number.length() == 0) {
                    Toast.makeText(CallBlockerActivity.this, "Please enter a number", Toast.LENGTH_SHORT).show();
                    return;
                }
                String blockString = Preferences.getBlockString(CallBlockerActivity.this) + "," + number;
                getSharedPreferences(AllData.MAIN_PREFS, MODE_PRIVATE).edit().putString(AllData.BLOCK_STRING, blockString).apply();
                edt_block_number.setText("");
                loadList();
            }
        });
        loadList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
