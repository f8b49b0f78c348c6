/*
 * Holds one editable item row: name, price and unit text fields plus picture, description and id
 * values kept only in memory. The three inflated clear icons share one listener that empties the
 * matching field. The delete label and the edit-description button take click listeners from
 * outside, and one tag set on both lets a shared listener tell which row was clicked. Picture path
 * and picture URL are kept mutually exclusive, since setting either one blanks the other.
 */
package tw.com.brivetro.ezbuy.cn.group.create.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.brivetro.ezbuy.cn.R;

public class CustomItemStatisticalListView extends LinearLayout{

    private EditText mEtName,mEtPrice,mEtUnit;
    private TextView mTvDelete;
    private Button mBtnEditItemDesc;
    private ImageView mIvNameDelete,mIvPriceDelete,mIvUnitDelete;
    /**
     * Only stored and returned here; nothing in this class reads it to choose between path and
     * URL.
     */
    private boolean mIsItemPicLocal = true;
    private String mItemPicPath = "";
    private String mItemPicFileName = "";
    /**
     * Starts as null, unlike the other strings, until setPicPath or setPicUrl assigns it.
     */
    private String mItemPicUrl;
    private String mItemId = "";
    private String mItemDesc = "";
    public CustomItemStatisticalListView(Context context) {
        super(context);
        initViews(context);
    }

    public CustomItemStatisticalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomItemStatisticalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Runs after field initializers, so mOnClickListener is already non-null when it is attached
     * to the clear icons.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_item_statistical_list, this);
        mTvDelete = (TextView)findViewById(R.id.tv_delete);
        mEtName = (EditText)findViewById(R.id.et_name);
        mEtPrice = (EditText)findViewById(R.id.et_price);
        mEtUnit = (EditText)findViewById(R.id.et_unit);
        findViewById(R.id.iv_name_delete).setOnClickListener(mOnClickListener);
        findViewById(R.id.iv_price_delete).setOnClickListener(mOnClickListener);
        findViewById(R.id.iv_unit_delete).setOnClickListener(mOnClickListener);
        mBtnEditItemDesc = (Button)findViewById(R.id.btn_edit_item_desc);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each clear icon blanks only its own field; clicks from any other view fall through
            // the switch and do nothing.
            switch(v.getId()) {
                case R.id.iv_name_delete:
                    mEtName.setText("");
                    break;
                case R.id.iv_price_delete:
                    mEtPrice.setText("");
                    break;
                case R.id.iv_unit_delete:
                    mEtUnit.setText("");
                    break;
            }
        }
    };
    public void showTvDelete(boolean status) {
        if(status){
            mTvDelete.setVisibility(View.VISIBLE);
        }else{
            // Uses GONE rather than INVISIBLE, so the hidden label also gives up its layout space.
            mTvDelete.setVisibility(View.GONE);
        }
    }

    /**
     * The same int goes on both views, so a listener receiving either one can read getTag() back
     * as an Integer and map it to this row, for example a row index of 3.
     */
    public void setConponentTag(int tag) {
        mTvDelete.setTag(tag);
        mBtnEditItemDesc.setTag(tag);
    }

    public void setTvDeleteOnClickListener(OnClickListener listener) {
        mTvDelete.setOnClickListener(listener);
    }

    public void setBtnEditItemDescOnClickListener(OnClickListener listener) {
        mBtnEditItemDesc.setOnClickListener(listener);
    }

    //setter and getter
    public void setName(String data) {
        mEtName.setText(data);
    }

    public String getName() {
        String msg = mEtName.getText().toString();
        // Maps an empty field to "", so callers get a String and do not need their own null or
        // empty check.
        msg = TextUtils.isEmpty(msg)?"":msg;
        return msg;
    }

    public void setPrice(String data) {
        mEtPrice.setText(data);
    }

    public String getPrice() {
        String msg = mEtPrice.getText().toString();
        msg = TextUtils.isEmpty(msg)?"":msg;
        return msg;
    }

    public void setUnit(String data) {
        mEtUnit.setText(data);
    }

    public String getUnit() {
        String msg = mEtUnit.getText().toString();
        msg = TextUtils.isEmpty(msg)?"":msg;
        return msg;
    }

    public void setIsItemPicLocal(boolean mIsItemPicLocal) {
        this.mIsItemPicLocal = mIsItemPicLocal;
    }

    public boolean isIsItemPicLocal() {
        return mIsItemPicLocal;
    }

    public void setPicPath(String itemPicPath) {
        this.mItemPicPath = itemPicPath;
        // Picking a local file clears the remote URL, so only one picture source stays set.
        this.mItemPicUrl = "";
    }

    public String getPicPath() {
        return this.mItemPicPath;
    }

    public void setPicFileName(String itemPicFileName) {
        mItemPicFileName = itemPicFileName;
    }

    public String getPicFileName() {
        return mItemPicFileName;
    }

    public void setPicUrl(String itemPicUrl) {
        this.mItemPicUrl = itemPicUrl;
        // The reverse of setPicPath: a remote URL wipes the local path.
        this.mItemPicPath = "";
    }

    public String getPicUrl() {
        return this.mItemPicUrl;
    }

    public void setDesc(String itemDesc) {
        this.mItemDesc = itemDesc;
    }

    public String getDesc() {
        return mItemDesc;

    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public String getItemId(){
        return mItemId;
    }
}
