/*
 * Lets the current keeper change their password. The confirm button runs checkText, which checks
 * the three fields in order. On the first failure it shows a toast and returns null; otherwise it
 * builds an UpdatePwdInfo. updatePwd ignores null and otherwise sends the request through
 * DataManager. When the server answers with an UpdatePwdResult, its message is shown; on success
 * the application session is rewritten with the new password and saved, and the host activity is
 * closed. The show-password check box switches all three fields between hidden and visible input.
 */
package com.dallemex.citymanager.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dallemex.citymanager.R;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.ServerData;
import com.dallemex.datautils.entity.UpdatePwdInfo;
import com.dallemex.datautils.entity.UpdatePwdResult;

import java.util.List;

import timber.log.Timber;

public class ResetFragment extends ParentFragment {

    private TextView mOldPasswordView;
    private TextView mNewPasswordView;
    private TextView mConfirmPasswordView;
    private Button mConfirmButton;
    private AppCompatCheckBox mShowPasswordCheckBox;
    private TextWatcher checkWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);

        mOldPasswordView = (TextView) view.findViewById(R.id.old_password);
        mNewPasswordView = (TextView) view.findViewById(R.id.new_password);
        mConfirmPasswordView = (TextView) view.findViewById(R.id.confirm_password);
        mConfirmButton = (Button) view.findViewById(R.id.confirm);
        mShowPasswordCheckBox = (AppCompatCheckBox) view.findViewById(R.id.show_password);
        // The check box only changes how the fields are displayed; it has no effect on validation.
        mShowPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeEditState(isChecked);
            }
        });

        mNewPasswordView.addTextChangedListener(checkWatcher);
        mConfirmPasswordView.addTextChangedListener(checkWatcher);

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check has already shown its own message, and updatePwd returns at once
                // on null, so nothing is sent.
                UpdatePwdInfo updatePwdInfo = checkText();
                updatePwd(updatePwdInfo);
            }
        });

        return view;
    }

    private void updatePwd(final UpdatePwdInfo updatePwdInfo) {
        if (updatePwdInfo == null) {
            return;
        }
        DataManager.getInstance().updatePwd(updatePwdInfo, new ServerData.ServerHandler() {
            @Override
            public void onSuccess(List<IResult> resultList) {
                // An empty result list is shown as a server error; a first result of any other
                // type is ignored without a message.
                if (resultList.size()>0){
                    IResult iResult = resultList.get(0);
                    if (iResult instanceof UpdatePwdResult){
                        UpdatePwdResult result = (UpdatePwdResult)iResult;
                        String backResult = result.getResult();
                        // The answer can arrive after the fragment has left its activity, so each
                        // UI call checks getActivity first.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // The server message is shown either way, but only the exact string "True"
                        // keeps the new password in the session (the gesture login sends it) and
                        // closes the screen.
                        if (backResult.equals("True")){
                            // Only the password changes; keeper number, user name, permission,
                            // department code and rule id are passed back from the current
                            // session.
                            mMainApplication.updateSession(mMainApplication.getKeeperSn(), updatePwdInfo.getNewPassword(),
                                    mMainApplication.getUserName(), mMainApplication.getPermission(),
                                    mMainApplication.getDeptCode(), mMainApplication.getRuleId());
                            // The updated session is saved before the screen closes.
                            mMainApplication.saveUserSession();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                }else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "服务出错", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // The failure message from the data layer is shown as is.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks stop at the first failure: old password present, new password present, new password
     * at least 4 characters, confirmation present, confirmation equal to the new password. A new
     * password of "abc" fails on length; "abcd" with confirmation "abce" fails on the last check.
     */
    private UpdatePwdInfo checkText() {
        String mOldPassword = mOldPasswordView.getText().toString();//密码
        if (TextUtils.isEmpty(mOldPassword)){
            Toast.makeText(getActivity(), "请输入旧密码", Toast.LENGTH_SHORT).show();
            return null;
        }

        String mNewPassword = mNewPasswordView.getText().toString();//密码
        if (TextUtils.isEmpty(mNewPassword)){
            Toast.makeText(getActivity(), "请输入新密码", Toast.LENGTH_SHORT).show();
            return null;
        }

        if (mNewPassword.length() < 4) {
            Toast.makeText(getActivity(), "新密码长度最短4位", Toast.LENGTH_SHORT).show();
            return null;
        }

        String mConfirmPassword = mConfirmPasswordView.getText().toString();//密码
        if (TextUtils.isEmpty(mConfirmPassword)){
            Toast.makeText(getActivity(), "请确认新密码", Toast.LENGTH_SHORT).show();
            return null;
        }

        if (!mNewPassword.equals(mConfirmPassword)) {
            Toast.makeText(getActivity(), "两次新密码输入不一致请重新输入", Toast.LENGTH_SHORT).show();
            return null;
        }

        // At this point the confirmation equals the new password, so either value can be sent as
        // the new one.
        UpdatePwdInfo updatePwdInfo = new UpdatePwdInfo();
        updatePwdInfo.setKeeperSN(mMainApplication.getKeeperSn());
        updatePwdInfo.setPassword(mOldPassword);//注意：这是旧密码
        updatePwdInfo.setNewPassword(mConfirmPassword);//注意：这是修改密码之后的新密码
        return updatePwdInfo;
    }

    /**
     * Both branches keep TYPE_CLASS_TEXT and switch only the variation flag, and all three fields
     * are changed together.
     */
    public void changeEditState(boolean isChecked) {
        Timber.i("pwd" +isChecked);
        if (isChecked) {
            mOldPasswordView.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mNewPasswordView.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mConfirmPasswordView.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mOldPasswordView.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mNewPasswordView.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mConfirmPasswordView.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    NumberKeyListener myKeyListener = new NumberKeyListener() {

        @Override
        protected char[] getAcceptedChars() {

            String numAndStr = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            return getString(numAndStr).toCharArray();// 将输入的转行为char数组，方便获取
        }

        // 设置键盘输入类型
        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT;
        }
    };
}
