/*
 * The view's height is split into 27 equal slots, one per entry of LETTERS. onDraw centres each
 * letter in its slot, and onTouchEvent maps the touch y to the same slot index, so the highlighted
 * letter and the reported letter agree. mChoose holds the highlighted index, or -1 when no finger
 * is down. The listener is called only when the index changes, so resting on or sliding within one
 * letter reports it once.
 */
package com.valbedor.bubble.callscreen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar of the letters # and A-Z. Touching or sliding over a letter reports it to the
 * listener; the touched letter is drawn highlighted while the finger is down.
 */
public class SideBar extends View {
    private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private OnTouchingLetterChangedListener mListener;
    /**
     * -1 means nothing is highlighted; otherwise this is an index into LETTERS.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float singleHeight = (float) getHeight() / LETTERS.length;
        // The text size is 80% of a slot, capped at 12sp. For example, a 540 px bar gives 20 px
        // slots and 16 px text, below the 24 px cap at a scaled density of 2.
        mPaint.setTextSize(Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.rgb(0x21, 0x96, 0xF3) : Color.DKGRAY);
            mPaint.setFakeBoldText(i == mChoose);
            // ascent is negative, so this baseline centres the glyph box in slot i. For example,
            // with a 20 px slot, ascent -12 and descent 3, the baseline is 20*i + 14.5.
            float y = singleHeight * i + (singleHeight - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(LETTERS[i], width / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The index is the touch's fraction of the height times 27, truncated toward zero. On a
        // 540 px bar, y = 410 gives 20.5, which becomes 20, "T". A touch below the bar gives 27 or
        // more and is ignored by the range check.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling only clears the highlight; the listener is not told.
                mChoose = -1;
                invalidate();
                break;
            default:
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                }
                break;
        }
        // Returning true for every action keeps the MOVE and UP events coming to this view after
        // the DOWN.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.mListener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
