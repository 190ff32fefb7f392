package com.valbedor.bubble.callscreen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valbedor.bubble.callscreen.adapter.AdapterForThemeList;
import com.valbedor.bubble.callscreen.gs.AdsGS;
import com.valbedor.bubble.callscreen.util.AllData;
import com.valbedor.bubble.callscreen.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Theme list from the server; a tap opens the theme's store page.
 */
public class GetNewThemeActivity extends AppCompatActivity {
    ArrayList<AdsGS> mThemes = new ArrayList<>();
    AdapterForThemeList adapter;
    JSONParser jsonParser = new JSONParser();
    JSONObject json_theme;
    String countryCodeValue;
    String mPackageName;
    ListView lst_theme;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_new_theme);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Get More Theme");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        }
        this.mPackageName = getPackageName();
        // Read before the task starts, because the task sends it.
        this.countryCodeValue = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        this.adapter = new AdapterForThemeList(this, mThemes);
        this.lst_theme = (ListView) findViewById(R.id.lst_theme);
        this.lst_theme.setAdapter(this.adapter);
        this.lst_theme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mThemes.get(position).getLink())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mThemes.get(position).getLink())));
                }
            }
        });
        new BackgroundAsyncTask_load_theme().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class BackgroundAsyncTask_load_theme extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("Ads", "true"));
            params.add(new BasicNameValuePair("Limit", "20"));
            params.add(new BasicNameValuePair("Country", countryCodeValue));
            params.add(new BasicNameValuePair("Package", mPackageName));
            params.add(new BasicNameValuePair("Type", "CallScreen"));
            json_theme = jsonParser.makeHttpRequest(AllData.getAdlink() + "ValbeDorCallTheme/diy_lock_api.php", "POST", params);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (json_theme == null) {
                Toast.makeText(GetNewThemeActivity.this, "Could not load themes", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // "success" holds the count; entries sit under the keys "1" to that count.
                int count = json_theme.getInt("success");
                for (int i = 1; i <= count; i++) {
                    JSONObject entry = json_theme.getJSONObject(String.valueOf(i));
                    AdsGS theme = new AdsGS();
                    // A file name under ValbeDorCallTheme/, where AdapterForThemeList loads it.
                    theme.setIcon(entry.getString("AdIcon"));
                    theme.setLink(entry.getString("AdLink"));
                    theme.setTitle(entry.getString("AdTitle"));
                    theme.setDisc(entry.getString("AdDesc"));
                    mThemes.add(theme);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }
}
