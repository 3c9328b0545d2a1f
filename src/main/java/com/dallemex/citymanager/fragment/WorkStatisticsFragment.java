/*
 * Shows the keeper's work history as a paged list with three tabs (all records, today's, this
 * month's), a task-type filter and a toggle for time order. resetRecyclerView loads pages of
 * history rows from DataManager, skips some rows, converts the rest with transform into list, and
 * gives the adapter the view that sortData builds from it. Tab changes, the type dialog and each
 * finished load all rebuild that view from list, so list keeps every loaded row while the adapter
 * may show fewer. Upload broadcasts reach sendComprehensiveBroadcast, which updates rows in place
 * or raises changedRecordCount so that onResume reloads from offset zero. Tapping a row opens a
 * detail screen chosen by its type name, and a long press offers to re-upload its media.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.AspirationReportActivity;
import com.dallemex.citymanager.activity.HandleBySelfActivity;
import com.dallemex.citymanager.activity.MainActivity;
import com.dallemex.citymanager.activity.ProblemEnterpriseActivity;
import com.dallemex.citymanager.activity.ProblemReportActivity;
import com.dallemex.citymanager.activity.StatisticsDisposeItemActivity;
import com.dallemex.citymanager.activity.StatisticsInspectNotThoughActivity;
import com.dallemex.citymanager.activity.StatisticsPostponeActivity;
import com.dallemex.citymanager.activity.StatisticsRefundActivity;
import com.dallemex.citymanager.activity.StatisticsVerifyInvalidActivity;
import com.dallemex.citymanager.activity.StatisticsVerifyReportActivity;
import com.dallemex.citymanager.activity.TaskReportActivity;
import com.dallemex.citymanager.activity.WriteInfoActivity;
import com.dallemex.citymanager.activity.ZXDC_DCSBActivity;
import com.dallemex.citymanager.core.OnReceiverListener;
import com.dallemex.citymanager.core.UploadName;
import com.dallemex.citymanager.core.UploadTextType;
import com.dallemex.citymanager.dialog.ListDialog;
import com.dallemex.citymanager.dialog.OnSelectedListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.entity.UploadTextExtendedInfo;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.RecyclerRefreshAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;
import com.dallemex.datautils.entity.MultiMediaCondition;

import java.util.ArrayList;
import java.util.List;

public class WorkStatisticsFragment extends ParentFragment implements View.OnClickListener, OnReceiverListener {
	/**
	 * Page size passed as the query limit; a page can show fewer rows because resetRecyclerView
	 * skips some of them.
	 */
	public static final int LIMIT_RECORD = 30;
	public static final int PASS = 1;
	public static final int NOTPASS = 0;


	private MainActivity mMainActivity;
	private TabLayout mTab;
	/**
	 * Selected tab position: 0 shows all rows, 1 shows today's rows, and any other value takes
	 * sortData's month branch.
	 */
	private int clickIndex = 0;
	private ImageView ivSortTime;
	/**
	 * -1 means no type filter. Any other value is compared with the row's task type in
	 * matchesTypeFilter.
	 */
	private int sortType = -1;
	/**
	 * Index in typeList that the type dialog opens on; the dialog's switch always sets it together
	 * with sortType.
	 */
	private int dialogPosition = 0;
	private RecyclerRefreshAdapter adapter;
	/**
	 * Every row loaded so far, in display order; created in initRecyclerView, and both the
	 * broadcast handlers and the load callback read and change it.
	 */
	private List<UploadText> list;
	/**
	 * Dialog labels. A label's position is turned into a sortType value by the switch in onClick,
	 * so adding or moving an entry needs a matching case there.
	 */
	private List<String> typeList;
	private int changedRecordCount = 0; //用于统计改变状态记录个数，若大于0则刷新列表
	private int readNumber = 0; //已读取的记录数(含不显示的打卡记录)，下一页从这里开始

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainActivity = (MainActivity) getActivity();
		// Registered here and removed in onDestroy, so broadcasts also arrive while the fragment
		// is paused; that is why they only count changes and onResume does the reload.
		mMainApplication.addOnReceiverListener(this);
		typeList = new ArrayList<>(); 
		// The order of these labels must match cases 0 to 9 in onClick's dialog switch.
		typeList.add("全部");
		typeList.add("问题上报");
		typeList.add(UploadName.ZFZC);
		typeList.add("问题核实");
		typeList.add("问题核查");
		typeList.add("进入处置");
		typeList.add("申请退单");
		typeList.add("申请延期");
		typeList.add("专项调查");
		typeList.add("区级督查");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
		mTab = (TabLayout) rootView.findViewById(R.id.tab);
		mTab.addTab(mTab.newTab().setText("工作记录"));
		mTab.addTab(mTab.newTab().setText("当日统计"));
		mTab.addTab(mTab.newTab().setText("当月统计"));
		mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Changing tabs only refilters the rows already loaded; no new page is requested.
				clickIndex = tab.getPosition();
				adapter.setList(sortData());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
		});
		// initRecyclerView must run before the first load because it creates list and adapter,
		// which the load callback fills.
		initSortView(rootView);
		initRecyclerView(rootView);
		// The first page starts at offset 0 and needs no reset, because list was just created
		// empty.
		resetRecyclerView(0, false);
		return rootView;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		//changedRecordCount > 0 表示状态变化了，需要刷新列表
		if (changedRecordCount > 0) {
			// isReset clears list before the request so reloaded rows are not added twice; the
			// counter is zeroed afterwards, ready for the next round of broadcasts.
			resetRecyclerView(0, true);
			changedRecordCount = 0;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMainApplication.removeOnReceiverListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sort_time:
			// The icon shows the current direction. Pages loaded while reversed are put at the
			// front of list (see resetRecyclerView).
			adapter.reverse();
			if (adapter.isReverse()) {
				ivSortTime.setBackgroundResource(R.drawable.ic_zxdc_small);
			} else {
				ivSortTime.setBackgroundResource(R.drawable.ic_zxdc_big);
			}
			break;
		case R.id.tv_sort_type:
			ListDialog<String> listDialog = new ListDialog<String>(
					mMainActivity, R.string.dialog_title_setting, typeList,
					dialogPosition, false, new OnSelectedListener() {
						@Override
						public void onSelectedResult(int actionId,
								int[] selectedIds, Object[] items) {
							if (items.length > 0) {
								// 设置了新的数据
								switch (selectedIds[0]) {
								case 0:
									dialogPosition = 0;
									sortType = -1;
									break;
								case 1:
									dialogPosition = 1;
									sortType = 0;
									break;
								case 2:
									dialogPosition = 2;
									sortType = 6;
									break;
								case 3:
									dialogPosition = 3;
									sortType = 2;
									break;
								case 4:
									dialogPosition = 4;
									sortType = 1;
									break;
								case 5:
									dialogPosition = 5;
									sortType = 5;
									break;
								case 6:
									dialogPosition = 6;
									sortType = 7;
									break;
								case 7:
									dialogPosition = 7;
									sortType = 8;
									break;
								case 8:
									dialogPosition = 8;
									sortType = 10;
									break;
								case 9:
									dialogPosition = 9;
									sortType = 11;
									break;
								default:
									break;
								}
								// The new filter is applied to the current tab at once, without
								// reloading.
								adapter.setList(sortData());
								adapter.notifyDataSetChanged();
							}
						}
					});
			listDialog.show();
			break;
		}
	}
	
	@Override
	public void sendComprehensiveBroadcast(String originalEventId, String eventId, String mediaName) {
		// Broadcasts without an event ID are ignored.
		if (eventId == null)
			return;
		// A null mediaName means a task upload finished. The counter is raised even when
		// originalEventId is null, so onResume reloads the list. Only the first row whose event ID
		// matches originalEventId is updated.
		if (mediaName == null){
			changedRecordCount++;
			if (originalEventId == null){
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				UploadText uploadText = list.get(i);
				if (originalEventId.equals(uploadText.getmEventID())) {
					if (!originalEventId.equals(eventId)){
						// 替换了EventID
						uploadText.setTaskId(eventId);
						uploadText.setmEventID(eventId);
					}
					uploadText.setUploadFalg(2); //任务上传成功，该项不用重新上传
					adapter.notifyDataSetChanged();
					return;
				} 
			}
		}else if (mediaName.equals("DELETE")) {
			//刷新数据列表
			resetRecyclerView(0, true);
		} else {
			// Any other media name means one media file of eventId has finished uploading;
			// refreshText lowers that row's pending count.
			refreshText(eventId);
		}
	}
	
	/**
	 * Finds the first row with this event ID and counts one finished file. A count of 3 becomes 2
	 * without a redraw; a count of 1 or less becomes 0, the row's flag becomes 2 and the list is
	 * redrawn. If no row matches, nothing changes.
	 */
	private void refreshText(String eventIDNew) {
			for (int i = 0; i < list.size(); i++) {
				UploadText uploadText = list.get(i);
				if (eventIDNew.equals(uploadText.getmEventID())) {
					int number = uploadText.getNotUploadNumber();
					if (number > 1) {
						uploadText.setNotUploadNumber(--number);
					} else {
						uploadText.setNotUploadNumber(0);
						uploadText.setUploadFalg(2); //任务上传成功，该项不用重新上传
						adapter.notifyDataSetChanged();
					}
					return;
				}
			}
	}

	/**
	 * 根据当前标签和类型筛选数据
	 * @return
	 */
	private List<UploadText> sortData() {
		// The unfiltered case returns list itself, not a copy.
		if (clickIndex == 0 && sortType == -1) {
			return list;
		}
		int size = list.size();
		List<UploadText> temp = new ArrayList<UploadText>();
		if (clickIndex == 0) {
			for (int i = 0; i < size; i++) {
				UploadText text = list.get(i);
				if (matchesTypeFilter(text))
					temp.add(text);
			}
		} else {
			// Time.month is 0-based, so the parsed two-digit month has 1 subtracted before
			// comparing: "05" becomes 4, which is Time.month in May. The part up to the first
			// '-' is the year and must match the current year.
			Time t = new Time();
			// Today's year, 0-based month and day of month are read once and used for every row in
			// both date branches.
			t.setToNow();
			int year = t.year;
			int month = t.month;
			int day = t.monthDay;
			if (clickIndex == 1) {
				for (int i = 0; i < size; i++) {
					UploadText text = list.get(i);
					if (matchesTypeFilter(text)) {
						String date = text.getmTaskTime();
						// The task time may begin with a year and '-'; without one, sameYear stays
						// true and the text is read as month first. The month is characters 0 to 1
						// and the day is characters 3 to 4 of what is left, so a shorter or
						// non-numeric string throws from substring or parseInt.
						int index = date.indexOf("-");
						boolean sameYear = true;
						if (index != -1) {
							sameYear = year == Integer.parseInt(date.substring(0, index).trim());
							date = date.substring(index + 1);
						}
						String dayString = date.substring(3, 5);
						String monthString = date.substring(0, 2);
						int dayTrue = Integer.parseInt(dayString);
						if (sameYear && (month == Integer.parseInt(monthString) - 1)
								&& day == dayTrue) {
							temp.add(text);
						}
					}
				}
			} else {
				// The month tab checks only the year and the month, not the day.
				for (int i = 0; i < size; i++) {
					UploadText text = list.get(i);
					if (matchesTypeFilter(text)) {
						String date = text.getmTaskTime();
						int index = date.indexOf("-");
						boolean sameYear = true;
						if (index != -1) {
							sameYear = year == Integer.parseInt(date.substring(0, index).trim());
							date = date.substring(index + 1);
						}
						String monthString = date.substring(0, 2);
						if (sameYear && month == Integer.parseInt(monthString) - 1) {
							temp.add(text);
						}
					}
				}
			}
		}
		return temp;
	}

	private boolean matchesTypeFilter(UploadText text) {
		// -1 lets every row through; any other value must equal the row's task type exactly.
		if (sortType == -1 || sortType == text.getmTaskType()) {
			return true;
		}
		return false;
	}

	private void initSortView(View rootView) {
		LinearLayout llSortTime = (LinearLayout) rootView.findViewById(R.id.ll_sort_time);
		TextView tvSortType = (TextView) rootView.findViewById(R.id.tv_sort_type);
		ivSortTime = (ImageView) rootView.findViewById(R.id.iv_sort_time);
		// The time toggle and the type label both go to onClick, which tells them apart by view
		// ID.
		llSortTime.setOnClickListener(this);
		tvSortType.setOnClickListener(this);
	}

	private void initRecyclerView(View rootView) {
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_work_record);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(mMainActivity));
		list = new ArrayList<UploadText>();
		adapter = new RecyclerRefreshAdapter(list);
		recyclerView.setAdapter(adapter);
		// 增加滚动监听
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Set on every onScrolled call. Only a scroll whose last movement was downward can
			// load more; it starts true so the first stop at the bottom also counts.
			private boolean isSlidingToLast = true;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// 当不滚动时
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// 获取最后一个完全显示的item position
					LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
					int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
					int totalItemCount = manager.getItemCount();
					// The next page starts after the records read so far, hidden ones included.
					if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
						// The footer progress is shown before the request. Every callback of
						// resetRecyclerView hides it again, whether the page is empty or the
						// request fails.
						adapter.setHidenProgress(false);
						adapter.notifyDataSetChanged();
						// Example: a first page of 30 records with 2 skipped puts 28 rows in list,
						// but readNumber is 30, so this call asks for offset 30.
						resetRecyclerView(readNumber, false);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// dy大于0表示向下滑动
				isSlidingToLast = dy > 0;
			}
		});
		adapter.setOnItemClickListener(new RecyclerRefreshAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Only views whose tag under key Integer.MAX_VALUE holds an UploadText open a
				// detail screen; other taps do nothing.
				Object tag = view.getTag(Integer.MAX_VALUE);
				if (tag instanceof UploadText) {
					lookHistory((UploadText) tag);
				}
			}
		});
		adapter.setOnItemLongClickListener(new RecyclerRefreshAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(View view, final int position) {
				// Marks the pressed row as the adapter's selected index before any check, so it is
				// highlighted even when re-upload is refused.
				adapter.setIndex(position);
				adapter.notifyDataSetChanged();
				// 上传标志为1时不能重新上传
				boolean isUploading = false;
				// position indexes the adapter's list, which is the filtered view and not list;
				// flag 1 blocks re-upload.
				isUploading = (adapter.getList().get(position).getUploadFalg() == 1);

				if (isUploading) {
					Toast.makeText(getActivity(), R.string.temporary_storage_can_not_report, Toast.LENGTH_SHORT).show();
					return true;
				}

				new SimpleDialog(getActivity(), R.string.if_re_upload_media).setAlertDialogUser(new SimpleDialog.OkDialogUser() {

					@Override
					public void onOk(Bundle data) {
						// The position captured at long-press time is read again only when the
						// user confirms.
						reUploadMedia(position);
					}
				}).show();
				return true;
			}
		});
	}

	/**
	 * Asks DataManager for the row's media to upload again, keyed by keeper, event ID and task ID.
	 * A non-empty list result sets the row's pending count to its size and sends the
	 * ACTION_DATA_DAEMON broadcast with UPLOADING_TASK set to RESULT_SUCCESS. An empty result, a
	 * single-result callback or a failure only shows the fail toast. Each path hides the progress
	 * dialog first.
	 */
	private void reUploadMedia(final int position) {
		UploadText text = adapter.getList().get(position);
		MultiMediaCondition condition = new MultiMediaCondition();
		condition.setS_KEEPERSN(mMainApplication.getKeeperSn());
		condition.setS_EVENTID(text.getmEventID());
		condition.setS_TASKID(text.getTaskId());
		condition.setmCondition(MultiMediaCondition.Condition.REUPLOAD);
		showProgress(R.string.reset_media);
		DataManager.getInstance().getMultiMediaRecords(condition, new IDataHandler() {
			@Override
			public void onSuccess(List<IResult> resultList) {
				hideProgress();
				if (resultList!= null && resultList.size() > 0) {
					// 设置新的未上传数量
					adapter.getList().get(position).setNotUploadNumber(resultList.size());
					adapter.notifyDataSetChanged();
					Intent intent = new Intent();
					intent.putExtra("UPLOADING_TASK", "RESULT_SUCCESS");
					intent.setAction("ACTION_DATA_DAEMON");
					mMainApplication.sendBroadcast(intent);
					Toast.makeText(getActivity(), R.string.re_upload_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), R.string.re_upload_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(IResult arg0) {
				hideProgress();
				Toast.makeText(getActivity(), R.string.re_upload_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String arg0) {
				hideProgress();
				Toast.makeText(getActivity(), R.string.re_upload_fail, Toast.LENGTH_SHORT).show();
			}
		});

	}
	
	/**
	 * 
	 * @param offset 从第i条开始查找 
	 * @param isReset 是否重置数据
	 */
	private void resetRecyclerView(int offset, boolean isReset) {
		// An ALL_REFRESH query for this keeper returns at most LIMIT_RECORD records, starting at
		// offset.
		HistoryCondition condition = new HistoryCondition();
		condition.setmKeeperSN(mMainApplication.getKeeperSn());
		condition.setCondition(HistoryCondition.Condition.ALL_REFRESH);
		condition.setOffset(offset);
		condition.setLimit(LIMIT_RECORD);
		// The list is cleared before the request is sent, so it stays empty until the callback
		// adds the new rows.
		if (isReset) {
			if (list != null && list.size() > 0) {
				list.clear();
			}
		}
		DataManager.getInstance().getHistories(condition, new IDataHandler() {
			@Override
			public void onSuccess(List<IResult> results) {
				if (results != null && results.size() > 0) {
					// readNumber counts every record returned, skipped ones included. An empty
					// page leaves it unchanged, so the next scroll to the bottom asks for the same
					// offset again.
					readNumber = offset + results.size();
					for (IResult result : results) {
						if (result instanceof HistoryResult) {
							HistoryResult r = (HistoryResult) result;
							// 符合条件的特定类别记录不显示
							if (isWaterTask(r)) {
								continue;
							}
							UploadText text = transform(r);
							// When reversed, each row is put at index 0, so a page arriving as A,
							// B, C ends up as C, B, A ahead of the rows already in list.
							if (adapter.isReverse()) {
								list.add(0, text);
							} else {
								list.add(text);
							}
						}
					}

					//添加排序筛选数据
					adapter.setHidenProgress(true);
					// The tab and type filter are applied again after each page so that new rows
					// obey them.
					adapter.setList(sortData());
					adapter.notifyDataSetChanged();

				} else {
					adapter.setHidenProgress(true);
					adapter.notifyDataSetChanged();
				}
			}

			// Skips rows with upload type 0, info type 1, big class code "99" and small class code
			// "01" to "04". The codes are compared as stored, before transform pads them with a
			// leading zero.
			private boolean isWaterTask(HistoryResult r) {
				return r.getmUploadType() == 0 && r.getmInfoTypeID() == 1 && r.getmBCCODE().equals("99") && (r.getmSCCODE().equals("01") ||
				r.getmSCCODE().equals("02") || r.getmSCCODE().equals("03") || r.getmSCCODE().equals("04"));
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(IResult result) {
				// A single-result callback is treated like an empty page: only the footer is
				// hidden.
				adapter.setHidenProgress(true);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String errorMsg) {
				adapter.setHidenProgress(true);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	
	/**
	 * Copies one history record into an UploadText; null input gives an empty UploadText. A
	 * three-character small class code gets a leading zero ("101" becomes "0101") and a
	 * one-character big class code does too ("9" becomes "09"). The media count is the voice count
	 * plus the photo count.
	 */
	private UploadText transform(HistoryResult r) {
		UploadText text = new UploadText();
		if (null == r) {
			return text;
		}
		text.setTaskId(r.getmTaskID());
		text.setmInfoType(r.getmInfoTypeID());
		String temp = r.getmSCCODE();
		if (null != temp && temp.length() == 3) {
			text.setmSCCODE("0" + temp);
		} else {
			text.setmSCCODE(temp);
		}

		temp = r.getmBCCODE();
		if (null != temp && temp.length() == 1) {
			text.setmBCCODE("0" + temp);
		} else {
			text.setmBCCODE(temp);
		}
		text.setmCoordX(r.getmCoordX());
		text.setmCoordY(r.getmCoordY());
		text.setmEventID(r.getmEventID());
		text.setmPartSN(r.getmPartSN());
		text.setmTaskTime(r.getmUploadTime());
		text.setUploadResult(r.getmUploadResult());
		text.setDelayTime(r.getmDelayTime());
		text.setUploadText(r.getmUploadText());
		text.setmAddress(r.getmAddress());
		text.setmTaskType(r.getmUploadType());
		text.setUploadFalg(r.getmUploadFlag());
		text.setNotUploadNumber(r.getNotUploadNumber());
		text.setmMediaFileCount(r.getmVoiceNumber()+r.getmPhotoNumber());

		UploadTextExtendedInfo info;
		// Extended info is parsed from its string form. When that string is empty, or parsing
		// returns null, a new empty object is used, so every row has one.
		if (TextUtil.isNullOrEmpty(r.getmExtendedInfo())) {
			info = new UploadTextExtendedInfo();
		} else {
			info = UploadTextExtendedInfo.fromString(r.getmExtendedInfo());
		}
		
		if (null ==info) {
			info = new UploadTextExtendedInfo();
		}
		temp = info.getmSCCODE();
		// In the extended info, both codes are padded only when they are exactly three characters
		// long.
		if (temp != null && temp.length() == 3) {
			info.setmSCCODE("0" + temp);
		}
		temp = info.getmBCCODE();
		if (temp != null && temp.length() == 3) {
			info.setmBCCODE("0" + temp);
		}
		text.setmUploadTextExtendedInfo(info);
		return text;
	}
	
	/**
	 * Opens the detail screen for the type name that UploadTextType gives for the row's task type,
	 * info type and codes. Nothing happens when the type name or the task ID is empty. Some
	 * screens get only the task ID (as "task_id" or "taskID"), others get the whole row under
	 * "UPLOAD_TEXT".
	 */
	private void lookHistory(UploadText text) {
		if (text == null){
			return;
		}
		String type = UploadTextType.Type.getTypeName(text.getmTaskType(),
				text.getmInfoType(), text.getmBCCODE(), text.getmSCCODE());
		String taskId = text.getTaskId();
		if (TextUtil.isNullOrEmpty(type) || TextUtil.isNullOrEmpty(taskId)) {
			return;
		}
		Intent intent;
		if (type.equals("问题上报")) {
			intent = new Intent(mMainActivity, ProblemReportActivity.class);
			intent.putExtra("task_id", taskId);
		} else if (type.equals(UploadName.ZFZC)) {
			intent = new Intent(mMainActivity, HandleBySelfActivity.class);
			intent.putExtra("taskID", taskId);
			intent.putExtra("statistics", "inetentFromWorkStatistics");
		} else if (type.equals("问题核实") &&
				1 == text.getUploadResult()){
			//统计页面问题核实处理
			intent = new Intent(mMainActivity, StatisticsVerifyInvalidActivity.class);
			intent.putExtra("UPLOAD_TEXT",text);
		}
		else if (type.equals("问题核实") &&
                0 == text.getUploadResult()){
			intent = new Intent(mMainActivity, StatisticsVerifyReportActivity.class);
			intent.putExtra("UPLOAD_TEXT",text);
		} else if (type.equals("问题核查")) {
			//统计页面问题核查处理
			intent = new Intent(mMainActivity, StatisticsInspectNotThoughActivity.class);
			intent.putExtra("UPLOAD_TEXT",text);
		} else if (type.equals("进入处置")) {
			intent = new Intent(mMainActivity, StatisticsDisposeItemActivity.class);
			intent.putExtra("UPLOAD_TEXT",text);
		} else if (type.equals("申请延期")) {
			intent = new Intent(mMainActivity, StatisticsPostponeActivity.class);
			intent.putExtra("UPLOAD_TEXT",text);
		} else if (type.equals("申请退单")) {
			intent = new Intent(mMainActivity, StatisticsRefundActivity.class);
			intent.putExtra("UPLOAD_TEXT",text);
		} else if (type.equals("工作日志")){
			intent = new Intent(mMainActivity, WriteInfoActivity.class);
			intent.putExtra("task_id", taskId);
		} else if (type.equals("专项调查")){
			intent = new Intent(mMainActivity, ZXDC_DCSBActivity.class);
			intent.putExtra("UPLOAD_TEXT",text);
			intent.putExtra("statistics",true);
		} else if (type.equals("区级督查")){
			intent = new Intent(mMainActivity, TaskReportActivity.class);
			intent.putExtra("UPLOAD_TEXT",text);
		} else if (type.equals("网格心声")){
			intent = new Intent(mMainActivity, AspirationReportActivity.class);
			intent.putExtra("task_id", taskId);
		} else if (type.equals("百人百企")){
			intent = new Intent(mMainActivity, ProblemEnterpriseActivity.class);
			intent.putExtra("task_id", taskId);
		} else{
			// Reached for type names not matched above, and for verification rows whose upload
			// result is neither 0 nor 1.
			Toast.makeText(mMainActivity, "没有找到对应的界面", Toast.LENGTH_SHORT).show();
			return;
		}
		mMainActivity.startActivity(intent);
	}
}
