package tw.com.brivetro.ezbuy.cn.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;

/**
 * One gateway call: subclasses post in doInBackground and read mResult in onPostExecute. With no
 * network the call is dropped, with a toast when asked; the progress dialog, when asked, shows
 * until the call ends or is cancelled.
 */
public abstract class WebServiceTask extends AsyncTask<String, Void, String> {

    protected Context mContext;
    protected WebServiceResult mResult;
    private boolean mIsNeedDialog;
    private boolean mIsNeedNoNetworkToast;
    private ProgressDialog mProgressDialog;

    public WebServiceTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
        mContext = context;
        mIsNeedDialog = isNeedDialog;
        mIsNeedNoNetworkToast = isNeedNoNetworkToast;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            if (mIsNeedNoNetworkToast) {
                UiUtility.showToast(mContext, R.string.toast_no_network);
            }
            cancel(true);
        } else if (mIsNeedDialog) {
            mProgressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.dialog_content_loading), true, false);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissDialog();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
    }

    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the screen that showed it is gone
            }
        }
        mProgressDialog = null;
    }
}
