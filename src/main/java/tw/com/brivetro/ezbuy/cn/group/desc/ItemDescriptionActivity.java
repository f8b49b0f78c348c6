/*
 * Shows one item's picture and description, and runs in one of three ways picked by launch extras.
 * In add or reopen mode the screen is a form: a picture is chosen through a camera-or-album
 * dialog, and the submit button hands the tag, picture path, URL, file name and text back to the
 * caller as an activity result instead of calling the server. Outside add mode the item is fetched
 * with GetItemDescTask and shown by showUI. For the leading group type the button then switches
 * between read-only text and an editor, whose save posts through EditItemDescTask. mIsEditMode is
 * shared by the button, back handling, the exit dialog, the bottom-bar check and the save result.
 */
package tw.com.brivetro.ezbuy.cn.group.desc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.group.desc.define.ItemDescData;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class ItemDescriptionActivity extends BaseActivity {
	// View
	private FrameLayout mFlPic;
	private ImageView mIvPic;
	private TextView mTvAddPic;
	private TextView mTvTitle;
	private TextView mTvPrice;
	private TextView mTvPriceUnit;
	private LinearLayout mLlInfo;
	private TextView mTvBought;
	private TextView mTvPeople;
	private TextView mTvPeopleUnit;
	private TextView mTvVerticalLine;
	private TextView mTvAmount;
	private TextView mTvAmountUnit;
	private TextView mTvContent;
	private EditText mEtContent;
	private Button mBtnSubmit;

	// Variable
	private boolean mIsAddMode = false;
	/**
	 * Together with mIsAddMode this selects the form layout in initUI and the submit path that
	 * returns a result; showUI also hides the title and info and makes the picture frame
	 * unclickable when it is set.
	 */
	private boolean mIsReopenMode = false;
	private int mGroupType = EzBuyConstants.GroupType.leadingGroup;
	/**
	 * mGroupId and mItemId are posted by both tasks, while mItemTag is only echoed back to the
	 * caller as EXTRAS_TAG, so the caller can tell which item the result belongs to.
	 */
	private String mGroupId;
	private String mItemId;
	private int mItemTag;
	private GetItemDescTask mGetItemDescTask;
	private EditItemDescTask mEditItemDescTask;

	private static final int REQUEST_CAMERA = 0;
	private static final int REQUEST_ALBUM = 1;
	/**
	 * The mPic fields hold the picture returned on submit, and the Intent-suffixed fields hold
	 * what the caller passed in; a camera or album pick sets mPicPath and clears mPicUrl.
	 */
	private String mDesc;
	private String mPicPath;
	private String mPicUrl;
	private String mPicFileName;
	private String mPicPathIntent;
	private String mPicUrlIntent;
	private String mPicFileNameIntent;
	/**
	 * Points at the MediaStore row created before the camera starts; it is read back in
	 * onActivityResult because the camera result may carry no data.
	 */
	private Uri mCameraUri;

	private AQuery mAQuery;

	@Override
	protected int setContentView() {
		return R.layout.activity_item_description;
	}

	@Override
	protected void getExtras() {
		Bundle bundle = getIntent().getExtras();
		// With no extras the defaults stay in place: leading group type, neither add nor reopen
		// mode, and null group and item ids.
		if (bundle != null) {
			mIsAddMode = bundle.getBoolean("EXTRAS_ADD_MODE", false);
			mIsReopenMode = bundle.getBoolean("EXTRAS_REOPEN_MODE", false);
			mGroupType = bundle.getInt("EXTRAS_GROUP_TYPE", EzBuyConstants.GroupType.leadingGroup);
			mGroupId = bundle.getString("EXTRAS_GROUP_ID", "");
			mItemId = bundle.getString("EXTRAS_ITEM_ID", "");
			// Tag is -1 when the caller sends none.
			mItemTag = bundle.getInt("EXTRAS_TAG", -1);

			mDesc = bundle.getString("EXTRAS_DESC", "");
			mPicPathIntent = bundle.getString("EXTRAS_PIC_PATH", "");
			mPicUrlIntent = bundle.getString("EXTRAS_PIC_URL", "");
			mPicFileNameIntent = bundle.getString("EXTRAS_PIC_FILE_NAME", "");
		}
	}

	@Override
	protected void findViews() {
		mTvAddPic = (TextView) findViewById(R.id.tv_add_pic);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvPriceUnit = (TextView) findViewById(R.id.tv_price_unit);
		mLlInfo = (LinearLayout) findViewById(R.id.ll_info);
		mTvBought = (TextView) findViewById(R.id.tv_bought);
		mTvPeople = (TextView) findViewById(R.id.tv_people);
		mTvPeopleUnit = (TextView) findViewById(R.id.tv_people_unit);
		mTvVerticalLine = (TextView) findViewById(R.id.tv_vertical_line);
		mTvAmount = (TextView) findViewById(R.id.tv_amount);
		mTvAmountUnit = (TextView) findViewById(R.id.tv_amount_unit);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mEtContent = (EditText) findViewById(R.id.et_content);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnSubmit.setOnClickListener(mOnClickListener);

		mFlPic = (FrameLayout) findViewById(R.id.fl_pic);
		mFlPic.setOnClickListener(mOnClickListener);

		// 下面的title和內容先把它隱藏，明確改版後再說
		mTvPriceUnit.setVisibility(View.GONE);
		// showUI makes these four views visible again once an item has loaded, so in plain add
		// mode, where nothing is fetched, they stay hidden.
		mTvBought.setVisibility(View.GONE);
		mTvPeopleUnit.setVisibility(View.GONE);
		mTvVerticalLine.setVisibility(View.GONE);

		// initUI shows the button again, but only for the leading group type.
		mBtnSubmit.setVisibility(View.GONE);
	}

	@Override
	protected boolean isBottomBar() {
		return true;
	}

	@Override
	protected boolean isNotifyWhenPressBottomBar() {
		// The bottom bar asks for confirmation only while a form is open or the text is being
		// edited.
		return mIsAddMode || mIsEditMode;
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
		// Chained choice from group type to bar type; for example followingGroup gives
		// follow_group, and any type not listed gives none.
		return mGroupType == EzBuyConstants.GroupType.ezbuyGroup ? BottomBarType.ezbuy : mGroupType == EzBuyConstants.GroupType.followingGroup ? BottomBarType.follow_group
				: mGroupType == EzBuyConstants.GroupType.leadingGroup ? BottomBarType.leading_group : BottomBarType.none;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mAQuery = new AQuery(this);

		initUI();

		// Add mode alone skips the fetch, because the form is filled from extras. Add plus reopen
		// with an empty picture file name still fetches. For example, add=true, reopen=true and
		// file name "" make the condition false, so the else branch runs. Outside add mode the
		// item is always fetched.
		if (mIsAddMode && !(mIsReopenMode && TextUtils.isEmpty(mPicFileNameIntent))) {
			// do nothing
		} else {
			// Any earlier request is cancelled so that only one fetch runs.
			if (mGetItemDescTask != null)
				mGetItemDescTask.cancel(true);
			mGetItemDescTask = new GetItemDescTask(this, true, true);
			mGetItemDescTask.execute();
		}

	}

	@Override
	public void onDestroy() {
		// Both requests are cancelled before the activity is torn down.
		if (mGetItemDescTask != null)
			mGetItemDescTask.cancel(true);
		if (mEditItemDescTask != null)
			mEditItemDescTask.cancel(true);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and album share one path: an OK result is read as an image Uri. The camera writes
		// the picture to the Uri it was given as EXTRA_OUTPUT and may return no intent; the album
		// returns the picture through data.getData().
		switch (requestCode) {
			case REQUEST_CAMERA:
			case REQUEST_ALBUM:
				if (resultCode == RESULT_OK) {
					// The camera result is read from the Uri made before launch; the album result
					// comes from data.getData().
					Uri uri = requestCode == REQUEST_CAMERA ? mCameraUri : data.getData();

					mPicPath = Utility.GetPathFromUri(this, uri);
					mPicUrl = "";
					// The file name is the last path segment, so "/sdcard/DCIM/a.jpg" gives
					// "a.jpg". mPicUrl was cleared just above, so submit returns the new local
					// path and not an old remote URL.
					String[] filename = mPicPath.split("/");
					mPicFileName = filename[filename.length - 1];

					// A scaled bitmap is shown rather than the full-size file.
					Bitmap bitmap = Utility.getScaleBitmap(this, mPicPath);

					mAQuery.id(R.id.iv_pic).image(bitmap);
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Add mode leaves at once. In edit mode back does not leave: it shows a confirm dialog
		// whose listener ends edit mode and shows the read-only text again, so a second back press
		// leaves.
		if (mIsAddMode) {
			super.onBackPressed();
		} else if (mIsEditMode) {
			UiUtility.showDialogTwoButton(this, getString(R.string.dialog_content_confirm_exit_page), getString(R.string.ok), getString(R.string.cancel),
					mExitPageClickListener);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 選擇攝影或相簿的Dialog
	 */
	private void showPicDialog() {
		// The order of the array matters, because index 0 starts the camera and index 1 the album.
		CharSequence[] items = getResources().getStringArray(R.array.array_pic_dialog);

		DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0: {
						// For the camera, an empty MediaStore image row is inserted to obtain an
						// output Uri, and that Uri is passed as EXTRA_OUTPUT.
						ContentValues value = new ContentValues();
						value.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
						// The insert gives the camera a content Uri to write its JPEG into.
						mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);

						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
						startActivityForResult(intent, REQUEST_CAMERA);
						break;
					}

					case 1: {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent, REQUEST_ALBUM);
						break;
					}
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, listner);
		builder.show();
	}

	private void initUI() {
		// Form layout: the editor and the add-picture hint are shown, and for the leading group
		// type the button reads save.
		if (mIsAddMode || mIsReopenMode) {
			mTvContent.setVisibility(View.GONE);
			mEtContent.setVisibility(View.VISIBLE);
			mTvAddPic.setVisibility(View.VISIBLE);
			if (mGroupType == EzBuyConstants.GroupType.leadingGroup) {
				mBtnSubmit.setVisibility(View.VISIBLE);
				mBtnSubmit.setText(R.string.save);
			}

			mEtContent.setText(mDesc);

			// A local path takes precedence over a URL. The path is Uri-decoded before it is
			// opened as a File, and 300 is passed as AQuery's target width.
			if (!TextUtils.isEmpty(mPicPathIntent)) {
				mAQuery.id(R.id.iv_pic).image(new File(Uri.decode(mPicPathIntent)), 300);
				mPicPath = mPicPathIntent;
				mPicFileName = mPicFileNameIntent;
			} else if (!TextUtils.isEmpty(mPicUrlIntent)) {
				String url = Uri.parse(mPicUrlIntent).toString();
				mAQuery.id(R.id.iv_pic).image(url);
				mPicUrl = mPicUrlIntent;
				mPicFileName = mPicFileNameIntent;
			}
		} else {
			// Read-only layout: the text view is shown and the editor is hidden until the button
			// switches to edit mode.
			mTvAddPic.setVisibility(View.GONE);

			setEditModeUI(false);

			// 目前開放給團主修改商品資訊，其他情況則沒有修改的button
			if (mGroupType == EzBuyConstants.GroupType.leadingGroup) {
				mBtnSubmit.setVisibility(View.VISIBLE);
				mBtnSubmit.setText(R.string.edit);
			} else {
				mBtnSubmit.setVisibility(View.GONE);
			}
		}
	}

	private void showUI(ItemDescData item) {
		if (item != null) {
			// Loads the server picture while the pb_pic progress view is shown; the two true flags
			// turn on AQuery's memory and file caching.
			String url = Uri.parse(item.imgUrl).toString();
			mAQuery.id(R.id.iv_pic).progress(R.id.pb_pic).image(url, true, true);

			// In reopen mode the server picture becomes the one returned on submit, and the frame
			// is made unclickable so the picture cannot be replaced here.
			if (mIsReopenMode) {
				mPicUrl = item.imgUrl;
				mPicFileName = item.imgFileName;
				mTvTitle.setVisibility(View.INVISIBLE);
				mLlInfo.setVisibility(View.INVISIBLE);
				mFlPic.setClickable(false);
			} else {
				mLlInfo.setVisibility(View.VISIBLE);
			}

			mTvTitle.setText(item.name);
			mTvPrice.setText(item.price);
			mTvPeople.setText(item.totalPeople);
			mTvAmount.setText(item.totalAmount);
			mTvAmountUnit.setText(item.unit);

			mEtContent.setText(item.desc);
			// Moves the cursor to the end of the loaded text.
			mEtContent.setSelection(mEtContent.getText().length());

			mTvContent.setText(item.desc);

			// Restores the four views that findViews hid.
			mTvPriceUnit.setVisibility(View.VISIBLE);
			mTvBought.setVisibility(View.VISIBLE);
			mTvPeopleUnit.setVisibility(View.VISIBLE);
			mTvVerticalLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True from the first button tap until a save passes or the exit dialog ends editing.
	 */
	private boolean mIsEditMode = false;

	private void setEditModeUI(boolean isEditMode) {
		if (isEditMode) {
			// Both branches disable the picture frame, so editing changes only the text.
			mFlPic.setEnabled(false);
			mTvContent.setVisibility(View.GONE);
			mEtContent.setVisibility(View.VISIBLE);
			mBtnSubmit.setText(R.string.save);
		} else {
			mFlPic.setEnabled(false);
			mTvContent.setVisibility(View.VISIBLE);
			mEtContent.setVisibility(View.GONE);
			mBtnSubmit.setText(R.string.edit);
		}
	}

	/**
	 * Ends edit mode without saving; the editor's text stays as typed but is hidden behind the
	 * unchanged read-only text.
	 */
	private DialogInterface.OnClickListener mExitPageClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mIsEditMode = false;
			setEditModeUI(false);
		}
	};

	/**
	 * Posts the group and item ids. On a pass result it builds an ItemDescData from the JSON
	 * result data and hands it to showUI; other result codes change nothing on screen.
	 */
	private class GetItemDescTask extends WebServiceTask {

		public GetItemDescTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// ShoppingGroupID
			nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", mGroupId));

			// MerchandiseID
			nameValuePairs.add(new BasicNameValuePair("MerchandiseID", mItemId));

			return WebUtility.getDataFromGatewayPost("https://shop-api.example/App/ShoppingGroup/GetMerchandise", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mResult = new WebServiceResult(result);

			if (mResult == null) {
				UiUtility.showToast(ItemDescriptionActivity.this, getString(R.string.toast_api_error));
			} else {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					JSONObject json = Utility.getJSONObject(mResult.getResultData());

					ItemDescData item = new ItemDescData(json);
					showUI(item);
				}
			}
		}
	}

	/**
	 * params[0] is the text to save. The member id from preferences is sent with the group and
	 * item ids.
	 */
	private class EditItemDescTask extends WebServiceTask {

		public EditItemDescTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String desc = params[0];

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// MemberID
			String memberId = EzBuySharePreference.getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));

			// ShoppingGroupID
			nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", mGroupId));

			// MerchandiseID
			nameValuePairs.add(new BasicNameValuePair("MerchandiseID", mItemId));

			// Explain
			nameValuePairs.add(new BasicNameValuePair("Explain", desc));

			return WebUtility.getDataFromGatewayPost("https://shop-api.example/App/ShoppingGroup/UpdateMerchandiseExplain", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mResult = new WebServiceResult(result);

			if (mResult == null) {
				UiUtility.showToast(ItemDescriptionActivity.this, getString(R.string.toast_api_error));
			} else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
				UiUtility.showToast(ItemDescriptionActivity.this, R.string.toast_save_success);
				// Edit mode ends only once the save passes; a failed save keeps the editor and
				// the next tap saves again.
				mIsEditMode = false;
				setEditModeUI(false);
				// The read-only view takes the saved text from the editor, so no reload is needed.
				mTvContent.setText(mEtContent.getText().toString());
			} else {
				// A failed save shows a toast only when the server sent a message.
				if (!TextUtils.isEmpty(mResult.getResultMessage())) {
					UiUtility.showToast(ItemDescriptionActivity.this, mResult.getResultMessage());
				}
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.fl_pic:
					showPicDialog();
					break;

				case R.id.btn_submit:
					// Form submit: the chosen picture and text go back through setResult and the
					// screen closes; the caller decides what to do with them.
					if (mIsAddMode || mIsReopenMode) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("EXTRAS_TAG", mItemTag);
						bundle.putString("EXTRAS_PIC_PATH", mPicPath);
						bundle.putString("EXTRAS_PIC_URL", mPicUrl);
						bundle.putString("EXTRAS_PIC_FILE_NAME", mPicFileName);
						bundle.putString("EXTRAS_DESC", mEtContent.getText().toString());
						intent.putExtras(bundle);

						setResult(RESULT_OK, intent);
						finish();
					} else {
						// The first tap opens the editor and the second tap saves. Any earlier
						// save is cancelled, so only the latest text is posted.
						if (!mIsEditMode) {
							setEditModeUI(true);
							mIsEditMode = true;
						} else {
							if (mEditItemDescTask != null)
								mEditItemDescTask.cancel(true);
							mEditItemDescTask = new EditItemDescTask(ItemDescriptionActivity.this, true, true);
							mEditItemDescTask.execute(mEtContent.getText().toString());
						}
					}
					break;
			}
		}
	};

}
