/*
 * Hosts the message screen, where seven text tabs decide which message list is shown in the
 * container, with one MessageListFragment per message type kept alive and switched by hide and
 * show. The click listener updates each tab's selected state and then calls changeFragment.
 * changeFragment hides every fragment the fragment manager holds, then shows the one found under
 * its tag, or creates and adds it on the first visit. The sent-message tab only opens or closes a
 * row of four sub-tabs, and picking a sub-tab marks both that sub-tab and the sent-message tab as
 * selected. A press on the send button sets a flag so that the private list reloads the next time
 * that tab is chosen.
 */
package tw.com.brivetro.ezbuy.cn.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.login.LoginActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.profile.ProfileActivity;
import tw.com.brivetro.ezbuy.cn.push.SendPrivateMessageActivity;

public class MessageActivity extends BaseActivity {           
	
    /**
     * Top-level tabs. Their selected state mirrors which list is visible, and the click handler
     * reads it to skip re-selecting the tab already in view.
     */
    private TextView mTvMyMessage;
    private TextView mTvSentMessage;
    private TextView mTvBulletinBoard;
    /**
     * Sub-tabs inside mLlSentMessageChildTab. Selecting any of them also sets mTvSentMessage
     * selected, so the parent tab stays highlighted while a sent list is shown.
     */
    private TextView mTvTakeProductMessage;
    private TextView mTvFinishGroupNotify;    
    private TextView mTvCreateGroupMessage;
    private TextView mTvPrivateMessage;

    /**
     * Row holding the four sent sub-tabs. The sent-message tab toggles it, and changeFragment
     * hides it when switching to the my-message or bulletin-board list.
     */
    private LinearLayout mLlSentMessageChildTab;

    private Button mBtnSendMessage;

    /**
     * Set when the send button opens SendPrivateMessageActivity. changeFragment clears it after
     * asking an already added private list to reload, so each press causes at most one reload.
     */
    private boolean mIsPressSendMessage = false;

