/*
 * Provides a row showing one pickup option's start time, end time and address, with a selector
 * image. Each value lives in a TextView for display and an EditText for editing; setIsEditMode
 * switches which set is visible and copies text between them, so the TextViews hold the committed
 * values and the EditTexts hold a draft. The pickup id is plain state set by the caller and never
 * shown. All three constructors inflate the same layout into this view before any setter can be
 * used.
 */
package tw.com.brivetro.ezbuy.cn.group.group.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.brivetro.ezbuy.cn.R;

public class CustomTakeProductTypeReviewView extends LinearLayout {
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private TextView mTvAddress;
    private ImageView mIvRb;
    private EditText mEtStartTime;
    private EditText mEtEndTime;
    private EditText mEtAddress;
    /**
     * Carried only for the caller; nothing in this view displays or changes it.
     */
    private String mTakeProductId;

    public CustomTakeProductTypeReviewView(Context context) {
        super(context);
        initViews(context);
    }

    public CustomTakeProductTypeReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomTakeProductTypeReviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_take_product_type_review, this);
        mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
        mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mEtStartTime = (EditText) findViewById(R.id.et_start_time);
        mEtEndTime = (EditText) findViewById(R.id.et_end_time);
        mEtAddress = (EditText) findViewById(R.id.et_address);
        mIvRb = (ImageView) findViewById(R.id.iv_rb);
    }

    public String getTakeProductId() {
        return mTakeProductId;
    }

    public void setTakeProductId(String takeProductId) {
        mTakeProductId = takeProductId;
    }

    /**
     * Leaving edit mode through this overload discards the draft, so the TextViews keep their
     * earlier values.
     */
    public void setIsEditMode(boolean isEdit) {
        setIsEditMode(isEdit, false);
    }

    public void setIsEditMode(boolean isEdit, boolean isSave) {
        if (isEdit) {
            mTvStartTime.setVisibility(View.GONE);
            mTvEndTime.setVisibility(View.GONE);
            mTvAddress.setVisibility(View.GONE);
            mEtStartTime.setVisibility(View.VISIBLE);
            mEtEndTime.setVisibility(View.VISIBLE);
            mEtAddress.setVisibility(View.VISIBLE);
            // Entering edit mode seeds each EditText from its TextView, overwriting any draft left
            // from an earlier cancelled edit.
            mEtStartTime.setText(mTvStartTime.getText().toString());
            mEtEndTime.setText(mTvEndTime.getText().toString());
            mEtAddress.setText(mTvAddress.getText().toString());
        } else {
            // Only a save copies the draft back; editing address A to B and then calling
            // setIsEditMode(false, false) still shows A.
            if (isSave) {
                mTvStartTime.setText(mEtStartTime.getText().toString());
                mTvEndTime.setText(mEtEndTime.getText().toString());
                mTvAddress.setText(mEtAddress.getText().toString());
            }
            mTvStartTime.setVisibility(View.VISIBLE);
            mTvEndTime.setVisibility(View.VISIBLE);
            mTvAddress.setVisibility(View.VISIBLE);
            mEtStartTime.setVisibility(View.GONE);
            mEtEndTime.setVisibility(View.GONE);
            mEtAddress.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the display TextView only; the EditText picks the value up the next time edit mode
     * starts.
     */
    public void setStartTime(String text) {
        mTvStartTime.setText(text);
    }

    /**
     * Returns the committed value, not the draft; getEditStartTime reads what is being typed.
     */
    public String getStartTime() {
        return mTvStartTime.getText().toString();
    }

    public String getEditStartTime() {
        return mEtStartTime.getText().toString();
    }

    public void setEndTime(String text) {
        mTvEndTime.setText(text);
    }

    public String getEndTime() {
        return mTvEndTime.getText().toString();
    }

    public String getEditEndTime() {
        return mEtEndTime.getText().toString();
    }

    public void setAddress(String text) {
        mTvAddress.setText(text);
    }

    public String getAddress() {
        return mTvAddress.getText().toString();
    }

    public String getEditAddress() {
        return mEtAddress.getText().toString();
    }

    public void setIvRbOnClickerListener(OnClickListener listener) {
        mIvRb.setOnClickListener(listener);
    }

    /**
     * Selection is stored on the ImageView itself, and isIvRbSelected reads the same flag back.
     */
    public void setIvRbSelected(boolean selected) {
        mIvRb.setSelected(selected);
    }

    public boolean isIvRbSelected() {
        return mIvRb.isSelected();
    }

    public void setIvRbVisible(boolean visibility) {
        if (visibility) {
            mIvRb.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so the row's layout does not
            // shift when it is hidden.
            mIvRb.setVisibility(INVISIBLE);
        }
    }

    /**
     * The int is boxed into the view tag, so a listener handed the clicked image view can read it
     * back with getTag.
     */
    public void setIvRbTag(int tag) {
        mIvRb.setTag(tag);
    }
}
