/*
 * Shows dialer contacts from a cursor with a sticky first-letter header per row and an alphabet
 * section index. Both are built, as in the plain contact list, from the display name in column 2.
 * It extends GroupingCursorAdapter: when shouldBeGrouped accepts the cursor's current row, newView
 * returns a zero-size placeholder instead of a contact row. swapCursor keeps the AlphabetIndexer
 * on the same cursor as the adapter.
 */
package com.valbedor.bubble.callscreen.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valbedor.bubble.callscreen.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AdapterDialerContactList extends GroupingCursorAdapter implements SectionIndexer, StickyListHeadersAdapter {
    private AlphabetIndexer mIndexer;
    /**
     * The lookup-key and display-name column indexes are public so other code can read the same
     * cursor layout.
     */
    public static final int COLUMN_LOOKUP_KEY = 1;
    public static final int COLUMN_DISPLAY_NAME = 2;
    private LayoutInflater inflater;
    /**
     * Starts with no cursor and flags 0, so no content observer or auto-requery; the indexer's
     * letters come from the R.string.alphabet resource.
     */
    public AdapterDialerContactList(Context context) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
        mIndexer = new AlphabetIndexer(null, COLUMN_DISPLAY_NAME,context.getString(R.string.alphabet));

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A grouped placeholder view has no tag, so it returns here and shows nothing.
        ViewCache cache = (ViewCache) view.getTag();
        if (cache == null) {
            return;
        }
        String displayName = cursor.getString(COLUMN_DISPLAY_NAME);
        if (displayName == null){
            displayName = "";
        }
        cache.contactName.setText(displayName);

    }

    /**
     * The id is the upper-cased first character's code, so "anna" and "Adam" both give 65 and
     * share a header. A null name or cursor ends in the caught NullPointerException and id 0.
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

        // Inflates the header layout only when none is offered for reuse and keeps its TextView in
        // the tag.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.contact_list_header_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.txt_contact_latter);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // A null name, whose header id is 0, gets an empty header.
        long headerId = getHeaderId(position);
        String headerText = headerId == 0 ? "" : "" + (char) headerId;
        holder.text.setText(headerText);

        return convertView;
    }

    /**
     * Any section index maps to row 0.
     */
    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    /**
     * With no cursor, or when the indexer throws NullPointerException, the answer is section 0.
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
     * Updating the indexer first keeps section lookups on the new rows; the base call returns the
     * old cursor unclosed.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        mIndexer.setCursor(newCursor);
        return super.swapCursor(newCursor);
    }
    @Override
    public Object[] getSections() {
        return mIndexer.getSections();
    }

    /**
     * shouldBeGrouped decides per row: a grouped row gets an empty View sized 0 by 0 through
     * AbsListView.LayoutParams, so it takes no space in the list.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        if (shouldBeGrouped(cursor)) {
            View view = new View(context);
            view.setLayoutParams(new AbsListView.LayoutParams(0, 0));
            return view;
        }
        final View view = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
        view.setTag(new ViewCache(view));
        return view;
    }


    /**
     * Caches the name TextView for bindView; only full contact rows carry one.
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
}
