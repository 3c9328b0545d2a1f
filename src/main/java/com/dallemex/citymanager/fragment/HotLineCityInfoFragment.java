/*
 * Builds the hotline-case form. Each spinner is filled from one list in the application's
 * dictionary config, four text views open date-time pickers, and free-text labels hold typed
 * detail. Two spinners control visibility: the contact choice switches between the reason row and
 * the contact-time row, and the feedback choice shows or hides the feedback-reason row.
 * getUploadText reads the same controls back in screen order and runs the length and date checks
 * inherited from InfoFragment. Spinner positions are used as indexes into the matching list field,
 * so each list must stay the one its spinner's adapter was built from.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallemex.baseui.widget.UiLabel;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.widget.ListArrayAdapter;
import com.dallemex.datautils.entity.Dictionary;
import com.dallemex.datautils.entity.Values;
import com.dallemex.thirdparty.pickerview.TimePickerView;

import java.util.Calendar;
import java.util.List;

/**
 * Gets isInvalid, isDate and the abstract getUploadText from InfoFragment. It implements
 * OnClickListener so that one onClick serves all four time fields.
 */
public class HotLineCityInfoFragment extends InfoFragment implements View.OnClickListener{
    private Spinner factsSp;//事实说明
    private Spinner siteSp;//地址
    private Spinner claimSp;//诉求
    private Spinner contactSp;//联系人
    private Spinner reasonSp;//不能告知原因
    private Spinner publicReasonSp;//未即时到场原因
    private Spinner processSp;//处理方式
    private Spinner dutySp;//责任归属
    /**
     * Filled from mReply; its selected value is sent as the reply field.
     */
    private Spinner replySp;
    /**
     * Its value is read only while feedbackSp is at position 1; for any other choice the upload
     * carries an empty string in its place.
     */
    private Spinner feedbackReasonSp;
    private Spinner feedbackSp;//是否需要反馈

    /**
     * The picker in onClick writes text in yyyy-MM-dd HH:mm form into each of the four time views.
     * An empty text still passes validation.
     */
    private TextView mContactTimeTv;//联系时间
    private TextView mArriveTimeTv;//到场时间
    private TextView mFinishTimeTv;//完成时间
    private TextView mReplyTimeTv;//答复时间

    private UiLabel mFactsInfo;//事实说明（详细说明）
    private UiLabel mClaimInfo;//诉求（其他）
    private UiLabel mContactBeforePeople;//先行联系人
    private UiLabel mPeocessPeople;//处理人员
    private UiLabel mSituationResult;//现场情况和处理结果
    private UiLabel mResultExplain;//反馈说明
    private UiLabel mResultInfo;//回复内容

