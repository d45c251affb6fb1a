/*
 * Draws coloured circles along an arc around the view's centre and lets a tap pick one of their
 * colours. Each onDraw rotates the canvas step by step to paint the circles, and with the same
 * angles it recomputes their screen centres into mPoints. Touch handling hit-tests against those
 * stored centres, sets selectPosition, redraws the selection ring and reports the colour to the
 * OnColorChangedListener, so it depends on at least one draw having filled mPoints.
 */
package com.quavidex.uzao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavidex.uzao.R;

import java.util.ArrayList;

public class ColorSelect extends View {
    private Paint mPaint;
    private Paint mPaintSelect;
    /**
     * Screen centres of the circles, rebuilt on every draw and read by the hit test.
     */
    private ArrayList<Point> mPoints;
    private int centerX;
    private int centerY;
    private int[] colors;
    /**
     * Where the current gesture went down; set on ACTION_DOWN and used by ACTION_MOVE to measure
     * drift.
     */
    private PointF mSelectPoint;
    float mDegrees = 20;
    float mStartDegrees = 100;
    float countCircle = 8;
    private float minCircleRadius;
    /**
     * Index of the chosen circle, or -1 for none; an index at or past countCircle draws no ring.
     */
    private int selectPosition = -1;
    private int mSelectCircleColor;
    private float mSelectCircleRadius;
    private float mSelectCircleStrokeWidth;
    private OnColorChangedListener mChangeListener;

    /**
     * Moves the ring and redraws, but unlike a touch it does not call the listener.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        invalidate();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public ColorSelect(Context context) {
        this(context, null);
    }

    public ColorSelect(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelect(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so these attribute values always replace the field
        // initialisers; the colours default to R.array.colors.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorSelect, defStyleAttr, 0);
        int colorsId = a.getResourceId(R.styleable.ColorSelect_colors, R.array.colors);
        colors = context.getResources().getIntArray(colorsId);
        minCircleRadius = a.getDimensionPixelSize(R.styleable.ColorSelect_circleRadius, 26);
        mStartDegrees = a.getDimension(R.styleable.ColorSelect_startDegrees, 90);
        mDegrees = a.getDimension(R.styleable.ColorSelect_degrees, 20);
        countCircle = a.getDimension(R.styleable.ColorSelect_countCircle, 8);
        mSelectCircleColor = a.getColor(R.styleable.ColorSelect_selectCircleColor, 0xFFFFFFFF);
        mSelectCircleRadius = a.getDimensionPixelSize(R.styleable.ColorSelect_selectCircleRadius, 36);
        mSelectCircleStrokeWidth = a.getDimensionPixelSize(R.styleable.ColorSelect_selectCircleStrokeWidth, 3);
        a.recycle();
        initUI();
    }

    private void initUI() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.parseColor("#FF23FDFA"));
        mPaint.setStrokeWidth(1);
        mPaintSelect = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintSelect.setAntiAlias(true);
        mPaintSelect.setStyle(Paint.Style.STROKE);
        mPaintSelect.setColor(mSelectCircleColor);
        mPaintSelect.setStrokeWidth(mSelectCircleStrokeWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        initPoint(w, h);
    }

    private void initPoint(int width, int height) {
        centerX = width / 2;
        centerY = height / 2;
    }

    private void colors(int[] colors) {
        this.colors = colors;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 取得当前View的宽度
        int width = canvas.getWidth();
        //取得当前View的高度
        int height = canvas.getHeight();
        //计算出当前View的中心点X
        float centerX = width / 2;
        //基点   为三点，主要为算出第一个小圆的区域，同第一个小圆的中心点
        PointF mPointF = new PointF(centerX, mSelectCircleRadius + minCircleRadius);
        //控制点 即为当前View的中心点
        PointF mControl = new PointF(centerX, height / 2);
        // A fresh list for each draw; drawCircles fills it with centres for this frame's size.
        mPoints = new ArrayList<>();
        drawCircles(canvas, width, height, mPointF, 0, mControl);
    }

    private void drawSelectCircle(Canvas canvas) {
        if (selectPosition > -1 && mPoints.size() > selectPosition) {
            Point point = mPoints.get(selectPosition);
            canvas.drawCircle(point.x, point.y, mSelectCircleRadius, mPaintSelect);
        }
    }

    /**
     * Rotates the canvas by mStartDegrees, then by mDegrees before each circle, and always paints
     * at the top centre, so circle i sits at start plus (i+1) steps clockwise. With start 90 and
     * step 20, eight circles span 110° to 250°. The same running angle feeds calcNewPoint, so the
     * stored centres line up with the drawn circles.
     */
    private void drawCircles(Canvas canvas, int width, int height, PointF p, int degreesIndex, PointF control) {
        //save一下
        canvas.save();

        float centerX = width / 2;
        float centerY = height / 2;
        //根据开始的角度旋转画布
        canvas.rotate(mStartDegrees, centerX, centerY);
        //所有小圈圈

        //设置颜色Paint开始的角度
        int degrees = (int)(degreesIndex + mStartDegrees);
        mPoints.clear();

        // countCircle is a float, so a fractional count is rounded up: 8.5 draws nine circles.
        for (int i = 0; i < countCircle; i++) {
            //小圉圉

            if (colors.length > i) {
                // When colors runs out, later circles keep the last colour set on mPaint.
                mPaint.setColor(colors[i]);
            }
            //递增旋转画布角度
            canvas.rotate(mDegrees, centerX, centerY);
            //将小圉圉绘制出
            canvas.drawCircle(centerX, (mSelectCircleRadius + minCircleRadius), minCircleRadius, mPaint);

            if (selectPosition == i) {
                // The ring is drawn in the rotated frame at the circle's own spot, so it follows
                // that circle's angle.
                canvas.drawCircle(centerX, minCircleRadius + mSelectCircleRadius, mSelectCircleRadius, mPaintSelect);
            }
            //设置角度（完成某一个点的赋值）
            degrees += mDegrees;
            //计算出每个小圆的中心点
            Point point = calcNewPoint(p, control, degrees);
            //将所有中心点存储
            mPoints.add(point);
        }
        // Undoes every rotation made since the save at the top.
        canvas.restore();
    }

