/*
 * Collects a title and body for a private push, checks that both are filled, then opens
 * SelectFriendActivity with the privatePush action type to pick recipients. The next-step click is
 * the only path: it hides the keyboard, validates, and starts the next screen without waiting for
 * a result, so this screen stays on the back stack. No extras are read, and the bottom bar uses
 * the message type.
 */
package tw.com.brivetro.ezbuy.cn.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;

public class SendPrivateMessageActivity extends BaseActivity {

    private EditText mEtTitle;
    private EditText mEtContent;

    @Override
    protected int setContentView() {
        return R.layout.activity_send_private_message;
    }

    @Override
    protected void getExtras() {

    }

    @Override
    protected void findViews() {
        // Edit text.
        mEtTitle = (EditText) this.findViewById(R.id.et_title);
        mEtContent = (EditText) this.findViewById(R.id.et_content);

        //Button.
        findViewById(R.id.btn_next_step).setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Runs on every click before the switch.
            UiUtility.hideKeyboard(thisActivity());

            switch (v.getId()) {

                // 選擇好友
                case R.id.btn_next_step:
                    if (checkInputValid()) {
                        // 選擇朋友Activity
                        Intent intent = new Intent(thisActivity(), SelectFriendActivity.class);

                        // 資料打包
                        Bundle bundle = new Bundle();
                        // Only title, content and action type are passed; no group id or member
                        // list goes along, unlike a group notification.
                        bundle.putString("EXTRAS_TITLE", mEtTitle.getText().toString());
                        bundle.putString("EXTRAS_CONTENT", mEtContent.getText().toString());
                        bundle.putString("EXTRAS_ACTION_TYPE", EzBuyConstants.SendPushType.privatePush);
                        intent.putExtras(bundle);

                        // Started without a request code, so no result comes back to close this
                        // screen after sending.
                        startActivity(intent);
                    }
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected boolean isBottomBar() {
        return true;
    }

    @Override
    protected boolean isNotifyWhenPressBottomBar() {
        return true;
    }

    @Override
    protected boolean isNotifyExist() {
        return false;
    }

    @Override
    protected Activity thisActivity() {
        return this;
    }

    @Override
    protected BottomBarType getBottomBarType() {
        return BottomBarType.message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 設定 Actionbar, 顯示返回箭頭
    }

    /**
     * 檢查輸入是否正確(不為空)
     */
    private boolean checkInputValid() {
        // The title is checked first, and when it is empty the content is not checked, so at most
        // one toast appears. Text made of spaces counts as non-empty.
        boolean isValid = true;

        // 檢查標題是否為空
        if (TextUtils.isEmpty(mEtTitle.getText().toString())) {
            isValid = false;
            UiUtility.showToast(thisActivity(), R.string.toast_title_empty);
        }
        // 檢查內容是否為空
        else if (TextUtils.isEmpty(mEtContent.getText().toString())) {
            isValid = false;
            UiUtility.showToast(thisActivity(), R.string.toast_content_empty);
        }

        return isValid;
    }

}
