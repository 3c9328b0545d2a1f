/*
 * Adapts GetTaskResult items to notification rows showing a title, a source and a shortened time.
 * Each new row's text views are cached in a Hordle holder stored as the view's tag, so recycled
 * rows skip the lookups. Title and source are parsed on every bind by reading the task description
 * as a JSON object.
 */
package com.dallemex.citymanager.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallemex.citymanager.R;
import com.dallemex.datautils.entity.GetTaskResult;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessageListViewAdapter extends BaseAdapter {
	private List<GetTaskResult> list;
	private Context context;

	public NotificationMessageListViewAdapter(List<GetTaskResult> list,
											  Context context) {
		this.list = list;
		this.context = context;
	}
	

	/**
	 * 判断选中位置
	 */
	private int index=0;

	/**
	 * 设置list
	 */
	public void setList(List<GetTaskResult> list) {
		this.list = list;
	}
    /**
     * 设置选中位置
     */
    public void setIndex(int index){
    	this.index=index;
    }
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the item, so getItem gives no access to the
		// GetTaskResult.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hordle hordle = null;
		View view=null;
		GetTaskResult gtr = list.get(position);
		if (convertView == null) {
			hordle = new Hordle();
			view = View.inflate(context,
					R.layout.list_notification_message, null);
			hordle.tvTitle = (TextView) view.findViewById(R.id.tv_notification_title);
			hordle.tvSource = (TextView) view.findViewById(R.id.tv_notification_source);
			hordle.tvTime = (TextView) view.findViewById(R.id.tv_notification_time);
			view.setTag(hordle);
		} else {
			view=convertView;
			hordle = (Hordle) view.getTag();
		}
        if(index==position){
        	hordle.tvTitle.setSelected(true);
			hordle.tvSource.setSelected(true);
			hordle.tvTime.setSelected(true);
        }else{
        	hordle.tvTitle.setSelected(false);
			hordle.tvSource.setSelected(false);
			hordle.tvTime.setSelected(false);
        }
		String description = gtr.getmTaskDescription();
		JSONObject jsonObject = null;
		String title = null;
		String source = null;
		// Reads the keys title and from; on a parse error or a missing key the exception is only
		// logged, and any value not yet reached stays null and is set as the text.
		try {
			jsonObject = new JSONObject(description);
			title = jsonObject.getString("title");
			source = jsonObject.getString("from");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hordle.tvTitle.setText(title);
		hordle.tvSource.setText(source);
		String time = gtr.getmTaskTime();
		// For a time longer than 16 characters, shows the eleven characters at indexes 5 through
		// 15.
		if(time.length()>16){
			hordle.tvTime.setText(time.substring(5, 16));
		}
		return view;
	}

	class Hordle {
		private TextView tvTitle, tvSource, tvTime;


	}

	/**
	 * 把list集合逆序排序
	 */
	public void reverseList() {
		// An empty list returns without a redraw; otherwise the caller's list is reversed in place
		// and the rows are refreshed.
		if (list.size() <= 0) {
			return;
		} else {
			Collections.reverse(list);//逆序排列
			notifyDataSetChanged();
		}
	}
}
