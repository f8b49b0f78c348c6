/*
 * Composes a group notification before its recipients are chosen. Extras set the push type, group,
 * order and member list, and onCreate uses that type to show one of three layouts: the
 * message-type and default-content pickers, a prefilled pickup notice, or a bare content field.
 * For the picker types, initData builds two parallel lists from the order's lastPush codes, and
 * picking a message type also selects the default content at the same index and copies it into the
 * editable content. The next-step button checks the content, then passes group, title, content,
 * members, an action type and a select-all flag to SelectFriendActivity. This screen finishes when
 * that activity returns RESULT_OK with EXTRAS_IS_FINISH set.
 */
package tw.com.brivetro.ezbuy.cn.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.friend.define.FriendData;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.define.OrderData;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;

public class SendNotifyMessageActivity extends BaseActivity {

    /**
     * Read only in initData, where its lastPush codes decide which message types and default
     * contents are offered; it must be non-null whenever initData runs.
     */
    private OrderData mOrderData;
    private ArrayList<FriendData> mArrayGroupMember;
    private String mSendPushType;
    private String mGroupId;
    private String mGroupName;
    private String mTitle;
    private String mContent;
    private boolean mIsSelectAll;

    private LinearLayout mLlMessageType;
    private LinearLayout mLlDefaultContent;

    private TextView mTvTitle;
    private EditText mEtContent;
    private TextView mTvMessageType;
    private TextView mTvDefaultContent;

    /**
     * Parallel lists filled together by initData, so index i of one always pairs with index i of
     * the other; both are empty when lastPush holds none of the codes 1, 2 or 3.
     */
    private String[] mArrayMessageType;
    private String[] mArrayDefaultContent;
    /**
     * Current picks in the two lists, -1 until a dialog setup resets them to 0.
     */
    private int mCurrentMessageTypePosition = -1;
    private int mCurrentDefaultContentPosition = -1;

    /**
     * Dialog builders kept so later clicks can reuse them; each stays null while its list is
     * empty.
     */
    private AlertDialog.Builder mDialogMessageType;
    private AlertDialog.Builder mDialogDefaultContent;

