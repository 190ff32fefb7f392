package com.valbedor.bubble.callscreen.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.CursorAdapter;

/**
 * A CursorAdapter whose rows can be grouped: a row belongs to the group above it when it repeats
 * the previous row's value in the group column.
 */
public abstract class GroupingCursorAdapter extends CursorAdapter {
    private final String mGroupColumnName;
    private final int mGroupColumnIndex;

    /** Groups by the named column, looked up in each cursor; the cursor is requeried on changes. */
    public GroupingCursorAdapter(Context context, Cursor c, String groupColumn) {
        super(context, c, true);
        this.mGroupColumnName = groupColumn;
        this.mGroupColumnIndex = -1;
    }

    /** Groups by the column at this index. */
    public GroupingCursorAdapter(Context context, Cursor c, int groupColumnIndex) {
        super(context, c, 0);
        this.mGroupColumnName = null;
        this.mGroupColumnIndex = groupColumnIndex;
    }

    /**
     * True when the cursor's current row has the same group value as the row before it. The
     * cursor is left at the row it was on.
     */
    protected boolean shouldBeGrouped(Cursor cursor) {
        int column = mGroupColumnName != null ? cursor.getColumnIndex(mGroupColumnName) : mGroupColumnIndex;
        int position = cursor.getPosition();
        if (position <= 0) {
            return false;
        }
        String value = cursor.getString(column);
        cursor.moveToPosition(position - 1);
        String previous = cursor.getString(column);
        cursor.moveToPosition(position);
        return TextUtils.equals(value, previous);
    }

    /** Grouped rows get their own view type, so a recycled view always matches its row. */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        getCursor().moveToPosition(position);
        return shouldBeGrouped(getCursor()) ? 1 : 0;
    }
}
