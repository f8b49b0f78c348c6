/*
 * Shows one message's title and content, fetched from the web service by message id. The message
 * type passed in decides the action bar title and whether a receiver button appears. getExtras
 * reads the id and type, findViews sets the button's visibility from the type, and onCreate starts
 * MessageDetailTask with the id. The task's onPostExecute parses the reply and calls showUI, and
 * the receiver button forwards the same type and id to MessageReceiverListActivity.
 */
package tw.com.brivetro.ezbuy.cn.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.message.define.MessageDetailData;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class MessageDetailActivity extends BaseActivity {

    /**
     * Both values come from the launching intent. When the extras lack them, the id defaults to an
     * empty string and the type to myMessage.
     */
    private String mMessageId;
    private int mMessageType;

    private TextView mTvTitle;
    private TextView mTvContent;

    private Button mBtnMessageReceiver;
    
    private MessageDetailTask mMessageDetailTask;
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_message_receiver:
                Intent intent = new Intent();
                intent.setClass(MessageDetailActivity.this, MessageReceiverListActivity.class);
                Bundle bundle = new Bundle();
                // Uses the same extra keys this activity reads in getExtras, so the receiver list
                // gets the type and id unchanged.
                bundle.putInt("EXTRAS_MESSAGE_TYPE", mMessageType);
                bundle.putString("EXTRAS_MESSAGE_ID", mMessageId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;            
            default:
                break;
            }
        }
    };
	
	@Override
	protected int setContentView() {
		return R.layout.activity_message_detail;
	}

    @Override
    protected void getExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mMessageId = bundle.getString("EXTRAS_MESSAGE_ID", "");
        mMessageType = bundle.getInt("EXTRAS_MESSAGE_TYPE", EzBuyConstants.MessageType.myMessage);
    }
	
	@Override
	protected void findViews() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);

        mBtnMessageReceiver = (Button) findViewById(R.id.btn_message_receiver);
        mBtnMessageReceiver.setOnClickListener(mOnClickListener);

        // only sent message types show the receiver button
        if (mMessageType == EzBuyConstants.MessageType.takeProductMessage ||
            mMessageType == EzBuyConstants.MessageType.finishGroupNotify ||
            mMessageType == EzBuyConstants.MessageType.createGroupMessage ||
            mMessageType == EzBuyConstants.MessageType.privateMessage) {
                mBtnMessageReceiver.setVisibility(View.VISIBLE);
        } else {
            mBtnMessageReceiver.setVisibility(View.GONE);
        }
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
		// Only this flag differs from the bottom-bar flags of MessageActivity.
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
		
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setActionBarTitle();

        // Cancels any running task before starting another, so only one request at a time updates
        // the views. The id becomes params[0] in doInBackground.
        if (mMessageDetailTask != null) {
            mMessageDetailTask.cancel(true);
        }
        mMessageDetailTask = (MessageDetailTask) new MessageDetailTask(this, true, true).execute(mMessageId);
	}
    
    @Override
    public void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so a late reply does not reach the views of a
        // destroyed screen.
        if (mMessageDetailTask != null) {
            mMessageDetailTask.cancel(true);
        }

        super.onDestroy();
    }	

    private void setActionBarTitle() {
        // A type outside these six constants leaves the title unchanged.
        if (mMessageType == EzBuyConstants.MessageType.myMessage) {
        	setActionBarTitle(R.string.message_tab_my_message);
        } else if (mMessageType == EzBuyConstants.MessageType.bulletinBoard) {
        	setActionBarTitle(R.string.message_tab_bulletin_board);
        } else if (mMessageType == EzBuyConstants.MessageType.takeProductMessage) {
        	setActionBarTitle(R.string.message_tab_take_product_message);
        } else if (mMessageType == EzBuyConstants.MessageType.finishGroupNotify) {
        	setActionBarTitle(R.string.message_tab_finish_group_notify);
        } else if (mMessageType == EzBuyConstants.MessageType.createGroupMessage) {
            setActionBarTitle(R.string.message_tab_create_group_message);
        } else if (mMessageType == EzBuyConstants.MessageType.privateMessage) {
            setActionBarTitle(R.string.message_tab_private_message);
        }    	
    }
    
    private void setActionBarTitle(int titleId) {
        getSupportActionBar().setTitle(titleId);
    }    

    private void showUI(MessageDetailData messageDetailData) {
        // Called from onPostExecute, which AsyncTask runs on the main thread, so setting the text
        // views here is allowed.
        mTvTitle.setText(messageDetailData.title);
        mTvContent.setText(messageDetailData.content);
    }
	
    /**
     * message detail async task
     *
     */
    private class MessageDetailTask extends WebServiceTask {
        
        public MessageDetailTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
            super(context, isNeedDialog, isNeedNoNetworkToast);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // pushId
            String pushId = params[0];

            // create parameter
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The request body pairs the stored member id with the message id, which is sent as
            // PushId.
            String memberId = EzBuySharePreference.getInstance().getMemberId();
            nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
            nameValuePairs.add(new BasicNameValuePair("PushId", pushId));

            String serverUrlAddress = "http://shop.example/App/InBox/Detail";

            // web service
            return WebUtility.getDataFromGatewayPost(serverUrlAddress, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // mResult is inherited from WebServiceTask. The raw reply string is wrapped so its
            // result code, data and message can be read.
            mResult = new WebServiceResult(result);

            if (mResult == null) {
                UiUtility.showToast(MessageDetailActivity.this, getString(R.string.toast_api_error));
            } else {
                // Only a pass code is parsed into MessageDetailData and shown. Any other code
                // shows the server's message as a toast, or nothing when that message is empty.
                if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
                    // get result json string
                    JSONObject json = Utility.getJSONObject(mResult.getResultData());

                    // change to message detail data object
                    MessageDetailData messageDetailData = new MessageDetailData(json);

                    // show ui about message detail object 
                    showUI(messageDetailData);
                } else {
                  // error
                    if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                        UiUtility.showToast(MessageDetailActivity.this, mResult.getResultMessage());
                    }
                }
            }
        }
    }        	    	
}
