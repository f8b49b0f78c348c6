/*
 * Lets the signed-in member name a new friend group and pick its members from a paged friend list.
 * The list holds one pinned section header followed by friend rows, which FriendListTask loads 50
 * per page. The scroll listener asks for the next page when the bottom is reached, and mHasData,
 * mIsLoading and mCurrentPage carry the paging state between the scroll listener and the task
 * callbacks. Tapping a friend row toggles its isSelect flag, and the header shows how many rows
 * are selected. Save checks that a name is entered and at least one friend is picked. It then
 * sends the name and the selected member ids through CreateFriendGroup, which closes the screen
 * with RESULT_OK on success.
 */
package tw.com.brivetro.ezbuy.cn.friend.friendgroup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.friend.define.FriendData;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class CreateFriendGroupActivity extends BaseActivity {
    /**
     * The same list object is handed to FriendListAdapter in findViews, so the header row added
     * there is position 0 of what the adapter shows.
     */
    private ArrayList<FriendData> mArrayFriendData;
    private PinnedSectionListView mListView;
    private FriendListAdapter mFriendListAdapter;
    /**
     * A page that comes back with fewer than this many rows is taken as the last one.
     */
    private final int PAGE_DATA = 50;
    private EditText mEtGroupName;
    private Button mBtnSave;

    @Override
    protected int setContentView() {
        return R.layout.activity_friend_create_friend_group;
    }

    @Override
    protected void getExtras() {

    }

    /**
     * Holds the views of one recycled row; depending on which layout was inflated, only the
     * section fields or only the child fields are filled.
     */
    public class ViewHolder {
        private TextView tv_section_name;
        private TextView tv_count;
        private TextView tv_slash;
        private TextView tv_total_count;
        private TextView tv_name;
        private ImageView iv_checkbox;
    }

    @Override
    protected void findViews() {
        mEtGroupName = (EditText) findViewById(R.id.et_group_name);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(mOnClickListener);

        // The header row goes in first so it stays above every friend row that later pages append.
        mArrayFriendData = new ArrayList<>();
        FriendData data = new FriendData();
        data.itemType = FriendData.SECTION;
        data.sectionName = getString(R.string.group_friend);
        mArrayFriendData.add(data);

        mListView = (PinnedSectionListView) findViewById(R.id.listView);
        mListView.setShadowVisible(false);

        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnScrollListener(mOnScrollListener);

        mFriendListAdapter = new FriendListAdapter(this, mArrayFriendData);
        mListView.setAdapter(mFriendListAdapter);

    }

    /**
     * Rows whose view type is SECTION stay pinned at the top of the list while it scrolls.
     */
    private class FriendListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        private LayoutInflater mInflater;
        private ArrayList<FriendData> mArrayFriendData;

        public FriendListAdapter(Context aContext, ArrayList<FriendData> data) {
            mInflater = LayoutInflater.from(aContext);
            mArrayFriendData = data;
        }

        @Override
        public int getCount() {
            return mArrayFriendData.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayFriendData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View aConvertView, ViewGroup parent) {
            final FriendData aFriendData = mArrayFriendData.get(position);
            ViewHolder vHolder;
            // Android hands back only a convertView inflated for the same view type, and
            // getItemViewType reports itemType, so the tag of a reused view holds the holder for
            // this kind of row.
            if (aConvertView == null) {
                vHolder = new ViewHolder();
                if (aFriendData.itemType == FriendData.SECTION) {
                    aConvertView = mInflater.inflate(R.layout.item_friend_list_section, null);
                    vHolder.tv_section_name = (TextView) aConvertView.findViewById(R.id.tv_section_name);
                    vHolder.tv_count = (TextView) aConvertView.findViewById(R.id.tv_count);
                    vHolder.tv_slash = (TextView) aConvertView.findViewById(R.id.tv_slash);
                    vHolder.tv_total_count = (TextView) aConvertView.findViewById(R.id.tv_total_count);
                    aConvertView.setTag(vHolder);
                } else if (aFriendData.itemType == FriendData.CHILD) {
                    aConvertView = mInflater.inflate(R.layout.item_friend_list_child, null);
                    vHolder.tv_name = (TextView) aConvertView.findViewById(R.id.tv_name);
                    vHolder.iv_checkbox = (ImageView) aConvertView.findViewById(R.id.iv_checkbox);
                    aConvertView.setTag(vHolder);
                }

            } else {
                vHolder = (ViewHolder) aConvertView.getTag();
            }
            if (aFriendData.itemType == FriendData.SECTION) {
                vHolder.tv_count.setVisibility(View.VISIBLE);
                vHolder.tv_slash.setVisibility(View.VISIBLE);
                vHolder.tv_total_count.setVisibility(View.VISIBLE);
                vHolder.tv_section_name.setText(aFriendData.sectionName);
                // The header number counts selected rows across everything loaded so far, for
                // example 3 when three friends are ticked. It is recomputed on every bind, which
                // follows each notifyDataSetChanged.
                if (mArrayFriendData != null && mArrayFriendData.size() > 0) {
                    int selectedCount = 0;
                    for (FriendData item : mArrayFriendData) {
                        if (item.isSelect)
                            selectedCount++;
                    }
                    vHolder.tv_count.setText(String.valueOf(selectedCount));
                } else {
                    vHolder.tv_count.setText("0");
                }
            } else if (aFriendData.itemType == FriendData.CHILD) {
                vHolder.iv_checkbox.setVisibility(View.VISIBLE);
                vHolder.tv_name.setText(aFriendData.phone);
                if (aFriendData.isSelect) {
                    vHolder.iv_checkbox.setSelected(true);
                } else {
                    vHolder.iv_checkbox.setSelected(false);
                }
            }
            return aConvertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mArrayFriendData.get(position).itemType;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == FriendData.SECTION;
        }

        public void initData(ArrayList<FriendData> data) {
            mArrayFriendData = new ArrayList<FriendData>();
            mArrayFriendData = data;
        }

        /**
         * Appends a whole page after the existing rows; a null or empty page changes nothing.
         */
        public void addData(ArrayList<FriendData> data) {
            if (data != null && data.size() > 0) {
                if (mArrayFriendData == null) {
                    mArrayFriendData = new ArrayList<FriendData>();
                }
                for (FriendData aFriendData : data) {
                    mArrayFriendData.add(aFriendData);
                }
            }
        }

        public void addData(FriendData aFriendData) {
            if (aFriendData != null) {
                mArrayFriendData.add(aFriendData);
            }
        }

        public void removeAllData() {
            mArrayFriendData = new ArrayList<FriendData>();
        }

        /**
         * A position past the end is ignored instead of throwing.
         */
        public void removeData(int position) {
            if (mArrayFriendData.size() > position) {
                mArrayFriendData.remove(position);
            }
        }

        /**
         * Every row whose memberId matches is removed, so repeated entries for one member all go.
         */
        public void removeData(String memberID) {
            if (mArrayFriendData != null && mArrayFriendData.size() > 0) {
                // Section items carry no member id; remove through the iterator while walking the list
                Iterator<FriendData> iterator = mArrayFriendData.iterator();
                while (iterator.hasNext()) {
                    FriendData friendData = iterator.next();
                    if (friendData.memberId != null && friendData.memberId.equals(memberID)) {
                        iterator.remove();
                    }
                }
            }
        }

        /**
         * Replaces the row in place; the caller must call notifyDataSetChanged for the list to
         * redraw.
         */
        public void updateItem(int position, FriendData data) {
            mArrayFriendData.set(position, data);
        }

        public ArrayList<FriendData> getAllData() {
            return mArrayFriendData;
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save:
                    UiUtility.hideKeyboard(CreateFriendGroupActivity.this);
                    // The name check comes before the selection check, so an empty name is
                    // reported even when no friend is picked.
                    if (TextUtils.isEmpty(mEtGroupName.getText().toString())) {
                        UiUtility.showToast(CreateFriendGroupActivity.this, R.string.toast_friend_group_name_empty);
                    } else {
                        if (checkSelectCountValid()) {
                            startCreateFriendGroupTask(mEtGroupName.getText().toString(), getSelectData());
                        } else {
                            UiUtility.showToast(CreateFriendGroupActivity.this, R.string.toast_select_null_friend);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Stops at the first selected row. The header can never count, because onItemClick toggles
     * only CHILD rows.
     */
    private boolean checkSelectCountValid() {
        try {
            ArrayList<FriendData> allData = mFriendListAdapter.getAllData();
            if (allData != null && allData.size() > 0) {
                for (FriendData friendData : allData) {
                    if (friendData.isSelect) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Builds JSON array text of the selected member ids, sent as the Data field. For example, two
     * selected members "A7" and "B2" give ["A7","B2"].
     */
    private String getSelectData() {
        JSONArray selectedMemberIds = new JSONArray();
        try {
            ArrayList<FriendData> allData = mFriendListAdapter.getAllData();
            if (allData != null && allData.size() > 0) {
                for (FriendData friendData : allData) {
                    if (friendData.isSelect) {
                        selectedMemberIds.put(friendData.memberId);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return selectedMemberIds.toString();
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
        return CreateFriendGroupActivity.this;
    }

    @Override
    protected BottomBarType getBottomBarType() {
        return BottomBarType.friend;
    }

    /**
     * Paging state shared by onScroll and FriendListTask: mHasData turns false after a short or
     * empty page, mIsLoading blocks new requests while one runs, and mCurrentPage is the last page
     * asked for.
     */
    private boolean mHasData = true;
    private boolean mIsLoading = false;
    private int mCurrentPage = 1;
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                FriendData aFriendData = (FriendData) mFriendListAdapter.getItem(position);
                // Only friend rows toggle; taps on the header do nothing.
                if (aFriendData.itemType == FriendData.CHILD) {
                    if (aFriendData.isSelect) {
                        aFriendData.isSelect = false;
                    } else {
                        aFriendData.isSelect = true;
                    }
                    mFriendListAdapter.updateItem(position, aFriendData);
                    mFriendListAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Fires when the last row is on screen and the list is taller than the screen. For
            // example, firstVisibleItem 40 plus visibleItemCount 11 equals totalItemCount 51,
            // which requests the next page. The totalItemCount check keeps a list that fits on
            // screen from loading on its own, and mIsLoading stops repeated scroll callbacks from
            // sending the same page twice.
            if (mHasData && !mIsLoading && ((firstVisibleItem + visibleItemCount) == totalItemCount) && (totalItemCount > visibleItemCount)) {
                // The page number moves ahead before the request. onPostExecute or onCancelled
                // steps it back if that request fails or is cancelled.
                mCurrentPage++;
                mIsLoading = true;
                startFriendListTask(String.valueOf(mCurrentPage));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Page 1 loads when the screen is created; later pages come only from scrolling.
        startFriendListTask(String.valueOf(mCurrentPage));
    }

    @Override
    public void onDestroy() {
        if (mFriendListTask != null) {
            mFriendListTask.cancel(true);
        }
        if (mCreateFriendGroup != null) {
            mCreateFriendGroup.cancel(true);
        }
        super.onDestroy();
    }

    private FriendListTask mFriendListTask;

    private void startFriendListTask(String page) {
        // Only one list request runs at a time; starting a new one cancels the previous one.
        if (mFriendListTask != null) {
            mFriendListTask.cancel(true);
        }
        mFriendListTask = new FriendListTask(CreateFriendGroupActivity.this, true, true);
        mFriendListTask.execute(page);
    }

    private class FriendListTask extends WebServiceTask {
        public FriendListTask(Context aContext, boolean isNeedProgressDialog, boolean isNeedNoNetworkToast) {
            super(aContext, isNeedProgressDialog, isNeedNoNetworkToast);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The page number arrives as text from startFriendListTask.
            String page = params[0];

            ArrayList<NameValuePair> aNvps = new ArrayList<NameValuePair>();
            String memberID = EzBuySharePreference.getInstance().getMemberId();
            aNvps.add(new BasicNameValuePair("MemberID", memberID));
            aNvps.add(new BasicNameValuePair("Page", page));
            return WebUtility.getDataFromGatewayPost("http://shop.example/App/Friends/List", aNvps);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mResult = new WebServiceResult(result);
            if (mResult == null) {
                UiUtility.showToast(CreateFriendGroupActivity.this, getString(R.string.toast_api_error));
            } else {
                if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
                    JSONObject aJSonObject = Utility.getJSONObject(mResult.getResultData());
                    JSONArray aDataArray = Utility.getJSonArrayFromJSonObject(aJSonObject, "MemberData");
                    if (aDataArray != null && aDataArray.length() > 0) {
                        ArrayList<FriendData> aFriendDatas = new ArrayList<FriendData>();
                        // A malformed entry is logged and skipped, and the rest of the page is
                        // still added.
                        for (int i = 0; i < aDataArray.length(); i++) {
                            try {
                                JSONObject aTempJsonObject = aDataArray.getJSONObject(i);
                                FriendData aFriendData = new FriendData(FriendData.CHILD, aTempJsonObject);
                                aFriendDatas.add(aFriendData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The count is taken after bad entries are skipped. A page of 50 with one
                        // malformed entry yields 49 rows and also ends paging.
                        if (aFriendDatas != null && aFriendDatas.size() < PAGE_DATA) {
                            mHasData = false;
                        }
                        mFriendListAdapter.addData(aFriendDatas);
                        mFriendListAdapter.notifyDataSetChanged();
                    } else {
                        // An empty or absent MemberData array also ends paging.
                        mHasData = false;
                    }
                } else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                    UiUtility.showToast(CreateFriendGroupActivity.this, mResult.getResultMessage());
                }
                // A later page that failed is asked for again on the next scroll.
                if (mResult.getResultCode() != EzBuyConstants.GatewayResult.pass && mCurrentPage > 1) {
                    mCurrentPage--;
                }
                // Cleared in every outcome with a result object, so the next scroll can load
                // again.
                mIsLoading = false;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Undoes the advance made in onScroll; the page never drops below 1.
            if (mCurrentPage > 1) {
                mCurrentPage--;
            }
            mIsLoading = false;
        }
    }

    private CreateFriendGroup mCreateFriendGroup;

    private void startCreateFriendGroupTask(String groupName, String data) {
        // Only one create request runs at a time; tapping Save again cancels the one in flight.
        if (mCreateFriendGroup != null) {
            mCreateFriendGroup.cancel(true);
        }
        mCreateFriendGroup = new CreateFriendGroup(CreateFriendGroupActivity.this, true, true);
        mCreateFriendGroup.execute(groupName, data);
    }

    private class CreateFriendGroup extends WebServiceTask {
        public CreateFriendGroup(Context aContext, boolean isNeedProgressDialog, boolean isNeedNoNetworkToast) {
            super(aContext, isNeedProgressDialog, isNeedNoNetworkToast);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Expects the group name and then the id array text from getSelectData, in that order.
            String groupName = params[0];
            String data = params[1];
            ArrayList<NameValuePair> aNvps = new ArrayList<NameValuePair>();
            String memberID = EzBuySharePreference.getInstance().getMemberId();
            aNvps.add(new BasicNameValuePair("MemberID", memberID));
            aNvps.add(new BasicNameValuePair("GroupName", groupName));
            aNvps.add(new BasicNameValuePair("Data", data));
            aNvps.add(new BasicNameValuePair("ActionType", "1"));
            return WebUtility.getDataFromGatewayPost("http://shop.example/App/Friends/AddGroup", aNvps);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mResult = new WebServiceResult(result);
            if (mResult == null) {
                UiUtility.showToast(CreateFriendGroupActivity.this, getString(R.string.toast_api_error));
            } else {
                if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
                    UiUtility.showToast(CreateFriendGroupActivity.this, R.string.toast_save_success);
                    // Hands RESULT_OK to the activity that started this one for a result, then
                    // closes this screen.
                    CreateFriendGroupActivity.this.setResult(Activity.RESULT_OK);
                    CreateFriendGroupActivity.this.finish();
                } else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                    UiUtility.showToast(CreateFriendGroupActivity.this, mResult.getResultMessage());
                }
            }
        }
    }
}
