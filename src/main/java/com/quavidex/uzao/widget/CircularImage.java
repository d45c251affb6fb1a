/*
 * Image view whose mask is an oval filling the view or, when isCircular is false, a rounded
 * rectangle with rx and ry corner radii. The shape flag and radii come from XML attributes read
 * once in the constructor, and createMask draws the chosen shape at the view's current size.
 */
package com.quavidex.uzao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.quavidex.uzao.R;

public class CircularImage extends MaskedImage {

    private float rx;
    private float ry;
    private boolean isCircular;

    public CircularImage(Context context) {
        this(context, null);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImage);
        rx = a.getDimension(R.styleable.CircularImage_cornerRadiusX, 0);
        ry = a.getDimension(R.styleable.CircularImage_cornerRadiusY, 0);
        // The default is circular, so the radii, which default to 0, only take effect once
        // isCircular is set to false.
        isCircular = a.getBoolean(R.styleable.CircularImage_isCircular, true);
        a.recycle();
    }

    @Override
    public Bitmap createMask() {
        // Uses the current width and height, so the view must already be laid out;
        // Bitmap.createBitmap throws for a size of zero.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Fully opaque fill (alpha ff).
        paint.setColor(0xffff0000);
        float maskRight = getWidth();
        float maskBottom = getHeight();
        RectF oval = new RectF(0, 0, maskRight, maskBottom);
        if (isCircular) {
            canvas.drawOval(oval, paint);
        } else {
            canvas.drawRoundRect(oval, rx, ry, paint);
        }
        return mask;
    }
}
