package tw.com.brivetro.ezbuy.cn.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.friend.FriendActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;
import tw.com.brivetro.ezbuy.cn.litepush.LitePushConfig;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.message.MessageActivity;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

/**
 * Template of every screen: the layout from setContentView(), then getExtras(), then findViews().
 * When isBottomBar(), the screen sits above the bottom bar, whose tab getBottomBarType() marks.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public enum BottomBarType {ezbuy, leading_group, follow_group, friend, message, none}

    private static final int[] TAB_IDS = {R.id.tv_tab_ezbuy, R.id.tv_tab_leading_group,
            R.id.tv_tab_follow_group, R.id.tv_tab_friend, R.id.tv_tab_message};

    private UnreadCountTask mUnreadCountTask;

    protected abstract int setContentView();

    protected abstract void getExtras();

    protected abstract void findViews();

    protected abstract boolean isBottomBar();

    protected abstract boolean isNotifyWhenPressBottomBar();

    protected abstract boolean isNotifyExist();

    protected abstract Activity thisActivity();

    protected BottomBarType getBottomBarType() {
        return BottomBarType.none;
    }

    protected void exitAnimation() {
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isBottomBar()) {
            super.setContentView(R.layout.activity_base);
            getLayoutInflater().inflate(setContentView(), (ViewGroup) findViewById(R.id.base_content));
        } else {
            super.setContentView(setContentView());
        }
        getExtras();
        findViews();
        if (isBottomBar()) {
            initBottomBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isBottomBar() && isNotifyExist()) {
            showUnreadCount();
            mUnreadCountTask = new UnreadCountTask(this);
            mUnreadCountTask.execute();
        }
    }

    @Override
    protected void onDestroy() {
        if (mUnreadCountTask != null) {
            mUnreadCountTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitAnimation();
    }

    // the Up arrow acts as Back
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // sends the push token; it runs on after this screen finishes
    protected void startUpdateTokenTask() {
        new UpdateTokenTask(getApplicationContext()).execute();
    }

    private void initBottomBar() {
        BottomBarType current = getBottomBarType();
        for (int i = 0; i < TAB_IDS.length; i++) {
            final BottomBarType type = BottomBarType.values()[i];
            View tab = findViewById(TAB_IDS[i]);
            tab.setSelected(type == current);
            if (type == current) {
                continue;
            }
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNotifyWhenPressBottomBar()) {
                        UiUtility.showDialogTwoButton(thisActivity(), getString(R.string.dialog_content_confirm_exit_page),
                                getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openTab(type);
                                    }
                                });
                    } else {
                        openTab(type);
                    }
                }
            });
        }
    }

    private void openTab(BottomBarType type) {
        Intent intent = new Intent();
        if (type == BottomBarType.friend) {
            intent.setClass(this, FriendActivity.class);
        } else if (type == BottomBarType.message) {
            intent.setClass(this, MessageActivity.class);
            intent.putExtra("EXTRAS_PUSH", false);
        } else {
            intent.setClass(this, GroupListActivity.class);
            intent.putExtra("EXTRAS_GO_GROUP_TYPE", type == BottomBarType.ezbuy ? EzBuyConstants.GroupType.ezbuyGroup
                    : type == BottomBarType.leading_group ? EzBuyConstants.GroupType.leadingGroup : EzBuyConstants.GroupType.followingGroup);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    private void showUnreadCount() {
        setUnread(R.id.tv_unread_ezbuy, EzBuySharePreference.getEzbuyUnreadCount());
        setUnread(R.id.tv_unread_message, EzBuySharePreference.getMessageUnreadCount());
    }

    private void setUnread(int id, int count) {
        TextView badge = (TextView) findViewById(id);
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private class UpdateTokenTask extends WebServiceTask {

        public UpdateTokenTask(Context context) {
            super(context, false, false);
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> value = new ArrayList<NameValuePair>();
            value.add(new BasicNameValuePair("MemberID", EzBuySharePreference.getMemberId()));
            value.add(new BasicNameValuePair("Token", LitePushConfig.getInstance(mContext).getPushToken()));
            value.add(new BasicNameValuePair("OS", "android"));
            return WebUtility.getDataFromGatewayPost("https://api.shop.example/App/Member/Token", value);
        }
    }

    private class UnreadCountTask extends WebServiceTask {

        public UnreadCountTask(Context context) {
            super(context, false, false);
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> value = new ArrayList<NameValuePair>();
            value.add(new BasicNameValuePair("MemberID", EzBuySharePreference.getMemberId()));
            return WebUtility.getDataFromGatewayPost("https://api.shop.example/App/InBox/UnreadCount", value);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mResult = new WebServiceResult(result);
            if (mResult.getIsResultSuccess()) {
                JSONObject data = Utility.getJSONObject(mResult.getResultData());
                EzBuySharePreference.setEzbuyUnreadCount(Utility.getIntFromJSonObject(data, "EzbuyUnreadCount"));
                EzBuySharePreference.setMessageUnreadCount(Utility.getIntFromJSonObject(data, "MessageUnreadCount"));
                showUnreadCount();
            }
        }
    }
}
