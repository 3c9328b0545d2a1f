/*
 * Custom view that draws a ring at a fixed pixel position, split into a part in the action bar
 * background color and a green part, plus a bold red caption from a string resource. Ring width
 * and maximum come from the RoundProgressBar styled attributes. setProgress stores a value in
 * 0..max and uses postInvalidate, so it can be called from a worker thread.
 */
package com.dallemex.citymanager.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.dallemex.citymanager.R;

public class MyProgress extends View {
	/**
	 * 画笔对象
	 */
	private Paint paint = new Paint();

	/**
	 * 圆环的宽度
	 */
	private float roundWidth;

	/**
	 * 进度的最大值
	 */
	private int max;

	/**
	 * 当前进度
	 */
	private int progress;

	/**
	 * 绘制弧形的区域
	 */
	private RectF oval;

	public MyProgress(Context context) {
		this(context, null);

	}

	public MyProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		// 获取圆环的宽度
		roundWidth = mTypedArray.getDimension(3, 15);
		// Attributes are read by index: index 3 is the ring width (default 15) and index 0 is the
		// maximum (default 100).
		max = mTypedArray.getInteger(0, 100);
		// The arc box is fixed in pixels as a 125 by 125 square, whatever the view's own size.
		oval = new RectF(450,100,575,225);
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/**
		 * 设置画笔相关属性
		 */
		paint.setColor(getResources().getColor(R.color.actionbar_background));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);  // 消除锯齿
		// With integer math and max 100, progress 50 gives the first arc start 0 and sweep 180,
		// and the green arc start -180 and sweep 180, so together they close the circle with green
		// centred on the top.
		canvas.drawArc(oval, progress * 180 / max -90, 360 - 360 * progress / max, false, paint);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		// 根据进度画圆弧
		canvas.drawArc(oval, progress * -180 / max -90, 360 * progress / max, false, paint);
		paint.setStrokeWidth(0);
		paint.setColor(Color.RED);
		paint.setTextSize(60);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		canvas.drawText(getContext().getResources().getString(R.string.current_download_multimedia), 100, 60, paint);
	}
	
	/**
	 * 设置进度条的当前值
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0 || progress > this.max) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		this.progress = progress;
		this.postInvalidate(); // 强制重绘
	}
	
}
