/*
 * Compound row view that inflates item_statistical_finish_list into itself. It shows an item's
 * title, price, unit, added amount and amount, plus an edit control that switches price and added
 * amount between read-only text and editable fields. Every constructor runs initViews, which must
 * come first because every setter uses the child views it looks up. The price and added-amount
 * setters write the same value to both the text and the edit field, so switching modes shows
 * matching content, and getEtPrice and getEtAddAmount read back what the user typed. The flag
 * mIsEditMode is shared by the built-in click toggle, setIsEditMode and getIsEditMode.
 */
package tw.com.brivetro.ezbuy.cn.group.statistical.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.brivetro.ezbuy.cn.R;

public class CustomStatisticalFinishItemView extends LinearLayout {

    private Context mContext;

    /**
     * Tracks the mode the row is in. The edit click listener flips it, but setIsEditMode changes
     * only this flag and leaves the views alone.
     */
    private boolean mIsEditMode = false;

    private TextView mTvTitle;

    private TextView mTvDollar;

    private TextView mTvPrice;

    private TextView mTvUnit;

    private TextView mTvAddAmount;

    private TextView mTvAmount;

    private TextView mTvEdit;

    private TextView mTvSlash;

    private EditText mEtPrice;

    private EditText mEtAddAmount;

    private Button mBtnItemDesc;

    private TextView mTvTitlePrice;

    private TextView mTvTitleAmount;

    private String itemId;

    /**
     * Default handler for mTvEdit: it flips the flag and then redraws so the views match. For
     * example, going from false to true shows the two edit fields and the save label. Calling
     * setTvEditOnClickListener replaces this handler, and then clicks no longer toggle the mode.
     */
    private View.OnClickListener mEditOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mIsEditMode = !mIsEditMode;
            setEditMode(mIsEditMode);
        }
    };

    public CustomStatisticalFinishItemView(Context context) {
        super(context);

        initViews(context);

        mContext = context;
    }

    public CustomStatisticalFinishItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);

        mContext = context;
    }

    public CustomStatisticalFinishItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);

        mContext = context;
    }

    private void initViews(Context context) {

        // Inflates with this view as root and attaches the children, so the findViewById calls
        // below search this view's own hierarchy.
        LayoutInflater.from(context).inflate(R.layout.item_statistical_finish_list, this);

        mTvDollar = (TextView) findViewById(R.id.tv_dollar);
        mTvSlash = (TextView) findViewById(R.id.tv_slash);

        mTvTitlePrice = (TextView) findViewById(R.id.tv_title_price);
        mTvTitleAmount = (TextView) findViewById(R.id.tv_title_amount);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvUnit = (TextView) findViewById(R.id.tv_unit);
        mTvAmount = (TextView) findViewById(R.id.tv_amount);
        mTvAddAmount = (TextView) findViewById(R.id.tv_add_amount);

        mTvEdit = (TextView) findViewById(R.id.tv_edit);
        // Wires the built-in toggle. A later setTvEditOnClickListener call overrides it.
        mTvEdit.setOnClickListener(mEditOnClickListener);

        mEtPrice = (EditText) findViewById(R.id.et_price);
        mEtAddAmount = (EditText) findViewById(R.id.et_add_amount);

        mBtnItemDesc = (Button) findViewById(R.id.btn_item_desc);
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Applies a mode to the views only and does not write mIsEditMode, so a caller outside the
     * toggle listener must keep the flag in step with setIsEditMode. In edit mode the edit fields
     * replace the price and added-amount text, the control reads save, and the labels turn black.
     * Otherwise the text views return, the control reads edit, and the labels use text_green.
     */
    public void setEditMode(boolean isEditMode) {

        if (isEditMode) {
            mEtPrice.setVisibility(View.VISIBLE);
            mEtAddAmount.setVisibility(View.VISIBLE);

            mTvPrice.setVisibility(View.GONE);
            mTvAddAmount.setVisibility(View.GONE);

            mTvEdit.setText(R.string.save);
            mTvEdit.setTextColor(getResources().getColor(R.color.selector_text_green_gray));

            mTvTitlePrice.setTextColor(getResources().getColor(android.R.color.black));
            mTvDollar.setTextColor(getResources().getColor(android.R.color.black));
            mTvSlash.setTextColor(getResources().getColor(android.R.color.black));
            mTvUnit.setTextColor(getResources().getColor(android.R.color.black));
            mTvTitleAmount.setTextColor(getResources().getColor(android.R.color.black));
        } else {
            mEtPrice.setVisibility(View.GONE);
            mEtAddAmount.setVisibility(View.GONE);

            mTvPrice.setVisibility(View.VISIBLE);
            mTvAddAmount.setVisibility(View.VISIBLE);

            mTvEdit.setText(R.string.edit);
            mTvEdit.setTextColor(getResources().getColor(R.color.selector_btn_text_gray_green));

            mTvTitlePrice.setTextColor(getResources().getColor(R.color.text_green));
            mTvDollar.setTextColor(getResources().getColor(R.color.text_green));
            mTvSlash.setTextColor(getResources().getColor(R.color.text_green));
            mTvUnit.setTextColor(getResources().getColor(R.color.text_green));
            mTvTitleAmount.setTextColor(getResources().getColor(R.color.text_green));
        }
    }

    public void setTitle(String data) {
        mTvTitle.setText(data);
    }

    /**
     * Fills both the display text and the edit field, so switching to edit mode starts from the
     * shown price.
     */
    public void setItemPrice(String data) {
        mTvPrice.setText(data);
        mEtPrice.setText(data);
    }

    /**
     * Returns the edit field's current text as typed, without parsing it. If any exception is
     * thrown, the empty string is returned instead.
     */
    public String getEtPrice() {

        String dollar = "";

        try {
            dollar = mEtPrice.getText().toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dollar;
    }

    public void setUnit(String data) {
        mTvUnit.setText(data);
    }

    /**
     * Like setItemPrice, writes both views so the two modes agree.
     */
    public void setAddAmount(String data) {
        mTvAddAmount.setText(data);
        mEtAddAmount.setText(data);
    }

    public String getEtAddAmount() {

        String addAmount = "";

        try {
            addAmount = mEtAddAmount.getText().toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addAmount;
    }

    public void setAmount(String data) {
        mTvAmount.setText(data);
    }

    /**
     * Only hides the edit control. Passing true leaves its current visibility as it is, so this
     * call cannot show a control that was hidden.
     */
    public void setIsEnableEditMode(boolean status) {
        if (!status) {
            mTvEdit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the flag without touching the views. Call setEditMode to make the display match.
     */
    public void setIsEditMode(boolean status) {
        mIsEditMode = status;
    }

    public boolean getIsEditMode() {
        return mIsEditMode;
    }

    /**
     * The tag lets one shared listener tell which row's button was clicked.
     */
    public void setBtnItemDescTag(int tag) {
        mBtnItemDesc.setTag(tag);
    }

    public void setBtnItemDescOnClickListener(OnClickListener listener) {
        mBtnItemDesc.setOnClickListener(listener);
    }

    public void setTvEditTag(int tag) {
        mTvEdit.setTag(tag);
    }

    public void setTvEditOnClickListener(OnClickListener listener) {
        mTvEdit.setOnClickListener(listener);
    }
}
