// Stand-in for bm-x PhotoView's com.bm.library.PhotoView (not served by any reachable registry):
// the app uses it only as an ImageView (layouts, casts, Glide targets).
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