    /**
     * Identifies the SelectFriendActivity result in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_FRIEND = 0x00;

    @Override
    protected int setContentView() {
        return R.layout.activity_send_notify_message;
    }

    @Override
    protected void getExtras() {
        // Without extras all fields stay null, and onCreate calls equals on mSendPushType, so
        // callers have to supply EXTRAS_SEND_PUSH_TYPE.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mSendPushType = bundle.getString("EXTRAS_SEND_PUSH_TYPE");
            mArrayGroupMember = bundle.getParcelableArrayList("EXTRAS_GROUP_MEMBER");
            mOrderData = (OrderData) bundle.getSerializable("EXTRAS_ORDER_DATA");
            mGroupId = bundle.getString("EXTRAS_GROUP_ID");
            mGroupName = bundle.getString("EXTRAS_GROUP_NAME");
            mTitle = bundle.getString("EXTRAS_TITLE");
            mContent = bundle.getString("EXTRAS_CONTENT");
            mIsSelectAll = bundle.getBoolean("EXTRAS_IS_SELECT_ALL", false);
        }
    }

    @Override
    protected void findViews() {
        // Component - TextView
        mTvTitle = (TextView) this.findViewById(R.id.tv_title);
        // The group name is only the starting title; onCreate and setMessageTypeUI replace it for
        // the picker and pickup types.
        mTvTitle.setText(mGroupName);

        // Component - EditText
        mEtContent = (EditText) this.findViewById(R.id.et_content);

        // Component - TextView
        mTvMessageType = (TextView) this.findViewById(R.id.tv_message_type);
        mTvDefaultContent = (TextView) this.findViewById(R.id.tv_default_content);

        // Component - LinearLayout
        mLlMessageType = (LinearLayout) this.findViewById(R.id.ll_message_type);
        mLlMessageType.setOnClickListener(mOnClickListener);
        mLlDefaultContent = (LinearLayout) this.findViewById(R.id.ll_default_content);
        mLlDefaultContent.setOnClickListener(mOnClickListener);

        // Component - Button - 下一步
        this.findViewById(R.id.btn_next_step).setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Runs for every click, including clicks on views that fall through to the default
            // case.
            UiUtility.hideKeyboard(thisActivity());

            switch (v.getId()) {
                case R.id.ll_message_type:
                    // Reuses the built dialog. If none exists yet, the lists are rebuilt and
                    // setMessageTypeDialog creates the builder when there are items, which resets
                    // the selection to the first item but does not open the dialog on this click.
                    if (mDialogMessageType != null)
                        mDialogMessageType.show();
                    else {
                        initData();
                        setMessageTypeDialog();
                    }
                    break;

                case R.id.ll_default_content:
                    // Same pattern as the message-type picker: a missing builder is rebuilt and
                    // the content reset to the first default, without showing the dialog.
                    if (mDialogDefaultContent != null)
                        mDialogDefaultContent.show();
                    else {
                        initData();
                        setDefaultContentDialog();
                    }
                    break;

                // 選擇好友
                case R.id.btn_next_step:
                    // When the content is empty nothing is sent and the screen stays open, because
                    // checkInputValid has already shown the toast.
                    if (checkInputValid()) {
                        // 選擇朋友Activity
                        Intent intent = new Intent(thisActivity(), SelectFriendActivity.class);

                        // 資料打包
                        Bundle bundle = new Bundle();
                        bundle.putString("EXTRAS_GROUP_ID", mGroupId);
                        // The three picker types title the push with the group name, and the
                        // pickup type with the EXTRAS_TITLE it received; a privatePush sends no
                        // title at all.
                        if (mSendPushType.equals(EzBuyConstants.SendPushType.successGroup) || mSendPushType.equals(EzBuyConstants.SendPushType.failGroup)
                                || mSendPushType.equals(EzBuyConstants.SendPushType.deleteOrder)) {
                            bundle.putString("EXTRAS_TITLE", mGroupName);
                        } else if (mSendPushType.equals(EzBuyConstants.SendPushType.takeProduct)) {
                            bundle.putString("EXTRAS_TITLE", mTitle);
                        }
                        bundle.putString("EXTRAS_CONTENT", mEtContent.getText().toString());
                        // Tells SelectFriendActivity that the recipients come from the passed
                        // group member list.
                        bundle.putBoolean("EXTRAS_IS_GROUP_MEMBER", true);
                        bundle.putParcelableArrayList("EXTRAS_GROUP_MEMBER", mArrayGroupMember);

                        if (mSendPushType.equals(EzBuyConstants.SendPushType.successGroup) || mSendPushType.equals(EzBuyConstants.SendPushType.failGroup)
                                || mSendPushType.equals(EzBuyConstants.SendPushType.deleteOrder)) {

                            // The action type is recovered by matching the displayed message type
                            // against string resources, so the labels in array_message_type must
                            // equal these strings; if none match, no action type or select-all
                            // flag is sent. For example, the delete-order label sends deleteOrder
                            // with select-all false, while the success or fail labels send
                            // select-all true.
                            if (mTvMessageType.getText().toString().equals(getString(R.string.notify_message_success_group))) {
                                bundle.putString("EXTRAS_ACTION_TYPE", EzBuyConstants.SendPushType.successGroup);
                                bundle.putBoolean("EXTRAS_IS_SELECT_ALL", true);
                            } else if (mTvMessageType.getText().toString().equals(getString(R.string.notify_message_fail_group))) {
                                bundle.putString("EXTRAS_ACTION_TYPE", EzBuyConstants.SendPushType.failGroup);
                                bundle.putBoolean("EXTRAS_IS_SELECT_ALL", true);
                            } else if (mTvMessageType.getText().toString().equals(getString(R.string.notify_message_delete_order))) {
                                bundle.putString("EXTRAS_ACTION_TYPE", EzBuyConstants.SendPushType.deleteOrder);
                                bundle.putBoolean("EXTRAS_IS_SELECT_ALL", false);
                            }
                        } else if (mSendPushType.equals(EzBuyConstants.SendPushType.takeProduct)) {
                            bundle.putString("EXTRAS_ACTION_TYPE", EzBuyConstants.SendPushType.takeProduct);
                            bundle.putBoolean("EXTRAS_IS_SELECT_ALL", true);
                        }
                        intent.putExtras(bundle);

                        // Started for a result so onActivityResult can close this screen after the
                        // send.
                        startActivityForResult(intent, REQUEST_CODE_SELECT_FRIEND);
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
        return BottomBarType.leading_group;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 設定 Actionbar, 顯示返回箭頭

        // 類型 1、2、3: 顯示訊息類型與預設內容
        if (mSendPushType.equals(EzBuyConstants.SendPushType.successGroup) || mSendPushType.equals(EzBuyConstants.SendPushType.failGroup)
                || mSendPushType.equals(EzBuyConstants.SendPushType.deleteOrder)) {

            // The views from findViews must already be assigned by the time super.onCreate
            // returns. initData and both dialog setups run here so the first item is shown and the
            // content prefilled before any click; with an empty lastPush nothing is filled.
            mTvMessageType.setVisibility(View.VISIBLE);
            mTvDefaultContent.setVisibility(View.VISIBLE);

            initData();
            setMessageTypeDialog();
            setDefaultContentDialog();
        }
        // 領貨通知
        else if (mSendPushType.equals(EzBuyConstants.SendPushType.takeProduct)) {
            // Pickup notices use the passed title and content as given, with both pickers hidden,
            // so initData and the dialogs are never built for this type.
            mTvTitle.setText(mTitle + getString(R.string.take_product_notify));
            mEtContent.setText(mContent);
            mEtContent.setSelection(mEtContent.getText().length()); // 把游標移到最後
            mLlMessageType.setVisibility(View.GONE);
            mLlDefaultContent.setVisibility(View.GONE);
        }
        // 類型 5: 隱藏訊息類型與預設內容
        else if (mSendPushType.equals(EzBuyConstants.SendPushType.privatePush)) {
            // privatePush keeps the group-name title and an empty content field.
            mLlMessageType.setVisibility(View.GONE);
            mLlDefaultContent.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECT_FRIEND:
                // 如果成功, 則返回前一頁
                if (resultCode == RESULT_OK) {
                    // A missing EXTRAS_IS_FINISH reads as false and leaves this screen open; data
                    // must be non-null whenever the result is RESULT_OK.
                    Boolean isFinish = data.getExtras().getBoolean("EXTRAS_IS_FINISH");
                    if (isFinish)
                        finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 檢查輸入是否正確(不為空)
     */
    private boolean checkInputValid() {
        // Only the content is checked, and it only has to be non-empty, so text made of spaces
        // still passes.
        boolean isValid = true;

        // 檢查內容是否為空
        if (TextUtils.isEmpty(mEtContent.getText().toString())) {
            UiUtility.showToast(thisActivity(), R.string.toast_content_empty);
            isValid = false;
        }

        return isValid;
    }

