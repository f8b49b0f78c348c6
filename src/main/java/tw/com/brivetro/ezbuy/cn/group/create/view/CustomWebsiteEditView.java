/*
 * Shows a website text field next to a tappable type label whose choices come from a string-array
 * resource. Tapping the label opens a list dialog, and the picked index becomes the current type
 * and updates the label text. Callers read and set the type as an index into that array, and the
 * address as plain text.
 */
package tw.com.brivetro.ezbuy.cn.group.create.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.brivetro.ezbuy.cn.R;

public class CustomWebsiteEditView extends LinearLayout{

    private String[] arrayWebsiteType;
    private int mCurrentPosition = 0;
    private EditText mEtWebsite;
    private AlertDialog.Builder mWebsiteTypeDialog;
    private LinearLayout mLlWebsiteType;
    private TextView mTvWebsiteType;

    public CustomWebsiteEditView(Context context) {
        super(context);
        // Must be set before initViews, because initWebsiteTypeDialog builds the dialog from
        // mContext.
        mContext = context;
        initViews(context);
    }

    public CustomWebsiteEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews(context);
    }

    public CustomWebsiteEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews(context);
    }

    private Context mContext;
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_website_edit, this);
        mEtWebsite = (EditText)findViewById(R.id.et_website);
        mTvWebsiteType = (TextView)findViewById(R.id.tv_website_type);
        mLlWebsiteType = (LinearLayout)findViewById(R.id.ll_website_type);
        mLlWebsiteType.setOnClickListener(mOnClickListener);
        // Runs after mTvWebsiteType is found, since setting the first type writes into that label.
        initWebsiteTypeDialog(context);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_website_type:
                    mWebsiteTypeDialog.show();
                    break;
            }
        }
    };

    private void initWebsiteTypeDialog(Context context) {
        arrayWebsiteType = context.getResources().getStringArray(R.array.array_website_type);
        // Starts at the first array entry, so the label is never blank after inflation.
        mCurrentPosition = 0;
        setWebSiteType(mCurrentPosition);
        mWebsiteTypeDialog = new AlertDialog.Builder(mContext);
        mWebsiteTypeDialog.setItems(arrayWebsiteType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCurrentPosition = which;
                setWebSiteType(mCurrentPosition);
            }
        });
    }

    /**
     * The item must be a valid index into arrayWebsiteType, or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setWebSiteType(int item) {
        mCurrentPosition = item;
        mTvWebsiteType.setText(arrayWebsiteType[mCurrentPosition]);
    }

    /**
     * Returns the index, not the label text; for example picking the third entry gives 2.
     */
    public int getWebSiteType() {
        return mCurrentPosition;
    }

    public void setWebsite(String website) {
        mEtWebsite.setText(website);
    }

    public String getWebsite() {
        return mEtWebsite.getText().toString();
    }



}
