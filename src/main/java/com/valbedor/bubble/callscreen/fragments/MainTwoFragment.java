/*
 * Shows a grid of promoted apps, each opening its Play Store page when tapped. onCreateView fills
 * mAds with three bundled entries and binds them through setUpGridView. Then seUpOurAd reads the
 * network country and, when a Wi-Fi or mobile network is connected, starts a background POST for
 * up to six ads. If the server reports more than one ad, mAds is rebuilt from the response and
 * setUpGridView binds a new adapter and click listener to it.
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

import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.adapter.AdepterForAds;
import com.valbedor.bubble.callscreen.gs.AdsGS;
import com.valbedor.bubble.callscreen.util.AllData;
import com.valbedor.bubble.callscreen.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTwoFragment extends Fragment {


	/**
	 * Must run after mPackageName is set, because the background task sends it together with the
	 * country code.
	 */
	private void seUpOurAd() {
		TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		countryCodeValue = tm.getNetworkCountryIso();
		if (HaveNetworkConnection())
			new BackgroundAsyncTask_load_ad().execute();
	}


	GridView gridView;
	Context mContext;
	String mPackageName;


	JSONParser jasonParser_ad = new JSONParser();
	JSONObject json_ad;
	String countryCodeValue;
	AdepterForAds adepter;

	/**
	 * Read by both the adapter and the click listener; it holds the bundled entries first and the
	 * server entries after a successful request.
	 */
	ArrayList<AdsGS> mAds = new ArrayList<AdsGS>();
	/**
	 * Icon, Link and Title are parallel arrays read by the same index; bundled entries set a
	 * drawable resource, while server entries set an icon string instead.
	 */
	private Integer[] Icon = { R.drawable.ic_launcher_freedownloader,R.drawable.ic_launcher_supocharge_battery,R.drawable.ic_launcher_gradient_lockscreen };
	private String[] Link = { "com.valbedor.instasaver","com.valbedor.superfast.charger","com.valbedor.gradientlock" };
	private String[] Title = { "Instasaver","SupoCharge","Live Gradient lockscreen" };



	/**
	 * Makes a fresh adapter over mAds and rebinds it and the click listener, so it can be called
	 * again after mAds is refilled.
	 */
	private void setUpGridView() {

		adepter = null;
		adepter = new AdepterForAds(mContext, mAds);
		gridView.setAdapter(adepter);

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// The clicked position indexes mAds directly, so the list must match what the
				// current adapter shows.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + mAds.get(position).getLink())));
				} catch (ActivityNotFoundException anfe) {

					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ mAds.get(position).getLink())));

				}
			}
		});
	}

	/**
	 * Returns true when a network reported as WIFI or MOBILE is connected; other network types do
	 * not count.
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
		View root_view = inflater.inflate(R.layout.fragment_main_two, container, false);


		mPackageName = getActivity().getPackageName();
		mContext = getActivity().getApplicationContext();

		// The bound 3 must match the length of Icon, Link and Title. A recreated view starts again
		// from the bundled entries.
		mAds.clear();
		for (int j = 0; j < 3; j++) {
			AdsGS mAdsGridData = new AdsGS();
			mAdsGridData.setRIcon(Icon[j]);
			mAdsGridData.setTitle(Title[j]);

			mAdsGridData.setLink(Link[j]);
			mAds.add(mAdsGridData);



		}


		gridView = (GridView) root_view.findViewById(R.id.gridview_home);
		setUpGridView();

		seUpOurAd();


		return root_view;
	}

	private class BackgroundAsyncTask_load_ad extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {


			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Ads", "true"));
			// Asks for at most six ads for this package and country.
			params.add(new BasicNameValuePair("Limit", "6"));
			params.add(new BasicNameValuePair("Country", countryCodeValue));
			params.add(new BasicNameValuePair("Package", mPackageName));
			params.add(new BasicNameValuePair("Type", "CallScreen"));
			// json_ad is written on the background thread and read in onPostExecute on the UI
			// thread.
			json_ad = jasonParser_ad.makeHttpRequest(AllData.getAdlink()+"ValbeDorAds/diy_lock_api.php", "POST", params);

			return null;
		}
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
				if(json_ad != null){
					int adCount = json_ad.getInt("success");

					// the bundled ads are replaced only when the server returns more than one
					if(adCount >1 ){


						mAds.clear();


						// Ads are keyed 1 through success as strings; with success 4, keys 1, 2, 3
						// and 4 are read and mAds ends with four entries.
						for(int i=1;i<=adCount;i++) {

							JSONObject ad = json_ad.getJSONObject(String.valueOf(i));
							AdsGS mAdsGS = new AdsGS();
							mAdsGS.setIcon(ad.getString("AdIcon"));
							mAdsGS.setTitle(ad.getString("AdTitle"));
							mAdsGS.setLink(ad.getString("AdLink"));
							mAds.add(mAdsGS);
						}
						// The grid is rebound once, after every entry has been parsed into mAds.
						setUpGridView();
					}



				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