    /**
     * 初始化資料(訊息類型、預設內容)
     */
    private void initData() {
        // 訊息類型資料
        String[] arrayResourceMessageType = getResources().getStringArray(R.array.array_message_type);
        // 預設內容資料
        String[] arrayResourceDefaultContent = getResources().getStringArray(R.array.array_default_content);

        // 暫時訊息類型資料
        ArrayList<String> arrayTempMessageType = new ArrayList<String>();
        // 暫時預設內容資料
        ArrayList<String> arrayTempDefaultContent = new ArrayList<String>();

        // 判斷是否有上次發送
        ArrayList<String> arrayLastPush = mOrderData.lastPush;
        // Each code 1, 2 or 3 maps to index 0, 1 or 2 of both resource arrays, other codes are
        // ignored, and the order and any duplicates in lastPush carry over. For example ["3", "1"]
        // gives message types {res[2], res[0]} paired with default contents {content[2],
        // content[0]}.
        if (arrayLastPush != null && arrayLastPush.size() > 0) {
            for (String pushType : arrayLastPush) {
                if (pushType.equals("1")) {
                    arrayTempMessageType.add(arrayResourceMessageType[0]);
                    arrayTempDefaultContent.add(arrayResourceDefaultContent[0]);
                } else if (pushType.equals("2")) {
                    arrayTempMessageType.add(arrayResourceMessageType[1]);
                    arrayTempDefaultContent.add(arrayResourceDefaultContent[1]);
                } else if (pushType.equals("3")) {
                    arrayTempMessageType.add(arrayResourceMessageType[2]);
                    arrayTempDefaultContent.add(arrayResourceDefaultContent[2]);
                }
            }
        }

        mArrayMessageType = arrayTempMessageType.toArray(new String[arrayTempMessageType.size()]);
        mArrayDefaultContent = arrayTempDefaultContent.toArray(new String[arrayTempDefaultContent.size()]);
    }