    /**
     * Each list is the data source of the spinner with the matching name. getUploadText reads
     * list.get(spinner.getSelectedItemPosition()).getValue(), so replacing a list without
     * rebuilding its adapter would make positions point at the wrong entries.
     */
    private List<Values> mFacts;
    private List<Values> mSite;
    private List<Values> mClaim;
    private List<Values> mContact;
    private List<Values> mReason;
    private List<Values> mPublicReason;
    private List<Values> mProcess;
    private List<Values> mDuty;
    private List<Values> mReply;
    private List<Values> mFeedback;
    private List<Values> mFeedbackReason;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_process_hotline_city, container, false);

        factsSp = view.findViewById(R.id.facts);
        mFactsInfo = view.findViewById(R.id.facts_info);

        siteSp = view.findViewById(R.id.site);

        claimSp = view.findViewById(R.id.claim);
        mClaimInfo = view.findViewById(R.id.claim_info);

        contactSp = view.findViewById(R.id.contact);
        reasonSp = view.findViewById(R.id.reason);
        mContactTimeTv = (TextView) view.findViewById(R.id.contact_time);
        mContactBeforePeople = view.findViewById(R.id.contact_before);

        publicReasonSp = view.findViewById(R.id.public_reason);
        mArriveTimeTv = view.findViewById(R.id.arrive_time);
        mFinishTimeTv = view.findViewById(R.id.finish_time);
        mPeocessPeople = view.findViewById(R.id.process_people);

        processSp = view.findViewById(R.id.process);
        dutySp = view.findViewById(R.id.duty);
        mSituationResult = view.findViewById(R.id.situation_result);

        replySp = view.findViewById(R.id.reply);
        mReplyTimeTv = (TextView) view.findViewById(R.id.reply_time);

        feedbackSp = view.findViewById(R.id.feedback);
        feedbackReasonSp = view.findViewById(R.id.feedback_reason);
        mResultExplain = view.findViewById(R.id.result_explain);
        mResultInfo = view.findViewById(R.id.result_info);

        // All eleven lists come from this one config object. It must already be loaded when the
        // view is created, because each list is handed straight to an adapter.
        Dictionary dic = mMainApplication.getDic().getConfig();

        mFacts = dic.getFacts();
        factsSp.setAdapter(new ListArrayAdapter(mFacts, getActivity()));

        mSite = dic.getSite();
        siteSp.setAdapter(new ListArrayAdapter(mSite, getActivity()));

        mClaim = dic.getClaim();
        claimSp.setAdapter(new ListArrayAdapter(mClaim, getActivity()));

        mContact = dic.getContact();
        contactSp.setAdapter(new ListArrayAdapter(mContact, getActivity()));
        // Position 0 shows the reason row and hides contact time; any other position does the
        // reverse. getUploadText makes the same split, reading the reason at 0 and validating the
        // contact time otherwise.
        contactSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(arg2 == 0){
                    hideView(R.id.label2, R.id.contact_time);
                    showView(R.id.label1, R.id.reason);
                }else{
                    hideView(R.id.label1, R.id.reason);
                    showView(R.id.label2, R.id.contact_time);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        mReason = dic.getReason();
        reasonSp.setAdapter(new ListArrayAdapter(mReason, getActivity()));

        mPublicReason = dic.getPublicReason();
        publicReasonSp.setAdapter(new ListArrayAdapter(mPublicReason, getActivity()));

        mProcess = dic.getProcess();
        processSp.setAdapter(new ListArrayAdapter(mProcess, getActivity()));

        mDuty = dic.getDuty();
        dutySp.setAdapter(new ListArrayAdapter(mDuty, getActivity()));

        mReply = dic.getReply();
        replySp.setAdapter(new ListArrayAdapter(mReply, getActivity()));

        mFeedback = dic.getFeedback();
        feedbackSp.setAdapter(new ListArrayAdapter(mFeedback, getActivity()));
        // Only position 1 shows the feedback-reason row. getUploadText uses the same test, so the
        // value it sends matches what the user could see.
        feedbackSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(arg2 == 1){
                    showView(R.id.label11, R.id.feedback_reason);
                } else {
                    hideView(R.id.label11, R.id.feedback_reason);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        mFeedbackReason = dic.getFeedbackReason();
        feedbackReasonSp.setAdapter(new ListArrayAdapter(mFeedbackReason, getActivity()));

        // Registering the fragment on all four time views sends every tap into onClick, which
        // picks the target view by id.
        mContactTimeTv.setOnClickListener(this);
        mArriveTimeTv.setOnClickListener(this);
        mFinishTimeTv.setOnClickListener(this);
        mReplyTimeTv.setOnClickListener(this);

        return view;
    }

    /**
     * Looks each id up through the activity's view tree, not the fragment's own view, so it only
     * works once the fragment's view is attached to the activity. The listeners always pass a
     * label id together with its field id.
     */
    public void hideView(int ... pIds){
        for (int id : pIds) {
            getActivity().findViewById(id).setVisibility(View.GONE);
        }
    }

    /**
     * Counterpart of hideView, with the same lookup through the activity and the same
     * label-plus-field pairs.
     */
    public void showView(int ... pIds){
        for (int id : pIds) {
            getActivity().findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null at the first failed check, after isInvalid has shown its toast. Otherwise it
     * returns 22 fields joined by '@'.
     */
    @Override
    public String getUploadText() {
        String facts = mFacts.get(factsSp.getSelectedItemPosition()).getValue();
        String factsInfo = mFactsInfo.getText().toString();
        if(isInvalid("事实说明", 2000, factsInfo)){
            return null;
        }
        String site = mSite.get(siteSp.getSelectedItemPosition()).getValue();
        String claim = mClaim.get(claimSp.getSelectedItemPosition()).getValue();
        String claimInfo = mClaimInfo.getText().toString();
        if(isInvalid("诉求说明", 2000, claimInfo)){
            return null;
        }
        // The default stays empty for the branch not taken, so only one of reason and contactTime
        // carries a value. With contact at position 0 the output reads
        // ...@contactType@reason@@contactBefore@...
        String reason = "";
        String contactTime = "";
        String contactType = mContact.get(contactSp.getSelectedItemPosition()).getValue();
        if(contactSp.getSelectedItemPosition() == 0){
            reason = mReason.get(reasonSp.getSelectedItemPosition()).getValue();
        }else{
            contactTime = mContactTimeTv.getText().toString();
            // The two-argument isInvalid accepts empty text and rejects only non-empty text that
            // fails isDate. A time the user never picked is therefore sent as an empty field.
            if(isInvalid("联系时间", contactTime)){
                return null;
            }
        }
        String contactBefore = mContactBeforePeople.getText().toString();
        // The limit of 20 is weighted: a 10-character Chinese name scores 20 and passes, while 11
        // characters score 22 and fail, with a toast that shows both numbers.
        if(isInvalid("先行联系人", 20, contactBefore)){
            return null;
        }
        String publicReason = mPublicReason.get(publicReasonSp.getSelectedItemPosition()).getValue();
        String arriveTime = mArriveTimeTv.getText().toString();
        if(isInvalid("到场时间", arriveTime)){
            return null;
        }
        String finishTime = mFinishTimeTv.getText().toString();
        if(isInvalid("完成时间", finishTime)){
            return null;
        }
        String peocessPeople = mPeocessPeople.getText().toString();
        if(isInvalid("处理人员", 20, peocessPeople)){
            return null;
        }
        String process = mProcess.get(processSp.getSelectedItemPosition()).getValue();
        String duty = mDuty.get(dutySp.getSelectedItemPosition()).getValue();
        String situationResult = mSituationResult.getText().toString();
        if(isInvalid("答复要点", 2000, situationResult)){
            return null;
        }
        String reply = mReply.get(replySp.getSelectedItemPosition()).getValue();
        String replyTime = mReplyTimeTv.getText().toString();
        if(isInvalid("答复时间", replyTime)){
            return null;
        }
        String feedback = mFeedback.get(feedbackSp.getSelectedItemPosition()).getValue();
        String feedbackReason = "";
        // Mirrors the feedback listener's position-1 test; for any other choice feedbackReason
        // stays empty.
        if(feedbackSp.getSelectedItemPosition() == 1){
            feedbackReason = mFeedbackReason.get(feedbackReasonSp.getSelectedItemPosition()).getValue();
        }
        String resultExplain = mResultExplain.getText().toString();
        if(isInvalid("反馈说明", 500, resultExplain)){
            return null;
        }
        String resultInfo = mResultInfo.getText().toString();
        if(isInvalid("回复内容", 2000, resultInfo)){
            return null;
        }

        // Empty fields keep their slot (for example "@@" where contactTime is blank), so the
        // output always has 22 positions whichever branches were taken. Adding, removing or
        // reordering an argument shifts every later field.
        return String.format("%s@%s@%s@%s@%s@%s@%s@%s@%s@%s@%s@%s@%s@%s@%s@%s@%s@%s@%s@%s@%s@%s", facts, factsInfo, site,
                claim, claimInfo, contactType, reason, contactTime, contactBefore, publicReason, arriveTime, finishTime,
                peocessPeople, process, duty, situationResult, reply, replyTime, feedback, feedbackReason, resultExplain, resultInfo);
    }

    @Override
    public void onClick(View v) {
        // Closes the soft keyboard before any picker dialog opens.
        hideKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.contact_time: {
                // The callback writes the chosen date back to the tapped view as yyyy-MM-dd HH:mm.
                // The flags array turns on the first five picker columns and leaves the sixth off,
                // and null bounds are passed to setRangDate.
                TimePickerView pvTime = new TimePickerView.Builder(getActivity(), (date, pickerView) -> {
                    String txRight = TextUtil.format(date, "yyyy-MM-dd HH:mm");
                    mContactTimeTv.setText(txRight);
                }).setType(new boolean[]{true, true, true, true, true, false}).setRangDate(null, null).build();
                // The picker is preset with the current text only when isDate accepts it, so the
                // parse below never gets empty or malformed text. Otherwise the picker opens at
                // its own default.
                String time = mContactTimeTv.getText().toString();
                if(!TextUtils.isEmpty(time) && isDate(time)){
                    Calendar cl = Calendar.getInstance();
                    cl.setTime(TextUtil.format(time, "yyyy-MM-dd HH:mm"));
                    pvTime.setDate(cl);
                }
                pvTime.show();
                break;
            }
            // Same steps as contact_time, targeting mArriveTimeTv.
            case R.id.arrive_time:{
                TimePickerView pvTime = new TimePickerView.Builder(getActivity(), (date, pickerView) -> {
                    String txRight = TextUtil.format(date, "yyyy-MM-dd HH:mm");
                    mArriveTimeTv.setText(txRight);
                }).setType(new boolean[]{true, true, true, true, true, false}).setRangDate(null, null).build();
                String time = mArriveTimeTv.getText().toString();
                if(!TextUtils.isEmpty(time) && isDate(time)){
                    Calendar cl = Calendar.getInstance();
                    cl.setTime(TextUtil.format(time, "yyyy-MM-dd HH:mm"));
                    pvTime.setDate(cl);
                }
                pvTime.show();
                break;
            }
            // Same steps as contact_time, targeting mFinishTimeTv.
            case R.id.finish_time:{
                TimePickerView pvTime = new TimePickerView.Builder(getActivity(), (date, pickerView) -> {
                    String txRight = TextUtil.format(date, "yyyy-MM-dd HH:mm");
                    mFinishTimeTv.setText(txRight);
                }).setType(new boolean[]{true, true, true, true, true, false}).setRangDate(null, null).build();
                String time = mFinishTimeTv.getText().toString();
                if(!TextUtils.isEmpty(time) && isDate(time)){
                    Calendar cl = Calendar.getInstance();
                    cl.setTime(TextUtil.format(time, "yyyy-MM-dd HH:mm"));
                    pvTime.setDate(cl);
                }
                pvTime.show();
                break;
            }
            // Same steps as contact_time, targeting mReplyTimeTv.
            case R.id.reply_time:{
                TimePickerView pvTime = new TimePickerView.Builder(getActivity(), (date, pickerView) -> {
                    String txRight = TextUtil.format(date, "yyyy-MM-dd HH:mm");
                    mReplyTimeTv.setText(txRight);
                }).setType(new boolean[]{true, true, true, true, true, false}).setRangDate(null, null).build();
                String time = mReplyTimeTv.getText().toString();
                if(!TextUtils.isEmpty(time) && isDate(time)){
                    Calendar cl = Calendar.getInstance();
                    cl.setTime(TextUtil.format(time, "yyyy-MM-dd HH:mm"));
                    pvTime.setDate(cl);
                }
                pvTime.show();
                break;
            }
        }
    }
}
