/*
 * Binds call-log cursor rows to list items showing the caller name, relative date, number and a
 * call-type marker, and wires up each row's info and delete buttons. newView inflates a row and
 * attaches a ViewCache; bindView then reads columns by fixed index, so the cursor must be built
 * with PROJECTION. Names come from AsyncContactNameLoader, and the row's number is kept as a tag
 * so late results only land on the row they belong to. The info button starts a two-step
 * QueryHandler chain: a phone lookup by number, then a data query by lookup key that opens the
 * contact, or an add-contact screen when nothing matches.
 */
package com.valbedor.bubble.callscreen.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.util.AsyncContactNameLoader;

import java.util.ArrayList;

public class CallLogAdapter extends GroupingCursorAdapter {
	
	/**
	 * Indexes into PROJECTION: 0 is _ID, 1 NUMBER, 3 DATE and 6 TYPE; reordering PROJECTION
	 * without updating these makes bindView read the wrong columns.
	 */
	private static final int COLUMN_ID = 0;
	public static final int COLUMN_NUMBER = 1;
	private static final int COLUMN_DATE = 3;
	private static final int COLUMN_TYPE = 6;
	
	public static final String[] PROJECTION = new String[] { 
		CallLog.Calls._ID,
		CallLog.Calls.NUMBER,
		CallLog.Calls.CACHED_NAME,
		CallLog.Calls.DATE,
		CallLog.Calls.DURATION,
		CallLog.Calls.NEW,
		CallLog.Calls.TYPE,
	};

	private final Drawable mOutgoingDrawable;
	private AsyncContactNameLoader mAsyncContactNameLoader;
	private Context ctx;
	/**
	 * 1 selects delete mode in bindView, and any other value shows the normal row; only the
	 * constructor sets it.
	 */
	private int editMode = 0;

