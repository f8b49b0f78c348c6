/*
 * Shows the signed-in member's followed group list as a pinned-section list, fetching it page by
 * page from the gateway and letting a long press remove one entry. onActivityCreated requests page
 * 1. Later pages are requested by the scroll listener when the last row is visible, and
 * mCurrentPage, mHasData and mIsLoading are shared between that listener and the load task's
 * callbacks. Each successful page is parsed into FriendData rows and appended to one list that the
 * fragment and its adapter share. A long press on a child row stores its memberId and asks for
 * confirmation; the delete task then removes every row with that id once the gateway reports
 * success.
 */
package tw.com.brivetro.ezbuy.cn.friend;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseFragment;
import tw.com.brivetro.ezbuy.cn.friend.define.FriendData;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class FollowGroupListFragment extends BaseFragment {

    /**
     * Threshold for the last page: a page whose built row list, header included, is shorter than
     * this ends paging.
     */
    private final int PAGE_DATA = 50;
    private ArrayList<FriendData> mArrayFriendData = new ArrayList<FriendData>();
    private FollowGroupListAdapter mFollowGroupListAdapter;
    private PinnedSectionListView mListView;
    private TextView mTvNoContent;
    /**
     * Cleared once a page comes back short or empty; the scroll listener then stops requesting
     * pages.
     */
    private boolean mHasData = true;
    private int mCurrentPage = 1;
    /**
     * Set by the scroll listener before a page request and cleared by the load task's callbacks,
     * so one scroll burst requests only one page.
     */
    private boolean mIsLoading = false;
    private FollowGroupListTask mFollowGroupListTask;
    private DeleteGroupFriendTask mDeleteGroupFriendTask;
    /**
     * Holds the id picked by a long press until the dialog's OK or Cancel handler uses and clears
     * it.
     */
    private String mDeleteMemberId = null;

    public static FollowGroupListFragment newInstance() {
        return new FollowGroupListFragment();
    }

    public FollowGroupListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friend_follow_group_list, container, false);

        // A new list object each time the view is rebuilt; the adapter built below keeps this same
        // object, so rows appended through the adapter are the rows this field holds.
        mArrayFriendData = new ArrayList<FriendData>();
        // The rebuilt list starts empty, so paging starts again from page 1.
        mCurrentPage = 1;
        mHasData = true;

        mListView = (PinnedSectionListView) rootView.findViewById(R.id.listView);
        mListView.setShadowVisible(false);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        mFollowGroupListAdapter = new FollowGroupListAdapter(getActivity(), mArrayFriendData);
        mListView.setAdapter(mFollowGroupListAdapter);

        mTvNoContent = (TextView) rootView.findViewById(R.id.tv_no_content);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads the first page once the activity exists, since the task takes getActivity() as its
        // context.
        startFollowGroupListTask(String.valueOf(mCurrentPage));
    }

    @Override
    public void onDestroy() {
        // Both tasks are cancelled with interruption so an in-flight request can stop while the
        // fragment is torn down.
        if (mFollowGroupListTask != null) {
            mFollowGroupListTask.cancel(true);
        }

        if (mDeleteGroupFriendTask != null) {
            mDeleteGroupFriendTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Shows the list when the adapter has at least one row, even a lone section header, and
     * otherwise the empty-state text; a null adapter counts as empty.
     */
    private void checkListViewHasData() {
        if (mFollowGroupListAdapter != null) {
            if (mFollowGroupListAdapter.getCount() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mTvNoContent.setVisibility(View.GONE);
            } else {
                mListView.setVisibility(View.GONE);
                mTvNoContent.setVisibility(View.VISIBLE);
            }
        } else {
            mListView.setVisibility(View.GONE);
            mTvNoContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any earlier load is cancelled before a new one starts, so the field only ever refers to the
     * newest task; page is the 1-based page number as a string.
     */
    private void startFollowGroupListTask(String page) {
        if (mFollowGroupListTask != null) {
            mFollowGroupListTask.cancel(true);
        }
        mFollowGroupListTask = new FollowGroupListTask(getActivity(), true, true);
        mFollowGroupListTask.execute(page);
    }

    private class FollowGroupListTask extends WebServiceTask {

        public FollowGroupListTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
            super(context, isNeedDialog, isNeedNoNetworkToast);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The single argument is the page number passed by startFollowGroupListTask.
            String page = params[0];

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // The request names the member from preferences and the wanted page; the gateway's
            // response body is returned as a string for onPostExecute.
            String memberId = EzBuySharePreference.getMemberId();

            nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
            nameValuePairs.add(new BasicNameValuePair("Page", page));

            return WebUtility.getDataFromGatewayPost("https://shopapi.example/App/Friends/FollowList", nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            mResult = new WebServiceResult(result);

            if (mResult == null) {
                UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
            } else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
                // On a pass result the data field is read as a JSON array of entries.
                JSONArray jsonArray = Utility.getJSONArray(mResult.getResultData());

                if (jsonArray != null && jsonArray.length() > 0) {
                    // Each non-empty page gets its own section header row first, so the adapter
                    // holds one header per loaded page, each followed by that page's children.
                    ArrayList<FriendData> array = new ArrayList<FriendData>();

                    FriendData data = new FriendData();
                    data.itemType = FriendData.SECTION;
                    data.sectionName = getString(R.string.group_owner);
                    array.add(data);

                    JSONObject json = null;

                    // An entry that fails to parse is logged and skipped, so the page can hold
                    // fewer children than the array length.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            json = jsonArray.getJSONObject(i);
                            FriendData childData = new FriendData(FriendData.CHILD, json);
                            array.add(childData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The size includes the header row. Example: 49 children give 50 rows, which
                    // is not below 50, so paging continues; 48 children give 49 rows and mark the
                    // end.
                    if (array != null && array.size() < PAGE_DATA) {
                        mHasData = false;
                    }
                    // addData appends into the shared list, and notifyDataSetChanged makes the
                    // list view redraw with the new rows.
                    mFollowGroupListAdapter.addData(array);
                    mFollowGroupListAdapter.notifyDataSetChanged();
                } else {
                    // An empty or unreadable array also marks the end of the data.
                    mHasData = false;
                }
            } else {
                // Any other result code shows the server's message when it has one; rows already
                // loaded stay as they are.
                if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                    UiUtility.showToast(getActivity(), mResult.getResultMessage());
                }
            }

            // A later page that failed is asked for again on the next scroll.
            if (mResult.getResultCode() != EzBuyConstants.GatewayResult.pass && mCurrentPage > 1) {
                mCurrentPage--;
            }
            // Cleared on every outcome so the next scroll to the bottom can start another request.
            mIsLoading = false;
            checkListViewHasData();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled request rolls the page number back the same way, except on page 1, so
            // that page is asked for again.
            if (mCurrentPage > 1) {
                mCurrentPage--;
            }

            mIsLoading = false;
            checkListViewHasData();
        }
    }

    /**
     * Shares the list passed to its constructor: addData and removeData change that object in
     * place, while initData and removeAllData swap in a different list that the fragment's field
     * no longer refers to.
     */
    private class FollowGroupListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        private LayoutInflater mInflater;

        private ArrayList<FriendData> mArrayFriendData;

        public FollowGroupListAdapter(Context context, ArrayList<FriendData> array) {
            mInflater = LayoutInflater.from(context);
            mArrayFriendData = array;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are reused per view type, so a recycled convertView matches this row's type
            // and its holder has the field for that type set.
            FriendData data = mArrayFriendData.get(position);

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                if (data.itemType == FriendData.SECTION) { // 0 => Section
                    convertView = mInflater.inflate(R.layout.item_friend_list_section, null);
                    convertView.setOnClickListener(null);

                    holder.tv_section_name = (TextView) convertView.findViewById(R.id.tv_section_name);

                    convertView.setTag(holder);
                } else if (data.itemType == FriendData.CHILD) { // 1 => Child
                    convertView = mInflater.inflate(R.layout.item_friend_list_child, null);

                    holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (data.itemType == FriendData.SECTION) { // 0 => Section
                holder.tv_section_name.setText(data.sectionName);
            } else if (data.itemType == FriendData.CHILD) { // 1 => Child
                // The shown name comes from a device contacts lookup by the row's phone number,
                // repeated on every bind.
                String name = Utility.getContactDisplayNameByNumber(getActivity(), data.phone);
                holder.tv_name.setText(name);
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, section and child; getItemViewType returns itemType directly, so
            // those constants must stay within 0 and 1 for recycling to work.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mArrayFriendData.get(position).itemType;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Section rows are the ones PinnedSectionListView keeps pinned at the top while
            // scrolling.
            return viewType == FriendData.SECTION;
        }

        public void initData(ArrayList<FriendData> array) {
            mArrayFriendData = new ArrayList<FriendData>();
            mArrayFriendData = array;
        }

        /**
         * Appends the rows in order; a null or empty batch leaves the list unchanged.
         */
        public void addData(ArrayList<FriendData> array) {
            if (array != null && array.size() > 0) {

                if (mArrayFriendData == null) {
                    mArrayFriendData = new ArrayList<FriendData>();
                }

                for (FriendData data : array) {
                    mArrayFriendData.add(data);
                }
            }
        }

        public void addData(FriendData data) {
            if (data != null) {
                mArrayFriendData.add(data);
            }
        }

        public void removeAllData() {
            mArrayFriendData = new ArrayList<FriendData>();
        }

        /**
         * Positions at or past the end are ignored.
         */
        public void removeData(int position) {
            if (mArrayFriendData.size() > position) {
                mArrayFriendData.remove(position);
            }
        }

        /**
         * Walks backwards so removing a row does not shift the rows still to be checked. Every row
         * whose memberId equals the given id is removed, and rows with an empty memberId are
         * skipped.
         */
        public void removeData(String memberId) {
            if (mArrayFriendData != null && mArrayFriendData.size() > 0) {
                for (int i = mArrayFriendData.size() - 1; i >= 0; i--) {
                    if (!TextUtils.isEmpty(mArrayFriendData.get(i).memberId) && mArrayFriendData.get(i).memberId.equals(memberId)) {
                        mArrayFriendData.remove(mArrayFriendData.get(i));
                    }
                }
            }
        }
    }

    /**
     * Caches the row's text view: only tv_section_name is set for header rows and only tv_name for
     * child rows.
     */
    public class ViewHolder {
        private TextView tv_section_name;
        private TextView tv_name;
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Requests the next page only while more data is expected, no request is in flight,
            // the last row is visible and the list is longer than the screen. Example: first 40,
            // visible 11, total 51 gives 51 equal to 51 and 51 above 11, so page 2 is requested. A
            // 5-row list that fits on screen never triggers.
            if (mHasData && mIsLoading == false && (firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > visibleItemCount) {
                //载入
                mCurrentPage++;
                mIsLoading = true;
                startFollowGroupListTask(String.valueOf(mCurrentPage));
            }
        }
    };

    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @SuppressWarnings("static-access")
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Starts as SECTION so a failed lookup falls through without opening the dialog.
            int itemType = FriendData.SECTION;

            try {
                itemType = ((FriendData) mFollowGroupListAdapter.getItem(position)).itemType;
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (itemType == FriendData.CHILD) { //子项
                try {
                    // The id is kept in a field because the dialog's buttons run later in separate
                    // listeners.
                    mDeleteMemberId = ((FriendData) mFollowGroupListAdapter.getItem(position)).memberId;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    UiUtility.showToast(getActivity(), e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtility.showToast(getActivity(), e.toString());
                }

                UiUtility.showDialogTwoButton(getActivity(), null, getString(R.string.dialog_content_leave_group_owner), getString(R.string.ok), getString(R.string.cancel), mDialogOkClickLisener, mDialogCloseClickLisener);
            }

            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    private DialogInterface.OnClickListener mDialogOkClickLisener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Sends the stored id, then clears it so a later dialog cannot reuse a stale id.
            startDeleteGroupFriendTask(mDeleteMemberId);
            mDeleteMemberId = null;
        }
    };

    private DialogInterface.OnClickListener mDialogCloseClickLisener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mDeleteMemberId = null;
        }
    };

    @SuppressWarnings("static-access")
    private void startDeleteGroupFriendTask(String memberId) {
        if (mDeleteGroupFriendTask != null) {
            mDeleteGroupFriendTask.cancel(true);
        }

        // As with loading, a delete already in progress is cancelled so only the newest one runs.
        mDeleteGroupFriendTask = new DeleteGroupFriendTask(getActivity(), true, true);
        mDeleteGroupFriendTask.execute(memberId);
    }

    private class DeleteGroupFriendTask extends WebServiceTask {
        private String deleteMemberId;

        public DeleteGroupFriendTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
            super(context, isNeedDialog, isNeedNoNetworkToast);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The id is kept on the task so onPostExecute removes the same rows that the request
            // named.
            deleteMemberId = params[0];

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            String memberId = EzBuySharePreference.getMemberId();

            nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
            nameValuePairs.add(new BasicNameValuePair("ID", deleteMemberId));
            nameValuePairs.add(new BasicNameValuePair("ActionType", "4"));

            return WebUtility.getDataFromGatewayPost("https://shopapi.example/App/Friends/Delete", nameValuePairs);
        }

        @SuppressWarnings("static-access")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            mResult = new WebServiceResult(result);

            if (mResult == null) {
                UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
            } else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
                // On success the rows are removed locally by member id rather than reloaded from
                // the server.
                UiUtility.showToast(getActivity(), R.string.toast_delete_success);
                mFollowGroupListAdapter.removeData(deleteMemberId);
                mFollowGroupListAdapter.notifyDataSetChanged();
            } else {
                // Otherwise the server message is shown if present, and the list is left as it
                // was.
                if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                    UiUtility.showToast(getActivity(), mResult.getResultMessage());
                }
            }
        }
    }
}
