/*
 * Drives up to four cascading spinners (info, big, small, child) over a TypeInfo tree from a
 * CityType. A selection at one level stores its position in mSelectPos, zeroes the deeper
 * positions, and the process method for the next level builds an adapter from the selected item's
 * children and calls setSelection; the spinner's callback then carries the cascade down. The child
 * spinner has no listener, so the chain ends there. setData with ids stores pending ids (CId, SId,
 * ZId) that each level uses once its list loads. setData(CityType) must run before the search
 * button or the id-based setData is used, since both read mCityType.
 */
package com.dallemex.baseui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallemex.baseui.R;
import com.dallemex.baseui.entity.CityType;
import com.dallemex.baseui.entity.TypeInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UiTypeSpinner extends RelativeLayout implements AdapterView.OnItemSelectedListener,
        View.OnClickListener, SearchDialog.OnSearchSelectListener {
    /**
     * The four level constants also index mSelectPos and select the level in getItem and getCode.
     */
    public static final int INFO = 0;
    public static final int BIG = 1;
    public static final int SMALL = 2;
    public static final int CHILD = 3;

    /**
     * Marks int parameters meant to take the level constants; it has no members and is dropped
     * after compilation.
     */
    @Retention(RetentionPolicy.SOURCE) public @interface Type {}

    /**
     * processChild compares the pending child id against this same literal, and a match hides the
     * child level.
     */
    public static final String ERROR_ZC_CODE = "000000";

    private TextView infoLabel;
    private TextView bigLabel;
    private TextView smallLabel;
    private TextView childLabel;

    private Spinner infoSpinner;
    private Spinner bigSpinner;
    private Spinner smallSpinner;
    private Spinner childSpinner;

    private ImageButton mSearchButton;

    private SearchDialog mSearchDialog;

    private ArrayAdapter<TypeInfo> mTDateAdapter;
    private ArrayAdapter<TypeInfo> mCDateAdapter;
    private ArrayAdapter<TypeInfo> mSDateAdapter;
    private ArrayAdapter<TypeInfo> mZDateAdapter;

    private CityType mCityType;

    // selected type
    private int [] mSelectPos = new int[] {0, 0, 0, 0};
    /**
     * CId, SId and ZId hold ids waiting to be selected once their level's list loads; null or
     * empty means none is waiting. CId and ZId are cleared after use, and SId is cleared by the
     * next small selection.
     */
    private String CId;
    private String SId;
    private String ZId;
    private int mLabelTextSize;
    private int mType;
    /**
     * When true, each process step disables the spinner of the level just chosen, freezing a shown
     * selection.
     */
    public boolean mShowHistory = false;
    private boolean mAddDefaultItem = true;

    /**
     * Uses mSearchButton, so it must be called after construction.
     */
    public void setShowHistory() {
        mShowHistory = true;

        mSearchButton.setEnabled(false);
    }
    /**
     * Gates the child level: while false, processChild always hides it and getZId returns an empty
     * string.
     */
    private AtomicBoolean isChild = new AtomicBoolean(false);
    /**
     * Turned true by the first small selection that has no pending SId. That selection does not
     * notify; each later one calls ItemChangeListener.change.
     */
    private AtomicBoolean first = new AtomicBoolean(false);

    private ItemChangeListener mItemChangeListener;

    public void setChildVisibility(boolean visibility) {
        isChild.set(visibility);
    }

    public void setAddDefaultItem(boolean addDefaultItem) {
        this.mAddDefaultItem = addDefaultItem;
    }

    /**
     * Example: revert(BIG) zeroes big, small and child but keeps info; revert(INFO) zeroes all
     * four.
     */
    private void revert(int pos) {
        for (int i = pos; i < mSelectPos.length; i++) {
            mSelectPos[i] = 0;
        }
    }

    public UiTypeSpinner(Context context) {
        this(context, null);
    }

    public UiTypeSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiTypeSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UiTypeSpinner);
        // Defaults to INFO; BIG mode hides the info level and the search button.
        mType = a.getInt(R.styleable.UiTypeSpinner_uiType, INFO);
        mLabelTextSize = a.getDimensionPixelSize(R.styleable.UiTypeSpinner_uiTypeTextSize, 30);
        ColorStateList textColor = a.getColorStateList(R.styleable.UiTypeSpinner_uiTypeTextColor);
        a.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ui_layout_type_spinner, this, true);

        infoLabel = (TextView) view.findViewById(R.id.info_class);
        bigLabel = (TextView) view.findViewById(R.id.big_class);
        smallLabel = (TextView) view.findViewById(R.id.small_class);
        childLabel = (TextView) view.findViewById(R.id.child_class);

        infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelTextSize);
        bigLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelTextSize);
        smallLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelTextSize);
        childLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelTextSize);

        if (textColor != null) {
            infoLabel.setTextColor(textColor);
            bigLabel.setTextColor(textColor);
            smallLabel.setTextColor(textColor);
            childLabel.setTextColor(textColor);
        }

        infoSpinner = (Spinner) view.findViewById(R.id.info_spinner);
        bigSpinner = (Spinner) view.findViewById(R.id.big_spinner);
        smallSpinner = (Spinner) view.findViewById(R.id.small_spinner);
        childSpinner = (Spinner) view.findViewById(R.id.child_spinner);

        mSearchButton = (ImageButton) view.findViewById(R.id.search_type);

        if (mType == BIG) {
            mSearchButton.setVisibility(GONE);
        } else {
            // Outside BIG mode the search button opens a SearchDialog on click.
            mSearchButton.setOnClickListener(this);
        }

        // The child spinner is left without a listener, so its selection starts no further
        // cascade.
        infoSpinner.setOnItemSelectedListener(this);
        bigSpinner.setOnItemSelectedListener(this);
        smallSpinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Neither save nor restore reaches the spinners, so their selections return only through
        // setData calls.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    public void setData(CityType cityType) {
        setData(cityType, true);
    }

    public void setData(CityType cityType, boolean reload) {
        mCityType = cityType;

        // Clears all four adapters first, so with reload false every level stays empty until an
        // id-based setData fills the info level.
        initAdapter();

        if (reload) {
            List<TypeInfo> typeList = mCityType.getShow("T");
            mTDateAdapter = new ArrayAdapter<TypeInfo>(getContext(), R.layout.ui_type_spinner_item, typeList);
            infoSpinner.setAdapter(mTDateAdapter);
        }
    }

    public void setItemChangeListener(ItemChangeListener itemChangeListener) {
        mItemChangeListener = itemChangeListener;
    }

    private void initAdapter() {
        infoSpinner.setAdapter(null);
        bigSpinner.setAdapter(null);
        smallSpinner.setAdapter(null);
        childSpinner.setAdapter(null);

        // INVISIBLE keeps the info level's space in the layout, unlike hide(), which uses GONE.
        if (mType == BIG) {
            infoLabel.setVisibility(View.INVISIBLE);
            infoSpinner.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int action = parent.getId();
        if (action == R.id.info_spinner) {
            if (mType == BIG) {
                // In BIG mode hide() collapses every level; processBig and processSmall then show
                // the big and small levels again only when they have children, while the info
                // level stays gone.
                hide();
            }
            revert(INFO);
            mSelectPos[INFO] = position;
            processBig();
        } else if (action == R.id.big_spinner) {
            revert(BIG);
            mSelectPos[BIG] = position;
            processSmall();
        } else if (action == R.id.small_spinner) {
            revert(SMALL);
            mSelectPos[SMALL] = position;
            // A non-empty SId means this selection was driven by a pending id, so it is consumed
            // here and no change is reported.
            if (!TextUtils.isEmpty(SId)) {
                SId = "";
            } else {
                boolean changed = first.getAndSet(true);
                if (changed) {
                    if (mItemChangeListener != null)
                        mItemChangeListener.change();
                }
            }
            processChild();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void processBig() {
        if (mShowHistory) {
            infoSpinner.setEnabled(false);
        }

        // Null when the info spinner has no adapter or no items, which ends the cascade at this
        // level.
        TypeInfo item = (TypeInfo) infoSpinner.getSelectedItem();
        if (null == item ) {
            return;
        }

        List<TypeInfo> cList = item.getChild();

        if (mType == BIG) {
            if (cList.size() > 0) {
                bigSpinner.setVisibility(View.VISIBLE);
                bigLabel.setVisibility(View.VISIBLE);
            } else {
                bigSpinner.setVisibility(View.GONE);
                bigLabel.setVisibility(View.GONE);
                bigSpinner.setAdapter(null);
            }
        } else {
            // Outside BIG mode an empty child list leaves the big spinner as it was.
            if (cList.size() <= 0) return;
        }

        mCDateAdapter = new ArrayAdapter<TypeInfo>(getContext(), R.layout.ui_type_spinner_item, cList);
        bigSpinner.setAdapter(mCDateAdapter);

        mCDateAdapter.addAll();

        // A pending big id overrides the stored position once, then is cleared so later selections
        // use mSelectPos.
        if (!TextUtils.isEmpty(CId)) {
            mSelectPos[BIG] = getPosInList(item.getChild(), CId);
            CId = "";
        }

        bigSpinner.setSelection(mSelectPos[BIG]);
    }

    private void processSmall() {
        if (mShowHistory) {
            bigSpinner.setEnabled(false);
        }

        TypeInfo item = (TypeInfo) bigSpinner.getSelectedItem();
        if (null == item) {
            return;
        }

        // Unlike processBig, a null child list is handled here as well as an empty one.
        List<TypeInfo> sList = item.getChild();

        if (null == sList || sList.size() == 0) {
            // In BIG mode a leaf big item hides both the small and child levels and empties their
            // adapters; in other modes nothing changes.
            if (mType == BIG) {
                smallSpinner.setVisibility(View.GONE);
                smallLabel.setVisibility(View.GONE);
                smallSpinner.setAdapter(null);
                childLabel.setVisibility(View.GONE);
                childSpinner.setVisibility(View.GONE);
                childSpinner.setAdapter(null);
            }
        } else {
            // May put the placeholder at index 0 of the child list before it is copied into the
            // adapter.
            addDefaultItem(sList);

            List<TypeInfo> ary = new ArrayList<>();
            // The adapter owns the ArrayList it was built on, so later changes to sList do not
            // reach it.
            mSDateAdapter = new ArrayAdapter<>(getContext(), R.layout.ui_type_spinner_item, ary);
            smallSpinner.setAdapter(mSDateAdapter);
            mSDateAdapter.addAll(sList);

            if (mType == BIG) {
                smallSpinner.setVisibility(View.VISIBLE);
                smallLabel.setVisibility(View.VISIBLE);
            }

            // SId is not cleared here; the small-spinner branch of onItemSelected clears it when
            // the resulting selection arrives.
            if (!TextUtils.isEmpty(SId)) {
                mSelectPos[SMALL] = getPosInList(item.getChild(), SId);
            }

            smallSpinner.setSelection(mSelectPos[SMALL]);
        }
    }

    private void hideChild() {
        childLabel.setVisibility(GONE);
        childSpinner.setVisibility(GONE);
        // Emptying the adapter makes getItem(CHILD) fall back to the placeholder.
        childSpinner.setAdapter(null);
    }

    private void showChild() {
        childLabel.setVisibility(VISIBLE);
        childSpinner.setVisibility(VISIBLE);
    }

    private void hide() {
        infoLabel.setVisibility(GONE);
        infoSpinner.setVisibility(GONE);
        bigLabel.setVisibility(GONE);
        bigSpinner.setVisibility(GONE);
        smallLabel.setVisibility(GONE);
        smallSpinner.setVisibility(GONE);
        childLabel.setVisibility(GONE);
        childSpinner.setVisibility(GONE);
    }

    private void show() {
        childLabel.setVisibility(VISIBLE);
        childSpinner.setVisibility(VISIBLE);
    }

    private void processChild() {
        if (mShowHistory) {
            smallSpinner.setEnabled(false);
        }

        if (!isChild.get()) {
            hideChild();
            return;
        }

        TypeInfo item = (TypeInfo) smallSpinner.getSelectedItem();
        if (null == item) {
            hideChild();
            return;
        }

        List<TypeInfo> zList = item.getChild();

        if (null == zList || zList.size() == 0) {
            hideChild();
        } else {
            showChild();
            // 初始化Adapter
            mZDateAdapter = new ArrayAdapter<>(this.getContext(),
                    R.layout.ui_type_spinner_item, android.R.id.text1, zList);
            mZDateAdapter.setDropDownViewResource(R.layout.ui_type_spinner_drop_item);
            childSpinner.setAdapter(mZDateAdapter);

            // 初始化选中的值
            if (!TextUtils.isEmpty(ZId)) {
                // A pending child id equal to the ERROR_ZC_CODE literal is cleared and the child
                // level is hidden without selecting anything.
                if (ZId.equals("000000")) {
                    ZId = "";
                    hideChild();
                    return;
                }

                mSelectPos[CHILD] = getPosInList(item.getChild(), ZId);
                ZId = "";
            } else {
                // In history mode with no pending child id the level is hidden, although its
                // adapter is set just above.
                if (mShowHistory) {
                    hideChild();
                }
            }

            childSpinner.setSelection(mSelectPos[CHILD]);

            if (mShowHistory) {
                childSpinner.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_type) {
            // Each click builds a new dialog over the current mCityType; the choice comes back
            // through select().
            mSearchDialog = new SearchDialog(getContext(), mCityType);
            mSearchDialog.setCanceledOnTouchOutside(true);
            mSearchDialog.setOnSearchSelectListener(this);
            mSearchDialog.show();
        }
    }

    @Override
    public void select(String iId, String cId, String sId) {
        // A search result has no child-level id, so an empty zId is passed and no child id is
        // waiting.
        setData(iId, cId, sId, "");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (null != mSearchDialog) {
            // Only the most recently opened dialog is referenced, so only that one is dismissed.
            mSearchDialog.dismiss();
        }
    }

    private void addDefaultItem(List<TypeInfo> list) {
        // Requires a non-empty list. The placeholder is inserted at index 0 only when
        // mAddDefaultItem is set, the first item's info id is "0", and that item does not
        // already equal the placeholder.
        TypeInfo info = list.get(0);
        if (mAddDefaultItem){
            if (info.getInfoId().equals("0")) {
                if (!info.equals(mDefaultTypeInfo)) {
                    list.add(0, mDefaultTypeInfo);
                }
            }
        }
    }

    public TypeInfo getItem(@Type int index) {
        switch (index) {
            case INFO:
                return (TypeInfo)infoSpinner.getSelectedItem();
            case BIG:
                return (TypeInfo)bigSpinner.getSelectedItem();
            case SMALL:
                return (TypeInfo)smallSpinner.getSelectedItem();
            case CHILD:
                if (null != childSpinner) {
                    // When the child spinner has no selected item the placeholder is returned, so
                    // this level yields null only if childSpinner itself is null.
                    return (TypeInfo)childSpinner.getSelectedItem() == null ? mDefaultTypeInfo : (TypeInfo)childSpinner.getSelectedItem();
                } else {
                    return null;
                }
            default:
                throw new IllegalArgumentException();
        }
    }

    public String check(TypeInfo item) {
        // Null-safe: a level with no selection yields a null id.
        if (null == item) return null;

        return item.getId();
    }

    public String getCode(@Type int index) {
        switch (index) {
            case INFO:
                return check(getItem(INFO));
            case BIG:
                return check(getItem(BIG));
            case SMALL:
                return check(getItem(SMALL));
            case CHILD:
                return check(getItem(CHILD));
            default:
                throw new IllegalArgumentException();
        }
    }

    public boolean isPart() {
        // True when the selected info-level item's id is "0".
        return "0".equals(getTId());
    }

    public String getTId() {
        return check(getItem(INFO));
    }

    public String getCId() {
        return check(getItem(BIG));
    }

    public String getSId() {
        return check(getItem(SMALL));
    }

    public String getSIdWithPart() {
        TypeInfo item = getItem(SMALL);
        if (mDefaultTypeInfo.equals(item)) {
            // With the placeholder chosen at the small level, the big item's child string is
            // returned instead of a single small id.
            return getItem(BIG).getChildString();
        } else {
            return check(item);
        }
    }

    public String getZId() {
        if (!isChild.get()) {
            return "";
        }

        // getItem(CHILD) returns the placeholder when nothing is selected, so in that case the
        // placeholder's id is returned.
        if (null == getItem(CHILD)) {
            return "";
        }

        return getItem(CHILD).getId();
    }

    /**
     * Looks for partSType among the current big item's children; on a match it stores it as the
     * pending small id and rebuilds the small level so that item gets selected.
     */
    public void setPartSItem(String partSType) {
        if (TextUtils.isEmpty(partSType)) return;

        List<TypeInfo> sList = getItem(BIG).getChild();

        for (int i = 0; i < sList.size(); i++) {
            if (sList.get(i).getId().equals(partSType)) {
                SId = sList.get(i).getId();
                processSmall();

                break;
            }
        }
    }

    public void setData(String iId, String cId, String sId, String zId) {
        // 如果模式为大小类，那么将大类隐藏，并将结果数据设置为入参数据
        if (mType == BIG) {
            infoLabel.setVisibility(View.INVISIBLE);
            infoSpinner.setVisibility(View.INVISIBLE);
        }

        // The pending ids are stored before the checks below, so on either early return they stay
        // set for later cascades.
        CId = cId;
        SId = sId;
        ZId = zId;

        // Uses getTypeList, not the getShow list that setData(CityType) loads.
        List<TypeInfo> tList = mCityType.getTypeList();
        if (null == tList) return;

        boolean exist = false;
        for (TypeInfo ti : tList) {
            if (ti.getId().equals(iId)) exist = true;
        }

        if (!exist) return ;

        mTDateAdapter = new ArrayAdapter<TypeInfo>(getContext(), R.layout.ui_type_spinner_item, tList);
        infoSpinner.setAdapter(mTDateAdapter);
        // Selecting the info item starts the cascade, which then consumes CId, SId and ZId level
        // by level.
        infoSpinner.setSelection(getPosInList(tList, iId));
    }

    public void setData(@Type int iId, String cId, String sId) {
        // The int is turned into its decimal string, e.g. 1 becomes "1", before matching.
        setData(String.valueOf(iId), cId, sId, "");
    }

    public void setData(@Type int iId, String cId, String sId, String zId) {
        setData(String.valueOf(iId), cId, sId, zId);
    }

    private int getPosInList(List<TypeInfo> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            String sId = list.get(i).getId();
            // A two-character id is compared with only the last two characters of longer list ids.
            // Example: id "05" matches list id "110105"; the first match wins and -1 means none.
            if (id.length() == 2 && sId.length() > 2) {
                sId = sId.substring(sId.length() - 2);
            }
            if (sId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public void reset(){
        // Only the child position is zeroed here; selecting info item 0 then cascades and zeroes
        // the rest.
        revert(CHILD);
        infoSpinner.setSelection(0);
    }

    public boolean verify() {
        TypeInfo item = getItem(SMALL);
        if (null == item) return false;

        // False when no small item is selected; otherwise the small item's isVerify flag decides.
        return item.isVerify();
    }

    public interface ItemChangeListener {
        public void change();
    }

    // 默认的待选择项
    private final TypeInfo mDefaultTypeInfo = new TypeInfo("", "", "待选择", false, "");
}
