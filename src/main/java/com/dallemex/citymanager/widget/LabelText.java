/*
 * Edit text that paints a label string at its left edge, reading the text, colour and size from
 * the LabelText styleable attributes. The constructor fixes the paint and the x position from the
 * background's left padding. onDraw recomputes the baseline on every pass. The baseline moves down
 * by whole line heights when the laid-out text is taller than the view.
 */
package com.dallemex.citymanager.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.dallemex.citymanager.R;

/**
 * 添加了label属性的editText
 */
public class LabelText extends AppCompatEditText {

    private final TextPaint mPaint;
    private CharSequence mLabelText;
    private int mLabelTextSize;
    private float mLabelTextX;
    private int mLabelTextY;
    /**
     * Holds 40 dp converted to pixels, e.g. 120 px at density 3. Half of it is the label's base
     * vertical offset in onDraw.
     */
    private int mDef;

    public LabelText(Context context) {
        this(context , null);
    }

    public LabelText(Context context , AttributeSet attrs) {
        this(context , attrs , R.attr.editTextStyle);
    }

    public LabelText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabelText);

        //设置一个默认的距离
        mDef = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources().getDisplayMetrics());

        // 属性下标：0 文字，1 颜色，2 字号
        mLabelText  = typedArray.getText(0);
        // The size falls back to 15 px when no size attribute is set.
        mLabelTextSize = typedArray.getDimensionPixelSize(2 , 15);
        ColorStateList textColor = typedArray.getColorStateList(1);

        typedArray.recycle();

        Resources res = getResources();
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.density = res.getDisplayMetrics().density;
        if (textColor != null) {
            mPaint.setColor(textColor.getColorForState(getDrawableState() , 0));
        }
        mPaint.setTextSize(mLabelTextSize);
        float measureText = mPaint.measureText(mLabelText, 0, mLabelText.length());

        float padding = 0;
        Drawable background = getBackground();
        Rect dst = new Rect();
        if (background.getPadding(dst)) {
            padding = dst.left;
        }

        // Half the left padding minus half the label width, clamped at 0. Padding 48 px and a
        // label 30 px wide give x = 24 - 15 = 9.
        mLabelTextX = padding / 2 - measureText / 2;
        if (mLabelTextX <=0) {
            mLabelTextX = 0 ;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // offset is how much taller the laid-out text is than the view. It stays zero or negative
        // while all lines fit.
        int offset = getLayout().getHeight() - getHeight() ;
        int lineHeight = getLineHeight();
        if (offset > 0) {
            // Example: lineHeight 50, mDef 120, label size 30 and offset 120 give line = 2 and y =
            // 60 + 150 + 15 = 225. With offset <= 0, y = 60 + 15 = 75.
            int line = offset / lineHeight;
            mLabelTextY = mDef / 2 + ( line + 1 ) * lineHeight + mLabelTextSize / 2 ;
        } else {
            mLabelTextY = mDef / 2 + mLabelTextSize / 2 ;
        }

        canvas.drawText(mLabelText , 0 ,mLabelText.length() , mLabelTextX , mLabelTextY , mPaint);
    }
}
