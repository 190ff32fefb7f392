/*
 * Shows a home grid of six tiles: five open the app's own screens and the sixth promotes an app in
 * the Play Store. onCreateView fills the grid from getitems, creates and loads an interstitial ad,
 * and, when a Wi-Fi or mobile network is connected, starts a background POST that asks for one
 * promoted ad. When that request returns an ad, its icon, title and link overwrite the sixth tile
 * and the link its click opens. The background task reads fields set in onCreateView and writes
 * json_ad, which onPostExecute reads back on the UI thread.
 */
package com.valbedor.bubble.callscreen.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.valbedor.bubble.callscreen.BackgroundActivity;
import com.valbedor.bubble.callscreen.CallBlockerActivity;
import com.valbedor.bubble.callscreen.GetNewThemeActivity;
import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.RingtoneActivity;
import com.valbedor.bubble.callscreen.SettingActivity;
import com.valbedor.bubble.callscreen.adapter.MainFragOneAdapter;
import com.valbedor.bubble.callscreen.gs.MainFragOneGS;
import com.valbedor.bubble.callscreen.util.AllData;
import com.valbedor.bubble.callscreen.util.JSONParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainOneFragment extends Fragment {


	/**
	 * Backing list handed to the grid adapter; index 5 is the promoted-app tile that the ad task
	 * rewrites.
	 */
	ArrayList<MainFragOneGS> mArrayList = new ArrayList<MainFragOneGS>();
	MainFragOneAdapter mGridAdapter;
	Context mContext;


	Intent intent;
	InterstitialAd mInterstitialAd;
	/**
	 * These four arrays are read together by index in getitems, so they must keep the same length;
	 * slot 5 starts empty and is filled in getitems.
	 */
	int[] images_background = {R.drawable.selecter1,R.drawable.selecter2,R.drawable.selecter3,R.drawable.selecter4,R.drawable.selecter5,0};
	int[] images = {R.drawable.ic_settings_white_48dp,R.drawable.ic_collections_white_48dp,R.drawable.ic_call_blocker,R.drawable.ic_library_music_white_48dp,R.drawable.ic_more_theme,0};
	String[] text = {"Settings","Change\nBackground","Call\nBlocker","Ringtone","Get More\nTheme",""};
	String[] adicon = {"","","","","",""};
	String mPackageName;
	JSONParser jasonParser_ad = new JSONParser();
	JSONObject json_ad;
	String countryCodeValue;
	/**
	 * Defaults for the promoted tile; link1 is also what a click on position 5 opens, so the ad
	 * task's overwrite changes where that click goes.
	 */
	String link1 = "com.valbedor.instasaver",title1 = "InstaSaver",icon1 = "offline";
	/**
	 * Each call clears mArrayList and fills it with the six items.
	 */
	public ArrayList<MainFragOneGS> getitems(){
		mArrayList.clear();

		// Slot 5 is set here rather than in the initializers, so every call rebuilds the promoted
		// tile from the bundled values, even after the ad task has changed the old items.
		images_background[5] = R.drawable.selecter1;//instasaver

		images[5] = R.drawable.ic_launcher_freedownloader;
		text[5] = "InstaSaver";
		adicon[5] = "offline";



		// Item i takes the i-th entry of each array, so the list order is the order the click
		// switch expects: position 0 is Settings and position 5 the promoted app.
		for (int i = 0; i < text.length; i++) {
			MainFragOneGS mMainFragOneGS = new MainFragOneGS();
			mMainFragOneGS.setItem_text(text[i]);
			mMainFragOneGS.setItem_background(images_background[i]);
			mMainFragOneGS.setItem_image(images[i]);
			mMainFragOneGS.setAdicon(adicon[i]);

			mArrayList.add(mMainFragOneGS);
		}
		return mArrayList;
	}

	/**
	 * The builder marks the device id from resources as a test device; loadAd is skipped while no
	 * interstitial exists.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(getString(R.string.test_device_id))
				.build();

		if (mInterstitialAd != null) {
			mInterstitialAd.loadAd(adRequest);
		}
	}

	/**
	 * Returns true when at least one network reported as WIFI or MOBILE is connected; networks of
	 * other types are ignored, and an empty list gives false.
	 */
	public boolean HaveNetworkConnection(){
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for(NetworkInfo ni : netInfo){
			if(ni.getTypeName().equalsIgnoreCase("WIFI"))
				if(ni.isConnected())
					haveConnectedWifi = true;
			if(ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if(ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View root_view = inflater.inflate(R.layout.fragment_main_one, container, false);


		mPackageName = getActivity().getPackageName();
		mContext = getActivity().getApplicationContext();

		GridView mGridView =  (GridView)root_view.findViewById(R.id.gridview_home);
		// getitems must run before the ad task starts, because onPostExecute indexes mArrayList at
		// 5 and notifies this adapter.
		mGridAdapter = new MainFragOneAdapter(mContext, getitems());
		mGridView.setAdapter(mGridAdapter);

		// The first load is requested here; showInstrititial only shows the ad once isLoaded is
		// true.
		mInterstitialAd = new InterstitialAd(mContext);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.int_ad_unit_id));

		requestNewInterstitial();

		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The network country code is sent as the Country parameter of the ad request.
		countryCodeValue = tm.getNetworkCountryIso();

		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {


				// Positions follow the order built in getitems; each of the first five tiles
				// starts its activity before trying to show an interstitial.
				switch (position) {
					case 0:
						intent = new Intent(mContext, SettingActivity.class);
						startActivity(intent);
						showInstrititial();
						break;
					case 1:
						intent = new Intent(mContext, BackgroundActivity.class);
						startActivity(intent);
						showInstrititial();
						break;
					case 2:
						intent = new Intent(mContext, CallBlockerActivity.class);
						startActivity(intent);
						showInstrititial();
						break;
					case 3:
						intent = new Intent(mContext, RingtoneActivity.class);
						startActivity(intent);
						showInstrititial();
						break;
					case 4:
						// The theme screen is opened only with a connected Wi-Fi or mobile
						// network; otherwise a toast asks the user to connect.
						if (HaveNetworkConnection()) {
							intent = new Intent(mContext,GetNewThemeActivity.class);
							startActivity(intent);
							showInstrititial();
						}else
							Toast.makeText(getActivity(),"Please connect internet first", Toast.LENGTH_LONG).show();
						break;
					case 5:
						// last slot promotes an app in the Play Store
						try {
							// Tries the Play Store app's market scheme first and, if no activity
							// handles it, opens the web page for the same package id.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link1)));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + link1)));
						}
					default:

						break;
				}
			}    
		});

		// The ad request starts only when online; otherwise the sixth tile keeps its bundled
		// values.
		if (HaveNetworkConnection()) {
			new BackgroundAsyncTask_load_ad().execute();
		}

		return root_view;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Shows the ad only if one has finished loading, then requests a new one either way, so a
	 * later click can find an ad ready.
	 */
	public void showInstrititial(){
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
		requestNewInterstitial();
	}	

	/**
	 * Fetches one promoted ad in the background and writes it into the sixth tile on the UI
	 * thread.
	 */
	private class BackgroundAsyncTask_load_ad extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {


			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Ads", "true"));
			params.add(new BasicNameValuePair("Limit", "1"));
			// Country and Package come from fields set in onCreateView before execute is called.
			params.add(new BasicNameValuePair("Country", countryCodeValue));
			params.add(new BasicNameValuePair("Package", mPackageName));
			params.add(new BasicNameValuePair("Type", "CallScreen"));
			// The parsed response is kept in json_ad for onPostExecute; a null result leaves the
			// tile unchanged.
			json_ad = jasonParser_ad.makeHttpRequest(AllData.getAdlink()+"ValbeDorAds/diy_lock_api.php", "POST", params);

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
				if(json_ad != null){
					// The response counts its ads in success and keys each ad by its position as a
					// string, so the first ad is under 1; a count of zero keeps the bundled tile.
					int adCount = json_ad.getInt("success");
					if(adCount >=1 ){
						JSONObject ad = json_ad.getJSONObject("1");
							icon1 = ad.getString("AdIcon");
							link1 = ad.getString("AdLink");
							title1 = ad.getString("AdTitle");
							// Any backslash-slash pair in the icon value is replaced by a single
							// slash.
							icon1 = icon1.replace("\\/", "/");
							
							// Only the tile's icon and text change here; the click for position 5
							// reads link1, which was replaced just above.
							mArrayList.get(5).setAdicon(icon1);
							mArrayList.get(5).setItem_text(title1);

							mGridAdapter.notifyDataSetChanged();

					}
				}
			} catch (JSONException e) {
				// A missing key or wrong type only logs the stack trace, so any of icon1, link1
				// and title1 assigned before the failure keep their new values.
				e.printStackTrace();
			}
		}
	}




}