    /**
     * Each field is reassigned from findFragmentByTag inside changeFragment before it is used, so
     * the tag, not the field, identifies a fragment already held by the fragment manager.
     */
    private Fragment messageListFragmentMyMessage;
    private Fragment messageListFragmentBulletinBoard;
    private Fragment messageListFragmentTakeProductMessage;
    private Fragment messageListFragmentFinishGroupNotify;
    private Fragment messageListFragmentCreateGroupMessage;
    private Fragment messageListFragmentPrivateMessage;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tab case runs only when the tapped tab is not already selected, so a second tap
			// on the current tab starts no fragment transaction.
			switch (v.getId()) {
            case R.id.tv_my_message:
                if (!mTvMyMessage.isSelected()) {
                    mTvMyMessage.setSelected(true);
                    mTvSentMessage.setSelected(false);
                    mTvBulletinBoard.setSelected(false);
                    mTvTakeProductMessage.setSelected(false);
                    mTvFinishGroupNotify.setSelected(false);                    
                    mTvCreateGroupMessage.setSelected(false);
                    mTvPrivateMessage.setSelected(false);
                    
                    changeFragment(EzBuyConstants.MessageType.myMessage);
                }
                break;
            case R.id.tv_sent_message:
                // Only opens or closes the sub-tab row. It changes no selection and no fragment,
                // so the list in view stays the same until a sub-tab is tapped.
                changeSentMessageTabVisible();
                
                if (!mTvSentMessage.isSelected()) {
                }
                break;
            case R.id.tv_bulletin_board:
                if (!mTvBulletinBoard.isSelected()) {
                    mTvMyMessage.setSelected(false);
                    mTvSentMessage.setSelected(false);
                    mTvBulletinBoard.setSelected(true);
                    mTvTakeProductMessage.setSelected(false);
                    mTvFinishGroupNotify.setSelected(false);
                    mTvCreateGroupMessage.setSelected(false);
                    mTvPrivateMessage.setSelected(false);
                    
                    changeFragment(EzBuyConstants.MessageType.bulletinBoard);
                }
                break;
            case R.id.tv_take_product_message:
                // Sub-tab cases set two views as selected. For example, a tap on take-product
                // while the bulletin board is showing sets bulletin to false, sets sent and
                // take-product to true, and switches the list to the take-product type.
                if (!mTvTakeProductMessage.isSelected()) {
                    mTvMyMessage.setSelected(false);
                    mTvSentMessage.setSelected(true);
                    mTvBulletinBoard.setSelected(false);
                    mTvTakeProductMessage.setSelected(true);
                    mTvFinishGroupNotify.setSelected(false);
                    mTvCreateGroupMessage.setSelected(false);
                    mTvPrivateMessage.setSelected(false);
                    
                    changeFragment(EzBuyConstants.MessageType.takeProductMessage);
                }
                break;    
            case R.id.tv_finish_group_notify:
                if (!mTvFinishGroupNotify.isSelected()) {
                    mTvMyMessage.setSelected(false);
                    mTvSentMessage.setSelected(true);
                    mTvBulletinBoard.setSelected(false);
                    mTvTakeProductMessage.setSelected(false);
                    mTvFinishGroupNotify.setSelected(true);
                    mTvCreateGroupMessage.setSelected(false);
                    mTvPrivateMessage.setSelected(false);
                    
                    changeFragment(EzBuyConstants.MessageType.finishGroupNotify);
                }
                break;                                        
            case R.id.tv_create_group_message:
                if (!mTvCreateGroupMessage.isSelected()) {
                    mTvMyMessage.setSelected(false);
                    mTvSentMessage.setSelected(true);
                    mTvBulletinBoard.setSelected(false);
                    mTvTakeProductMessage.setSelected(false);
                    mTvFinishGroupNotify.setSelected(false);
                    mTvCreateGroupMessage.setSelected(true);
                    mTvPrivateMessage.setSelected(false);

                    changeFragment(EzBuyConstants.MessageType.createGroupMessage);
                }
                break; 
            case R.id.tv_private_message:
                if (!mTvPrivateMessage.isSelected()) {
                    mTvMyMessage.setSelected(false);
                    mTvSentMessage.setSelected(true);
                    mTvBulletinBoard.setSelected(false);
                    mTvTakeProductMessage.setSelected(false);
                    mTvFinishGroupNotify.setSelected(false);
                    mTvCreateGroupMessage.setSelected(false);
                    mTvPrivateMessage.setSelected(true);

                    changeFragment(EzBuyConstants.MessageType.privateMessage);
                }
                break;        
            case R.id.btn_send_message:
                // Recorded before leaving this screen so that choosing the private tab again
                // reloads its list.
                mIsPressSendMessage = true;

                Intent intent = new Intent();
                intent.setClass(MessageActivity.this, SendPrivateMessageActivity.class);
                startActivity(intent);
                break;                
            default:
                break;
            }
		}
    };
    
	@Override
	protected int setContentView() {
		return R.layout.activity_message;
	}
	
	@Override
	protected void getExtras() {
	    Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Defaults to false when the key is absent, so only a launch that sets EXTRAS_PUSH to true
        // runs the login check.
        boolean isPush = bundle.getBoolean("EXTRAS_PUSH", false);

        if (isPush) {
            // jump to login activity for login
            if (!EzBuySharePreference.getInstance().getLoginStatus()) {
                Intent startIntent = new Intent();
                startIntent.setClass(this, LoginActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the task is brought
                // forward and the activities above it are closed, instead of another instance
                // being stacked.
                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(startIntent);

                // finish this activity
                finish();
            }
        }
	}
	
    @Override
    protected void findViews() {
    	mTvMyMessage = (TextView) findViewById(R.id.tv_my_message);
    	mTvMyMessage.setOnClickListener(mOnClickListener);
    	// Starts selected to match the my-message list that onCreate shows first.
    	mTvMyMessage.setSelected(true);

    	mTvSentMessage = (TextView) findViewById(R.id.tv_sent_message);
    	mTvSentMessage.setOnClickListener(mOnClickListener);

    	mTvBulletinBoard = (TextView) findViewById(R.id.tv_bulletin_board);
    	mTvBulletinBoard.setOnClickListener(mOnClickListener);
    	
    	mTvTakeProductMessage = (TextView) findViewById(R.id.tv_take_product_message);
    	mTvTakeProductMessage.setOnClickListener(mOnClickListener);

    	mTvFinishGroupNotify = (TextView) findViewById(R.id.tv_finish_group_notify);
    	mTvFinishGroupNotify.setOnClickListener(mOnClickListener);
    	
    	mTvCreateGroupMessage = (TextView) findViewById(R.id.tv_create_group_message);
    	mTvCreateGroupMessage.setOnClickListener(mOnClickListener);
    	
    	mTvPrivateMessage = (TextView) findViewById(R.id.tv_private_message);
        mTvPrivateMessage.setOnClickListener(mOnClickListener);    	
    	
    	// Gets no click listener of its own; its children are the sub-tabs wired above.
    	mLlSentMessageChildTab = (LinearLayout) findViewById(R.id.ll_sent_message_tab);

    	mBtnSendMessage = (Button) findViewById(R.id.btn_send_message);
    	mBtnSendMessage.setOnClickListener(mOnClickListener);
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
		return true;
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
		
		// Opens on the my-message list to match the tab selected in findViews. If the fragment
		// manager already holds that list under its tag, it is shown again instead of being added.
		changeFragment(EzBuyConstants.MessageType.myMessage);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
        case R.id.action_profile:
        	startActivity(new Intent(this, ProfileActivity.class));
        	// Slides the profile screen in. The item is still passed to super, and super's return
        	// value is used.
        	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        	
            break;        
        default:
            break;
        }
        
        return super.onOptionsItemSelected(item);
    }

    private void setActionBarTitle(int titleId) {
        getSupportActionBar().setTitle(titleId);
    }     
	
	/**
	 * change sent message tab visible or gone
	 */
	private void changeSentMessageTabVisible() {
	    // Toggle: VISIBLE becomes GONE, and any other state, GONE or INVISIBLE, becomes VISIBLE.
	    if (mLlSentMessageChildTab.getVisibility() == View.VISIBLE) {
	        mLlSentMessageChildTab.setVisibility(View.GONE);
	    } else {
	        mLlSentMessageChildTab.setVisibility(View.VISIBLE);
	    }
	}
	
	/**
	 * set sent message tab gone
	 */
    private void setSentMessageTabGone() {
        mLlSentMessageChildTab.setVisibility(View.GONE);
    }   
	
    /**
     * change fragment by the select button
     * @param type
     */
	private void changeFragment(int type) {
        // The send button is hidden on every switch. setBtnSendMessageVisible is public, so
        // showing the button again is left to whoever calls that method.
        setBtnSendMessageVisible(false);

	    FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // hide all fragments
        if (fm.getFragments() != null && fm.getFragments().size() > 0) {
            for (Fragment fragment : fm.getFragments()) {
                ft.hide(fragment);
            }
        }

        if (type == EzBuyConstants.MessageType.myMessage) {
        	setActionBarTitle(R.string.message_tab_my_message);

            setSentMessageTabGone();

            // Looking up by tag reuses a fragment the manager already holds instead of adding it
            // twice. A null result means a first visit, and newInstance then builds the list for
            // this type.
            messageListFragmentMyMessage = fm.findFragmentByTag("messageListFragmentMyMessage");
            if (messageListFragmentMyMessage == null) {
                messageListFragmentMyMessage = MessageListFragment.newInstance(EzBuyConstants.MessageType.myMessage);
                ft.add(R.id.container, messageListFragmentMyMessage, "messageListFragmentMyMessage");
            } else {
                ((MessageListFragment) messageListFragmentMyMessage).setBtnMessageUI();
                ft.show(messageListFragmentMyMessage);
            }
        } else if (type == EzBuyConstants.MessageType.bulletinBoard) {
        	setActionBarTitle(R.string.message_tab_bulletin_board);

            setSentMessageTabGone();
            
            messageListFragmentBulletinBoard = fm.findFragmentByTag("messageListFragmentBulletinBoard");
            if (messageListFragmentBulletinBoard == null) {
                messageListFragmentBulletinBoard = MessageListFragment.newInstance(EzBuyConstants.MessageType.bulletinBoard);
                ft.add(R.id.container, messageListFragmentBulletinBoard, "messageListFragmentBulletinBoard");
            } else {
                ft.show(messageListFragmentBulletinBoard);
            }
        } else if (type == EzBuyConstants.MessageType.takeProductMessage) {
        	// Sub-tab types leave the sent sub-tab row as it is, so the row stays open while
        	// moving between them.
        	setActionBarTitle(R.string.message_tab_take_product_message);
            
            messageListFragmentTakeProductMessage = fm.findFragmentByTag("messageListFragmentTakeProductMessage");
            if (messageListFragmentTakeProductMessage == null) {
                messageListFragmentTakeProductMessage = MessageListFragment.newInstance(EzBuyConstants.MessageType.takeProductMessage);
                ft.add(R.id.container, messageListFragmentTakeProductMessage, "messageListFragmentTakeProductMessage");
            } else {
                ft.show(messageListFragmentTakeProductMessage);
            }
        } else if (type == EzBuyConstants.MessageType.finishGroupNotify) {
        	setActionBarTitle(R.string.message_tab_finish_group_notify);
            
            messageListFragmentFinishGroupNotify = fm.findFragmentByTag("messageListFragmentFinishGroupNotify");
            if (messageListFragmentFinishGroupNotify == null) {
                messageListFragmentFinishGroupNotify = MessageListFragment.newInstance(EzBuyConstants.MessageType.finishGroupNotify);
                ft.add(R.id.container, messageListFragmentFinishGroupNotify, "messageListFragmentFinishGroupNotify");
            } else {
                ft.show(messageListFragmentFinishGroupNotify);
            }
        } else if (type == EzBuyConstants.MessageType.createGroupMessage) {
            setActionBarTitle(R.string.message_tab_create_group_message);
            
            messageListFragmentCreateGroupMessage = fm.findFragmentByTag("messageListFragmentCreateGroupMessage");
            if (messageListFragmentCreateGroupMessage == null) {
                messageListFragmentCreateGroupMessage = MessageListFragment.newInstance(EzBuyConstants.MessageType.createGroupMessage);
                ft.add(R.id.container, messageListFragmentCreateGroupMessage, "messageListFragmentCreateGroupMessage");
            } else {
                ft.show(messageListFragmentCreateGroupMessage);
            }
        } else if (type == EzBuyConstants.MessageType.privateMessage) {
            setActionBarTitle(R.string.message_tab_private_message);

            messageListFragmentPrivateMessage = fm.findFragmentByTag("messageListFragmentPrivateMessage");
            if (messageListFragmentPrivateMessage == null) {
                messageListFragmentPrivateMessage = MessageListFragment.newInstance(EzBuyConstants.MessageType.privateMessage);
                ft.add(R.id.container, messageListFragmentPrivateMessage, "messageListFragmentPrivateMessage");
            } else {
                ft.show(messageListFragmentPrivateMessage);

                // The reload happens only for an already added list. A newly added list starts
                // fresh, and in that case the flag stays set until the private tab is next chosen
                // with its fragment present.
                if (mIsPressSendMessage) {
                    ((MessageListFragment) messageListFragmentPrivateMessage).initMessageList();
                    mIsPressSendMessage = false;
                }
            }
        }

        // A single commit applies all the hides together with the add or show.
        ft.commit();
	}    

	/**
	 * show or hide the send message button
	 * @param isVisible
	 */
    public void setBtnSendMessageVisible(boolean isVisible) {
        // The button is null until findViews assigns it, so calls made before that are ignored.
        if (mBtnSendMessage != null) {
            if (isVisible) {
                mBtnSendMessage.setVisibility(View.VISIBLE);
            } else {
                mBtnSendMessage.setVisibility(View.GONE);
            }
        }
    }        	    	
}
