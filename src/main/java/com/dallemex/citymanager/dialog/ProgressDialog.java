/*
 * Wraps one shared Dialog that shows a spinning image and up to two text lines while work runs.
 * getProgressDialog hands out a single static instance built on first call with that call's
 * context; later calls reuse it until free() clears the static, so the next call builds a fresh
 * one. Width and height are kept in dp and turned into pixels by setAttributes, both at creation
 * and whenever setDialogWidthHeight changes them.
 */
package com.dallemex.citymanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallemex.citymanager.R;

public class ProgressDialog {
	/**
	 * Not read by any method here; the shown text comes from the layout until setMessage runs.
	 */
	String _messageContent = "正在加载数据。。。";

	/**
	 * Holds the only instance; the context passed to later getProgressDialog calls is ignored
	 * while this is non-null.
	 */
	private static ProgressDialog _progressDialog = null;
	private Dialog _dialog;

	/**
	 * Static, so it points at the text view of the most recently built dialog.
	 */
	private static TextView _content;
	private TextView _count;

	private int _width = 180; // 对话框的宽
	private int _height = 120; // 对话框的高

	/**
	 * 得到自定义的progressDialog
	 * @param context
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		if (_progressDialog == null) {
			_progressDialog = new ProgressDialog(context);
		}

		return _progressDialog;
	}
	public void free() {
		// Only drops the shared reference; the dialog itself is not dismissed here.
		_progressDialog = null;
	}

	/**
	 * 构造自定义的对话框,这里是入口
	 * @param context
	 */
	private ProgressDialog(Context context) {
		createDialog(context);
	}

	public void show() {
		_dialog.show();
	}

	public void dismiss() {
		if (_dialog != null) {
			_dialog.dismiss();
		}
	}

	/**
	 * 设置对话框是否，可以被点击取消
	 * @param cancel
	 */
	public void setCanceledOnTouchOutside(boolean cancel){
		_dialog.setCanceledOnTouchOutside(cancel);
	}

	/**
	 * 设置progress的宽和高
	 * @param width
	 * @param height
	 */
	public void setDialogWidthHeight(int width, int height) {
		// The new size is applied to the already created window through setAttributes.
		_width = width;
		_height = height;
		setAttributes(_dialog.getContext());
	}

	/**
	 * 创建自定义对话框以及progress_dialog布局
	 * @param context
	 */
	private void createDialog(Context context) {

		_dialog = new Dialog(context, R.style.progressDialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.progress_dialog, null);

		TextView progressMsg = (TextView) v.findViewById(R.id.tv_messge_content);
		_content = progressMsg;
		_count = (TextView) v.findViewById(R.id.count);

		ImageView image = (ImageView) v.findViewById(R.id.img);
		image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_animation));

        _dialog.setContentView(v);
        
        this.setAttributes(context);
        // Returning true consumes every key event, so the back key cannot close the dialog and
        // only dismiss() does.
        _dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				return true;
			}
        });
	}

	/**
	 * 设置progress的属性
	 */
	private void setAttributes(Context context) {
		Window window = _dialog.getWindow();
		// Sizes are dp scaled by screen density; for example the defaults 180 x 120 on a density
		// of 2.0 become 360 x 240 pixels, truncated by the int cast.
		WindowManager.LayoutParams params = window.getAttributes();
		float density = getDensity(context);
		params.width = (int)(_width * density);
		params.height = (int)(_height * density);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}

	private static float getDensity(Context ctx) {
		return ctx.getResources().getDisplayMetrics().density;
	}

	public void setMessage(String messageContent){
		// A null message leaves the current text and visibility as they are.
		if(null == messageContent){
			return;
		}
		if (_content != null) {
			_content.setVisibility(View.VISIBLE);
			_content.setText(messageContent);
		}

	}
	/**
	 * Works like setMessage but writes to the count line instead of the main message.
	 */
	public void setMessage1(String messageContent){
		if(null == messageContent){
			return;
		}
		if (_count != null) {
			_count.setVisibility(View.VISIBLE);
			_count.setText(messageContent);
		}

	}
	public Dialog get_dialog() {
		return _dialog;
	}

}
