package com.valbedor.bubble.callscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.valbedor.bubble.callscreen.adapter.BackgroundImageAdepter;
import com.valbedor.bubble.callscreen.util.AllData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Chooses the call-screen background: a built-in wallpaper, or a gallery picture copied to the
 * hidden folder that DialerActivity and OutService read.
 */
public class BackgroundActivity extends AppCompatActivity {
    static final int PICK_IMAGE_REQ_CODE = 101;
    int[] wallpapers = {R.drawable.wp_0, R.drawable.wp_1, R.drawable.wp_2, R.drawable.wp_3};
    GridView grid_background;
    Button btn_gallery;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Change Background");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        }
        this.grid_background = (GridView) findViewById(R.id.grid_background);
        this.grid_background.setAdapter(new BackgroundImageAdepter(this, R.layout.background_grid_item, this.wallpapers));
        this.grid_background.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor edit = getSharedPreferences(AllData.MAIN_PREFS, MODE_PRIVATE).edit();
                edit.putInt(AllData.CHOOSE_APP_BACKGROUND, wallpapers[position]);
                edit.putBoolean(AllData.CUSTOM_BACKGROUND, false);
                edit.apply();
                Toast.makeText(BackgroundActivity.this, "Background set", Toast.LENGTH_SHORT).show();
            }
        });
        this.btn_gallery = (Button) findViewById(R.id.btn_gallery);
        this.btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQ_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQ_CODE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "." + AllData.TEMP_FOLDER_NAME);
        dir.mkdirs();
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(new File(dir, AllData.TEMP_BG_FILE_NAME));
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "Could not read the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        getSharedPreferences(AllData.MAIN_PREFS, MODE_PRIVATE).edit().putBoolean(AllData.CUSTOM_BACKGROUND, true).apply();
        Toast.makeText(this, "Background set", Toast.LENGTH_SHORT).show();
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
