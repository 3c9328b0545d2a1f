/*
 * Lists the keeper's ZFZC records fetched through DataManager and lets the user open, add, delete
 * and reorder them. Tapping a row or the add button starts HandleBySelfActivity from the host
 * ZFZCActivity with one request code. A long press, after confirmation, deletes the record
 * locally, broadcasts ACTION_COMMITTING with "DELETE" and drops the row. The fragment and
 * MyAdapter share one list object, so in-place changes such as removing a row or reversing the
 * order show up after notifyDataSetChanged. Each row carries a status light measured against a
 * deadline one day after the upload time.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.HandleBySelfActivity;
import com.dallemex.citymanager.activity.ZFZCActivity;
import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.core.UploadTextType;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ZFZCFragment extends ParentFragment implements View.OnClickListener {
	private final static String TAG = "ZFZC";

	private ListView listView;
	/**
	 * Null until the fetch in resetListView succeeds; after that it is the same object the adapter
	 * renders.
	 */
	private List<IResult> mResultList;

	private RadioButton addBtn;
	private MyAdapter adapter;

	/**
	 * Set in the delete confirmation, read by delete and its success callback, then set back to 0.
	 */
	private int index;// 长按listview的第几个item

	/**
	 * Only swaps the icon; each toggle reverses whatever order the list is in.
	 */
	private int sortFlag = 0;// 排序状态，每次切换时反转列表
	private LinearLayout sortLinearLayout;
	private ImageView sortImageView;
	
	private ZFZCActivity mZFZCActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a ZFZCActivity or this cast throws ClassCastException.
		mZFZCActivity = (ZFZCActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zfzc, container, false);
		initView(view);
		initRadioButton(view);
		// Called after initView because its callback passes the list to the adapter.
		resetListView();
		return view;
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.zfzc_lv);
		sortImageView = (ImageView) view.findViewById(R.id.zfzc_sort);
		sortLinearLayout = (LinearLayout) view.findViewById(R.id.zfzc_linearSort);
		sortLinearLayout.setOnClickListener(this);
		// mResultList is still null here, so the adapter starts with zero rows.
		adapter = new MyAdapter(mMainApplication, mResultList, R.layout.list_zfzc);
		listView.setAdapter(adapter);
		// 点击listview去详细！修改列表
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String taskId = ((HistoryResult) mResultList.get(position)).getmTaskID();
				Intent intent = new Intent(mZFZCActivity, HandleBySelfActivity.class);
				intent.putExtra("taskID", taskId);
				// Started from the activity so the result arrives at ZFZCActivity, under the same
				// request code the add button uses.
				mZFZCActivity.startActivityForResult(intent, RequestCode.ZFZC_UPDATING_REQ_CODE);
			}
		});
		// 长按listview删除！
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Highlights the pressed row while the confirmation dialog is open.
				adapter.setSelectIndex(position);
				SimpleDialog dialog = new SimpleDialog(getActivity(), R.string.text_delete_task);
				dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
					@Override
					public void onOk(Bundle args) {
						index = position;
						delete();
					}
				}).show();
				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}
		});
	}

	// 删除
	private void delete() {
		// Builds a DELETE_ZFZC condition from the chosen record's keeper, task and event ids.
		HistoryResult historyResult = (HistoryResult) mResultList.get(index);
		HistoryCondition condition = new HistoryCondition();
		condition.setCondition(HistoryCondition.Condition.DELETE_ZFZC);
		condition.setmKeeperSN(historyResult.getmKeeperSN());
		condition.setmTaskID(historyResult.getmTaskID());
		condition.setmEventID(historyResult.getmEventID());
		DataManager.getInstance().deleteDate2Local(condition, new IDataHandler() {
			@Override
			public void onSuccess(IResult result) {}

			@Override
			public void onSuccess(List<IResult> result) {
				// Reads the record again from index to put its event id into the broadcast before
				// the row is removed.
				HistoryResult hresult = (HistoryResult) mResultList.get(index);
				Intent intent = new Intent();
				intent.setAction("ACTION_COMMITTING");
				intent.putExtra("EVENT_ID", hresult.getmEventID());
				intent.putExtra("MULTMEDIANAME", "DELETE");
				getActivity().sendBroadcast(intent);
				// remove(int) removes by position, and the shared list lets the adapter drop the
				// row.
				mResultList.remove(index);
				index = 0;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String errorMessage) {
				Toast.makeText(mZFZCActivity, "删除失败,请检查数据是否存在!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Replaces the shown list with a new query for this keeper's ZFZC-type records; it shows a
	 * progress indicator until a callback arrives.
	 */
	public void resetListView() {
		HistoryCondition condition = new HistoryCondition();
		condition.setmKeeperSN(mMainApplication.getKeeperSn());
		condition.setCondition(HistoryCondition.Condition.ZFZC_ALL);
		condition.setmUploadType(String.valueOf(UploadTextType.Type.ZFZC.getUploadType()));
		showProgress(R.string.fetching_tasks);
		DataManager.getInstance().getHistories(condition, new IDataHandler() {
			@Override
			public void onSuccess(IResult result) {
				hideProgress();
			}

			@Override
			public void onSuccess(List<IResult> result) {
				hideProgress();
				mResultList = result;
				adapter.setList(mResultList);
			}

			@Override
			public void onFailure(String errorMessage) {
				hideProgress();
			}
		});
	}

	private void initRadioButton(View view) {
		addBtn = (RadioButton) view.findViewById(R.id.zfzc_add);
		addBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zfzc_add:
			Intent intent = new Intent(mZFZCActivity, HandleBySelfActivity.class);
			mZFZCActivity.startActivityForResult(intent, RequestCode.ZFZC_UPDATING_REQ_CODE);
			// Unchecked right away so the radio button acts as a push button.
			addBtn.setChecked(false);
			break;
		case R.id.zfzc_linearSort://根据时间排序
			if (sortFlag == 0) {
				sortFlag = 1;
				sortImageView.setBackgroundResource(R.drawable.ic_zxdc_small);
			} else {
				sortFlag = 0;
				sortImageView.setBackgroundResource(R.drawable.ic_zxdc_big);
			}
			reverseList();
			break;
		}
	}

	private void reverseList() {
		// Does nothing for a null or empty list or before the adapter exists.
		if (mResultList != null && mResultList.size() > 0 && adapter != null) {
			Collections.reverse(mResultList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Parses the upload-time format and returns 0 when parsing fails.
	 */
	private long dateToLong(String str) {
		Date date = TextUtil.format(str, "yyyy-MM-dd HH:mm:ss");
		if (date == null) {
			return 0;
		}
		return date.getTime();
	}

	public static class MyAdapter extends BaseAdapter {
		MainApplication mMainApplication;
		private List<IResult> mList;
		private int mResource;
		/**
		 * Starts at 0, so the first row is highlighted until a long press picks another.
		 */
		private int mSelectIndex;

		public MyAdapter(MainApplication mainApplication, List<IResult> list, int resource) {
			mMainApplication = mainApplication;
			mList = list;
			mResource = resource;
		}

		public void setList(List<IResult> list) {
			mList = list;
			notifyDataSetChanged();
		}

		public void setSelectIndex(int i) {
			mSelectIndex = i;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list yields zero rows rather than throwing.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder;
			HistoryResult historyResult = (HistoryResult) mList.get(position);
			// Holder pattern: a new row view is inflated and its children looked up once, and a
			// recycled view returns them from its tag.
			if (view == null) {
				holder = new Holder();
				view = View.inflate(parent.getContext(), mResource, null);

				holder.list_zfzc_ll = (LinearLayout) view.findViewById(R.id.ll_zfzc_problem);
				holder.list_zfzc_image = (ImageView) view.findViewById(R.id.zfzc_problem);
				holder.list_zfzc_time = (TextView) view.findViewById(R.id.list_zfzc_time);
				holder.list_zfzc_renwuhao = (TextView) view.findViewById(R.id.list_zfzc_renwuhao);
				holder.list_zfzc_type = (TextView) view.findViewById(R.id.list_zfzc_type);
				holder.list_zfzc_address = (TextView) view.findViewById(R.id.list_zfzc_address);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			// Both branches set every text view because recycled views keep the selected state of
			// the row they last showed.
			if (mSelectIndex == position) {
				holder.list_zfzc_time.setSelected(true);
				holder.list_zfzc_renwuhao.setSelected(true);
				holder.list_zfzc_type.setSelected(true);
				holder.list_zfzc_address.setSelected(true);
			} else {
				holder.list_zfzc_time.setSelected(false);
				holder.list_zfzc_renwuhao.setSelected(false);
				holder.list_zfzc_type.setSelected(false);
				holder.list_zfzc_address.setSelected(false);

			}

			String date = historyResult.getmUploadTime();

			Date uploadDate = TextUtil.format(date, "yyyy-MM-dd HH:mm:ss");
			Long sTime;
			// An unparsable time counts as epoch 0, so the deadline is long past and the light
			// shows red.
			if (uploadDate == null) {
				sTime = 0L;
			} else {
				sTime = uploadDate.getTime();
			}
			// 上传后一天超期
			Long lTime = sTime + 1000 * 60 * 60 * 24;

			final Long nowTime = mMainApplication.getTime();
			final Long endTime = lTime;
			// The limit is 65% of the way through the one-day window: for an upload at 00:00, the
			// light is hidden until 15:36, yellow until 24:00, then red.
			if (nowTime < sTime * 0.35 + lTime * 0.65) {
				holder.list_zfzc_image.setVisibility(View.INVISIBLE);
			} else if (nowTime > lTime) {
				holder.list_zfzc_image.setVisibility(View.VISIBLE);
				holder.list_zfzc_image.setImageResource(R.drawable.ic_light_red);
			} else {
				holder.list_zfzc_image.setVisibility(View.VISIBLE);
				holder.list_zfzc_image.setImageResource(R.drawable.ic_yellow_light);
			}
			// nowTime and endTime are captured when the row is bound, so the toast shows the time
			// left as of that bind; a null from calTimeLeft means the deadline has passed.
			holder.list_zfzc_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String newTime = TextUtil.calTimeLeft(endTime - nowTime);
					if (newTime == null) {
						Toast.makeText(v.getContext(), "本条数据已超期", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(v.getContext(), "还有" + newTime + "超期", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Drops the first five characters, so a time in yyyy-MM-dd HH:mm:ss form shows as
			// MM-dd HH:mm:ss; it throws if the time is null or shorter than five characters.
			holder.list_zfzc_time.setText(date.substring(5));
			holder.list_zfzc_renwuhao.setText(String.valueOf(historyResult.getmTaskID()));
			int typeCode = historyResult.getmInfoTypeID();
			String SCode = historyResult.getmSCCODE();
			// The type name is looked up from the info type id and small code; an empty result
			// shows a fixed "unknown" text.
			String type = mMainApplication.getTypeConfigHelper().selectSingleSNameById(typeCode, SCode);
			if (TextUtils.isEmpty(type)) {
				holder.list_zfzc_type.setText("未知");
			} else {
				holder.list_zfzc_type.setText(type);
			}
			holder.list_zfzc_address.setText(historyResult.getmAddress());
			return view;
		}

		/**
		 * Caches one row's child views and is stored as that row view's tag.
		 */
		class Holder {
			private LinearLayout list_zfzc_ll;
			private TextView list_zfzc_time;
			private TextView list_zfzc_renwuhao;
			private TextView list_zfzc_type;
			private TextView list_zfzc_address;
			private ImageView list_zfzc_image;

		}
	}
}
