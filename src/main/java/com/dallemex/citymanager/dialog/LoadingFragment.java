/*
 * Shows a loading dialog with a message and a spinning image that the user cannot close with keys
 * or outside taps. newInstance stores a string resource ID in the arguments, onCreate resolves it
 * into mMsg, and onCreateDialog builds the dialog from that text, starts the animation and sizes
 * the window. setMsg only matters before onCreateDialog runs, while setContext changes the text
 * already shown.
 */
package com.dallemex.citymanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dallemex.citymanager.R;

public class LoadingFragment extends DialogFragment {

	private ImageView img;

	

	private String mMsg = "正在加载···";

	private int _width = 180;
	private int _height = 120;

	
	private TextView _content;
	private TextView _count;

	public LoadingFragment() {
	}

	/**
	 * Instances must come from here: onCreate reads the arguments Bundle this sets, which the
	 * no-argument constructor leaves absent.
	 */
	public static LoadingFragment newInstance(int resContent) {
		Bundle args = new Bundle();
		args.putInt("content", resContent);
		LoadingFragment fragment = new LoadingFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		int strcontent = args.getInt("content");
		// Overwrites the default message and any earlier setMsg value, so setMsg has to be called
		// after onCreate to take effect.
		mMsg = getContext().getResources().getString(strcontent);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.progress_dialog_test, null);
		_content = (TextView) view.findViewById(R.id.tv_messge_content);
		_count =  (TextView) view.findViewById(R.id.count);
		img = (ImageView) view.findViewById(R.id.img);
		_content.setText(mMsg);

		Dialog dialog = new Dialog(getActivity(), R.style.progressDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.progress_animation); // 加载动画
		img.startAnimation(operatingAnim);

		setAttributes(getActivity().getApplicationContext(), dialog);

		// Consuming every key, including Back, together with the outside-touch setting keeps the
		// dialog open until code dismisses it.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				return true;
			}

		});

		return dialog;
	}

	

	private void setAttributes(Context context, Dialog popupDialog) {
		Window dialogWindow = popupDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		float density = getDensity(context);
		
		// Converts the dp size to pixels; at density 2.0 the window is 360 by 240 pixels.
		int width = (int) (_width * density);
		int height = (int) (_height * density);
		
		lp.width = width;
		lp.height = height;
		
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
	}


	private static float getDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.density;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	

	public void setMsg(String msg) {
		if (msg != null) {
			mMsg = msg;
		}
	}
	
	/**
	 * Updates the visible text only once onCreateDialog has set _content; earlier calls are
	 * ignored.
	 */
	public void setContext(String str){
		if(_content != null){
			_content.setText(str);
		}
	}

}
