// Shim: the short name the app's files use for Picasso; hands every call on to the real
// com.squareup.picasso.Picasso 2.5.2.
package com.b.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.io.File;

public class t {
    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    /** Picasso.with(context). */
    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    /** Picasso.load(file). */
    public x a(File file) {
        return new x(picasso.load(file));
    }

    /** Picasso.load(resourceId). */
    public x a(int resourceId) {
        return new x(picasso.load(resourceId));
    }

    /** Picasso.load(url). */
    public x a(String url) {
        return new x(picasso.load(url));
    }
}
