/*
 * Collects an enterprise demand report: an item taken from the configured children of category
 * "97", plus the department, demand and enterprise name fields and the enterprise's coordinates.
 * With no task id it is a new report: the refresh button is wired up and the bound enterprise is
 * fetched over HTTP to fill in the name, address and coordinates. With a task id it shows a saved
 * report instead. It loads the report through DataManager.getHistories, selects the saved item,
 * parses the saved text back into the fields and locks them. reportData builds an UploadTextInfo
 * whose text uses the "department@demand(name)" layout that getHistoryFromLocal parses.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dallemex.baseui.entity.TypeInfo;
import com.dallemex.baseui.widget.UiTypeSpinner;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.ProblemReportActivity;
import com.dallemex.citymanager.core.UploadTextType;
import com.dallemex.citymanager.widget.LabelSpinner;
import com.dallemex.citymanager.widget.LabelText;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.Enterprise;
import com.dallemex.datautils.entity.GetEnterprise;
import com.dallemex.datautils.entity.GetEnterpriseResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.simpleframework.xml.core.Persister;

public class ProblemEnterpriseFragment extends MultiMediasFragment implements View.OnClickListener, UiTypeSpinner.ItemChangeListener {

    private static final String TAG = "ProblemReport";

    LabelText mTaskIdLabel;

    LabelSpinner mEnterpriseItem;

    LabelText mEnterpriseDepartment;

    LabelText mEnterpriseName;

    LabelText mEnterpriseDemand;

    private ImageButton refreshEnterpriseButton;

    private String mTaskId;
    /**
     * Child items of config category "97" shown in the spinner; this stays null when the config
     * lookup fails.
     */
    private List<TypeInfo> mChild;
    /**
     * Set only by the enterprise query and sent unchanged in reportData.
     */
    private String address;

    /**
     * A Handler built with no Looper argument binds to the thread that creates the fragment;
     * network callbacks post their UI work through it.
     */
    Handler mHandler = new Handler();
    /**
     * Coordinates come from the enterprise query or the saved history; resetData and change put
     * them back to 0.0.
     */
    private double mLongitude;
    private double mLatitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTypeConfigHelper = mMainApplication.getTypeConfigHelper();
        // getArguments must be non-null here; a missing "task_id" gives null, which getHistory
        // treats as a new report.
        mTaskId = getArguments().getString("task_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_problem_enterprise_info, container, false);
        mTaskIdLabel   = view.findViewById(R.id.enterprise_task_id);
        mEnterpriseItem = view.findViewById(R.id.enterprise_item);
        mEnterpriseDepartment   = view.findViewById(R.id.enterprise_department);
        mEnterpriseName = view.findViewById(R.id.enterprise_name);
        mEnterpriseDemand = view.findViewById(R.id.enterprise_demand);
        refreshEnterpriseButton = view.findViewById(R.id.enterprise_refresh_name);

        if (savedInstanceState != null) {
            // Only the coordinates are restored here; this class does not save field texts or
            // address.
            mLongitude      = savedInstanceState.getDouble("COORD_X",    0.0);
            mLatitude       = savedInstanceState.getDouble("COORD_Y",    0.0);
        }

        TypeInfo downloadTypeInfo = mMainApplication.getCityType().getBc(1,"97");
        // Without config children the hosting activity is finished, and mChild is left null.
        if (downloadTypeInfo == null || downloadTypeInfo.getChild() == null) {
            Toast.makeText(getActivity().getApplicationContext(), "找不到对应的配置事项，请联系平台配置",Toast.LENGTH_LONG).show();
            getActivity().finish();
        }else {
            mChild = downloadTypeInfo.getChild();
            ArrayAdapter<TypeInfo> spinnerAdapter = new ArrayAdapter<>
                    (getActivity(), android.R.layout.simple_list_item_1, mChild);
            mEnterpriseItem.setAdapter(spinnerAdapter);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views and mChild are already set.
        getHistory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("COORD_X", mLongitude);
        outState.putDouble("COORD_Y", mLatitude);
    }

    public void resetData() {
        mEnterpriseDepartment.setText("");
        mEnterpriseName.setText("");
        mEnterpriseDemand.setText("");
        mTaskIdLabel.setText("");
        mLongitude = 0.0;
        mLatitude = 0.0;
    }

    public UploadTextInfo reportData() {
        String demandDepartmentNumber = mEnterpriseDepartment.getText().toString();
        String demandCasue = mEnterpriseDemand.getText().toString();
        String demandName = mEnterpriseName.getText().toString();
        // Only the enterprise name is required; an empty department or demand still passes. Null
        // tells the caller not to upload.
        if (TextUtils.isEmpty(demandName)) {
            Toast.makeText(getContext(), "请输入企业名称", Toast.LENGTH_SHORT).show();
            return null;
        }

        UploadTextInfo textInfo = new UploadTextInfo();
        textInfo.setmKeeperSN(mMainApplication.getKeeperSn());
        textInfo.setmUploadType(UploadTextType.Type.WTSB.getUploadType());
        // The cast holds because the spinner's adapter is built on mChild's TypeInfo entries.
        TypeInfo item = (TypeInfo) mEnterpriseItem.getSelectedItem();
        textInfo.setmInfoTypeID(1);
        textInfo.setmPartSN("");
        // "97" is the same category looked up in onCreateView; the SC code is the selected child's
        // id.
        textInfo.setmBCCODE("97");
        textInfo.setmSCCODE(item.getId());
        textInfo.setZcCode("");
        textInfo. setmCoordX(mLongitude);
        textInfo.setmCoordY(mLatitude);
        textInfo.setmUploadResult(0);
        textInfo.setmUploadTime(mMainApplication.getTimeString());
        // For example, "A", "fix" and "Co" give "A@fix(Co)"; getHistoryFromLocal splits at the
        // first "@", so an "@" inside the department would move text into the demand.
        textInfo.setmUploadText(demandDepartmentNumber + "@" + demandCasue + "(" + demandName + ")");
        textInfo.setmAddress(address);
        return textInfo;
    }
    //获取父类实例
    public ProblemReportActivity getParent() {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        return (ProblemReportActivity)getActivity();
    }

    //设置填报任务编号
    public void setTaskIdText() {
        // Shows the id from the arguments; a null id leaves the label empty.
        mTaskIdLabel.setText(mTaskId);

    }

    @Override
    public void onClick(View v) {
        // Returns early when isRepeatClick reports a repeat; only setDisplay registers this
        // listener, on the refresh button.
        if(isRepeatClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.enterprise_refresh_name:
                queryEnterpriseName();
                break;
            default:
                break;
        }
    }

    @Override
    public void change() {
        // After any item change the coordinates report 0.0 until another enterprise query or
        // history load sets them.
        resetPartSN();
    }

    private void resetPartSN() {
        mLongitude = 0.0;
        mLatitude = 0.0;
    }

    private void getHistory() {
        // A task id means a saved report is being shown rather than a new one entered.
        if (!TextUtils.isEmpty(mTaskId)) {
            //设置里子控件为不可用
            mEnterpriseName.setEnabled(false);
            mEnterpriseDepartment.setEnabled(false);
            mEnterpriseDemand.setEnabled(false);

            HistoryCondition condition = new HistoryCondition();
            condition.setCondition(HistoryCondition.Condition.WTSB_SEARCH);
            condition.setmTaskID(mTaskId);
            condition.setmEventID(mTaskId);
            condition.setmKeeperSN(mMainApplication.getKeeperSn());
            showProgress(R.string.getting_data);
            // Only the list callback fills the fields, from its first result; an empty list leaves
            // them as they were, and the other callbacks only hide the progress.
            DataManager.getInstance().getHistories(condition, new IDataHandler() {
                @Override
                public void onSuccess(List<IResult> list) {
                    hideProgress();
                    if (list == null || list.size() <= 0) {
                        return;
                    }
                    getHistoryFromLocal(list);
                }

                @Override
                public void onSuccess(IResult result) {
                    hideProgress();
                }

                @Override
                public void onFailure(String string) {
                    hideProgress();
                }
            });
            // Runs right after the request starts, not after its result.
            setUnEditable();
        } else {
            setDisplay();
        }
    }

    private void setDisplay() {
        // New report: the task id row is hidden, refresh is enabled, and a first query starts at
        // once.
        mTaskIdLabel.setVisibility(View.GONE);
        refreshEnterpriseButton.setOnClickListener(this);
        queryEnterpriseName();
    }

    //查询绑定的企业数据
    private void queryEnterpriseName() {
        showProgress(R.string.query_enterprise_name);
        GetEnterprise getEnterprise = new GetEnterprise(mMainApplication.getKeeperSn());

        // OkHttp calls back on a background thread, so each UI change is posted to mHandler;
        // getActivity may be null by then.
        DataManager.getInstance().post(getEnterprise, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(() -> {
                    hideProgress();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "没有获取到绑定的企业，请联系平台或手动输入", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        Persister persister = new Persister();
                        // Simple XML's Persister parses the body; any read or parse error goes to
                        // the catch and shows the same toast. string() reads and closes the body.
                        GetEnterpriseResult getEnterpriseResult = persister.read(GetEnterpriseResult.class, response.body().string());
                        Enterprise enterprise = getEnterpriseResult.getEnterprise();
                        if (enterprise != null) {
                            // These fields are set on the main thread, through mHandler.
                            mHandler.post(() -> {
                                address = enterprise.getAddress();
                                mLongitude = enterprise.getX();
                                mLatitude = enterprise.getY();
                                mEnterpriseName.setText(enterprise.getCompanyName());
                            });
                        } else {
                            mHandler.post(() -> {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "没有获取到绑定的企业，请联系平台或手动输入", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                    } else {
                        // The unread body of a failed response is closed here.
                        response.close();
                        mHandler.post(() -> {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "没有获取到绑定的企业，请联系平台或手动输入", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    mHandler.post(() -> {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "没有获取到绑定的企业，请联系平台或手动输入", Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // The finally block hides the progress on every onResponse path, including
                    // after the catch.
                    mHandler.post(() -> hideProgress());
                }
            }
        });
    }

    public void setUnEditable() {
        // TYPE_NULL blocks keyboard input on top of the setEnabled(false) calls in getHistory.
        mTaskIdLabel.setInputType(InputType.TYPE_NULL);
        mEnterpriseDemand.setInputType(InputType.TYPE_NULL);
        mEnterpriseDepartment.setInputType(InputType.TYPE_NULL);
        mEnterpriseName.setInputType(InputType.TYPE_NULL);
    }

    private void getHistoryFromLocal(List<IResult> list) {
        // Only the first history result is used, and it must be a HistoryResult.
        HistoryResult result = (HistoryResult)list.get(0);
        String taskId = result.getmTaskID();
        result.getmPartSN();
        result.getmInfoTypeID();
        result.getmBCCODE();
        String scCode = result.getmSCCODE();
        result.getZcCode();
        result.getmAddress();
        String uploadText = result.getmUploadText();
        double coordX = result.getmCoordX();
        double coordY = result.getmCoordY();

        //显示时选中对应的企业事项
        for(int i = 0; i < mChild.size(); i++){
            if(mChild.get(i).getId().equals(scCode)){
                mEnterpriseItem.setSelection(i, false);
                break;
            }
        }
        //不响应企业信息的下拉侦听
        mEnterpriseItem.setEnabled(false);
        mLongitude = coordX;
        mLatitude = coordY;
        // "D1@leak(X)" splits at the first "@" into "D1" and "leak(X)". The "(" matching the
        // trailing ")" is at index 4, which gives the demand "leak" and the name "X", with the
        // trailing ")" dropped. Matching the trailing ")" lets the demand and name contain parentheses.
        String [] texts = uploadText.split("@", 2);
        String demand = texts[1];
        int index = findNameStart(demand);

        mTaskIdLabel.setText(taskId);
        mEnterpriseDepartment.setText(texts[0]);
        mEnterpriseDemand.setText(demand.substring(0, index));
        // The name runs from just after the matched "(" up to, but not including, the last
        // character.
        String enterpriseName = demand.substring(index + 1, demand.length() - 1);
        mEnterpriseName.setText(enterpriseName);
    }

    /**
     * Scans right to left, counting ")" as +1 and "(" as -1; the first "(" that brings the count
     * back to zero matches the last ")". For "x(A(B))" it returns 1, which gives the demand "x"
     * and the name "A(B)".
     */
    private static int findNameStart(String demand) {
        int depth = 0;
        for (int i = demand.length() - 1; i >= 0; i--) {
            char c = demand.charAt(i);
            if (c == ')') {
                depth++;
            } else if (c == '(') {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        // When no "(" balances, falls back to the last "(" in the string, or -1 if there is none.
        return demand.lastIndexOf("(");
    }
}
