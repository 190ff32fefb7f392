// Stand-in for the blur library the app calls under this short name: a box blur over the
// bitmap's pixels (one horizontal and one vertical pass per channel, run twice).
package com.a.a;

import android.graphics.Bitmap;

public class a {
    /** Returns a blurred copy of the bitmap; each pass averages 2 * radius + 1 pixels. */
    public static Bitmap a(Bitmap source, int radius) {
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth(), h = out.getHeight();
        int[] pix = new int[w * h];
        out.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            blur(pix, tmp, w, h, radius, 1, w);   // columns
            blur(tmp, pix, h, w, radius, w, 1);   // rows
        }
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages along lines of length len (step apart), lines starting lineStep apart. */
    private static void blur(int[] in, int[] out, int lines, int len, int r, int lineStep, int step) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int from = Math.max(0, i - r), to = Math.min(len - 1, i + r);
                int a = 0, rr = 0, g = 0, b = 0, n = to - from + 1;
                for (int j = from; j <= to; j++) {
                    int c = in[base + j * step];
                    a += c >>> 24;
                    rr += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                out[base + i * step] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
