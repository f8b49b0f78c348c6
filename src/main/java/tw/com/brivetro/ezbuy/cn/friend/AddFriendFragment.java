/*
 * Lets the user invite friends by sending a prepared text through SMS or one of four messaging
 * apps chosen from a list dialog. onCreate builds the share text and the list dialog once, and the
 * invite button only shows that dialog. The clicked index decides how the Intent is built. The
 * chosen app's package and label are kept in fields so that, if no activity can handle the Intent,
 * a follow-up dialog can name the app and its OK button can open that package's store page.
 */
package tw.com.brivetro.ezbuy.cn.friend;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseFragment;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;

/**
 * 說明：邀請朋友Fragment
 */
public class AddFriendFragment extends BaseFragment {
    /**
     * Package names for list positions 1 to 4. Besides targeting the send Intent, each one is
     * appended to the store link when its app is not installed.
     */
    public final static String PACKAGE_NAME_LINE = "jp.naver.line.android";

    public final static String PACKAGE_NAME_WECHAT = "com.tencent.mm";
    /**
     * Item 2 names this exact activity with setClassName instead of only restricting the package,
     * so the Intent goes to this single component.
     */
    public final static String ACTIVITY_NAME_WECHAT = "com.tencent.mm.ui.tools.ShareImgUI";

    public final static String PACKAGE_NAME_VIBER = "com.viber.voip";

    public final static String PACKAGE_NAME_WHATSAPP = "com.whatsapp";

    /**
     * Labels loaded from R.array.share_app_list. Their order must match the cases in
     * mShareAppClickListener, because the clicked index picks both the label and the Intent.
     */
    private String[] mArrayShareApp;

    /**
     * Invite text formatted once in initShareDialog and reused for every share.
     */
    private String mShareText;

    /**
     * Both fields are reset on each list click and left empty for SMS.
     */
    private String mSelectShareAppName;

    private String mSelectSharePackage;

    /**
     * 顯示分享對話框
     */
    private AlertDialog.Builder mDialogShare;

    /**
     * 宣告OnClickListener
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_invite_friend:
                    // Builder.show() creates and shows a new dialog on each call, so one builder
                    // serves every tap.
                    mDialogShare.show();
                    break;

                default:
                    break;
            }
        }
    };

    private DialogInterface.OnClickListener mShareAppClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Reset first so an app chosen earlier cannot leak into the no-app prompt when SMS is
            // picked.
            mSelectSharePackage = "";
            mSelectShareAppName = "";

            Intent intent = new Intent();

            switch (which) {
                // SMS uses ACTION_VIEW with the mms-sms type and no target package, so any app
                // that handles that type can open it.
                case 0://簡訊　SMS/MMS
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("sms_body", mShareText);
                    intent.setType("vnd.android-dir/mms-sms");
                    break;

                case 1://Line
                    mSelectSharePackage = PACKAGE_NAME_LINE;
                    mSelectShareAppName = mArrayShareApp[which];

                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, mShareText);
                    intent.setPackage(PACKAGE_NAME_LINE);
                    break;

                case 2://微信
                    mSelectSharePackage = PACKAGE_NAME_WECHAT;
                    mSelectShareAppName = mArrayShareApp[which];

                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, mShareText);
                    intent.setClassName(PACKAGE_NAME_WECHAT, ACTIVITY_NAME_WECHAT);
                    break;

                case 3://Viber
                    mSelectSharePackage = PACKAGE_NAME_VIBER;
                    mSelectShareAppName = mArrayShareApp[which];

                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, mShareText);
                    intent.setPackage(PACKAGE_NAME_VIBER);
                    break;

                case 4://WhatsApp
                    mSelectSharePackage = PACKAGE_NAME_WHATSAPP;
                    mSelectShareAppName = mArrayShareApp[which];

                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, mShareText);
                    intent.setPackage(PACKAGE_NAME_WHATSAPP);
                    break;
            }

            // A missing target app raises ActivityNotFoundException and leads to the install
            // prompt. Any other failure is shown as a toast with the exception text.
            try {
                getActivity().startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                showNoAppDialog();
            }
            catch (Exception e) {
                e.printStackTrace();
                UiUtility.showToast(getActivity(),e.toString());
            }
        }
    };

    private DialogInterface.OnClickListener mNoAppOkClickListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The package is empty for SMS, so OK then only closes the dialog.
            if (!TextUtils.isEmpty(mSelectSharePackage)) {
                try {
                    // Tries the market: scheme first. If nothing handles it, the same package id
                    // is opened as a web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mSelectSharePackage)));
                }
                catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ mSelectSharePackage)));
                }
            }
        }
    };

    /**
     * 建立新的AddFriendFragment
     */
    public static AddFriendFragment newInstance() {
        return new AddFriendFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view exists, because the button listener only calls show()
        // on this builder.
        initShareDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friend_add_friend, container, false);

        //find layout
        rootView.findViewById(R.id.btn_invite_friend).setOnClickListener(mOnClickListener);

        return rootView;
    }

    private void initShareDialog() {
        mArrayShareApp = getResources().getStringArray(R.array.share_app_list);

        String shareContent = getString(R.string.share_content);
        // Account and phone are passed in this order to the placeholders of
        // R.string.share_content.
        mShareText = String.format(shareContent, EzBuySharePreference.getInstance().getAccount(),EzBuySharePreference.getInstance().getPhone());

        mDialogShare = new AlertDialog.Builder(getActivity());
        mDialogShare.setTitle(R.string.share_dialog_title);
        mDialogShare.setItems(mArrayShareApp, mShareAppClickListener);
    }

    private void showNoAppDialog(){
        // SMS leaves the label empty, so the prompt names it with R.string.mms instead.
        if(TextUtils.isEmpty(mSelectShareAppName)){
            mSelectShareAppName=getString(R.string.mms);
        }
        String dialog_content = String.format(getString(R.string.share_no_app), mSelectShareAppName);
        // The dialog has no title. Only the OK button is wired, to mNoAppOkClickListener.
        UiUtility.showDialogTwoButton(getActivity(), null, dialog_content, getActivity().getString(R.string.ok), getActivity().getString(R.string.close), mNoAppOkClickListener);
    }
}
