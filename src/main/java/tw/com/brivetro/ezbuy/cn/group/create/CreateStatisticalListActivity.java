/*
 * Screen where a group leader builds the item list of a group buy, one row per item with name,
 * price and unit, plus a description and picture edited in ItemDescriptionActivity. Rows live in
 * mArrayItem, where each row's index equals its tag, and deleting a row leaves a null slot in its
 * place. Pressing next validates the rows and serializes the named ones to JSON. That JSON goes to
 * SelectFriendActivity together with the passed-through group data and a combined picture path
 * list. In reopen mode the existing items are fetched from the server and filled into the rows,
 * and no new rows can be added.
 */
package tw.com.brivetro.ezbuy.cn.group.create;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.group.create.view.CustomItemStatisticalListView;
import tw.com.brivetro.ezbuy.cn.group.desc.ItemDescriptionActivity;
import tw.com.brivetro.ezbuy.cn.group.desc.define.ItemDescData;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.define.OrderData;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.define.OrderListData;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.push.SelectFriendActivity;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class CreateStatisticalListActivity extends BaseActivity {

	/**
	 * Row declared in the layout, always at index 0 and tag 0; it gets no delete listener, so it
	 * cannot be removed.
	 */
	private CustomItemStatisticalListView mViewItem1;
	/**
	 * Every row ever created, in creation order; a row's position here is the tag used by its
	 * click listeners and by the description page result.
	 */
	private ArrayList<CustomItemStatisticalListView> mArrayItem = new ArrayList<CustomItemStatisticalListView>();
	private LinearLayout mLlContainerItem;
	private LinearLayout mLlAddItem;
	/**
	 * Tag of the row awaiting delete confirmation, kept between the delete click and the dialog's
	 * OK callback.
	 */
	private int mDeleteItemTag;
	private boolean mIsReopen;
	/**
	 * Set only in reopen mode, otherwise it keeps its default null and is sent as such to the
	 * description page and to both requests.
	 */
	private String mGroupId;

	private static final int REQUEST_CODE_EDIT_DESC = 0;

	/**
	 * Group data from the previous screen, forwarded unchanged to SelectFriendActivity.
	 */
	private String mGroupData;

	private ArrayList<String> mArrayPicPath;
	private GetStatisticalDataTask mGetStatisticalDataTask;
	private GetItemDescTask mGetItemDescTask;

	@Override
	protected int setContentView() {
		return R.layout.activity_create_statistical_list;
	}

	@Override
	protected void getExtras() {
		// Picture paths handed in by the previous screen; generateJSON rebuilds this list from the
		// same extra before appending item pictures.
		mArrayPicPath = getIntent().getExtras().getStringArrayList("EXTRAS_PIC_PATH");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mIsReopen = bundle.getBoolean("EXTRAS_IS_REOPEN", false);
			if (mIsReopen) {
				mGroupId = bundle.getString("EXTRAS_GROUP_ID", "");
			}
			mGroupData = bundle.getString("EXTRAS_GROUP_DATA", "");
		}
	}

	@Override
	protected void findViews() {
		mViewItem1 = (CustomItemStatisticalListView) findViewById(R.id.view_item1);
		// The first row cannot be deleted, so its delete control is hidden.
		mViewItem1.showTvDelete(false);

		if (mArrayItem == null) {
			mArrayItem = new ArrayList<CustomItemStatisticalListView>();
		}

		mViewItem1.setBtnEditItemDescOnClickListener(mEditItemDescOnClickListener);
		// The list is empty at this point, so this row takes tag 0 and index 0.
		mViewItem1.setConponentTag(mArrayItem.size());
		mViewItem1.setTag(mArrayItem.size());
		mArrayItem.add(mViewItem1);

		mLlContainerItem = (LinearLayout) findViewById(R.id.ll_container_item);
		mLlAddItem = (LinearLayout) findViewById(R.id.ll_add_item);
		mLlAddItem.setOnClickListener(mOnClickListener);

		findViewById(R.id.btn_next_step).setOnClickListener(mOnClickListener);
	}

	/**
	 * 設定是否顯示下方區塊
	 */
	@Override
	protected boolean isBottomBar() {
		return true;
	}

	/**
	 * 設定是否點選下方區塊後需要通知
	 */
	@Override
	protected boolean isNotifyWhenPressBottomBar() {
		return true;
	}

	/**
	 * 設定是否顯示被通知數字
	 */
	@Override
	protected boolean isNotifyExist() {
		return false;
	}

	/**
	 * 取得activity實體
	 */
	@Override
	protected Activity thisActivity() {
		return this;
	}

	/**
	 * 設定點選下方區塊要顯示的圖示
	 */
	@Override
	protected BottomBarType getBottomBarType() {
		return BottomBarType.leading_group;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// initUI needs findViews to have run, because it adds to mLlContainerItem and mArrayItem.
		// It creates the second row (index 1) that setReopenUI fills before adding further rows.
		initUI();
		if (mIsReopen) {
			startGetStatisticalDataTask();
			// INVISIBLE rather than GONE keeps the add row's space. checkCustomItemCount only ever
			// switches it to GONE in reopen mode, never back to VISIBLE.
			mLlAddItem.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// Stops requests still in flight when the screen goes away.
		if (mGetStatisticalDataTask != null) {
			mGetStatisticalDataTask.cancel(true);
		}
		if (mGetItemDescTask != null) {
			mGetItemDescTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_EDIT_DESC:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					int tag = bundle.getInt("EXTRAS_TAG", -1);

					String picPath = bundle.getString("EXTRAS_PIC_PATH", "");
					String picUrl = bundle.getString("EXTRAS_PIC_URL", "");
					String picFileName = bundle.getString("EXTRAS_PIC_FILE_NAME", "");
					String desc = bundle.getString("EXTRAS_DESC", "");
					// The tag must point inside mArrayItem. Picture path and URL are only
					// overwritten when non-empty, so a result without a new picture keeps the old
					// one, while file name and description are always replaced.
					if (tag != -1 && mArrayItem.size() > tag) {
						CustomItemStatisticalListView item = mArrayItem.get(tag);
						if (!TextUtils.isEmpty(picPath)) {
							item.setPicPath(picPath);
						}
						if (!TextUtils.isEmpty(picUrl)) {
							item.setPicUrl(picUrl);
						}
						item.setPicFileName(picFileName);
						item.setDesc(desc);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; only OK in the confirmation dialog calls finish.
		UiUtility.showDialogTwoButton(this, getString(R.string.dialog_content_confirm_exit_page),
				getString(R.string.ok), getString(R.string.cancel), mExitPageClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UiUtility.hideKeyboard(CreateStatisticalListActivity.this);
			switch (v.getId()) {
			case R.id.btn_next_step:
				if (checkInputValid()) {
					gotoNextPage();
				}
				break;
			case R.id.ll_add_item:
				// Null data adds an empty row, then re-evaluates the add row's visibility.
				setCustomItemView(null);
				break;
			}
		}
	};

	private DialogInterface.OnClickListener mExitPageClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	private View.OnClickListener mTvDeleteOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog callback receives no view, so the row's tag is stored here first.
			mDeleteItemTag = (Integer) v.getTag();
			UiUtility.showDialogTwoButton(CreateStatisticalListActivity.this,
					getString(R.string.dialog_content_delete_statistical_item), getString(R.string.ok),
					getString(R.string.cancel), mTvDeleteOkOnClickListener);
		}
	};

	private View.OnClickListener mEditItemDescOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tag equals index in mArrayItem, so it locates the row directly.
			int tag = (Integer) v.getTag();
			CustomItemStatisticalListView view = mArrayItem.get(tag);
			goToItemDescPage(view, tag);
		}
	};

	private DialogInterface.OnClickListener mTvDeleteOkOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			CustomItemStatisticalListView view = mArrayItem.get(mDeleteItemTag);
			mLlContainerItem.removeView(view);
			view = null;
			// The slot is set to null instead of being removed, so later rows stay at indexes
			// equal to their tags. For example, deleting tag 2 from rows 0 to 4 leaves rows 3 and
			// 4 at indexes 3 and 4.
			mArrayItem.set(mDeleteItemTag, view);
			checkCustomItemCount();
		}
	};

	private void goToItemDescPage(CustomItemStatisticalListView view, int tag) {
		Intent intent = new Intent(CreateStatisticalListActivity.this, ItemDescriptionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("EXTRAS_TAG", tag);
		// Always opens the description page in reopen and add mode, passing the row's current
		// values. The reply arrives in onActivityResult with the same tag.
		bundle.putBoolean("EXTRAS_REOPEN_MODE", true);
		bundle.putString("EXTRAS_GROUP_ID", mGroupId);
		bundle.putString("EXTRAS_ITEM_ID", view.getItemId());
		bundle.putBoolean("EXTRAS_ADD_MODE", true);
		bundle.putString("EXTRAS_DESC", view.getDesc());
		bundle.putString("EXTRAS_PIC_PATH", view.getPicPath());
		bundle.putString("EXTRAS_PIC_URL", view.getPicUrl());
		bundle.putString("EXTRAS_PIC_FILE_NAME", view.getPicFileName());
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_EDIT_DESC);
	}

	private void initUI() {
		setCustomItemView(null);
	}

	/**
	 * Server items map onto rows by position. Item 0 fills the layout row, item 1 fills the row
	 * created by initUI, and each further item creates a new row. With four items, two new rows
	 * are added, at indexes 2 and 3.
	 */
	private void setReopenUI(ArrayList<OrderListData> arrayListData) {
		for (int i = 0; i < arrayListData.size(); i++) {
			if (i == 0) {
				mViewItem1.setName(arrayListData.get(i).itemName);
				mViewItem1.setPrice(arrayListData.get(i).itemPrice);
				mViewItem1.setUnit(arrayListData.get(i).itemUnit);
				mViewItem1.setItemId(arrayListData.get(i).itemId);
			} else if (i == 1) {
				CustomItemStatisticalListView view = mArrayItem.get(i);
				view.setName(arrayListData.get(i).itemName);
				view.setPrice(arrayListData.get(i).itemPrice);
				view.setUnit(arrayListData.get(i).itemUnit);
				view.setItemId(arrayListData.get(i).itemId);
			} else {
				setCustomItemView(arrayListData.get(i));
			}
		}
	}

	private void setCustomItemView(OrderListData data) {
		addCustomItemView(data);
		checkCustomItemCount();
	}

	private void addCustomItemView(OrderListData data) {
		CustomItemStatisticalListView view = new CustomItemStatisticalListView(this);
		view.setTvDeleteOnClickListener(mTvDeleteOnClickListener);
		view.setBtnEditItemDescOnClickListener(mEditItemDescOnClickListener);
		// The tag is the list size before adding, so it equals the index the row is about to take.
		// Null slots still count, so a tag is never reused after a deletion.
		view.setConponentTag(mArrayItem.size());
		view.setTag(mArrayItem.size());
		if (data != null) {
			view.setName(data.itemName);
			view.setPrice(data.itemPrice);
			view.setUnit(data.itemUnit);
			view.setItemId(data.itemId);
		}
		mLlContainerItem.addView(view);
		mArrayItem.add(view);
	}

	/**
	 * 根據品項個數限制新增
	 */
	private void checkCustomItemCount() {
		// Counts only non-null slots, because deleted items stay in mArrayItem as null. With 12 or
		// more live items the add row is hidden, so 12 is the item limit. In reopen mode it is
		// never shown again.
		int arraySize = 0;
		if (mArrayItem != null && mArrayItem.size() > 0) {
			for (int i = 0; i < mArrayItem.size(); i++) {
				if (mArrayItem.get(i) != null) {
					arraySize++;
				}
			}
		}
		if (arraySize >= 12) {
			mLlAddItem.setVisibility(View.GONE);
		} else if (!mIsReopen) {
			mLlAddItem.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requires at least two slots, the layout row plus the one initUI adds. Only the row at index
	 * 0 is checked for name, price and unit; later rows are not validated here.
	 */
	private boolean checkInputValid() {
		boolean result = true;
		if (mArrayItem != null && mArrayItem.size() > 1) {
			CustomItemStatisticalListView item = mArrayItem.get(0);
			if (TextUtils.isEmpty(item.getName()) || TextUtils.isEmpty(item.getPrice())
					|| TextUtils.isEmpty(item.getUnit())) {
				UiUtility.showToast(CreateStatisticalListActivity.this,
						R.string.dialog_content_least_one_statistical_item);
				result = false;
			}
		} else {
			UiUtility.showToast(CreateStatisticalListActivity.this, R.string.dialog_content_least_one_statistical_item);
			result = false;
		}
		return result;

	}

	private String generateJSON() {
		// Builds one JSON object per row whose name is non-empty, and keeps mArrayPicPath in step
		// with it.
		JSONArray data = new JSONArray();
		// Each call starts again from the paths passed in, so pressing next again does not add the
		// item paths twice.
		mArrayPicPath = new ArrayList<String>(getIntent().getExtras().getStringArrayList("EXTRAS_PIC_PATH"));
		for (int i = 0; i < mArrayItem.size(); i++) {
			try {
				// Rows with an empty name are left out. A null slot from deletion throws inside
				// the try, and the catch skips it, so deleted rows add nothing.
				if (!TextUtils.isEmpty(mArrayItem.get(i).getName())) {
					JSONObject json = new JSONObject();
					json = Utility.putObjectToJSONObject(json, "MerchandiseName", mArrayItem.get(i).getName());
					json = Utility.putObjectToJSONObject(json, "MerchandisePrice", mArrayItem.get(i).getPrice());
					json = Utility.putObjectToJSONObject(json, "MerchandiseUnit", mArrayItem.get(i).getUnit());
					json = Utility.putObjectToJSONObject(json, "MerchandiseFileName",
							mArrayItem.get(i).getPicFileName());
					json = Utility.putObjectToJSONObject(json, "MerchandiseExplain", mArrayItem.get(i).getDesc());
					data.put(json);
					// Item picture paths are appended after the incoming paths, in the same order
					// as the JSON items. With 2 incoming paths and 3 named rows, the list holds 5
					// entries, and the items' paths sit at positions 2 to 4.
					mArrayPicPath.add(mArrayItem.get(i).getPicPath());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data.toString();
	}

	/**
	 * 下一步，資料新增，選擇朋友
	 */
	private void gotoNextPage() {
		// generateJSON must run first because it rebuilds mArrayPicPath, which is attached to the
		// intent below.
		String json = generateJSON();
		Log.d("qn", json);
		Intent intent = new Intent(this, SelectFriendActivity.class);

		intent.putStringArrayListExtra("EXTRAS_PIC_PATH", mArrayPicPath);

		Bundle bundle = new Bundle();
		bundle.putBoolean("EXTRAS_IS_CREATE_GROUP", true);
		bundle.putString("EXTRAS_GROUP_DATA", mGroupData);
		bundle.putString("EXTRAS_ITEM_DATA", json);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 從server取得統計單品項資料
	 */
	private void startGetStatisticalDataTask() {
		// Cancels any earlier fetch so at most one statistical data request is running.
		if (mGetStatisticalDataTask != null) {
			mGetStatisticalDataTask.cancel(true);
		}
		mGetStatisticalDataTask = new GetStatisticalDataTask(this);
		mGetStatisticalDataTask.execute();
	}

	/**
	 * 從server取得品項資料
	 */
	private void startGetItemDescTask(CustomItemStatisticalListView finalView, int tag, String itemId) {
		// Replaces any running description request; only the latest row's request continues.
		if (mGetItemDescTask != null) {
			mGetItemDescTask.cancel(true);
		}
		mGetItemDescTask = new GetItemDescTask(this, finalView, tag);
		mGetItemDescTask.execute(itemId);
	}

	/**
	 * 取得統計表資料
	 */
	private class GetStatisticalDataTask extends WebServiceTask {

		/**
		 * Loads the existing order report for mGroupId and hands its item list to setReopenUI.
		 */
		public GetStatisticalDataTask(Context context) {
			super(context, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", mGroupId));
			return WebUtility.getDataFromGatewayPost(
					"https://shop-api.example/App/ShoppingGroup/GetOrderReport", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(CreateStatisticalListActivity.this, getString(R.string.toast_api_error));
			} else {
				// Only a pass result code fills the rows; any other code shows the server's
				// message when it has one.
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					JSONObject json = Utility.getJSONObject(mResult.getResultData());
					OrderData orderData = new OrderData(json);
					if (orderData != null) {
						setReopenUI(orderData.arrayListData);
					}
				} else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(CreateStatisticalListActivity.this, mResult.getResultMessage());
					}
				}
			}
		}

	}

	/**
	 * 取得品項資料
	 */
	private class GetItemDescTask extends WebServiceTask {
		/**
		 * Row and tag captured at construction, used after the reply to update that row and open
		 * its description page.
		 */
		private CustomItemStatisticalListView view;
		private int tag;

		public GetItemDescTask(Context context, CustomItemStatisticalListView finalView, int tag) {
			super(context, true, true);
			this.view = finalView;
			this.tag = tag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The item ID is the single argument given to execute by startGetItemDescTask.
			String itemId = params[0];
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", mGroupId));
			nameValuePairs.add(new BasicNameValuePair("MerchandiseID", itemId));
			return WebUtility.getDataFromGatewayPost(
					"https://shop-api.example/App/ShoppingGroup/GetMerchandise", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(CreateStatisticalListActivity.this, getString(R.string.toast_api_error));
			} else {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					JSONObject json = Utility.getJSONObject(mResult.getResultData());
					ItemDescData data = new ItemDescData(json);
					// The server's description and image URL replace the row's values, and the
					// picture is marked as not local. The description page then opens for the same
					// tag, so its result updates this row.
					view.setDesc(data.desc);
					view.setIsItemPicLocal(false);
					view.setPicUrl(data.imgUrl);
					goToItemDescPage(view, tag);
				} else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(CreateStatisticalListActivity.this, mResult.getResultMessage());
					}
				}
			}
		}

	}
}
