/*
 * Shows a bottom sheet with three text actions for getting a photo: take, pick, or cancel. Each
 * tap forwards to the optional OnPhotoClickListener and then dismisses the sheet, while the
 * onCancel override covers a sheet closed without a tap. The host sets the listener through
 * setOnPhotoClickListener; with no listener set, the actions only close the sheet.
 */
package com.dallemex.citymanager.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dallemex.citymanager.R;

public class PhotoBottomSheetFragment extends BottomSheetDialogFragment {
    TextView mTakePhoto;
    TextView mPickPhoto;
    TextView mPhotoCancel;
    /**
     * Held only in this field, not in the fragment arguments; null is allowed and every call site
     * checks it before use.
     */
    private OnPhotoClickListener mOnPhotoClickListener;

    public static PhotoBottomSheetFragment newInstance() {
        return new PhotoBottomSheetFragment();
    }

    public OnPhotoClickListener getOnPhotoClickListener() {
        return mOnPhotoClickListener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        mOnPhotoClickListener = onPhotoClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the framework, which adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
        mTakePhoto = view.findViewById(R.id.take_photo);
        mPickPhoto = view.findViewById(R.id.pick_photo);
        mPhotoCancel = view.findViewById(R.id.photo_cancel);

        mTakePhoto.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mOnPhotoClickListener) {
                            mOnPhotoClickListener.onTakePhoto();
                        }
                        // Dismissing after the callback closes the sheet whatever the listener
                        // does; dismiss() does not run the onCancel override below, so a cancel
                        // tap reports onCancel once.
                        dismiss();
                    }
                }
        );

        mPickPhoto.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mOnPhotoClickListener) {
                            mOnPhotoClickListener.onPickPhoto();
                        }
                        dismiss();
                    }
                }
        );
        mPhotoCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mOnPhotoClickListener) {
                            mOnPhotoClickListener.onCancel();
                        }
                        dismiss();
                    }
                }
        );


        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (null != mOnPhotoClickListener) {
            mOnPhotoClickListener.onCancel();
        }
    }

    public interface OnPhotoClickListener {
        void onTakePhoto();

        void onPickPhoto();

        void onCancel();
    }
}
