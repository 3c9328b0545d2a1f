/*
 * Spinner that draws an extra label string over its own content, taken from the LabelText
 * styleable attributes. The constructor reads the text, colour and size, sets up a TextPaint and
 * fixes the label's x position from the background's left padding. onLayout then sets the baseline
 * y from the view height. onDraw paints the label after the normal spinner drawing, so the label
 * sits on top.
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

import androidx.appcompat.widget.AppCompatSpinner;

import com.dallemex.citymanager.R;

/**
 * 添加了label属性的Spinner
 */
public class LabelSpinner extends AppCompatSpinner {
    private final TextPaint mPaint;
    private CharSequence mLabelText;
    private int mLabelTextSize;
    private float mLabelTextX;
    private int mLabelTextY;

    public LabelSpinner(Context context) {
        this(context , null);
    }

    public LabelSpinner(Context context , AttributeSet attrs) {
        // The shorter constructors chain here with the spinnerStyle theme attribute as the default
        // style.
        this(context , attrs , R.attr.spinnerStyle);
    }

    public LabelSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabelText);

        // 属性下标：0 文字，1 颜色，2 字号
        mLabelText  = typedArray.getText(0);
        // The size falls back to 15 px when the attribute is missing.
        mLabelTextSize = typedArray.getDimensionPixelSize(2 , 15);
        ColorStateList textColor = typedArray.getColorStateList(1);

        typedArray.recycle();

        Resources res = getResources();

        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.density = res.getDisplayMetrics().density;
        if (textColor != null) {
            // The colour is taken once from the current drawable state, so later state changes do
            // not recolour the label.
            mPaint.setColor(textColor.getColorForState(getDrawableState() , 0));
        }
        mPaint.setTextSize(mLabelTextSize);
        float measureText = mPaint.measureText(mLabelText, 0, mLabelText.length());

        float padding = 0;
        Drawable background = getBackground();
        if (background != null) {
            Rect dst = new Rect();
            if (background.getPadding(dst)) {
                padding = dst.left;
            }
        }

        // Centres the label on the midpoint of the left padding, clamped at 0. Padding 60 px and
        // text 40 px wide give x = 30 - 20 = 10; text 80 px wide gives -10, which becomes 0.
        mLabelTextX = padding / 2 - measureText / 2;
        if (mLabelTextX <=0) {
            mLabelTextX = 0 ;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The baseline is half the height plus half the text size, e.g. a 100 px tall view with 30
        // px text gives y = 65.
        mLabelTextY = getHeight() / 2 + mLabelTextSize / 2 ;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(mLabelText , 0 ,mLabelText.length() , mLabelTextX , mLabelTextY , mPaint);
    }
}
