/*
 * Backs the contacts and call-log authorities with one in-memory SQLite database, so tests seed
 * rows through contact and call and then reach them through the content resolver. register sets
 * the provider up under the contacts authority and hands the same instance to the call-log
 * authority, so both read the same tables. query maps each URI to one of three tables and adds a
 * condition taken from the path: an id, a lookup key, a number or a name prefix. update and delete
 * notify the authority root. Cursors from query watch that same root, so they hear every change.
 */
package com.valbedor.bubble.callscreen.dialer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: an in-memory stand-in for the contacts and call-log providers, answering the URIs,
 * projections and selections the dialer and call screens use (contacts, contacts/filter, contacts/lookup,
 * contact photo and display photo, data/phones, phone_lookup, calls).
 */
public class FakeContacts extends ContentProvider {
    /**
     * Created in onCreate, which Robolectric's setupContentProvider runs, so seeding and queries
     * only work on an instance from register.
     */
    private SQLiteDatabase db;

    public static FakeContacts register() {
        // One instance serves both authorities, so rows added with call are stored beside the
        // contacts.
        FakeContacts provider = Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, provider);
        return provider;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database with no file, empty for each new provider.
        db = SQLiteDatabase.create(null);
        // data15 holds the photo bytes, which serve both as a query column and as the source for
        // openFile.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, contact_status TEXT,"
                + " times_contacted INTEGER, last_time_contacted INTEGER, starred INTEGER, has_phone_number INTEGER, data15 BLOB)");
        // The mimetype default is the phone data kind's item type, so every phones row reads as a
        // phone number without contact setting it.
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, lookup TEXT, display_name TEXT,"
                + " data1 TEXT, is_super_primary INTEGER, mimetype TEXT DEFAULT 'vnd.android.cursor.item/phone_v2', data2 INTEGER)");
        // call fills only number, date and type, so name, duration and new stay null.
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER, duration INTEGER,"
                + " new INTEGER, type INTEGER)");
        return true;
    }

    /** A contact with lookup key "key" + id and its numbers, the last one super-primary. */
    public void contact(int id, String name, int starred, byte[] photo, String... numbers) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("lookup", "key" + id);
        v.put("display_name", name);
        v.put("starred", starred);
        // contact(3, "Ann", 0, null) with no numbers stores 0 and adds no phones rows.
        v.put("has_phone_number", numbers.length > 0 ? 1 : 0);
        v.put("data15", photo);
        db.insert("contacts", null, v);
        for (int i = 0; i < numbers.length; i++) {
            // A fresh ContentValues keeps contacts-only columns such as starred and data15 out of
            // the phones insert, because that table has no such columns.
            v = new ContentValues();
            v.put("contact_id", id);
            v.put("lookup", "key" + id);
            v.put("display_name", name);
            v.put("data1", numbers[i]);
            // With numbers "111" and "222", only the "222" row gets 1.
            v.put("is_super_primary", i == numbers.length - 1 ? 1 : 0);
            db.insert("phones", null, v);
        }
    }

    public void call(String number, int type, long date) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("date", date);
        v.put("type", type);
        db.insert("calls", null, v);
    }

    /**
     * contacts and calls keep their own tables, and every other first segment maps to phones. For
     * example, data/phones and phone_lookup/5550142 both read phones.
     */
    private static String table(Uri uri) {
        String first = uri.getPathSegments().get(0);
        return first.equals("contacts") || first.equals("calls") ? first : "phones";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> seg = uri.getPathSegments();
        String last = uri.getLastPathSegment();
        // Traced examples: contacts/filter/An gives a name-prefix match on "An".
        // contacts/lookup/key7 matches lookup "key7". phone_lookup/5550142 matches data1.
        // contacts/7 and contacts/7/photo both match _id 7. data/phones, contacts and calls add
        // nothing.
        String extra = seg.size() < 2 || seg.get(0).equals("data") ? null
                : seg.get(1).equals("filter") ? "display_name LIKE ? || '%'"
                : seg.get(1).equals("lookup") ? "lookup = ?"
                : seg.get(0).equals("phone_lookup") ? "data1 = ?" : "_id = ?";
        if (extra != null) {
            // The caller's selection is wrapped in parentheses so that an OR inside it can't bind
            // across the added AND.
            selection = selection == null ? extra : "(" + selection + ") AND " + extra;
            // The args are copied into a growable list because Arrays.asList has a fixed size. The
            // path value goes last, matching the placeholder added last.
            List<String> all = new ArrayList<>(args == null ? new ArrayList<String>() : Arrays.asList(args));
            all.add(last.equals("photo") ? seg.get(1) : last);
            args = all.toArray(new String[0]);
        }
        // The projection is cloned so the caller's array stays untouched. A null projection
        // returns every phones column, where _id is the phone row's own id.
        if (seg.get(0).equals("phone_lookup") && projection != null) {
            // PhoneLookup._ID is the contact's id.
            projection = projection.clone();
            for (int i = 0; i < projection.length; i++) {
                projection[i] = projection[i].equals("_id") ? "contact_id AS _id" : projection[i];
            }
        }
        Cursor c = db.query(table(uri), projection, selection, args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://" + uri.getAuthority()));
        return c;
    }

    /** A contact's display photo (contacts/N/display_photo), served as a file as the provider does. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The id is segment 1 of contacts/N/display_photo.
        String id = uri.getPathSegments().get(1);
        try (Cursor c = db.query("contacts", new String[]{"data15"}, "_id = ?", new String[]{id}, null, null, null)) {
            // A contact that is missing, or one with a null photo, gives FileNotFoundException.
            if (!c.moveToFirst() || c.isNull(0)) {
                throw new FileNotFoundException(uri.toString());
            }
            // The blob is written to a cache file named for the id, overwritten on every open, and
            // then opened read-only.
            File file = new File(getContext().getCacheDir(), "display_photo_" + id);
            Files.write(file.toPath(), c.getBlob(0));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // openFile may only throw FileNotFoundException, so write failures are wrapped in it.
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // No condition is taken from the path here, so contacts/7 updates every contacts row
        // unless the selection narrows it.
        int n = db.update(table(uri), values, selection, args);
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + uri.getAuthority()), null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = db.delete(table(uri), selection, args);
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + uri.getAuthority()), null);
        return n;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows come only from contact and call.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
