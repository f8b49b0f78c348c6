/*
 * Shows an arriving push both as a status-bar notification and as an alert dialog, using the pid,
 * type, button label, subject and notification id from the intent extras. promptPushArrived runs
 * on every onStart and every onNewIntent, so the fields follow the latest intent and any dialog
 * still showing is replaced. The positive button cancels the notification, opens the screen built
 * by getInboxIntent and finishes. Closing or cancelling the dialog only finishes and leaves the
 * notification in place.
 */
package tw.com.brivetro.ezbuy.cn.litepush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;

public class LitePushDialog extends Activity {
    /**
     * promptPushArrived overwrites these fields from the intent extras, and the methods below read
     * them, so it has to run before they do.
     */
    private int mPushNotificationId;
    private String mPushPid;
    private String mPushSubject;
    private String mPackageName;
    private String mPushType;
    private String mPushButton;
    private AlertDialog mDefaultDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_NOT_TOUCHABLE applies only to this activity's own window; the AlertDialog has a
        // window of its own and still takes taps.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // onStart reads getIntent(), so it must be the newest push.
        setIntent(intent);
        this.promptPushArrived(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.promptPushArrived(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDefaultDialog != null) {
            mDefaultDialog.dismiss();
            mDefaultDialog = null;
        }
    }

    public void notifyLaunchPush() {
        NotificationManager notifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the same id that showStatusNotification passed to notify, so this removes the
        // notification for this push.
        notifyMgr.cancel(mPushNotificationId);
        startActivity(getInboxIntent(mPackageName, mPushPid));
        finish();
    }

    public void notifyCancel() {
        finish();
    }

    protected void promptPushArrived(Intent intent) {
        Bundle data = intent.getExtras();
        mPackageName = getPackageName();

        // The intent must carry extras; getInt gives 0 when the notification id is absent.
        mPushPid = data.getString(LitePushConstants.INTENT_KEY_PID);
        mPushType = data.getString(LitePushConstants.INTENT_KEY_TYPE);
        mPushButton = data.getString(LitePushConstants.INTENT_KEY_BUTTON);
        mPushSubject = data.getString(LitePushConstants.INTENT_KEY_SUBJECT);
        mPushNotificationId = data.getInt(LitePushConstants.INTENT_KEY_NOTIFICATION_ID);

        // Makes sure the manager exists when a push opens this activity before the app has created
        // it; later calls keep the first instance.
        LitePushManager.createInstance(getApplicationContext());

        showStatusNotification();
        showDialog();

    }

    protected void showStatusNotification() {
        LitePushConfig cfg = LitePushConfig.getInstance(getApplicationContext());
        // The notification id is the request code, and FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with that code, so a tap carries this push's pid and type.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, mPushNotificationId,
                getInboxIntent(mPackageName, mPushPid), PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_system_ezbuy)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), cfg.getNotificationIconResId()))
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(cfg.getNotificationTitle())
                        .setAutoCancel(true)
                        .setContentText(mPushSubject)
                        .setContentIntent(pendingIntent);

        builder.build();
        notifyMgr.notify(mPushNotificationId, builder.build());

    }

    protected void showDialog() {
        LitePushConfig cfg = LitePushConfig.getInstance(getApplicationContext());

        // onNewIntent can arrive while an earlier dialog is still visible; dismissing it first
        // leaves one dialog, for the newest push.
        if (mDefaultDialog != null && mDefaultDialog.isShowing()) {
            mDefaultDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(cfg.getNotificationTitle());

        builder.setMessage(mPushSubject);
        builder.setNegativeButton(getResources().getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCancel();
                    }
                });
        builder.setPositiveButton(mPushButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        notifyLaunchPush();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCancel();
            }
        });
        mDefaultDialog = builder.create();

        mDefaultDialog.show();
    }

    protected Intent getInboxIntent(String packageName, String pid) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // Type "1" goes to the group list with a group type extra, and any other type goes to the
        // message screen. Example: type "2" with pid "15" gives action <package>.Message with
        // extras id=15 and EXTRAS_PUSH=true.
        if (mPushType.equals("1")) {//group no
            intent.setAction(packageName + ".GroupList");
            bundle.putInt("EXTRAS_GO_GROUP_TYPE", EzBuyConstants.GroupType.ezbuyGroup);

        } else {//single no

            intent.setAction(packageName + ".Message");

        }
        // CLEAR_TOP reuses a running target activity by clearing the ones above it; setPackage
        // keeps the implicit action resolving only inside this app.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage(packageName);
        intent.putExtra("id", pid);
        bundle.putBoolean("EXTRAS_PUSH", true);
        intent.putExtras(bundle);
        return intent;
    }


}
