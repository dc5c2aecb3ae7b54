// Stand-in for ChatKit's ShapeImageView (com.stfalcon.chatkit is not served), written from this app's callers:
// a plain image view the message layouts can name in XML.
package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draws unclipped; ChatKit's ShapeImageView clips to rounded corners.
 */
public class ShapeImageView extends AppCompatImageView {

    public ShapeImageView(Context context) {
        super(context);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
