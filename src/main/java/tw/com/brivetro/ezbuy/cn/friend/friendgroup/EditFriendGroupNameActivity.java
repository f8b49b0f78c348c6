/*
 * Renames one friend group. The current name from the intent fills the text box with the cursor at
 * its end. The save button hides the keyboard and, if the text is not empty, posts the group id
 * and new name through EditFriendGroupTask. On a pass result the screen returns RESULT_OK with the
 * new name under EXTRAS_GROUP_NAME and finishes; otherwise the server's message is shown if there
 * is one.
 */
package tw.com.brivetro.ezbuy.cn.friend.friendgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

/**
 * 好友 - 編輯朋友分組
 * 
 */
public class EditFriendGroupNameActivity extends BaseActivity {

	/**
	 * Both ids come from the launching intent and stay null when there are no extras.
	 */
	private String mGroupId;
	private String mGroupName;
	private EditText mEtGroupName;

	private Button mBtnSave;

	private EditFriendGroupTask mEditFriendGroupTask;

	@Override
	protected int setContentView() {
		return R.layout.activity_friend_edit_friend_group_name;
	}

	@Override
	protected void getExtras() {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			mGroupId = mBundle.getString("EXTRAS_GROUP_ID", "");
			mGroupName = mBundle.getString("EXTRAS_GROUP_NAME", "");
		}
	}

	@Override
	protected void findViews() {
		mEtGroupName = (EditText) findViewById(R.id.et_group_name);
		mEtGroupName.setText(mGroupName);
		// Places the cursor after the prefilled name so typing continues from its end.
		mEtGroupName.setSelection(mEtGroupName.getText().toString().length());

		mBtnSave = (Button) findViewById(R.id.btn_save);
		mBtnSave.setOnClickListener(mOnClickListener);
	}

	@Override
	protected boolean isBottomBar() {
		return true;
	}

	@Override
	protected boolean isNotifyWhenPressBottomBar() {
		return false;
	}

	@Override
	protected boolean isNotifyExist() {
		return false;
	}

	@Override
	protected Activity thisActivity() {
		return EditFriendGroupNameActivity.this;
	}

	@Override
	protected BottomBarType getBottomBarType() {
		return BottomBarType.friend;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onDestroy() {
		// Cancelling keeps onPostExecute from finishing a screen that is already gone.
		if (mEditFriendGroupTask != null) {
			mEditFriendGroupTask.cancel(true);
		}
		super.onDestroy();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_save:
				UiUtility.hideKeyboard(EditFriendGroupNameActivity.this);
				// Only a completely empty box is rejected; text made only of spaces passes and is
				// sent.
				if (!TextUtils.isEmpty(mEtGroupName.getText().toString())) {
					startEditFriendGroupTask(mGroupId, mEtGroupName.getText().toString());
				} else {
					UiUtility.showToast(EditFriendGroupNameActivity.this, R.string.toast_friend_group_name_empty);
				}
				break;

			default:
				break;
			}
		}
	};

	private void startEditFriendGroupTask(String groupId, String groupName) {
		// Any still-running save is cancelled, so only the latest press is sent.
		if (mEditFriendGroupTask != null) {
			mEditFriendGroupTask.cancel(true);
		}
		mEditFriendGroupTask = new EditFriendGroupTask(this, true, true);
		mEditFriendGroupTask.execute(groupId, groupName);
	}

	private class EditFriendGroupTask extends WebServiceTask {

		public EditFriendGroupTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			String groupId = args[0];
			String groupName = args[1];
			// ActionType 2 goes to the same endpoint that the add-friend screen calls with
			// ActionType 3. Here GroupName is sent instead of Data.
			String actionType = "2";
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			String memberId = EzBuySharePreference.getInstance().getMemberId();
			list.add(new BasicNameValuePair("MemberID", memberId));
			list.add(new BasicNameValuePair("GroupID", groupId));
			list.add(new BasicNameValuePair("GroupName", groupName));
			list.add(new BasicNameValuePair("ActionType", actionType));
			return WebUtility.getDataFromGatewayPost("http://api.example/App/Friends/AddGroup", list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(EditFriendGroupNameActivity.this, getString(R.string.toast_api_error));
			} else {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					UiUtility.showToast(EditFriendGroupNameActivity.this, R.string.toast_save_success);
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					// The returned name is read from the text box again when the save completes,
					// not taken from the value that was sent.
					mBundle.putString("EXTRAS_GROUP_NAME", mEtGroupName.getText().toString());
					mIntent.putExtras(mBundle);
					setResult(RESULT_OK, mIntent);
					finish();
				} else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(EditFriendGroupNameActivity.this, mResult.getResultMessage());
					}
				}
			}
		}
	}
}
