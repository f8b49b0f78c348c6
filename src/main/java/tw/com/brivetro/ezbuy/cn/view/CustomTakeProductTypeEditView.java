/*
 * A compound row view for editing a start time, an end time and an address, plus a delete button
 * that callers wire up. Each constructor calls initViews, so the child views are bound before any
 * setter or getter runs. The setters and getters pass straight through to the child views. An
 * empty time is swapped for a default before it reaches a picker. The caller sets the delete
 * button's listener, int tag and visibility, and a shared listener can read the tag back from the
 * clicked view.
 */
package tw.com.brivetro.ezbuy.cn.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.profile.view.CustomTimePickerView;

public class CustomTakeProductTypeEditView extends LinearLayout{

    private Button mBtnDelete;
    private CustomTimePickerView mStartCustomTimePickerView,mEndCustomTimePickerView;
    private EditText mEtAddress;

    public CustomTakeProductTypeEditView(Context context) {
        super(context);
        initViews(context);
    }

    public CustomTakeProductTypeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomTakeProductTypeEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        // The two-argument inflate with this as root attaches the layout's children to this
        // LinearLayout, which is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_custom_take_product_type_edit,this);
        mStartCustomTimePickerView=(CustomTimePickerView)findViewById(R.id.view_start_time);
        mEndCustomTimePickerView=(CustomTimePickerView)findViewById(R.id.view_end_time);
        mEtAddress=(EditText)findViewById(R.id.et_address);
        mBtnDelete=(Button)findViewById(R.id.btn_delete);
    }

    public void setStartTime(String time){
        // TextUtils.isEmpty is true for both null and "", so either case shows
        // EzBuyConstants.DEFAULT_TIME instead of a blank picker.
        String showTime=TextUtils.isEmpty(time)?EzBuyConstants.DEFAULT_TIME:time;
        mStartCustomTimePickerView.setTime(showTime);
    }

    /**
     * Reads from the picker each time, so the value reflects any change the user made after
     * setStartTime.
     */
    public String getStartTime(){
        return mStartCustomTimePickerView.getTime();
    }

    public void setEndTime(String time){
        // Uses the same null-or-empty fallback to DEFAULT_TIME as setStartTime.
        String showTime=TextUtils.isEmpty(time)?EzBuyConstants.DEFAULT_TIME:time;
        mEndCustomTimePickerView.setTime(showTime);
    }

    public String getEndTime(){
        return mEndCustomTimePickerView.getTime();
    }

    public void setAddress(String address) {
        mEtAddress.setText(address);
        // Puts the cursor after the last character of the stored text, so typing appends to the
        // address.
        mEtAddress.setSelection(mEtAddress.getText().toString().length());
    }

    public String getAddress(){
        return mEtAddress.getText().toString();
    }

    public void setBtnDeleteOnClickListener(OnClickListener listener){
        mBtnDelete.setOnClickListener(listener);
    }

    public void setBtnDeleteTag(int tag){
        // The int is boxed to an Integer, so a click listener gets it back with view.getTag() and
        // a cast.
        mBtnDelete.setTag(tag);
    }

    public void showBtnDelete(boolean status){
        if(status){
            mBtnDelete.setVisibility(VISIBLE);
        }else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
            mBtnDelete.setVisibility(GONE);
        }
    }
}
