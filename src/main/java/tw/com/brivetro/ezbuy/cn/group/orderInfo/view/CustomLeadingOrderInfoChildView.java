/*
 * Shows one member's row inside an expanded merchandise row: a name, and a quantity that appears
 * either as a read-only label or as an editable field. setEditMode switches between the two and
 * decides whether an edit is copied back to the label. CustomLeadingOrderInfoParentView creates
 * one of these for each order detail and drives its edit mode.
 */
package tw.com.brivetro.ezbuy.cn.group.orderInfo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.brivetro.ezbuy.cn.R;

public class CustomLeadingOrderInfoChildView extends LinearLayout {

    private TextView mTvName;
    private TextView mTvAmount;
    private EditText mEtAmount;

    public CustomLeadingOrderInfoChildView(Context context) {
        super(context);
        initViews(context);
    }

    public CustomLeadingOrderInfoChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomLeadingOrderInfoChildView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Every constructor calls this, so the three views exist before any setter runs. The layout is
     * inflated into this LinearLayout, which lets findViewById locate its children.
     */
    private void initViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_custom_leading_order_info_child, this);

        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvAmount = (TextView) findViewById(R.id.tv_amount);
        mEtAmount = (EditText) findViewById(R.id.et_amount);
    }

    public void setTvName(String data){
        mTvName.setText(data);
    }

    public void setTvAmount(String data){
        mTvAmount.setText(data);
    }

    public void setEtAmount(String data){
        mEtAmount.setText(data);
    }

    /**
     * An empty field is rewritten to "0" before it is read, so the result is never empty. For
     * example, a cleared field returns "0" and also shows "0". Other non-numeric text is returned
     * unchanged.
     */
    public String getEtAmount(){

        if (TextUtils.isEmpty(mEtAmount.getText().toString())) {
            mEtAmount.setText("0");
        }

        return mEtAmount.getText().toString();
    }

    /**
     * Entering edit mode copies the label into the field, which discards any unsaved earlier edit.
     * Leaving with isSave true copies the field into the label. Leaving with isSave false keeps
     * the old label and only hides the edited text.
     */
    public void setEditMode(boolean isEditMode, boolean isSave){
        if( isEditMode ){

            mEtAmount.setText(mTvAmount.getText().toString());
            mEtAmount.setVisibility(VISIBLE);
            mTvAmount.setVisibility(GONE);

        }else{

            if( isSave ){
                mTvAmount.setText(mEtAmount.getText().toString());
            }

            mEtAmount.setVisibility(GONE);
            mTvAmount.setVisibility(VISIBLE);

        }
    }
}
