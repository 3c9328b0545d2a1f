/*
 * Builds a refund request from a dictionary-backed reason spinner and a free-text field for the
 * hosting RefundActivity. The UploadText arrives in the fragment arguments during onCreate. Its
 * feedback-way length decides both the reason caption shown in findViews and the code passed to
 * transform in checkParamValid. checkParamValid shows a toast and returns null on invalid input,
 * otherwise it returns the filled task; resetProblem clears the inputs after confirmation.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.RefundActivity;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.widget.ListArrayAdapter;
import com.dallemex.datautils.entity.Dictionary;
import com.dallemex.datautils.entity.UpLoadPDATask;
import com.dallemex.datautils.entity.Values;

import java.util.List;

public class ApplyRefundFragment extends MultiMediasFragment {
    private Spinner spReason;
    private EditText etPresent;
    private RefundActivity mRefundActivity;
    private UploadText mUploadText;
    private List<Values> refundList;
    private MainApplication mainApplication;
    private UpLoadPDATask mUpLoadPDATask;
    private static final String TAG = "ApplyRefundFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a RefundActivity host; any other activity throws ClassCastException.
        mRefundActivity = (RefundActivity) getActivity();
        // Arguments must carry UPLOAD_TEXT before the view is built, because findViews and
        // checkParamValid both call getFeedbackWay on it without a null check.
        mUploadText = getArguments().getParcelable("UPLOAD_TEXT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply_refund, container, false);
        // findViews runs first so spReason exists when initDate sets its adapter.
        findViews(view);
        initDate();
        return view;
    }

    /**
     * 确认后重置所有输入
     */
    public void resetProblem() {
        new SimpleDialog(getActivity(), "是否重填").setAlertDialogUser(new SimpleDialog.OkDialogUser() {
            @Override
            public void onOk(Bundle bd) {
                spReason.setSelection(0, true);
                etPresent.setText("");

            }
        }).show();
    }

    /**
     * 检查输入参数并返回填充好的UpLoadPDATask
     *
     * @return UpLoadPDATask
     */
    public UpLoadPDATask checkParamValid() {
        String condition_present = etPresent.getText().toString();
        if (TextUtils.isEmpty(condition_present)) {
            Toast.makeText(mRefundActivity, "请输入退单原因", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Java char count: 200 characters pass, 201 fail with a toast and a null result.
        if (condition_present.length() > 200) {
            Toast.makeText(mRefundActivity, R.string.condition_length, Toast.LENGTH_SHORT).show();
            return null;
        }

        if (condition_present.contains("'") || condition_present.contains("<") || condition_present.contains(">")) {
            Toast.makeText(mRefundActivity, R.string.condition_character, Toast.LENGTH_SHORT).show();
            return null;
        }
        // Text and reason value are joined with '@'; for example, "late" with reason value "R1"
        // gives "late@R1". The selected position indexes refundList, which is the same list given
        // to the adapter.
        String upLoadText = String.format("%s@%s", condition_present, refundList.get(spReason.getSelectedItemPosition()).getValue());
        // A feedback way of exactly three characters selects code 26B, any other length selects
        // 26; "abc" gives 26B, while "ab" or "abcd" give 26.
        if (mUploadText.getFeedbackWay().length() == 3) {
            mUpLoadPDATask = transform(mUploadText, "26B", upLoadText, 0);
        } else
            mUpLoadPDATask = transform(mUploadText, "26", upLoadText, 0);
        // Upload type is 5 for both codes; photo and voice counts are left as transform set them.
        mUpLoadPDATask.setmUploadType(5);
        return mUpLoadPDATask;
    }

    public void setText(String text) {

    }

    /**
     * 获取当前界面控件对象集合
     *
     * @param view 界面View
     */
    private void findViews(View view) {
        spReason = (Spinner) view.findViewById(R.id.sp_refund_reason);
        etPresent = (EditText) view.findViewById(R.id.et_condition_present);
        // This uses the same length test as checkParamValid, so the relabelled caption and the 26B
        // code always go together.
        if (mUploadText.getFeedbackWay().length() == 3){
            TextView mReason = (TextView) view.findViewById(R.id.tv_refund_reason);
            mReason.setText("上推理由");
        }
    }

    /**
     * 初始化所有Spinner下拉选择的数据
     */
    private void initDate() {
        mainApplication = (MainApplication) mRefundActivity.getApplication();
        Dictionary dic = mainApplication.getDic().getConfig();
        // refundList backs the adapter and is indexed by the selected position in checkParamValid.
        refundList = dic.getRefund();
        spReason.setAdapter(new ListArrayAdapter(refundList, getActivity()));
    }

}
