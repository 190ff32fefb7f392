// Shim: the short name the app's files use for Picasso's RequestCreator; hands every call on
// to the real com.squareup.picasso.RequestCreator 2.5.2.
package com.b.a;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

public class x {
    private final RequestCreator request;

    x(RequestCreator request) {
        this.request = request;
    }

    /** RequestCreator.memoryPolicy(policy). */
    public x a(p policy) {
        request.memoryPolicy(policy.policy);
        return this;
    }

    /** RequestCreator.into(imageView). */
    public void a(ImageView imageView) {
        request.into(imageView);
    }
}