    /**
     * 設定訊息類型對話方塊
     */
    private void setMessageTypeDialog() {
        // 預設選取第一個 Item
        mCurrentMessageTypePosition = 0;
        // Selects and shows item 0 whenever the list has entries; with none, the message-type view
        // keeps its old text and no builder is made.
        if (mArrayMessageType.length > 0)
            setMessageTypeUI(mCurrentMessageTypePosition);

        if (mArrayMessageType != null && mArrayMessageType.length > 0) {
            mDialogMessageType = new AlertDialog.Builder(thisActivity());
            mDialogMessageType.setItems(mArrayMessageType, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The default-content position follows the message type, which works because
                    // both lists share indices. With lastPush ["2", "3"], picking which=1 shows
                    // message type res[2] and content content[2], replacing any text the user
                    // typed.
                    mCurrentMessageTypePosition = which;
                    mCurrentDefaultContentPosition = which;
                    setMessageTypeUI(mCurrentMessageTypePosition);
                    setDefaultContentUI(mCurrentDefaultContentPosition);
                }
            });
        }
    }

    /**
     * 設定訊息類型 UI
     */
    private void setMessageTypeUI(int position) {
        // Also retitles the screen as the group name followed by the type, so a group named A with
        // type X gives AX.
        String currentMessageType = mArrayMessageType[position];
        mTvMessageType.setText(currentMessageType);
        mTvTitle.setText(mGroupName + currentMessageType);
    }

    /**
     * 設定預設內容對話方塊
     */
    private void setDefaultContentDialog() {
        // 預設選取第一個 Item
        mCurrentDefaultContentPosition = 0;
        // Picking from this list changes only the content and leaves the message type and title as
        // they are.
        if (mArrayDefaultContent.length > 0)
            setDefaultContentUI(mCurrentDefaultContentPosition);

        if (mArrayDefaultContent != null && mArrayDefaultContent.length > 0) {
            mDialogDefaultContent = new AlertDialog.Builder(thisActivity());
            mDialogDefaultContent.setItems(mArrayDefaultContent, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCurrentDefaultContentPosition = which;
                    setDefaultContentUI(mCurrentDefaultContentPosition);
                }
            });
        }
    }

    /**
     * 設定預設內容 UI
     */
    private void setDefaultContentUI(int position) {
        // Overwrites whatever the user had typed in the content field with the chosen default.
        String currentDefaultContent = mArrayDefaultContent[position];
        mTvDefaultContent.setText(currentDefaultContent);
        mEtContent.setText(currentDefaultContent);
        mEtContent.setSelection(mEtContent.getText().toString().length()); // 把游標移到最後
    }

}
