/*
 * Lets the user find an entry in a list of strings by typing part of its text or part of its
 * first-letter spelling, then reports the picked entry's three positions through mWTFLCXResult.
 * onCreate shows the full list and starts PinyinAsyncTask, which builds firstSpell in the
 * background; queries are refused with a toast until it finishes and sets isInitSuccess. Each
 * query rebuilds the adapter from the matching entries and records their indexes in oldPosition,
 * which the click handler uses to map a filtered row back to data.
 */
package com.dallemex.citymanager.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.helper.TypeConfigHelper;
import com.dallemex.baseui.utils.PinYinUtil;
import com.dallemex.citymanager.util.WTFLCXResult;

import java.util.ArrayList;
import java.util.List;

public class SearchDialog extends ParentDialog implements
		View.OnClickListener,
		SearchView.OnQueryTextListener {
	private int isPinyinOrFirstSpell = 0;
	TypeConfigHelper mTypeConfigHelper;
	/**
	 * Full list passed in by the caller; firstSpell and oldPosition both index into it.
	 */
	private List<String> data;
	private List<String> firstSpell;
	private ListView listView;
	private MyAdapter adapter;
	private WTFLCXResult mWTFLCXResult;
	private SearchView searchView;
	private TextView hintTextView;
	/**
	 * Null until the first query; afterwards holds, as decimal strings, the data index of each
	 * shown row in row order.
	 */
	private List<String> oldPosition;
    
	private int sPosition;
	private int cPosition;
	private int tPosition;
	private boolean isInitSuccess;

	//构造函数
	public SearchDialog(Context context, TypeConfigHelper mTypeConfigHelper, List<String> teList, WTFLCXResult mWTFLCXResult){	
		super(context);
		this.mTypeConfigHelper = mTypeConfigHelper;
		this.data = teList;
		this.oldPosition = null;
		this.mWTFLCXResult = mWTFLCXResult;
		isInitSuccess = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wtflcx);
		this.setTitle("问题分类查询");

        this.firstSpell = new ArrayList<>();
		hintTextView = (TextView)findViewById(R.id.wtflcx_hint);
		listView = (ListView)findViewById(R.id.wtflcx_lv);
		searchView = (SearchView)findViewById(R.id.wtflcx_sv);
		searchView.setIconifiedByDefault(false);//设置输入框常显
        searchView.setOnQueryTextListener(this);
        searchView.setFocusable(false);
		isInitSuccess = false;
		// The task reads data and, on completion, writes firstSpell and these views, so it starts
		// only after the views above are found.
		PinyinAsyncTask asyn = new PinyinAsyncTask();
		asyn.execute();
        
		adapter = new MyAdapter(data, R.layout.list_wtflcx);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String text;
				// With no filter applied the row position equals the data index. Example: if a
				// query kept entries 0 and 2, oldPosition is ["0", "2"] and tapping row 1 selects
				// data.get(2).
				if (oldPosition == null) {
					text = data.get(position).toString();
				} else {
					int apper = Integer.parseInt(oldPosition.get(position));
					text = data.get(apper).toString();
				}

				sPosition = mTypeConfigHelper.getDYSposition(text);
				cPosition = mTypeConfigHelper.getDYCposition(text);
				tPosition = mTypeConfigHelper.getDYTposition(text);
				// The first position is sent one higher than getDYSposition returns; the other two
				// are sent unchanged.
				mWTFLCXResult.sendPositon(sPosition+1,cPosition,tPosition);
				// The keyboard is hidden using the tapped row's window token before the dialog
				// closes.
				InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService("input_method");
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				dismiss();
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}
	//repleace back key function
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back closes the dialog on the key-down event and consumes it, so the key-up is not
		// handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				) {
			this.dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	@Override
	public boolean onQueryTextSubmit(String s) {
		return false;
	}
	@Override
	public boolean onQueryTextChange(String s) {
		// Until firstSpell is ready, the list is left as it is and a toast asks the user to wait.
		if (!isInitSuccess) {
			Toast.makeText(getContext(), R.string.getting_data, Toast.LENGTH_SHORT).show();
			return true;
		}
		updateList(s);
		return true;
	}

	public void updateList(String s) {
		if (s== null && s.length() == 0) {
			return;
		}

		// An empty query matches every entry, since indexOf of an empty string is 0, so the full
		// list returns with each row mapped to itself.
		int Length = s.length();
		oldPosition = new ArrayList<String>();
		List<String> changePosition = new ArrayList<String>();
		for (int i = 0;i < data.size(); i++) {
			// The initials match ignores case while the text match is case-sensitive; the else-if
			// adds an entry only once even when both match.
			int pindex = firstSpell.get(i).toUpperCase().indexOf(s.toUpperCase());
			int zindex = data.get(i).indexOf(s);
			if (pindex != -1) {
				changePosition.add(data.get(i));
				String position = Integer.toString(i);
				oldPosition.add(position);
			}
			else if (zindex != -1) {
				changePosition.add(data.get(i));
				String position = Integer.toString(i);
				oldPosition.add(position);
			}
		}
		// A new adapter replaces the old one on every keystroke instead of updating the existing
		// list.
		adapter = new MyAdapter(changePosition, R.layout.list_wtflcx);
		listView.setAdapter(adapter);
	}

	// 中文转拼音
	public List<String> Zhongwen2Pinyin(List<String> textValue) {
		List<String> changeValue = new ArrayList<String>();
		for (int i = 0; i < textValue.size(); i++) {
			changeValue.add(PinYinUtil.getStringPinYin(textValue.get(i)));
		}
		return changeValue;
	}

	/**
	 * Builds one result per input item in the same order, so index i of the result lines up with
	 * data.get(i).
	 */
	public List<String> getFirstSpell(List<String> text) {
		List<String> firstSpell = new ArrayList<String>();
		for (int i = 0;i < text.size();i++) {
			firstSpell.add(PinYinUtil.getFirstSpell(text.get(i)));
		}
		return firstSpell;
	}
	private class PinyinAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private List<String> firstSpellTemp = null;

		/**
		 * Runs off the UI thread and keeps its result in firstSpellTemp; firstSpell is swapped in
		 * only on the UI thread in onPostExecute.
		 */
		@Override
		protected Boolean doInBackground(Void... voids) {
            //取首字母
            firstSpellTemp = getFirstSpell(data);
            if (firstSpellTemp == null) {
                return false;
            } else {
                return true;
            }
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// Shows the search box and list and hides the hint only on success; otherwise queries
			// stay blocked.
			if (aBoolean) {
                firstSpell = firstSpellTemp;
				hintTextView.setVisibility(View.GONE);
				searchView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				isInitSuccess = true;
			} else {
				isInitSuccess = false;
			}
		}
	}

	public class MyAdapter extends BaseAdapter {
		private List<String> data;
		private int mResource;

		public MyAdapter(List<String> data, int mResource) {
			this.data = data;
			this.mResource = mResource;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0; clicks are resolved by position, not by id.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			Context context = viewGroup.getContext();
			ViewHolder viewHolder = null;
			// Rows are reused: a new row is inflated only when the list offers no recycled view,
			// and its TextView is cached in a ViewHolder tag.
			if (view == null) {
				view = View.inflate(context, mResource, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) view
						.findViewById(R.id.list_wtflcx);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.text.setText(data.get(i));
			return view;
		}

	}

	static class ViewHolder {
		TextView text;
	}

}
