/*
 * A feedback screen where the user types a title and content and sends them to the shop gateway.
 * Tapping send hides the keyboard and checks that both fields are non-empty. It then cancels any
 * earlier submission and starts a ResponseTask with the two strings. In the background the task
 * posts them together with the stored member id. On the UI thread, a pass result shows a success
 * toast and closes the screen with a slide, while any other result shows the server's message if
 * there is one. onDestroy cancels a submission that is still tracked.
 */
package tw.com.brivetro.ezbuy.cn.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class ResponseActivity extends BaseActivity
{
	private EditText mEtTitle;
	private EditText mEtContent;

	/**
	 * The latest submission, kept so that a repeated tap or onDestroy can cancel it.
	 */
	private ResponseTask mResponseTask;
	
	@Override
	protected int setContentView()
	{
		return R.layout.activity_response;
	}

	@Override
	protected void getExtras()
	{
	}

	@Override
	protected void findViews()
	{
		mEtTitle = (EditText)findViewById(R.id.et_title);
		mEtContent = (EditText)findViewById(R.id.et_content);
		
		// Only the send button is wired to the listener, and the listener's switch handles only
		// that id.
		findViewById(R.id.btn_send).setOnClickListener(mOnClickListener);
	}

	@Override
	protected boolean isBottomBar()
	{
		return false;
	}

	@Override
	protected boolean isNotifyWhenPressBottomBar()
	{
		return false;
	}

	@Override
	protected boolean isNotifyExist()
	{
		return false;
	}

	@Override
	protected Activity thisActivity()
	{
		return this;
	}

	@Override
	protected void exitAnimation()
	{
		// Also called right after finish() on a successful send, so closing uses the
		// left-in/right-out slide.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);		
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Runs before validation, so the keyboard also closes when the input is rejected.
			UiUtility.hideKeyboard(ResponseActivity.this);

			switch (v.getId())
			{
			case R.id.btn_send:
				if (checkInputValid())
				{
					// Cancelling first means a second tap while a send is pending leaves only the
					// new task referenced.
					if (mResponseTask != null)
					{
						mResponseTask.cancel(true);
					}
					
					// The flags fill the isNeedDialog and isNeedNoNetworkToast parameters of
					// WebServiceTask.
					mResponseTask = new ResponseTask(ResponseActivity.this, true, true);
					// The order of the arguments matters: title then content, read back as
					// param[0] and param[1].
					mResponseTask.execute(mEtTitle.getText().toString(), mEtContent.getText().toString());
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onDestroy()
	{
		if (mResponseTask != null)
		{
			mResponseTask.cancel(true);
		}

		super.onDestroy();
	}
	
	private class ResponseTask extends WebServiceTask
	{
		public ResponseTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast)
		{
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected String doInBackground(String... param)
		{
			String title = param[0];
			String content = param[1];

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The member id is read from shared preferences at send time, not when the screen
			// opens.
			String memberId = EzBuySharePreference.getInstance().getMemberId();

			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
			nameValuePairs.add(new BasicNameValuePair("Title", title));
			nameValuePairs.add(new BasicNameValuePair("Contents", content));

			String strUrl = "http://shop-gateway.example/App/Member/Feedback";
			// Returns the raw response string, which onPostExecute wraps and inspects.
			return WebUtility.getDataFromGatewayPost(strUrl, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Stores the parsed response in the inherited mResult before branching on its result
			// code.
			mResult = new WebServiceResult(result);
			if (mResult == null)
			{
				UiUtility.showToast(ResponseActivity.this, getString(R.string.toast_api_error));
			}
			else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass)
			{			
				UiUtility.showToast(ResponseActivity.this, getString(R.string.toast_send_success));

				ResponseActivity.this.finish();
				exitAnimation();
			}
			else
			{
				// For a non-pass result with an empty message, nothing is shown and the screen
				// stays open.
				if (!TextUtils.isEmpty(mResult.getResultMessage()))
				{
					UiUtility.showToast(ResponseActivity.this, mResult.getResultMessage());
				}
			}
		}
	}
	
	/**
	 * Returns true only when both fields are non-empty. The title is checked first, so if both are
	 * empty only the title dialog appears. Whitespace counts as content: a title of "  " passes.
	 */
	private boolean checkInputValid()
	{
		boolean valid = false;
		
		if (TextUtils.isEmpty(mEtTitle.getText().toString()))
		{
			UiUtility.showDialogOneButton(ResponseActivity.this, getString(R.string.toast_title_empty));
		}
		else if (TextUtils.isEmpty(mEtContent.getText().toString()))
		{
			UiUtility.showDialogOneButton(ResponseActivity.this, getString(R.string.toast_content_empty));
		}
		else
		{
			valid = true;
		}
		
		return valid;
	}
}
