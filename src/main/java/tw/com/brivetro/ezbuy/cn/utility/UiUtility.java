package tw.com.brivetro.ezbuy.cn.utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Toasts, the keyboard and the app's one- and two-button dialogs.
 */
public class UiUtility {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showDialogOneButton(Context context, String content) {
        showDialogOneButton(context, null, content);
    }

    public static void showDialogOneButton(Context context, String title, String content) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showDialogTwoButton(Context context, String content, String ok, String cancel,
                                           DialogInterface.OnClickListener okListener) {
        showDialogTwoButton(context, null, content, ok, cancel, okListener, null);
    }

    public static void showDialogTwoButton(Context context, String title, String content, String ok, String cancel,
                                           DialogInterface.OnClickListener okListener) {
        showDialogTwoButton(context, title, content, ok, cancel, okListener, null);
    }

    public static void showDialogTwoButton(Context context, String title, String content, String ok, String cancel,
                                           DialogInterface.OnClickListener okListener,
                                           DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(ok, okListener).setNegativeButton(cancel, cancelListener).show();
    }

    public static void showDialogTwoButtonWithEditText(Context context, String title, String content, String ok,
                                                       String cancel, DialogOnClickListenerWithEditText listener,
                                                       boolean cancelable) {
        EditText editText = new EditText(context);
        listener.mEditText = editText;
        new AlertDialog.Builder(context).setTitle(title).setMessage(content).setView(editText)
                .setPositiveButton(ok, listener).setNegativeButton(cancel, listener)
                .setCancelable(cancelable).show();
    }

    /**
     * Hands the dialog's EditText to the callback with the button pressed.
     */
    public static class DialogOnClickListenerWithEditText implements DialogInterface.OnClickListener {

        public interface DialogOnClickListenerCallBack {
            void onClick(DialogInterface dialog, int which, EditText etContent);
        }

        private DialogOnClickListenerCallBack mCallBack;
        private EditText mEditText;

        public DialogOnClickListenerWithEditText(DialogOnClickListenerCallBack callBack) {
            mCallBack = callBack;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mCallBack.onClick(dialog, which, mEditText);
        }
    }
}