	public CallLogAdapter(Context context, Cursor c, AsyncContactNameLoader mAsyncContactNameLoader, int editMode) {
		super(context, c, CallLog.Calls.NUMBER);

		this.ctx = context;
		this.mAsyncContactNameLoader = mAsyncContactNameLoader;
		mOutgoingDrawable = ContextCompat.getDrawable(context, R.drawable.out_call);

		this.editMode = editMode;
		// A single LayoutParams instance is applied to every row's date view in delete mode: wrap
		// content, a 30 px right margin, and aligned right and centred vertically in its
		// RelativeLayout parent.
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 30, 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);

	}

	/**
	 * Opens the contacts app for a number that has no matching contact. It tries
	 * SHOW_OR_CREATE_CONTACT with a tel: URI first, then ACTION_INSERT on Contacts with the number
	 * as the PHONE extra, and shows a toast if neither has a handler.
	 */
	private void addPhoneNumber(String phoneNumber) {
		try {
			Intent intent =
					new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + phoneNumber));
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException exception) {
			try {
				Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
				ctx.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(ctx, "Add contact is not support please try default contactbook to add new contact",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		
		final ViewCache viewCache = (ViewCache) view.getTag();
		
		if (viewCache == null) {
			return;
		}

		final String number = cursor.getString(COLUMN_NUMBER);
		// The tag records which number this row currently shows. A recycled row may be rebound to
		// another number before the loader calls back, so nameLoaded only writes when its number
		// still equals the tag.
		viewCache.contactName.setTag(number);
		String contactName = mAsyncContactNameLoader.loadNameForContact(number, new AsyncContactNameLoader.ImageCallback() {
			@Override
			public void nameLoaded(String name, String number) {
				if (number.equals(viewCache.contactName.getTag())) {
					viewCache.contactName.setText(name);
				}
			}
		});
		viewCache.contactName.setText(contactName);

		long date = cursor.getLong(COLUMN_DATE);
		// A date of 0 shows "not contacted"; any other millisecond timestamp becomes relative text
		// such as "5 minutes ago".
		viewCache.contactDate.setText(date == 0 ? "not contacted" : DateUtils.getRelativeTimeSpanString(date));

		final String callId = cursor.getString(COLUMN_ID);

		// A null, empty or "-1" number blanks the number line, so a recycled row never keeps a
		// previous number.
		if (!TextUtils.equals(number, "-1") && !TextUtils.isEmpty(number)) {
			viewCache.contactInformation.setText(number);
		}
		else {
			viewCache.contactInformation.setText("");
		}

		int call_type = cursor.getInt(COLUMN_TYPE);

		// An editMode of 1 puts rows in delete mode: the overlay and info icon are hidden, the delete
		// button is shown, and the date is moved to the right edge.
		if (editMode == 1) {
			viewCache.contactOverlayImage.setVisibility(View.GONE);
			viewCache.ImgInfo.setVisibility(View.GONE);
			viewCache.ImgDelete.setVisibility(View.VISIBLE);
			viewCache.contactDate.setLayoutParams(lp);
		}
		else {
			viewCache.contactOverlayImage.setVisibility(View.VISIBLE);
		}

		// Listeners are replaced on every bind so that they capture this row's number and id, not
		// those of the row the view showed before.
		viewCache.ImgInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new handler is created per click, on the main thread, and AsyncQueryHandler
				// delivers onQueryComplete back on that thread.
				QueryHandler mQueryHandler = new QueryHandler(ctx.getContentResolver());
				if (!TextUtils.isEmpty(number) && !TextUtils.equals("-1", number)) {
					mQueryHandler.showContactForNumber(number);
				}
			}
		});
		
		viewCache.ImgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without WRITE_CALL_LOG the tap is silently ignored; otherwise only the call
				// whose _ID matches this row is deleted.
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED){
					return;
				}
				context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[] { callId });
				notifyDataSetChanged();
			}
		});

		// Outgoing calls get the overlay drawable and white text, incoming calls no overlay and
		// white text, and missed calls no overlay and red text.
		switch (call_type) {
		case CallLog.Calls.OUTGOING_TYPE:
			viewCache.contactOverlayImage.setImageDrawable(mOutgoingDrawable);
			viewCache.contactName.setTextColor(Color.parseColor("#FFFFFF"));
			viewCache.contactInformation.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case CallLog.Calls.INCOMING_TYPE:
			viewCache.contactOverlayImage.setImageDrawable(null);
			viewCache.contactName.setTextColor(Color.parseColor("#FFFFFF"));
			viewCache.contactInformation.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case CallLog.Calls.MISSED_TYPE:
			viewCache.contactOverlayImage.setImageDrawable(null);
			viewCache.contactName.setTextColor(Color.parseColor("#FF2C3D"));
			viewCache.contactInformation.setTextColor(Color.parseColor("#FF2C3D"));
			break;
		default:
			// Do nothing.
			break;
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View calllogview = LayoutInflater.from(context).inflate(R.layout.calllog_list_item, null);
		calllogview.setTag(new ViewCache(calllogview));
		return calllogview;
	}

    private RelativeLayout.LayoutParams lp;

	private class ViewCache {
		private final TextView contactName;
		private TextView contactDate;
		private TextView contactInformation;
		private ImageButton ImgDelete;
		private final ImageView ImgInfo;
		private final ImageView contactOverlayImage;

		private ViewCache(View view) {
			contactName = (TextView) view.findViewById(R.id.txt_call_log_contact_name);
			contactDate = (TextView) view.findViewById(R.id.txt_call_log_contact_date);
			contactInformation = (TextView) view.findViewById(R.id.txt_call_log_contact_number);
			ImgDelete = (ImageButton) view.findViewById(R.id.img_call_log_delete);
			ImgInfo = (ImageView) view.findViewById(R.id.img_call_log_info);
			contactOverlayImage = (ImageView) view.findViewById(R.id.img_call_log_out);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class QueryHandler extends AsyncQueryHandler {
		/**
		 * Tokens tell onQueryComplete which step finished, and each query's cookie carries that
		 * step's input.
		 */
		private static final int TOKEN_SHOW_CONTACT_FOR_NUMBER = 3;
		private static final int TOKEN_SHOW_CONTACT_FOR_LOOKUP_KEY = 4;

		private QueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * Step one matches the URI-encoded number against contacts and returns only LOOKUP_KEY;
		 * the raw number is the cookie so the add-contact fallback can use it.
		 */
		private void showContactForNumber(String number) {
			Uri uri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
			uri = Uri.withAppendedPath(uri, Uri.encode(number));
			startQuery(TOKEN_SHOW_CONTACT_FOR_NUMBER, number, uri,
					new String[]{ ContactsContract.Contacts.LOOKUP_KEY }, null, null, null);
		}

		/**
		 * Step two selects the contact's phone and email data rows by lookup key, and the key is
		 * passed as the cookie so the final step can build the contact URI.
		 */
		private void showContactForLookupKey(String lookupKey) {
			startQuery(TOKEN_SHOW_CONTACT_FOR_LOOKUP_KEY, lookupKey, Data.CONTENT_URI,
					new String[]{
							Contacts.DISPLAY_NAME,
							Data.MIMETYPE,
							Phone.NUMBER,
							Phone.TYPE },
					Data.LOOKUP_KEY + "=? AND (" + Data.MIMETYPE + "=? OR " + Data.MIMETYPE + "=?)",
					new String[]{lookupKey, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE},
					Data.MIMETYPE + " DESC");
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case TOKEN_SHOW_CONTACT_FOR_NUMBER:
				// On a match only the first row's lookup key is used, and the cursor is closed
				// before the next query starts; with no match the number goes to addPhoneNumber.
				if (cursor.moveToFirst()) {
					String lookupKey = cursor.getString(0);
					cursor.close();
					showContactForLookupKey(lookupKey);
				} else {
					addPhoneNumber((String) cookie);
					cursor.close();
				}
				break;

			case TOKEN_SHOW_CONTACT_FOR_LOOKUP_KEY:
				if (!cursor.moveToFirst()) {
					cursor.close();
					break;
				}

				ArrayList<String> phoneNumbers = new ArrayList<>(cursor.getCount());
				ArrayList<Integer> phoneTypes = new ArrayList<>(cursor.getCount());
				ArrayList<String> emails = new ArrayList<>(cursor.getCount());

				// Phone rows yield a number and type; any other row here is an email, since the
				// selection admits only those two MIME types.
				do {
					String mimeType = cursor.getString(1);
					if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
						phoneNumbers.add(cursor.getString(2));
						phoneTypes.add(cursor.getInt(3));
					}
					else {
						emails.add(cursor.getString(2));
					}
				} while (cursor.moveToNext());

				cursor.close();

				// lookupContact queries the content resolver, so it runs on a new thread together
				// with startActivity. CONTENT_LOOKUP_URI plus the key is resolved to a contact URI
				// and then opened with ACTION_VIEW.
				new Thread() {
					@Override
					public void run() {
						Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, (String) cookie);
						try {
							ctx.startActivity(
									new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.lookupContact(ctx.getContentResolver(), uri)));
						}
						catch (ActivityNotFoundException e) {
							// A toast needs a Looper, so it is shown from the main thread.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ctx, "No contact view found", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

				}.start();
				break;
			}
		}
	}
}
