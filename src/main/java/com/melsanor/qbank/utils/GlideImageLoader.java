package com.melsanor.qbank.utils;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.melsanor.qbank.R;

import java.io.File;

public class GlideImageLoader implements com.lzy.imagepicker.b.a_2 {

    @Override
    public void a(Activity activity, String data, ImageView imageView, int width, int height) {
        // data is used as a local file path through Uri.fromFile. Only this method passes
        // ic_default_image, through h and f.
        com.a.a.c_2.a(activity)
                .a(Uri.fromFile(new File(data)))
                .a(new com.a.a.h.g()
                        .h(R.drawable.ic_default_image)
                        .f(R.drawable.ic_default_image)
                        .b(com.a.a.d.b.h.a))
                .a(imageView);
    }

    @Override
    public void b(Activity activity, String data, ImageView imageView, int width, int height) {
        // Same as the first method but without ic_default_image.
        com.a.a.c_2.a(activity)
                .a(Uri.fromFile(new File(data)))
                .a(new com.a.a.h.g()
                        .b(com.a.a.d.b.h.a))
                .a(imageView);
    }

    /**
     * Has no body, so calling it has no effect.
     */
    @Override
    public void a() {
    }

}
