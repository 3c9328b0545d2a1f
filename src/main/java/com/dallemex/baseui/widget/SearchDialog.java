/*
 * Shows a dialog for finding a category among the shown "S" entries by typing part of its name or
 * of its pinyin initials. The constructor takes that list from CityType, and onCreate builds the
 * views and starts a background task that computes one initials string per entry, index-aligned
 * with the list. Until the task finishes, typing only shows a toast. After that, each text change
 * filters the list into mQueryTypeList, which backs the adapter. Tapping a result reports its
 * infoId, the first two characters of its id and the full id to the listener, then closes the
 * dialog.
 */
package com.dallemex.baseui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.citymanager.widget.BaseAdapter;
import com.dallemex.citymanager.widget.OnItemClickListener;
import com.dallemex.baseui.R;
import com.dallemex.baseui.entity.CityType;
import com.dallemex.baseui.entity.TypeInfo;
import com.dallemex.baseui.utils.PinYinUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchDialog extends Dialog implements OnItemClickListener, SearchView.OnQueryTextListener {

    private SearchView mSearchView;
    private RecyclerView mFilterView;
    private TypesAdapter adapter;
    private TextView mHintTextView;

    private CityType mCityType;
    private List<TypeInfo> mOriginalTypeList;
    /**
     * Current matches, cleared and refilled in place by updateList.
     */
    private List<TypeInfo> mQueryTypeList;

    private OnSearchSelectListener mOnSearchSelectListener;

    /**
     * Set only by the pinyin task once firstSpell is ready; guards query handling so it does not
     * index an empty firstSpell.
     */
    private boolean isInitSuccess;

    public interface OnSearchSelectListener {
        void select(String ccId, String bcId, String scId);
    }

    public void setOnSearchSelectListener(OnSearchSelectListener onSearchSelectListener) {
        this.mOnSearchSelectListener = onSearchSelectListener;
    }

    @Override
    public void onClick(View view, int position) {
        TypeInfo item = adapter.getData(position);
        if (mOnSearchSelectListener != null) {
            String id = item.getId();
            // The id must have at least two characters; e.g. "0102" reports second level "01" and
            // third level "0102".
            mOnSearchSelectListener.select(item.getInfoId(), id.substring(0, 2), id);
        }
        dismiss();
    }

    public SearchDialog(Context context, CityType cityType) {
        super(context);
        mCityType = cityType;
        mOriginalTypeList = cityType.getShow("S");
        // getShow returns null when no "S" entries are shown, so fall back to an empty list.
        if (mOriginalTypeList == null) {
            mOriginalTypeList = new ArrayList<>();
        }
        mQueryTypeList = new ArrayList<>();
        isInitSuccess = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_dialog_find_type);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        getWindow().setAttributes(layoutParams);

        setTitle("问题分类查询");

        firstSpell = new ArrayList<>();

        mHintTextView = findViewById(R.id.hint);
        mFilterView = findViewById(R.id.search_type_list);
        mSearchView = findViewById(R.id.search_type_view);

        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setFocusable(false);

        isInitSuccess = false;
        new PinyinAsyncTask().execute();

        adapter = new TypesAdapter(mCityType, mQueryTypeList);
        mFilterView.setLayoutManager(new LinearLayoutManager(getContext()));
        mFilterView.setAdapter(adapter);
        adapter.setOnItemClick(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Back press dismisses directly and consumes the event so it does not reach the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            dismiss();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default behaviour; filtering happens
        // on each text change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (!isInitSuccess) {
            Toast.makeText(getContext(), R.string.ui_getting_data, Toast.LENGTH_SHORT).show();
            return true;
        }
        updateList(newText);
        return true;
    }

    public static class TypesAdapter extends BaseAdapter<MyViewHolder, TypeInfo> {
        private CityType mCityType;

        public TypesAdapter(CityType cityType, List<TypeInfo> data) {
            super(data);
            mCityType = cityType;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the platform two-line list item: text1 shows the entry name, text2 its
            // second-level name.
            return new MyViewHolder(inflate(parent, android.R.layout.simple_list_item_2));
        }

        @Override
        public void bind(MyViewHolder holder, int position, TypeInfo item) {
            // A four-character id is cut to its last two characters for the second-level lookup,
            // e.g. "0102" gives "02". When no match is found, text2 is cleared.
            String bcId = item.getId();
            if(bcId.length() == 4){
                bcId = bcId.substring(2);
            }
            TypeInfo bcType = mCityType.getBc(item.getInfoId(), bcId);
            if (bcType != null) {
                holder.mTextView2.setText(bcType.getName());
            } else {
                holder.mTextView2.setText("");
            }
            holder.mTextView1.setText(item.getName());
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView1, mTextView2;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTextView1 = itemView.findViewById(android.R.id.text1);
            mTextView2 = itemView.findViewById(android.R.id.text2);
        }
    }

    private List<String> firstSpell;
    private class PinyinAsyncTask extends AsyncTask<Void, Void, List<String>>{

        @Override
        protected List<String> doInBackground(Void... voids) {
            List<String> temp = new ArrayList<>();
            // Entry i gets initials string i, so updateList can match initials and entries by the
            // same index.
            for (int i = 0; i < mOriginalTypeList.size(); i++) {
                temp.add(PinYinUtil.getFirstSpell(mOriginalTypeList.get(i).getName()));
            }
            return temp;
        }

        @Override
        protected void onPostExecute(List<String> stringList) {
            // The search field and list are revealed, the hint hidden and queries enabled only on
            // success.
            if(stringList != null){
                firstSpell = stringList;
                mHintTextView.setVisibility(View.GONE);
                mSearchView.setVisibility(View.VISIBLE);
                mFilterView.setVisibility(View.VISIBLE);
                isInitSuccess = true;
            }else{
                isInitSuccess = false;
            }
        }
    }

    public void updateList(String keyword) {
        // An empty keyword clears the results rather than showing every entry.
        if (TextUtils.isEmpty(keyword)) {
            mQueryTypeList.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        List<TypeInfo> filterList = new ArrayList<>();
        for (int i = 0; i < mOriginalTypeList.size(); i++) {
            // index1 matches initials case-insensitively, e.g. keyword "dl" against "dlps", both
            // upper-cased. index2 matches the displayed name exactly, so "道路" finds "道路破损". Empty
            // names display as the placeholder and are matched against it. An entry is added once
            // even if both match, and the original order is kept.
            int index1 = firstSpell.get(i).toUpperCase(Locale.CHINA).indexOf(keyword.toUpperCase());
            int index2 = mOriginalTypeList.get(i).getName().indexOf(keyword);
            if (index1 != -1) {
                filterList.add(mOriginalTypeList.get(i));
            } else if(index2 != -1){
                filterList.add(mOriginalTypeList.get(i));
            }
        }
        // Refilled in place rather than replaced, since the adapter was given this list instance.
        mQueryTypeList.clear();
        mQueryTypeList.addAll(filterList);
        adapter.notifyDataSetChanged();
    }
}
