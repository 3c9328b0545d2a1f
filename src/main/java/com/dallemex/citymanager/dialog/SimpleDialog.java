/*
 * Shows a titled message with an OK button and an optional cancel button, and reports which button
 * was pressed to an AlertDialogUser along with the Bundle given at construction. The constructors
 * only store the title, message, listener, bundle and showCancel, resolving resource ids to
 * strings at once and defaulting the title to R.string.prompt; onCreate then builds the views from
 * them. Every constructor turns off closing by a tap outside the dialog.
 */
package com.dallemex.citymanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dallemex.citymanager.R;

public class SimpleDialog extends Dialog{
    private String title;
    private String msg;

    /**
     * Null unless passed to a constructor or set through setAlertDialogUser; while null, both
     * buttons only dismiss.
     */
    private AlertDialogUser mAlertDialogUser;

    /**
     * Defaults to true; only the constructors with a boolean argument change it.
     */
    private boolean showCancel = true;

    /**
     * Handed back unchanged to onOk or onCancel so the caller can tell which request was answered;
     * may be null.
     */
    private Bundle bundle;

    public SimpleDialog(Context context, String plag, String msg, Bundle bundle, AlertDialogUser dialog,boolean cancelable) {
        super(context);
        this.title = plag;
        this.msg = msg;
        this.mAlertDialogUser = dialog;
        this.bundle = bundle;
        this.showCancel = cancelable;
        setCanceledOnTouchOutside(false);
    }

    public SimpleDialog(Context context, String title, String msg) {
        super(context);
        this.title = title;
        this.msg = msg;
        setCanceledOnTouchOutside(false);
    }

    public SimpleDialog(Context context, int title, String msg) {
        super(context);
        this.title = context.getResources().getString(title);
        this.msg = msg;
        setCanceledOnTouchOutside(false);
    }

    public SimpleDialog(Context context, int title, int msgResource) {
        // Resolves the message id here and passes the string on, leaving the title id to the
        // delegated constructor.
        this(context, title, context.getResources().getString(msgResource));
    }

    public SimpleDialog(Context context, String title, String msg, boolean showCancel) {
        super(context);
        this.title = title;
        this.msg = msg;
        this.showCancel = showCancel;
        setCanceledOnTouchOutside(false);
    }

    public SimpleDialog(Context context, int title, int msgResource, Bundle bundle, AlertDialogUser dialog, boolean cancelable) {
        super(context);
        this.title = context.getResources().getString(title);
        this.msg = context.getResources().getString(msgResource);
        this.mAlertDialogUser = dialog;
        this.bundle = bundle;
        this.showCancel = cancelable;
        setCanceledOnTouchOutside(false);
    }

    public SimpleDialog(Context context, String msg) {
        super(context);
        this.title = context.getResources().getString(R.string.prompt);
        this.msg = msg;
        setCanceledOnTouchOutside(false);
    }

    public SimpleDialog(Context context, int msgResource) {
        super(context);
        this.title = context.getResources().getString(R.string.prompt);
        this.msg = context.getResources().getString(msgResource);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_dialog);

        final Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        final Button okButton = (Button)findViewById(R.id.btn_ok);
        TextView header = (TextView)findViewById(R.id.title);
        setTitle(title);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both buttons and dispatches on view id.
                if (view.getId() == R.id.btn_ok) {
                    onOk(view);
                } else if (view.getId() == R.id.btn_cancel) {
                    onCancel(view);
                }
            }
        };

        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);

        if (title != null) {
            header.setText(title);
        }

        // When showCancel is false, the cancel button keeps whatever visibility the layout gives
        // it.
        if (showCancel) {
            cancelButton.setVisibility(View.VISIBLE);
        }

        if (msg != null) {
            TextView msgTv = (TextView) findViewById(R.id.alert_message);
            msgTv.setText(msg);
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public SimpleDialog setAlertDialogUser(AlertDialogUser dialog) {
        mAlertDialogUser = dialog;
        return this;
    }

    private void onOk(View view) {
        // Dismisses first, so the dialog is already closing when the callback runs.
        this.dismiss();
        if (mAlertDialogUser != null) {
            mAlertDialogUser.onOk(bundle);
        }
    }

    /**
     * A cancel by the back key reaches neither callback, since both run only from button clicks.
     */
    private void onCancel(View view) {
        this.dismiss();
        if (mAlertDialogUser != null) {
            mAlertDialogUser.onCancel(bundle);
        }
    }

    public interface AlertDialogUser{
        void onOk(Bundle bundle);

        void onCancel(Bundle bundle);
    }

    /**
     * Lets a caller that only cares about OK implement onOk alone, with cancel ignored.
     */
    public static abstract class OkDialogUser implements AlertDialogUser {
        @Override
        public void onCancel(Bundle bundle) {
            // no op.
        }
    }
}
