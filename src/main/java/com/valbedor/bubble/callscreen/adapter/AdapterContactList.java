/*
 * Backs a sticky-header contact list from a cursor whose column 2 holds each contact's display
 * name. That column drives the row text, the first-letter header for each row and the alphabet
 * section index. swapCursor gives each new cursor to the AlphabetIndexer before the base adapter,
 * so sections always follow the current data. getHeaderId, getHeaderView and the String lookup all
 * move the shared cursor's position as they read rows.
 */
package com.valbedor.bubble.callscreen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valbedor.bubble.callscreen.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AdapterContactList extends CursorAdapter implements SectionIndexer, StickyListHeadersAdapter {
    /**
     * Maps row positions to section letters using the display-name column of whatever cursor
     * swapCursor last set.
     */
    private AlphabetIndexer mIndexer;
    /**
     * Column index of the display name in every cursor this adapter is given; binding, headers and
     * the indexer all read it.
     */
    private static final int COLUMN_DISPLAY_NAME = 2;
    private LayoutInflater inflater;
    /**
     * Flags 0 means the base adapter neither registers a content observer nor auto-requeries; data
     * changes arrive only through swapCursor.
     */
    public AdapterContactList(Context context) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
        // The indexer starts without a cursor and gets each new one in swapCursor. Its section
        // letters come from the R.string.alphabet resource.
        mIndexer = new AlphabetIndexer(null, COLUMN_DISPLAY_NAME, context.getString(R.string.alphabet));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // newView always sets a ViewCache as the tag, so a view without one is left unbound.
        ViewCache cache = (ViewCache) view.getTag();
        if (cache == null) {
            return;
        }
        String displayName = cursor.getString(COLUMN_DISPLAY_NAME);
        // A null name is shown as empty text rather than passed to setText.
        if (displayName == null){
            displayName = "";
        }
        cache.contactName.setText(displayName);

    }

    /**
     * Rows whose names share an upper-cased first character share an id, and so share one sticky
     * header: "bob" and "Beth" both give 'B', which is 66. A null cursor or a null name throws
     * NullPointerException, which is caught and turned into id 0.
     */
    @Override
    public long getHeaderId(int position) {
        try {
            getCursor().moveToPosition(position);
            String s = getCursor().getString(COLUMN_DISPLAY_NAME).toUpperCase();
            char first = s.subSequence(0, 1).charAt(0);
            return first;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        getCursor().moveToPosition(position);
        HeaderViewHolder holder;

        // The header layout is inflated only when no view is offered for reuse; its TextView is
        // kept in the tag so reused headers skip findViewById.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.contact_list_header_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.txt_contact_latter);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Uses the same first-letter rule as getHeaderId, shown as a one-character string. A null
        // name, whose header id is 0, gets an empty header.
        long headerId = getHeaderId(position);
        String headerText = headerId == 0 ? "" : "" + (char) headerId;
        holder.text.setText(headerText);

        return convertView;
    }

    /**
     * Every section maps to row 0; the letter lookup lives in the String overload below.
     */
    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    /**
     * Without a cursor, or if the indexer throws NullPointerException, every position falls in
     * section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (getCursor() == null) {
            return 0;
        }
        try {
            return mIndexer.getSectionForPosition(position);
        } catch (NullPointerException e) {
            return 0;
        }

    }
    /**
     * The indexer is pointed at the new cursor before the base swap, so both see the same rows.
     * The old cursor comes back from the base call and is not closed here.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        mIndexer.setCursor(newCursor);
        return super.swapCursor(newCursor);
    }
    /**
     * Section labels come from the indexer, one per character of the alphabet resource.
     */
    @Override
    public Object[] getSections() {
        return mIndexer.getSections();
    }
    /**
     * Inflating with a null parent is why InflateParams is suppressed; the ViewCache tag is what
     * bindView needs.
     */
    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
        view.setTag(new ViewCache(view));
        return view;
    }
    /**
     * Holds the name TextView so each bind avoids another findViewById.
     */
    private class ViewCache {
        final TextView contactName;
        ViewCache(View view) {
            contactName = (TextView) view.findViewById(R.id.txt_contact_name);
        }
    }
    private class HeaderViewHolder {
        TextView text;
    }
    /**
     * Returns the first row whose name starts with inputChar, ignoring case, so "a" matches
     * "Alice". Rows without a name are skipped. "#" always maps to row 0, and no match gives -1.
     * The scan moves the adapter's cursor.
     */
    public int getPositionForSection(String inputChar) {

        if (inputChar.equals("#")) return 0;
        // getCount follows the current cursor; the loop stops at the first match, so of "Adam" and
        // "Alice" the earlier row wins.
        for (int i = 0; i < getCount(); i++) {
            getCursor().moveToPosition(i);
            CharSequence name = getCursor().getString(COLUMN_DISPLAY_NAME);
            if (name == null || name.length() == 0){
                continue;
            }
            // Upper-casing the first letter here, plus equalsIgnoreCase, makes "b" and "B" both
            // match "Bob".
            String firstLetter = "" + name.toString().toUpperCase().charAt(0);
            if (firstLetter.equalsIgnoreCase(inputChar)) {
                return i;
            }
        }

        return -1;
    }

}
