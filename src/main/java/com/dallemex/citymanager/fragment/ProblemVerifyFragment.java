/*
 * Shows one verification task: its requirement text, an address sub-fragment, a horizontal strip
 * of the task's media, and a two-option radio group that opens one of two follow-up screens. When
 * the view is built, it fetches the task's media through the inherited download call, fills the
 * shared list through resetDownloadMediaView, and sizes the strip container to the item count.
 * More files arrive later through updatingMultimedia. That works because onCreate registers the
 * fragment with the application and onDestroy unregisters it. After each bulk refresh or
 * successful local deletion it broadcasts the task and event ids.
 */
package com.dallemex.citymanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.ProblemVerifyActivity;
import com.dallemex.citymanager.activity.VerifyInvalidActivity;
import com.dallemex.citymanager.activity.VerifyReportActivity;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.core.UpdateMediaListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.helper.BundleHelper;
import com.dallemex.citymanager.util.ActivityUtils;
import com.dallemex.citymanager.widget.RecyclerViewAdapter;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemVerifyFragment extends MultiMediasFragment implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, UpdateMediaListener{
	private RadioGroup rg;
	private RadioButton rb_false;
	private RadioButton rb_true;
	
	private EditText et_request;
	private RecyclerView rv;
	private RecyclerViewAdapter reAdapter;
	private ProblemVerifyActivity mProblemVerifyActivity = null;
	private UploadText uploadText;
	private LinearLayout ll;
	private List<Map<String,String>> list;
	/**
	 * Cached count of list. Each path that changes list updates it, and it picks the strip width.
	 */
	private int size;
	/**
	 * Current strip width in pixels. updatingMultimedia grows it in steps, so it must match the
	 * last resize.
	 */
	private int wid;
	/**
	 * Display size scaled in initViews, used as the base for every strip width and height.
	 */
	private int width;
	private int height;
	private TextView tvDownloadMedia;
	/**
	 * Set from resetDownloadMediaView's return, then lowered by one for each file accepted in
	 * updatingMultimedia.
	 */
	private int notDownloadMediaNumber = 0; // 显示（TextView）是否可以显示，由本变量决定
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a ProblemVerifyActivity, or this cast throws.
		mProblemVerifyActivity = (ProblemVerifyActivity) getActivity();
		mMainApplication.addUpdateMediaListener(this); 
		// Must be set before onCreateView, because findViews, initViews and getData all read it.
		uploadText = BundleHelper.extract(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_problem_verify, container, false);
		// Order matters: initViews creates list and reAdapter, which bindListener and getData
		// dereference.
		findViews(view);
		initViews();
		bindListener();
		getData();
		return view;
	}			
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate, so media updates stop reaching a destroyed
		// fragment.
		mMainApplication.removeUpdateMediaListener(this);
		// reAdapter is null if the view was never created.
		if(reAdapter != null) {
			reAdapter.release();
		}
	}
	
	// rv的显示处理
	public void resetRecycleView(GetMediaByTaskIDResult result){                                 		                      		
		// Fills list from the result, and the returned number becomes the pending-media count.
		notDownloadMediaNumber = resetDownloadMediaView(result, list);                         
		size = list.size();
		// Each item takes a fifth of the scaled width, e.g. width 1000 and 3 items give wid 600
		// and height 1920/6.6 = 290. Five or more fill the parent and scroll; zero leaves the
		// layout unchanged.
		if(size>0 && size<5){ 
			wid = width/5*size; 
			LinearLayout.LayoutParams linearParams = new LinearLayout.
					LayoutParams(wid, (int) (height/6.6));
			linearParams.gravity = Gravity.CENTER_HORIZONTAL;
			ll.setLayoutParams(linearParams);
		} else if(size>4){
			LinearLayout.LayoutParams linearParams = new LinearLayout.
					LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height/6.6));
			linearParams.gravity = Gravity.CENTER_HORIZONTAL;
			ll.setLayoutParams(linearParams);
		}
		reAdapter.notifyDataSetChanged();  
		// Only shows the indicator. It is never hidden here, even when the count is zero.
		if(notDownloadMediaNumber > 0){
			tvDownloadMedia.setVisibility(View.VISIBLE);
		}
		sendDownloadMediaBroadcast();
	}
	
	private void findViews(View view){
		rg=(RadioGroup)view.findViewById(R.id.rg_ver); 
		rv=(RecyclerView)view.findViewById(R.id.rv_verify);
		rb_true=(RadioButton)view.findViewById(R.id.rb_true);
		rb_false=(RadioButton)view.findViewById(R.id.rb_false);
		et_request=(EditText)view.findViewById(R.id.et_veri_miss_requirement);
		ll=(LinearLayout) view.findViewById(R.id.ll_verify_rv);
		tvDownloadMedia = (TextView) view.findViewById(R.id.tv_download_media_verify);
		
		// Reuses a sub-fragment already attached under this id, e.g. after recreation, so it is
		// not added twice.
		SpinnerAddressFragment addressFragment =
				(SpinnerAddressFragment) getChildFragmentManager().findFragmentById(R.id.fragment_verify);
		if (addressFragment == null) {
			addressFragment = SpinnerAddressFragment.newInstance(change(uploadText), true);
			ActivityUtils.addFragmentToActivity(
					getChildFragmentManager(), addressFragment, R.id.fragment_verify
			);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){                             							
		// Tapping the requirement field opens a dialog with the full task description.
		case R.id.et_veri_miss_requirement:
			new SimpleDialog(getActivity(),
					R.string.mission_requirement,
					uploadText.getmTaskDescription())
            .show();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Intent intent = null;
		switch (checkedId){							
		case R.id.rb_true:
			intent = new Intent(mProblemVerifyActivity, VerifyInvalidActivity.class);
			intent.putExtra("UPLOAD_TEXT", uploadText);
			// Unchecks at once, so neither option stays shown as selected when the user returns.
			rb_true.setChecked(false);
			break;
		case R.id.rb_false:
			intent = new Intent(getActivity(), VerifyReportActivity.class);
			intent.putExtra("UPLOAD_TEXT", uploadText);
			rb_false.setChecked(false);
			break;
		default:
			break;
		}
		if(intent != null) {
			// Launched from the host activity, so the result reaches the activity under
			// PROBLEM_VERIFY_CODE.
			mProblemVerifyActivity.startActivityForResult(intent,
					RequestCode.PROBLEM_VERIFY_CODE);
		}
	}

	private void bindListener() {
		rg.setOnCheckedChangeListener(this);
		et_request.setOnClickListener(this);

		reAdapter.setOnItemLongClickListener(new RecyclerViewAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(View view, int position) {
				Map<String, String> map = list.get(position);
				// Entries that checkPhotoIntact accepts only get a toast; others are deleted from
				// the image folder.
				if (checkPhotoIntact(map)) {
					reAdapter.toast(position);
				} else {
					File file = new File(ConfigHelper.getImagePath() + "/" + map.get("FILE_NAME"));
					// The list and layout change only if the file was actually deleted.
					if (file.delete()) {
						list.remove(position);
						size = list.size();
						// Below five items the strip narrows, e.g. 3 to 2 at width 1000 gives 400.
						// At zero the old width stays.
						if (size < 5) {
							wid = width/5*size;
							if (size > 0) {
								LinearLayout.LayoutParams linearParams = new LinearLayout.
										LayoutParams(wid, (int) (height/6.6));
								linearParams.gravity = Gravity.CENTER_HORIZONTAL;
								ll.setLayoutParams(linearParams);
							}
						}
						reAdapter.notifyDataSetChanged();

						sendDownloadMediaBroadcast();
					}
				}
				return true;
			}
		});

		reAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Short taps are handled entirely by the adapter.
				reAdapter.click(view, position);
			}
		});
	}
		
	// 初始化RecyclerView 
	@SuppressWarnings("deprecation")
	private void initViews(){
		rv.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mProblemVerifyActivity);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv.setLayoutManager(layoutManager);
		// This list is shared with the adapter and filled by resetDownloadMediaView, so it must
		// not be replaced later.
		list = new ArrayList<Map<String, String>>();
		reAdapter = new RecyclerViewAdapter(list, mProblemVerifyActivity);
		rv.setAdapter(reAdapter);
		// 显示屏尺寸
		WindowManager wm = (WindowManager) mProblemVerifyActivity.
				getSystemService(Context.WINDOW_SERVICE);
		// Display.getWidth and getHeight are deprecated, hence the suppression above.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// Narrow screens widen by 8% (480 → 518); others shrink by 5% (1080 → 1026).
		if(width< 500){
			width = (int) (width*1.08);
			height = (int)(height*0.98);
		} else {
			width = (int) (width*0.95);
			height = (int)(height*0.99);
		}
		
		//设置工作要求内容
		et_request.setText(uploadText.getmTaskDescription());
	}
	
	// 获取照片数据 
	private void getData(){                                  		
		// A task with no media makes no request and shows no progress.
		if(uploadText.getmMediaFileCount() <= 0){
			return;
		}
		showProgress(R.string.text_downing_picture);
		getDownLoadMultiMedias(uploadText.getTaskId(),
				uploadText.getmEventID(),
				new IDataHandler() {
					@Override
					public void onSuccess(List<IResult> list) {
						hideProgress();
						// Only the first result is used; an empty or null list just closes the
						// progress.
						if (null != list && list.size() > 0) {
							GetMediaByTaskIDResult result = (GetMediaByTaskIDResult) list.get(0);
							resetRecycleView(result);                                                 
						}
					}

					@Override
					public void onSuccess(IResult iResult) {
						hideProgress();
						GetMediaByTaskIDResult result = (GetMediaByTaskIDResult) iResult;
						resetRecycleView(result);
					}

					@Override
					public void onFailure(String errorMsg) {
						// On failure the strip stays as it was; only the progress is closed.
						hideProgress();
					}
				}
				);
	}

	@Override
	public void updatingMultimedia(String taskId, String fileMediaTypeStr,
			String type, String fileUrl) {                  	
		// Ignores updates with a null task id or for another task.
		if(taskId != null){
			if(!taskId.equals(uploadText.getTaskId())){
				return;
			}
		}else{
			return;
		}
		// Also ignores files that isMediaFileExisting does not find.
		if (!isMediaFileExisting(fileMediaTypeStr, fileUrl)) {
			return;
		}

		notDownloadMediaNumber--;
		if (notDownloadMediaNumber <= 0) {
			tvDownloadMedia.setVisibility(View.GONE);
		}
		Map<String, String> map = new HashMap<String, String>();  
		map.put("FILE_PHASE", type);
		map.put("FILE_TYPE", fileMediaTypeStr);  
		map.put("FILE_NAME", fileUrl);  
		// Type "1" is appended and type "2" goes to the front.
		if(fileMediaTypeStr.equals("1")){
			list.add(map);      
		} else if(fileMediaTypeStr.equals("2")){
			list.add(0, map);  
		}                  
		size ++;
		// Adds one fifth per arrival, e.g. 400 → 600 for a third item. At exactly five it switches
		// to full width; after that it stays.
		if(size>0 && size<5){  
			wid += width /5;
			LinearLayout.LayoutParams linearParams = new LinearLayout.
					LayoutParams(wid, (int) (height/6.6));
			linearParams.gravity = Gravity.CENTER_HORIZONTAL;
			ll.setLayoutParams(linearParams);
		}else if(size == 5){                     		                   	
			LinearLayout.LayoutParams linearParams = new LinearLayout.
					LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height/6.6));
			linearParams.gravity = Gravity.CENTER_HORIZONTAL;
			ll.setLayoutParams(linearParams);  
		}   		              		                 		  
		// The adapter is told about the file as well as the shared list.
		reAdapter.addImage(fileUrl, fileMediaTypeStr);
		reAdapter.notifyDataSetChanged();                                                 		                   		                      		                        		
	}

	/**
	 * Sent app-wide with action ACTION_DATA_DAEMON, a success flag, and the task and event ids.
	 */
	private void sendDownloadMediaBroadcast() {
		Intent intentUpdating = new Intent();
		intentUpdating.putExtra("DOWNLOADING_MULTIMEDIA",
				"RESULT_SUCCESS");
		intentUpdating.putExtra("DOWNLOADING_MULTIMEDIA_TASKID",
				uploadText.getTaskId());
		intentUpdating.putExtra("EVENT_ID", uploadText.getmEventID());
		intentUpdating.setAction("ACTION_DATA_DAEMON");
		mMainApplication.sendBroadcast(intentUpdating);
	}

}
