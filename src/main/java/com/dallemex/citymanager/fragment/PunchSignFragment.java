/*
 * Shows the records for one chosen day and lets the user move between days. The Calendar in
 * mInstance holds the selected date. The date dialog and the "change today" button both update it
 * and then call setTime, which displays the date, shows the add button only for today, and calls
 * resetListView to fetch that day's records into mList. onCreateView must bind every view before
 * its own setTime call, including the add button that initRadioGroup sets up. onResume repeats
 * setTime, so the list is fetched again each time the fragment resumes. Tapping a row opens the
 * detail screen for that record.
 */
package com.dallemex.citymanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dallemex.citymanager.widget.BaseAdapter;
import com.dallemex.citymanager.widget.OnItemClickListener;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.PunchSignActivity;
import com.dallemex.citymanager.activity.PunchSignDetailActivity;
import com.dallemex.citymanager.activity.SignActivity;
import com.dallemex.citymanager.dialog.DateDialog;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.util.TimeUtil;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PunchSignFragment extends ParentFragment implements AdapterView.OnItemClickListener {

    /**
     * Host activity, cast once in onCreate; rows start the detail screen through it, so the
     * fragment must be hosted by a PunchSignActivity or the cast throws.
     */
    private PunchSignActivity punchSignActivity;
    private RecyclerView listView = null;
    private FloatingActionButton mAddSign;
    private TextView mChangeToday;
    private TextView mCurrentTimeTv;
    /**
     * Selected day. Only year, month and day matter, because every use formats it as yyyy-MM-dd
     * and drops the time of day that Calendar.getInstance carries.
     */
    private Calendar mInstance;

    /**
     * Rows handed to the adapter; resetListView clears and refills this same list object rather
     * than assigning a new one.
     */
    private List<HistoryResult> mList;
    private View mTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        punchSignActivity = (PunchSignActivity) getActivity();
        // Starts on the current date, so the first fetch is for today.
        mInstance = Calendar.getInstance();
    }

    @Override
    public void onResume() {
        // Runs after onCreateView has bound the views that setTime touches, and refetches the
        // day's records on every resume, for example when returning from SignActivity.
        setTime();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_punch_sign, container, false);
        mChangeToday = (TextView)view.findViewById(R.id.change_today);
        mChangeToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the selection with a fresh Calendar for now, which jumps back to today
                // and refetches.
                mInstance = Calendar.getInstance();
                setTime();
            }
        });
        mCurrentTimeTv = (TextView)view.findViewById(R.id.current_time);
        view.findViewById(R.id.choose_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the dialog with the selected date; month is Calendar's zero-based value,
                // so March is passed as 2.
                int year = mInstance.get(Calendar.YEAR);
                int month = mInstance.get(Calendar.MONTH);
                int day = mInstance.get(Calendar.DAY_OF_MONTH);
                DateDialog dateDialog = new DateDialog(getActivity(),year, month, day);
                dateDialog.setDateChoose(new DateDialog.DateChoose() {
                    @Override
                    public void onOk(int year, int month, int dayOfMonth) {
                        // The dialog's values go straight into Calendar.set, keeping the stored
                        // time of day; setTime then refetches for the new date.
                        mInstance.set(year,month,dayOfMonth);
                        setTime();
                    }
                });
                dateDialog.show();
            }
        });
        mTip = view.findViewById(R.id.tip);
        initListView(view);
        // Must run before the setTime below, because setTime changes the visibility of mAddSign,
        // which initRadioGroup assigns.
        initRadioGroup(view);
        setTime();
        return view;
    }

    private void initListView(View view) {
        listView = (RecyclerView) view.findViewById(R.id.punch_sign_list_view);
        mList = new ArrayList<>();
        // The adapter is built with mList, the same object that the fetch callbacks later clear
        // and refill.
        adapter = new SignAdapter(mList);
        adapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                Intent intent = new Intent(getActivity(), PunchSignDetailActivity.class);
                // pos indexes mList, so it is only valid against the contents as last refilled and
                // notified.
                HistoryResult result = mList.get(pos);
                // Code "01" is sent as 上班 and "02" as 下班; any other code puts no shangxiaban extra
                // at all.
                if (result.getmSCCODE().equals("01")){
                    intent.putExtra("shangxiaban","上班");
                }else if (result.getmSCCODE().equals("02")){
                    intent.putExtra("shangxiaban","下班");
                }
                intent.putExtra("time",result.getmUploadTime());
                intent.putExtra("taskID",result.getmTaskID());
                punchSignActivity.startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        listView.addItemDecoration(dividerItemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
    }

    /**
     * Refreshes everything that depends on the selected date and then starts a new fetch; callers
     * change mInstance first and then call this.
     */
    private void setTime(){
        String format = TextUtil.format(mInstance.getTime(), "yyyy-MM-dd");
        mCurrentTimeTv.setText(format);
        // 只有当天可以新增打卡
        if (TimeUtil.isToday(format)){
            // The two buttons are always in opposite states, so exactly one of them is visible for
            // any selected date.
            mAddSign.setVisibility(View.VISIBLE);
            mChangeToday.setVisibility(View.GONE);
        }else {
            mAddSign.setVisibility(View.GONE);
            mChangeToday.setVisibility(View.VISIBLE);
        }
        resetListView();
    }

    private void resetListView() {
        // The query always uses the DKQD condition, info type "1" and BC code "99" for the current
        // keeper; only the upload date follows the selection.
        HistoryCondition historyCondition = new HistoryCondition();
        historyCondition.setmKeeperSN(mMainApplication.getKeeperSn());
        historyCondition.setCondition(HistoryCondition.Condition.DKQD);
        historyCondition.setmInfoTypeID("1");
        historyCondition.setmBCCODE("99");
        // Formatted the same way as the displayed date, so the list is fetched for the date shown.
        historyCondition.setmUploadTime(TextUtil.format(mInstance.getTime(), "yyyy-MM-dd"));

        // Each of the three callbacks below hides this progress again.
        showProgress(R.string.fetching_signs);
        DataManager.getInstance().getHistories(historyCondition, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> resultList) {
                hideProgress();
                // Cleared before refilling so the previous day's records do not remain; results
                // that are not HistoryResult are skipped.
                mList.clear();
                for (IResult iResult : resultList) {
                    if (iResult instanceof HistoryResult) {
                        HistoryResult historyResult = (HistoryResult) iResult;
                        mList.add(historyResult);
                    }
                }
                // Zero records shows the tip, one or more hides it.
                if (mList.size()<=0){
                    mTip.setVisibility(View.VISIBLE);
                }else {
                    mTip.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
            }

            @Override
            public void onFailure(String errorMsg) {
                hideProgress();
                // On failure the rows are emptied, so no records from an earlier date stay under
                // the new date.
                mList.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initRadioGroup(View view) {
        // Binds the floating add button, which starts SignActivity; its visibility is managed by
        // setTime.
        mAddSign = (FloatingActionButton)view.findViewById(R.id.fab_add_sign);
        mAddSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(punchSignActivity,SignActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(punchSignActivity, PunchSignDetailActivity.class);
        punchSignActivity.startActivity(intent);

    }

    private class SignViewHolder extends RecyclerView.ViewHolder{
        TextView timeTv;
        TextView commuteTv;

        public SignViewHolder(View itemView) {
            super(itemView);
            timeTv = (TextView)itemView.findViewById(R.id.punch_sign_time);
            commuteTv = (TextView)itemView.findViewById(R.id.punch_sign_commute);

        }
    }

    /**
     * Turns HistoryResult rows into item_punch_sign views, creating holders here and filling them
     * in bind.
     */
    public class SignAdapter extends BaseAdapter<SignViewHolder, HistoryResult> {

        public SignAdapter(List<HistoryResult> data) {
            super(data);
        }

        @Override
        public void bind(SignViewHolder holder, int position, HistoryResult data) {
            // The upload time is shown as the server returned it, without reformatting.
            holder.timeTv.setText(data.getmUploadTime());
            if (data.getmSCCODE().equals("01")){
                holder.commuteTv.setText("上班");
            }else if (data.getmSCCODE().equals("02")){
                holder.commuteTv.setText("下班");
            }
        }

        @Override
        public SignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_sign, parent, false);
            SignViewHolder signViewHolder = new SignViewHolder(itemView);
            return signViewHolder;
        }
    }

    /**
     * Created in initListView; the fetch callbacks notify it after mList changes.
     */
    private SignAdapter adapter;
}
