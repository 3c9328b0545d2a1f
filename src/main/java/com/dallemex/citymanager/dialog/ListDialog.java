/*
 * Presents a list of items in a single- or multi-choice dialog and reports the chosen indexes and
 * items to an OnSelectedListener. Every constructor ends in init, which builds the ListView and
 * hands the dialog itself to SimpleArrayAdapter as the row builder. build then draws each row
 * checked or not from mCheckedIndexes. onItemClick keeps mCheckedIndexes in step with the
 * ListView's own checked state, and onClick, the handler for both dialog buttons, turns that list
 * into the arrays passed to the listener.
 */
package com.dallemex.citymanager.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.widget.SimpleArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的单选和多选选择框
 */
@SuppressWarnings("unused")
public class ListDialog<T> extends BaseDialog implements IViewBuilder,
		AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	/**
	 * 是否是多选
	 */
	private boolean isMultiChoice = false;
	/**
	 * 数据集
	 */
	private List<T> mData = null;
	/**
	 * 抬头
	 */
	private int mTitleResId = -1;

	/**
	 * 监听器
	 */
	private OnSelectedListener mOnSelectedListener = null;
	/**
	 * ListView
	 */
	private ListView mInnerListView = null;
	/**
	 * 适配器
	 */
	private SimpleArrayAdapter<T> mInnerListAdapter = null;
	/**
	 * 选中的index
	 */
	private List<Integer> mCheckedIndexes = null;

	/**
	 * Zero keeps the layout's text size; any positive value overrides it in build.
	 */
	private float mTextSize = 0;

	/**
	 * Row to mark checked in the ListView during init; -1 means none.
	 */
	private int mPosition = -1;

	/**
	 * 构造
	 */
	public ListDialog(Context context, int titleResId, List<T> data,
			int[] checkedIndexes, boolean isMultiChoice,
			OnSelectedListener onSelectedListener) {
		super(context);
		mTitleResId = titleResId;
		mData = data;
		this.isMultiChoice = isMultiChoice;
		this.mOnSelectedListener = onSelectedListener;
		this.mCheckedIndexes = new ArrayList<Integer>();
		// Preselected indexes go only into mCheckedIndexes, which build uses to draw the check
		// marks and onClick reports; the ListView's own checked state is not set here.
		if (checkedIndexes != null && checkedIndexes.length > 0) {
			int len = checkedIndexes.length;
			for (int i = 0; i < len; i++) {
				this.mCheckedIndexes.add(checkedIndexes[i]);
			}
		}
		init(context);
	}

	/**
	 * 构造
	 */
	public ListDialog(Context context, int titleResId, List<T> data,
			int position, boolean isMultiChoice,
			OnSelectedListener onSelectedListener) {
		super(context);
		mTitleResId = titleResId;
		mData = data;
		this.isMultiChoice = isMultiChoice;
		this.mOnSelectedListener = onSelectedListener;
		
		this.mCheckedIndexes = new ArrayList<Integer>();
		// mPosition is only read by init, so it is set just before that call and reset to -1 after
		// it; mCheckedIndexes starts empty here, so the row is marked only in the ListView.
		this.mPosition = position;
		init(context);
		this.mPosition = -1;
	}

	/**
	 * 构造
	 */
	public ListDialog(Context context, List<T> data,
			OnSelectedListener onSelectedListener) {
		// The null argument resolves to the int[] overload, since null cannot be an int, so no row
		// starts selected.
		this(context, 0, data, null, false, onSelectedListener);
	}

	/**
	 * 构造
	 */
	public ListDialog(Context context, int titleResId, List<T> data,
			OnSelectedListener onSelectedListener) {
		this(context, titleResId, data, null, false, onSelectedListener);
	}

	/**
	 * 构造
	 */
	public ListDialog(Context context, int titleResId, List<T> data,
			float textSize, OnSelectedListener onSelectedListener) {
		this(context, titleResId, data, null, false, onSelectedListener);
		// Assigned after init has run, so it applies only to rows built after this point.
		mTextSize = textSize;
	}

	/**
	 * 构造
	 */
	public ListDialog(Context context, List<T> data, boolean isMultiChoice,
			OnSelectedListener onSelectedListener) {
		this(context, 0, data, null, isMultiChoice, onSelectedListener);

	}

	/**
	 * 构造
	 */
	public ListDialog(Context context, int titleResId, List<T> data,
			boolean isMultiChoice, OnSelectedListener onSelectedListener) {
		this(context, titleResId, data, null, isMultiChoice, onSelectedListener);
	}

	public void init(Context context) {
		setIcon(null);
		// A title resource ID of 0 or less, as the delegating constructors without a title pass,
		// falls back to the default title.
		setTitle(mTitleResId > 0 ? mTitleResId : R.string.dialog_title_setting);
		setButton1(this.getContext().getString(R.string.text_ok), this);
		setButton2(this.getContext().getString(R.string.text_cancel), this);
		View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.select_listdialog, null);
		mInnerListView = (ListView) v.findViewById(R.id.select_dialog_listview);
		mInnerListView
				.setChoiceMode(isMultiChoice ? ListView.CHOICE_MODE_MULTIPLE
						: ListView.CHOICE_MODE_SINGLE);
		mInnerListView.setItemsCanFocus(false);
		mInnerListView.setOnItemClickListener(this);
		mInnerListView.setSelector(this.getContext().getResources()
				.getDrawable(R.drawable.dialogbutton));
		mInnerListAdapter = new SimpleArrayAdapter<T>(getContext(), this,
				getData());
		mInnerListView.setAdapter(mInnerListAdapter);
		if (mPosition != -1) {

			mInnerListView.setItemChecked(mPosition, true);
		}

		// 设置 mListView 高度
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Lists of more than three items get a fixed height of 350 pixels instead of wrapping; for
		// example 5 items give 350, while 2 items wrap their content.
		if (mInnerListAdapter.getCount() > 3) {
			height = 350;
		}
		mInnerListView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,height));

		setView(v);
	}

	/**
	 * 获得数据集
	 * 
	 * @return
	 */
	protected List<T> getData() {
		return mData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dallemex.citymanager.dialog.IViewBuilder#build(android.content.Context,
	 * android.view.LayoutInflater, android.view.View, android.view.ViewGroup,
	 * java.lang.Object, int)
	 */
	@Override
	public View build(Context context, LayoutInflater layoutInflater,
			View convertView, ViewGroup parent, Object object, int position) {
		// Reuses a recycled row when the ListView supplies one, and inflates the single- or
		// multi-choice row layout only otherwise.
		if (null == convertView) {
			convertView = layoutInflater
					.inflate(
							isMultiChoice ? R.layout.item_dialog_multichoice
									: R.layout.item_dialog_singlechoice, parent,
							false);
		}
		CheckedTextView textView = (CheckedTextView) convertView
				.findViewById(R.id.text1);
		textView.setChecked(isChecked(position));
		textView.setText(object.toString());
		if (mTextSize > 0) {
			textView.setTextSize(mTextSize);
		}
		return convertView;
	}

	/**
	 * 判断是否选中
	 * 
	 * @param position
	 * @return
	 */
	public boolean isChecked(int position) {
		if (mCheckedIndexes == null || mCheckedIndexes.size() == 0)
			return false;
		int len = mCheckedIndexes.size();
		for (int i = 0; i < len; i++) {
			// The Integer element is unboxed before the comparison, so values are compared, not
			// references.
			if (mCheckedIndexes.get(i) == position)
				return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.DialogInterface.OnClickListener#onClick(android.content
	 * .DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mOnSelectedListener != null) {
			int[] checkedIndexs = null;
			Object[] objs = null;
			// Only the positive button reports selections, in the order they were clicked; any
			// other button gets empty arrays, never null, together with its which code.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				int size = mCheckedIndexes.size();
				checkedIndexs = new int[size];
				objs = new Object[size];
				for (int i = 0; i < size; i++) {
					checkedIndexs[i] = mCheckedIndexes.get(i);
					objs[i] = mInnerListAdapter.getItem(checkedIndexs[i]);
				}
			} else {
				checkedIndexs = new int[] {};
				objs = new Object[] {};
			}
			mOnSelectedListener.onSelectedResult(which, checkedIndexs, objs);

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SparseBooleanArray array = mInnerListView.getCheckedItemPositions();
		// The ListView has already toggled its state for this row, so this reads the new value;
		// single choice clears the list first so only the latest row remains.
		if (array.get(position)) {// true
			if (!isMultiChoice) {
				mCheckedIndexes.clear();
			}
			if (!mCheckedIndexes.contains(position)) {
				mCheckedIndexes.add(position);
			}
		} else {
			// Uses indexOf and then removes by index, because calling remove with the int position
			// would delete the element at that index instead of the matching value.
			int index = mCheckedIndexes.indexOf(position);
			if (index >= 0) {
				mCheckedIndexes.remove(index);
			}
		}

	}

}
