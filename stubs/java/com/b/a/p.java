// Shim: the short name the app's files use for Picasso's MemoryPolicy; each constant hands on
// to the real com.squareup.picasso.MemoryPolicy of the same name.
package com.b.a;

import com.squareup.picasso.MemoryPolicy;

public enum p {
    NO_CACHE(MemoryPolicy.NO_CACHE);

    final MemoryPolicy policy;

    p(MemoryPolicy policy) {
        this.policy = policy;
    }
}
