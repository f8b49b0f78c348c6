/*
 * Shows one website link with its type label and lets the user switch the link into an editable
 * field. Tapping the displayed link opens WebViewActivity with the shown text as the URL, so the
 * committed TextView value is opened, not an unsaved draft. Edit mode follows the same
 * draft-and-save pattern as the pickup row: entering copies display to editor, and only a save
 * copies back. The type label has no editor and changes only through setWebsiteType.
 */
package tw.com.brivetro.ezbuy.cn.group.group.detail.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.common.WebViewActivity;

public class CustomWebsiteReviewView extends LinearLayout {
    private TextView mTvWebstie;
    private TextView mTvWebstieType;
    private EditText mEtWebstie;
    /**
     * Kept for the click handler, which needs a Context to start the activity.
     */
    private Context mContext;

    public CustomWebsiteReviewView(Context context) {
        super(context);
        mContext = context;
        initViews(context);
    }

    public CustomWebsiteReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews(context);
    }

    public CustomWebsiteReviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_website_review, this);
        mTvWebstie = (TextView) findViewById(R.id.tv_website);
        // mOnClickListener is already set here because field initializers run before the
        // constructor body calls initViews.
        mTvWebstie.setOnClickListener(mOnClickListener);
        mTvWebstieType = (TextView) findViewById(R.id.tv_website_type);
        mEtWebstie = (EditText) findViewById(R.id.et_website);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(mContext, WebViewActivity.class);
            // The URL goes under the extra key EXTRAS_WEBVIEW_URL; an empty link still starts the
            // activity, passing an empty string.
            bundle.putString("EXTRAS_WEBVIEW_URL", mTvWebstie.getText().toString());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    };

    public void setIsEditMode(boolean isEdit) {
        setIsEditMode(isEdit, false);
    }

    /**
     * isSave matters only when isEdit is false; leaving without it keeps the old link and drops
     * the draft.
     */
    public void setIsEditMode(boolean isEdit, boolean isSave) {
        if (isEdit) {
            mTvWebstie.setVisibility(View.GONE);
            mEtWebstie.setVisibility(View.VISIBLE);
            mEtWebstie.setText(mTvWebstie.getText().toString());
        } else {
            if (isSave) {
                mTvWebstie.setText(mEtWebstie.getText().toString());
            }
            mTvWebstie.setVisibility(View.VISIBLE);
            mEtWebstie.setVisibility(View.GONE);
        }
    }

    public void setWebsite(String text) {
        mTvWebstie.setText(text);
    }

    public String getWebsite() {
        return mTvWebstie.getText().toString();
    }

    /**
     * Returns the draft from the EditText, which can differ from getWebsite until a save.
     */
    public String getEditWebsite() {
        return mEtWebstie.getText().toString();
    }

    public void setWebsiteType(String text) {
        mTvWebstieType.setText(text);
    }

    public String getWebsiteType() {
        return mTvWebstieType.getText().toString();
    }
}
