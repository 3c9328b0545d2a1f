/*
 * Shows voice recordings, each a map holding a file name, a duration in seconds and an upload
 * flag, as rows whose bar width grows with duration. bindListener attaches this adapter to the
 * given ListView. It wires taps to play the file from the sound folder through one shared
 * MediaPlayer, and long presses to the OnLongClickListener. readOnly switches two things: rows
 * show an uploaded or not-uploaded icon, and long presses reach the listener without the delete
 * confirmation dialog. release() frees the shared player.
 */
package com.dallemex.citymanager.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.dialog.SimpleDialog;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class RecordAdapter extends BaseAdapter {
	/**
	 * Map keys per row: FILENAME is the file name under the sound folder, FILETIME is the duration
	 * in seconds as text, and UPLOAD is the upload flag.
	 */
	public static final String FILENAME="address";
	public static final String FILETIME="time";
	public static final String UPLOAD="create";
	public interface OnLongClickListener{
		void onLongClick(String address, int position);
	}
	private MediaPlayer player;
	private OnLongClickListener mOnLongClickListener;
	private List<Map<String, String>> list;
	private Context context;
	private ListView lv;
	private boolean readOnly;
	/**
	 * Editable mode: no status icon, and a confirmation dialog appears before a long press reaches
	 * the listener.
	 */
	public RecordAdapter(List<Map<String, String>> list, Context context, ListView lv, OnLongClickListener mOnLongClickListener) {
		this.list = list;
		this.context = context;
		this.lv = lv;
		this.mOnLongClickListener = mOnLongClickListener;
		readOnly = false;
	}

	public RecordAdapter(List<Map<String, String>> list, Context context,ListView lv, OnLongClickListener mOnLongClickListener, boolean readOnly) {
		this.list = list;
		this.context = context;
		this.lv = lv;
		this.mOnLongClickListener = mOnLongClickListener;
		this.readOnly = readOnly;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hordle hordle = null;
		View view = null;
		// The duration text must parse as an int, otherwise NumberFormatException is thrown.
		int time = Integer.parseInt(list.get(position).get(FILETIME));
		if (convertView == null) {
			hordle = new Hordle();
			view = View.inflate(context, R.layout.record_item, null);
			hordle.iv_state = (ImageView)view.findViewById(R.id.iv_state);
			hordle.tv_time = (TextView) view.findViewById(R.id.tv_time);
			hordle.tv_wid = (TextView) view.findViewById(R.id.tv_record);
			view.setTag(hordle);
		} else {
			view = convertView;
			hordle = (Hordle) view.getTag();
		}
		hordle.tv_time.setText(time + "s");
		float wid = context.getResources().getDisplayMetrics().density;
		// Bar width in pixels is density × (seconds + 5) × 2, rounded; for example, density 2 and
		// 10 s give 2 × 15 × 2 + 0.5 = 60.5, which becomes 60 px.
		hordle.tv_wid.setWidth((int) (wid * (time + 5) * 2 + 0.5f));
		if(!readOnly){
			hordle.iv_state.setVisibility(View.GONE);
		}else{
			String upload = list.get(position).get(UPLOAD);
			// Flag "1" shows the upload icon, any other non-empty flag shows the noupload icon,
			// and an empty or missing flag hides the icon.
			if(!TextUtils.isEmpty(upload)){
				hordle.iv_state.setVisibility(View.VISIBLE);
				if(upload.equals("1")){
					hordle.iv_state.setBackgroundResource(R.drawable.upload);
				}else{
					hordle.iv_state.setBackgroundResource(R.drawable.noupload);
				}
			}else{
				hordle.iv_state.setVisibility(View.GONE);
			}
		}
		return view;
	}
    
    /**
     * 绑定监听器
     */
	public void bindListener() {
		lv.setAdapter(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
						if (player == null) {
							player = new MediaPlayer();
						} else {
							// reset() returns the existing player to the idle state that
							// setDataSource requires before a new file can be loaded.
							player.reset();
						}
						player.setDataSource(ConfigHelper.getSoundPath() + "/"
								+ list.get(position).get(FILENAME));
						player.setAudioStreamType(AudioManager.STREAM_MUSIC);
						// prepare() loads the file synchronously on the UI thread before start()
						// begins playback.
						player.prepare();
						player.start();
						Toast.makeText(context, "正在播放录音", Toast.LENGTH_SHORT)
								.show();
					
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(context, "录音播放失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		/**
		 * listview 长按监听
		 */
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(readOnly){
					if(mOnLongClickListener!=null){
						mOnLongClickListener.onLongClick(list.get(position).get(FILENAME), position);
					}
				}else{
					new SimpleDialog(context,
							"您是否确认删除录音")
							.setAlertDialogUser(new SimpleDialog.OkDialogUser() {

						@Override
						public void onOk(Bundle bundle) {
							// Stops any playing audio before the listener acts on the file.
							if (player != null && player.isPlaying()) {
								player.reset();
							}
							if (mOnLongClickListener != null) {
								mOnLongClickListener.onLongClick(list.get(position).get(FILENAME), position);
							}
						}
					}).show();
				}
				// Consumes the long press so that it does not also count as a click.
				return true;
			}
		});
		
	}
	/**
	 * 释放播放器
	 */
	public void release(){
		if(player==null){
			return;
		}
        if(player.isPlaying()){
        	player.stop();
        }
        // Nulling the field lets the next tap create a fresh player.
        player.release();
        player=null;
	}
	class Hordle {
		TextView tv_time;
		TextView tv_wid;
		ImageView iv_state;
	}
}