    /**
     * Rotates p around mControl with the 2D rotation matrix; with y pointing down, a positive
     * angle turns clockwise, as Canvas.rotate does. For p (200,62) around (200,200) at 90°, cos is
     * 0 and sin is 1, so x = 0 - (-138) + 200 = 338 and y = 200, to the right of centre.
     */
    private static Point calcNewPoint(PointF mPointF, PointF mControl, float degrees) {
        //根据角法计算出弧度
        double radians = (float) (degrees * Math.PI / 180);
        //计算出cos值
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        //cos * v.getX() - sin * v.getY()求出中心点的x值
        float newX = (mPointF.x - mControl.x) * cos - (mPointF.y - mControl.y) * sin + mControl.x;
        //sin * v.getX() + cos * v.getY()求出中心点的y值
        float newY = (mPointF.x - mControl.x) * sin + (mPointF.y - mControl.y) * cos + mControl.y;
        return new Point((int) newX, (int) newY);
    }

    //获取选中点相对中心点的角度（0---360）
    private float getDegrees() {
        // atan of |dy|/|dx| gives 0–90°, and the quadrant then maps it to 0–360 counter-clockwise
        // from the positive x axis with screen y inverted. A point straight above the centre gives
        // 90; the centre itself yields NaN.
        float diff_x = mSelectPoint.x - centerX;
        float diff_y = mSelectPoint.y - centerY;
        //返回角度,不是弧度
        float degrees = (float) Math.toDegrees(Math.atan(Math.abs(diff_y) / Math.abs(diff_x)));
        //第一象限
        if (diff_x >= 0 && diff_y <= 0) {
            return degrees;
        }//第二象限
        else if (diff_x <= 0 && diff_y <= 0) {
            return 180 - degrees;
        }//第三象限
        else if (diff_x <= 0 && diff_y >= 0) {
            return 180 + degrees;
        }//第四象限
        else if (diff_x >= 0 && diff_y >= 0) {
            return 360 - degrees;
        }
        return degrees;
    }

    private Bitmap createColorWheelBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawCircle((width / 2), (height / 2), minCircleRadius, mPaint);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN 的时候表示用户触碰了控件
                // 选中时拦截父控件
                mSelectPoint = new PointF(x, y);
                // A hit stops the parent from intercepting, so a scrolling container won't steal
                // the gesture; a miss leaves the event to super and the parent.
                boolean select = isSelect(x, y);
                getParent().requestDisallowInterceptTouchEvent(select);

                if (!select) {

                    return super.onTouchEvent(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float diff_x = event.getX() - mSelectPoint.x;
                float diff_y = event.getY() - mSelectPoint.y;
                // A drift under 5 px re-runs the hit test, which may fire the listener again with
                // the same colour; a larger move counts as a drag and hands the gesture back to
                // the parent.
                if (Math.abs(diff_x) < 5 && Math.abs(diff_y) < 5) {
                    isSelect(x, y);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // 允许父控件拦截
                getParent().requestDisallowInterceptTouchEvent(false);
                // Selection already happened on DOWN, so UP only releases the parent.
                return false;
        }
        return true;
    }

    private boolean isSelect(float x, float y) {
        for (int i = 0; i < mPoints.size(); i++) {
            Point point = mPoints.get(i);
            // The hit radius is mSelectCircleRadius plus half of minCircleRadius, so with 36 and
            // 26 a touch within 49 px of a centre selects it; the first match in index order wins.
            if (Math.pow(x - point.x, 2) + Math.pow(y - point.y, 2) <= Math.pow(mSelectCircleRadius + minCircleRadius / 2.0f, 2)) {
                selectPosition = i;
                setColorChange(colors[i]);
                invalidate();
                return true;
            }
        }
        return false;
    }

    public void setOnColorChangeListener(OnColorChangedListener onColorChangeListener) {
        mChangeListener = onColorChangeListener;
    }

    /**
     * Receives the colour of the chosen circle each time a touch hits one.
     */
    public interface OnColorChangedListener {
        public abstract void onColorChanged(int color);
    }

    private void setColorChange(int color) {
        if (mChangeListener != null) {
            mChangeListener.onColorChanged(color);
        }
    }
}
