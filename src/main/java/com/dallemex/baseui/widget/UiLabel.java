/*
 * Builds a labelled text field: the constructor reads styled attributes, inflates a layout holding
 * a label, an input box and an optional image button, and sizes and colours the label from those
 * attributes. Text typed into the input passes through InputFilters, which reject a fixed set of
 * special characters and, when a maximum length is set, cap the text by a weighted length in which
 * CJK characters and punctuation count double. Only this view's own state is saved, through a
 * SavedState that carries the label and input strings, so the children never save their own. A
 * click on the button goes to the registered OnLabelButtonClick listener.
 */
package com.dallemex.baseui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallemex.baseui.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiLabel extends RelativeLayout implements View.OnClickListener {
    private TextView mLabelTextView;
    private EditText mLabelInputView;
    private ImageButton mLabelButton;
    private OnLabelButtonClick mOnLabelButtonClick;

    public UiLabel(Context context) {
        this(context, null);
    }

    public UiLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UiLabel);
        CharSequence labelText = a.getText(R.styleable.UiLabel_uiLabelText);
        // The default is 30 pixels when the attribute is absent, and the same pixel size is later
        // applied to both the label and the input.
        int textSize = a.getDimensionPixelSize(R.styleable.UiLabel_uiLabelTextSize, 30);
        ColorStateList textColor = a.getColorStateList(R.styleable.UiLabel_uiLabelTextColor);
        // The default of -1, or any value of zero or less, leaves the input with no length filter.
        int maxLength = a.getInteger(R.styleable.UiLabel_uiLabelMaxLength, -1);
        Drawable labelButtonSrc = a.getDrawable(R.styleable.UiLabel_uiLabelButtonSrc);
        a.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the returned view is this layout, so the lookups below search
        // this view's children.
        View view = inflater.inflate(R.layout.ui_layout_label_text, this, true);
        mLabelTextView = (TextView) view.findViewById(R.id.label_text);
        mLabelTextView.setText(labelText);
        mLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (null != textColor) {
            mLabelTextView.setTextColor(textColor);
        }
        // The input gets the label's text size but not its colour.
        mLabelInputView = (EditText) view.findViewById(R.id.label_input);
        mLabelInputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mLabelButton = (ImageButton) view.findViewById(R.id.label_button);
        // The button is shown and made clickable only when a drawable was given;
        // setButtonImageResource does the same later in code.
        if (null != labelButtonSrc) {
            mLabelButton.setVisibility(VISIBLE);
            mLabelButton.setImageDrawable(labelButtonSrc);
            mLabelButton.setOnClickListener(this);
        }
        // Filters run in array order, so the weighted length cut is applied before the
        // special-character check sees the insertion.
        if (maxLength > 0) {
            mLabelInputView.setFilters(new InputFilter[] { new SMLengthFilter(maxLength),
                    new SpeChatFilter() });
        } else {
            mLabelInputView.setFilters(new InputFilter[] { new SpeChatFilter() });
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {

        // Saves this view's state without dispatching to the children, so the EditText's text is
        // carried only by SavedState below.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the object built by onSaveInstanceState; any other Parcelable type fails this
        // cast.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        mLabelTextView.setText(savedState.label);
        mLabelInputView.setText(savedState.input);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Both values are stored as plain strings, so spans or styling on the label or input text
        // are not kept.
        savedState.label = mLabelTextView.getText().toString();
        savedState.input = mLabelInputView.getText().toString();
        return savedState;
    }

    public void setLabelText(CharSequence labelText) {
        // The field is assigned in the constructor, so after construction this check always
        // passes.
        if (null != mLabelTextView) {
            mLabelTextView.setText(labelText);
        }
    }

    public void setLabelText(int resId) {
        if (null != mLabelTextView) {
            mLabelTextView.setText(resId);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the input box follows the enabled flag; the label and button keep their own enabled
        // state.
        mLabelInputView.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * 过滤特殊字符
     */
    public CharSequence stringFilter(CharSequence str) {
        // Inside the character class the escaped asterisk is literal, so the set is slash,
        // asterisk, angle brackets, pipe, double quote, newline and tab; every match is removed
        // rather than the whole text rejected.
        String regEx = "[/\\*<>|\"\n\t]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    public CharSequence getText() {
        return mLabelInputView.getText();
    }

    public void setText(CharSequence text) {
        mLabelInputView.setText(text);
    }

    public void setInputType(int type) {
        mLabelInputView.setInputType(type);
    }

    public void setButtonImageResource(int resId) {
        mLabelButton.setImageResource(resId);
        mLabelButton.setVisibility(VISIBLE);
        mLabelButton.setOnClickListener(this);
    }

    public void setOnLabelButtonClick(OnLabelButtonClick onLabelButtonClick) {
        mOnLabelButtonClick = onLabelButtonClick;
    }

    @Override
    public void onClick(View v) {
        if (null != mOnLabelButtonClick) {
            mOnLabelButtonClick.onButtonClick(this);
        }
    }

    private static class SavedState extends BaseSavedState {
        /**
         * Written after the parent state in writeToParcel and read back in the same order by the
         * Parcel constructor; the two orders must stay matched.
         */
        String label;
        String input;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            label = in.readString();
            input = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(label);
            out.writeString(input);
        }

        /**
         * Parcelable needs this static CREATOR field to rebuild a SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * 自定义中文字符长度过滤器
     */
    public static class SMLengthFilter extends InputFilter.LengthFilter {
        /**
         * The weighted budget that filter checks against.
         */
        int selfMax = 0;

        public SMLengthFilter(int max) {
            super(max);
            selfMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // The inserted range is weighed, and dest without the range it replaces. Example: with
            // selfMax 10, dest "ab中" weighs 4, so keep is 6. Source "中文字" weighs 6 and is accepted
            // whole; "中文字a" weighs 7 and is cut to "中文字".
            CharSequence inserted = source.subSequence(start, end);
            int sOffset = getSequenceLength(inserted);
            int dOffset = getSequenceLength(dest) - getSequenceLength(dest.subSequence(dstart, dend));

            int keep = selfMax - dOffset;

            if (keep <= 0) {
                return "";
            } else if (keep >= sOffset) {
                return null; // keep original
            } else {
                // Reached only when the insertion weighs more than keep, so a prefix of it is
                // returned.
                return subSequence(inserted, keep);
            }
        }

        /**
         * Adds each character's weight in turn and stops at the first one that would go past keep.
         * Example: keep 5 and "中文字" give totals 2, 4, 6; the third exceeds 5, so "中文" is returned.
         */
        private CharSequence subSequence(CharSequence source, int keep) {
            if (source != null && source.length() > 0) {
                int checkLen = 0;

                int i = 0;
                for (; i < source.length(); i++) {
                    char c = source.charAt(i);
                    if(isChinese(c)) {
                        checkLen +=2;
                    }
                    else {
                        checkLen +=1;
                    }
                    if (checkLen > keep) {
                        // 不越过第一个字符
                        return i == 0 ? "" : source.subSequence(0, i);
                    }
                }
                // 如果source长度不超过keep，则原样返回
                return source;
            } else {
                return "";
            }
        }

        /**
         * Weighs a sequence by isChinese: 2 for a matching char and 1 for any other. Example:
         * "ab中" weighs 1 + 1 + 2 = 4; null or empty weighs 0.
         */
        private int getSequenceLength(CharSequence sequey) {
            int sOffset = 0;
            if (sequey != null && sequey.length() != 0) {
                for (int i = 0; i < sequey.length(); i++) {
                    char c = sequey.charAt(i);
                    if(isChinese(c)) {
                        sOffset +=2;
                    }
                    else {
                        sOffset +=1;
                    }
                }
                return sOffset;
            } else {
                return 0;
            }
        }

        /**
         * 根据Unicode编码判断中文汉字和符号
         */
        private boolean isChinese(char c) {
            // Works per char, so each half of a surrogate pair falls outside these blocks and
            // weighs 1.
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);

            if ((ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS // 0x4e00
                    || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                    || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
            )) {
                return true;
            }
            return false;
        }

    }

    /**
     * 自定义输入框输入字符过滤器
     */
    public class SpeChatFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Extends the stringFilter set with the CJK bracket pairs; the pattern is compiled
            // again on every call.
            String regEx = "[/\\*<>《》【】「」|\"\n\t]"; /*这里可以自己添加过滤字符串 */
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(source.toString());
            // Any single match rejects the whole insertion. Example: pasting "a/b" inserts
            // nothing, not "ab".
            if (m.find()) return "";
            // Returning null keeps the insertion unchanged, per the InputFilter contract.
            return null;
        }

    }

    public interface OnLabelButtonClick {
        /**
         * Receives the UiLabel itself, not the ImageButton that was clicked.
         */
        void onButtonClick(View view);
    }
}
