// Stand-in for RoundedImageView (com.rishabhharit.roundedimageview): the library is not served by
// the registry (Maven Central), so this is a plain ImageView (corners are not rounded) with the
// constructors a layout inflater needs. The app only finds it by id and loads images into it.
package com.rishabhharit.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
