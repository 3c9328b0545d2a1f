package com.dallemex.thirdparty.gesturelock.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 手势密码区域: 居中的正方形, 内含绘制点和连线的 GestureDrawline
 */
public class GestureContentView extends ViewGroup {

    private GestureDrawline mGestureDrawline;

    /**
     * @param isVerify true 时与 passWord 比对, 回调 checkedSuccess/checkedFail; false 时回调 onGestureCodeInput
     */
    public GestureContentView(Context context, boolean isVerify, String passWord, GestureDrawline.GestureCallBack callBack) {
        super(context);
        mGestureDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
        addView(mGestureDrawline);
    }

    /**
     * 显示到 parent 里
     */
    public void setParentView(FrameLayout parent) {
        parent.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * delayTime 毫秒后清除连线并恢复输入
     */
    public void clearDrawlineState(long delayTime) {
        mGestureDrawline.clearDrawlineState(delayTime);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 边长取可用宽高中较小的一个
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(size, size);
        int childSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        mGestureDrawline.measure(childSpec, childSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mGestureDrawline.layout(0, 0, r - l, b - t);
    }
}
