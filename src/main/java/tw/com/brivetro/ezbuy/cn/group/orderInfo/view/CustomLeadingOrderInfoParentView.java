/*
 * Shows one merchandise entry as an expandable row: a header with item, amount, price and an
 * edit/save button, plus a container holding one CustomLeadingOrderInfoChildView for each
 * OrderDetailData. The header's selected state decides whether the children are shown. Expanding
 * reports mTag to OnExpandableListener, and pressing Save reports the button's tag to
 * OnSaveListener. Both listeners are called without null checks, so they must be set before the
 * row can be expanded or saved. Edited child amounts are read back through getArrayOrderDetailData
 * and updateToalAmount.
 */
package tw.com.brivetro.ezbuy.cn.group.orderInfo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.define.OrderDetailData;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class CustomLeadingOrderInfoParentView extends LinearLayout {

    private Context mContext;
    private LinearLayout mLlContainerParent;
    private LinearLayout mLlContainerChild;
    private TextView mTvItem;
    private TextView mTvAmount;
    private TextView mTvPrice;
    private TextView mTvEdit;
    /**
     * Row position sent to OnExpandableListener; set by setTagPosition.
     */
    private int mTag;
    /**
     * Replaced by the caller's list in setArrayOrderDetailData, and that same list object is
     * returned and modified later.
     */
    private ArrayList<OrderDetailData> mArrayOrderDetailData = new ArrayList<OrderDetailData>();
    /**
     * Index i matches index i of mArrayOrderDetailData. Rows are only ever added, never removed,
     * so this holds only after a single call to setArrayOrderDetailData.
     */
    private ArrayList<CustomLeadingOrderInfoChildView> mArrayLlChildView = new ArrayList<CustomLeadingOrderInfoChildView>();
    private boolean mIsEditMode = false;
    private OnExpandableListener mOnExpandableListener;
    private OnSaveListener mOnSaveListener;

    public CustomLeadingOrderInfoParentView(Context context) {
        super(context);
        mContext = context;
        initViews(context);
    }

    public CustomLeadingOrderInfoParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews(context);
    }

    public CustomLeadingOrderInfoParentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews(context);
    }

    private void initViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_custom_leading_order_info_parent, this);

        mLlContainerParent = (LinearLayout) findViewById(R.id.ll_container_parent);
        // The header and the edit button share one listener, which onClick tells apart by view ID.
        mLlContainerParent.setOnClickListener(mOnClickListener);
        mLlContainerChild = (LinearLayout) findViewById(R.id.ll_container_child);
        mTvItem = (TextView) findViewById(R.id.tv_item);
        mTvAmount = (TextView) findViewById(R.id.tv_amount);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvEdit = (TextView) findViewById(R.id.tv_edit);
        mTvEdit.setOnClickListener(mOnClickListener);

    }

    public void setTvItem(String data) {
        mTvItem.setText(data);
    }

    public void setTvAmount(String data) {
        mTvAmount.setText(data);
    }

    public String getTvAmount() {
        return mTvAmount.getText().toString();
    }

    public void setTvPrice(String data) {
        mTvPrice.setText(data);
    }

    public String getTvPrice() {
        return mTvPrice.getText().toString();
    }

    /**
     * Must be called before a Save click, because onClick unboxes the edit button's tag as an
     * Integer.
     */
    public void setTagPosition(int tag) {
        mLlContainerParent.setTag(tag);
        mTvEdit.setTag(tag);
        mTag = tag;
    }

    /**
     * Marking the header selected before setLlContainerUI keeps it on the expanding branch. That
     * branch fires the expand callback and does not call back into this method. The mode is then
     * passed on to every child row.
     */
    public void setIsEditMode(boolean isEditMode, boolean isSave) {

        mIsEditMode = isEditMode;

        if (isEditMode) {

            mTvEdit.setText(mContext.getString(R.string.save));
            mLlContainerParent.setSelected(true);
            setLlContainerUI();

        } else {
            mTvEdit.setText(mContext.getString(R.string.edit));
        }

        if (mArrayLlChildView != null && mArrayLlChildView.size() > 0) {

            for (int i = 0; i < mArrayLlChildView.size(); i++) {
                mArrayLlChildView.get(i).setEditMode(isEditMode, isSave);
            }
        }
    }

    public boolean getIsEditMode() {
        return mIsEditMode;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A header click toggles the row. Collapsing it also leaves edit mode without saving.
            switch (v.getId()) {

                case R.id.ll_container_parent:
                    mLlContainerParent.setSelected(!mLlContainerParent.isSelected());
                    setLlContainerUI();
                    break;

                case R.id.tv_edit:
                    // The edit button always expands the row first, which also fires the expand
                    // callback.
                    mLlContainerParent.setSelected(true);
                    setLlContainerUI();

                    // In edit mode the button saves; otherwise it switches to edit mode
                    if (mIsEditMode) {
                        // Saving only calls the listener; mIsEditMode stays true until
                        // setIsEditMode or a collapse turns it off.
                        mOnSaveListener.onSave((Integer) v.getTag());
                    } else {
                        // Here the flag is always false beforehand, so this sets it to true before
                        // edit mode is entered.
                        mIsEditMode = !mIsEditMode;
                        setIsEditMode(mIsEditMode, false);
                    }
                    break;
            }

        }
    };

    /**
     * Keeps the caller's list without copying it and immediately adds one child row per entry.
     */
    public void setArrayOrderDetailData(ArrayList<OrderDetailData> array) {
        mArrayOrderDetailData = array;
        setLlChildUI();
    }

    /**
     * Writes each child's edited amount into the matching entry and returns the same list object
     * given to setArrayOrderDetailData. Empty edits become "0". Returns an empty list for a null or
     * empty list.
     */
    public ArrayList<OrderDetailData> getArrayOrderDetailData() {

        if (mArrayOrderDetailData != null && mArrayOrderDetailData.size() > 0) {

            for (int i = 0; i < mArrayOrderDetailData.size(); i++) {
                // Reading a child's amount also rewrites an empty field to "0", so the view
                // changes as a side effect.
                mArrayOrderDetailData.get(i).orderAmount = mArrayLlChildView.get(i).getEtAmount();
            }

            return mArrayOrderDetailData;

        } else {
            return new ArrayList<OrderDetailData>();
        }
    }

    /**
     * Adds up the child fields and shows the sum in the header amount. A value that cannot be
     * parsed as an int is skipped. For example, "2", "", "abc" give 2 + 0 = 2, because "" becomes
     * "0" and "abc" throws. With no detail data the header is left unchanged.
     */
    public void updateToalAmount() {

        if (mArrayOrderDetailData != null && mArrayOrderDetailData.size() > 0) {

            int totalAmount = 0;

            for (int i = 0; i < mArrayOrderDetailData.size(); i++) {

                try{
                    totalAmount = totalAmount + Integer.valueOf(mArrayLlChildView.get(i).getEtAmount());
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            setTvAmount(String.valueOf(totalAmount));

        }
    }

    /**
     * Selected shows the children and notifies the host with mTag. Unselected hides them and
     * leaves edit mode without copying edits to the labels.
     */
    private void setLlContainerUI() {
        if (mLlContainerParent.isSelected()) {
            mLlContainerChild.setVisibility(VISIBLE);
            mOnExpandableListener.onExpandable(mTag);
        } else {
            mLlContainerChild.setVisibility(GONE);
            setIsEditMode(false, false);
        }
    }

    /**
     * Lets the host set the selection directly instead of toggling it. The tag argument is not
     * read.
     */
    public void setLlContainerParentSelect(int tag, boolean isSelect) {

        mLlContainerParent.setSelected(isSelect);
        setLlContainerUI();

        if( !isSelect ){
            setIsEditMode(false, false);
        }
    }

    /**
     * Both the child's label and its edit field start from orderAmount. Each child is added to the
     * container and to mArrayLlChildView in the same order as the data.
     */
    private void setLlChildUI() {

        if (mArrayOrderDetailData != null && mArrayOrderDetailData.size() > 0) {

            String name;

            for (int i = 0; i < mArrayOrderDetailData.size(); i++) {

                OrderDetailData data = mArrayOrderDetailData.get(i);

                CustomLeadingOrderInfoChildView view = new CustomLeadingOrderInfoChildView(mContext);

                // The group owner's own entry gets a fixed label instead of a contact name
                if (data.memberId.equals(EzBuySharePreference.getInstance().getMemberId())) {
                    name = mContext.getString(R.string.group_owner_add);
                } else {
                    // Other members are labelled by looking up their phone number through
                    // Utility.getContactDisplayNameByNumber.
                    name = Utility.getContactDisplayNameByNumber(mContext, data.memberPhone);
                }

                view.setTvName(name);
                view.setTvAmount(data.orderAmount);
                view.setEtAmount(data.orderAmount);

                mLlContainerChild.addView(view);
                mArrayLlChildView.add(view);
            }
        }
    }

    public void setOnExpandableListener(OnExpandableListener onExpandableListener) {
        mOnExpandableListener = onExpandableListener;
    }

    public interface OnExpandableListener {
        /**
         * Receives mTag each time this row is shown expanded.
         */
        void onExpandable(int tag);
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        mOnSaveListener = onSaveListener;
    }

    public interface OnSaveListener {
        /**
         * Receives the edit button's tag when Save is pressed while in edit mode.
         */
        void onSave(int tag);
    }
}
