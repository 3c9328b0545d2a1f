package com.dallemex.thirdparty.gesturelock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的绘制层: 画出 3x3 的点和手指连过的线, 抬起时把连过的点按顺序编码(点号 1-9, 自左向右、自上而下)
 */
public class GestureDrawline extends View {

    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private static final int COLOR_SELECTED = 0xFF1976D2;
    private static final int COLOR_ERROR = 0xFFC70C1E;

    // true: 与密码比对; false: 只把输入交给回调
    private boolean mIsVerify;
    private String mPassWord;
    private GestureCallBack mCallBack;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();
    // 9 个点的中心, 依次为 x, y
    private float[] mCenters = new float[18];
    private float mRadius;
    // 连过的点(0-8), 按连接顺序
    private List<Integer> mSelected = new ArrayList<>();
    private float mTouchX, mTouchY;
    // 一次手势结束后, 清除之前不再接受输入
    private boolean mDrawEnable = true;
    private boolean mError;

    private Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            mSelected.clear();
            mError = false;
            mDrawEnable = true;
            invalidate();
        }
    };

    public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        this.mIsVerify = isVerify;
        this.mPassWord = passWord;
        this.mCallBack = callBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cellW = w / 3f;
        float cellH = h / 3f;
        for (int i = 0; i < 9; i++) {
            mCenters[i * 2] = (i % 3 + 0.5f) * cellW;
            mCenters[i * 2 + 1] = (i / 3 + 0.5f) * cellH;
        }
        mRadius = Math.min(cellW, cellH) * 0.3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = mError ? COLOR_ERROR : COLOR_SELECTED;
        mPaint.setStyle(Paint.Style.STROKE);
        if (!mSelected.isEmpty()) {
            mPath.reset();
            for (int k = 0; k < mSelected.size(); k++) {
                int i = mSelected.get(k);
                if (k == 0) {
                    mPath.moveTo(mCenters[i * 2], mCenters[i * 2 + 1]);
                } else {
                    mPath.lineTo(mCenters[i * 2], mCenters[i * 2 + 1]);
                }
            }
            // 绘制中线跟随手指
            if (mDrawEnable) {
                mPath.lineTo(mTouchX, mTouchY);
            }
            mPaint.setColor(color);
            mPaint.setStrokeWidth(mRadius / 6);
            canvas.drawPath(mPath, mPaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean selected = mSelected.contains(i);
            mPaint.setColor(selected ? color : COLOR_NORMAL);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mRadius / 10);
            canvas.drawCircle(mCenters[i * 2], mCenters[i * 2 + 1], mRadius, mPaint);
            if (selected) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mCenters[i * 2], mCenters[i * 2 + 1], mRadius / 3, mPaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDrawEnable) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSelected.clear();
                // fall through: 按下的位置也可能在点上
            case MotionEvent.ACTION_MOVE:
                int i = findPoint(mTouchX, mTouchY);
                if (i >= 0 && !mSelected.contains(i)) {
                    mSelected.add(i);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mSelected.isEmpty()) {
                    mDrawEnable = false;
                    onGestureEnd();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mSelected.clear();
                break;
        }
        invalidate();
        return true;
    }

    // 抬起: 校验模式比对密码, 否则回调输入的编码; 之后由调用方 clearDrawlineState 恢复输入
    private void onGestureEnd() {
        StringBuilder code = new StringBuilder();
        for (int i : mSelected) {
            code.append(i + 1);
        }
        if (!mIsVerify) {
            mCallBack.onGestureCodeInput(code.toString());
        } else if (code.toString().equals(mPassWord)) {
            mCallBack.checkedSuccess();
        } else {
            mError = true;
            mCallBack.checkedFail();
        }
    }

    // 返回 (x, y) 所在的点(0-8), 不在任何点上返回 -1
    private int findPoint(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - mCenters[i * 2];
            float dy = y - mCenters[i * 2 + 1];
            if (dx * dx + dy * dy <= mRadius * mRadius) {
                return i;
            }
        }
        return -1;
    }

    /**
     * delayTime 毫秒后清除连线并恢复输入; delayTime 大于 0 时保留的线以错误色显示
     */
    void clearDrawlineState(long delayTime) {
        if (delayTime > 0) {
            mError = true;
            invalidate();
        }
        removeCallbacks(mClearRunnable);
        postDelayed(mClearRunnable, delayTime);
    }

    public interface GestureCallBack {

        /**
         * 设置模式: 一次手势输入完成, inputCode 为连过的点号
         */
        void onGestureCodeInput(String inputCode);

        /**
         * 校验模式: 与密码一致
         */
        void checkedSuccess();

        /**
         * 校验模式: 与密码不一致
         */
        void checkedFail();
    }
}
