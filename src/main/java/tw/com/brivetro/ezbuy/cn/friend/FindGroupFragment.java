/*
 * Searches for another member by a typed term and lets the user send that member an invite. The
 * search button hides the keyboard and runs SearchFriendTask, which posts the current member id
 * and the term to the gateway. A passing reply becomes mFriendData and drives showUI, which shows
 * the result row and styles the add button by friend status. The add button reads
 * mFriendData.memberId and runs AddFriendTask, which posts that id with the current member as
 * inviter and reports the outcome in a toast. Each start method cancels and replaces the previous
 * task of its kind, and onDestroy cancels both.
 */
package tw.com.brivetro.ezbuy.cn.friend;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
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

/**
 * 說明：加入朋友Fragment，主要用於搜尋群組
 */
public class FindGroupFragment extends BaseFragment {
    /**
     * 宣告元件
     */
    private EditText mEtSearch;
    private Button mBtnSearch;
    private Button mBtnAddInto;
    private TextView mTvName;
    private FrameLayout mFlIcon;
    private TextView mTvSearchNoFriend;

    /**
     * 儲存從ServiceAPI取得的朋友資訊
     */
    private FriendData mFriendData;

    /**
     * 執行SearchFriendTask
     */
    private SearchFriendTask mSearchFriendTask;

    /**
     * 執行AddFriendTask
     */
    private AddFriendTask mAddFriendTask;

    /**
     * 宣告OnClickListener
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Both buttons share this listener, which dispatches on the view id.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_search:
                    UiUtility.hideKeyboard(getActivity());
                    // The search text is sent exactly as typed, without trimming or an empty
                    // check.
                    startSearchFriendTask(mEtSearch.getText().toString());
                    break;

                case R.id.btn_add_into:
                    // Adding needs a search result with a non-empty memberId. mFriendData is
                    // cleared when a search starts, so tapping add while a search runs, or after a
                    // failed one, shows the input-error toast.
                    if (mFriendData != null && !TextUtils.isEmpty(mFriendData.memberId)) {
                        startAddFriendTask(mFriendData.memberId);
                    }
                    else {
                        UiUtility.showToast(getActivity(), R.string.toast_input_error);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 建立新的FindGroupFragment
     */
    public static FindGroupFragment newInstance() {
        return new FindGroupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friend_find_group, container, false);

        //find layout
        mEtSearch= (EditText) rootView.findViewById(R.id.et_search);
        mBtnSearch= (Button) rootView.findViewById(R.id.btn_search);
        // The view fields are assigned here and are used later by showUI and visibleSearchResult,
        // so those methods rely on onCreateView having run.
        mBtnSearch.setOnClickListener(mOnClickListener);
        mBtnAddInto = (Button) rootView.findViewById(R.id.btn_add_into);
        mBtnAddInto.setOnClickListener(mOnClickListener);
        mTvName = (TextView) rootView.findViewById(R.id.tv_name);
        mTvSearchNoFriend = (TextView) rootView.findViewById(R.id.tv_search_no_friend);
        mFlIcon=(FrameLayout)rootView.findViewById(R.id.fl_icon);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Each field holds only the most recent task, since the start methods replace it, so these
        // two calls cancel whatever is still pending.
        if (mSearchFriendTask != null) {
            mSearchFriendTask.cancel(true);
        }
        if (mAddFriendTask != null) {
            mAddFriendTask.cancel(true);
        }
        super.onDestroy();
    }

    private void showUI(FriendData friendData) {
        // A result without a memberId is treated like no result, and the row is hidden.
        if (friendData != null && !TextUtils.isEmpty(friendData.memberId)) {
            visibleSearchResult(true);

            //取得朋友名稱
            String name = Utility.getContactDisplayNameByNumber(getActivity(), friendData.phone);
            mTvName.setText(name + " " + getString(R.string.add_into_someone_group));

            //修改加入按鈕
            mBtnAddInto.setTextColor(getResources().getColor(android.R.color.white));
            // Already friends: the button is disabled with the pressed-style background, so no
            // second invite can be sent.
            if (friendData.friendStatus == FriendData.FirendStatus.friend) {//已是朋友
                mBtnAddInto.setBackgroundResource(R.drawable.btn_ctn_round6_define_g_pressed);
                mBtnAddInto.setEnabled(false);
                mBtnAddInto.setText(R.string.added_into);
            }
            else if (friendData.friendStatus == FriendData.FirendStatus.waiting) {//待回覆
                mBtnAddInto.setBackgroundResource(R.drawable.selector_btn_green);
                mBtnAddInto.setEnabled(true);
                mBtnAddInto.setText(R.string.confirm_to_add);
            }
            else {//尚未加入
                mBtnAddInto.setBackgroundResource(R.drawable.selector_btn_green);
                mBtnAddInto.setEnabled(true);
                mBtnAddInto.setText(R.string.add_into);
            }
        }
        else {
            visibleSearchResult(false);
        }
    }

    /**
     * 開啟/關閉搜尋結果
     *
     * @param isVisible true：開啟搜尋結果，false：關閉搜尋結果
     */
    private void visibleSearchResult(boolean isVisible) {
        // Showing sets only the icon, name and add button and leaves the no-result text as it is.
        // Hiding clears all four views, including that text.
        if (isVisible) {
            mFlIcon.setVisibility(View.VISIBLE);
            mTvName.setVisibility(View.VISIBLE);
            mBtnAddInto.setVisibility(View.VISIBLE);
        }
        else {
            mFlIcon.setVisibility(View.GONE);
            mTvName.setVisibility(View.GONE);
            mTvSearchNoFriend.setVisibility(View.GONE);
            mBtnAddInto.setVisibility(View.GONE);
        }
    }

    //region startSearchFriendTask
    private void startSearchFriendTask(String search) {
        // Only one search is kept at a time. The previous task is cancelled before a new one
        // replaces the field.
        if (mSearchFriendTask != null) {
            mSearchFriendTask.cancel(true);
        }
        // By the constructor's parameter names, the two flags ask for a progress dialog and a
        // no-network toast.
        mSearchFriendTask = new SearchFriendTask(getActivity(), true, true);
        mSearchFriendTask.execute(search);
    }

    /**
     * 透過SearchFriendTask取得指定搜尋條件的朋友
     */
    private class SearchFriendTask extends WebServiceTask {

        public SearchFriendTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
            super(context, isNeedDialog, isNeedNoNetworkToast);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the old result and hides the row before the request, so a stale memberId
            // cannot be invited while this search runs.
            mFriendData = null;
            visibleSearchResult(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Only the first argument passed to execute is used.
            String search = strings[0];

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // Here MemberID is the searching user and Search carries the typed term.
            nameValuePairs.add(new BasicNameValuePair("MemberID", EzBuySharePreference.getInstance().getMemberId()));
            nameValuePairs.add(new BasicNameValuePair("Search", search));
            // Runs in doInBackground, and the returned reply string is what onPostExecute receives
            // as result.
            return WebUtility.getDataFromGatewayPost("http://shop-api.example/App/Friends/Search", nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The raw reply is wrapped in WebServiceResult and read through its code, data and
            // message getters below.
            mResult = new WebServiceResult(result);

            if (mResult == null) {
                UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
            }
            else {
                // On pass, the data is parsed into a FriendData built with the CHILD flag and
                // rendered. showUI hides the row again if that data has no memberId.
                if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
                    JSONObject json = Utility.getJSONObject(mResult.getResultData());
                    mFriendData = new FriendData(FriendData.CHILD, json);

                    showUI(mFriendData);
                }
                else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.invalid) {//無搜尋結果
                    mTvSearchNoFriend.setVisibility(View.VISIBLE);
                }
                else {
                    // Any other code hides the row and shows the server message when one is given.
                    visibleSearchResult(false);
                    if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                        UiUtility.showToast(getActivity(), mResult.getResultMessage());
                    }
                }
            }
        }
    }
    //endregion

    //region startAddFriendTask
    private void startAddFriendTask(String friendMemberId) {
        // Same rule as the search: a pending invite is cancelled before the new one replaces the
        // field.
        if (mAddFriendTask != null) {
            mAddFriendTask.cancel(true);
        }
        mAddFriendTask = new AddFriendTask(getActivity(), true, true);
        mAddFriendTask.execute(friendMemberId);
    }

    /**
     * 透過AddFriendTask送出邀請朋友要求
     */
    private class AddFriendTask extends WebServiceTask {

        public AddFriendTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
            super(context, isNeedDialog, isNeedNoNetworkToast);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String friendMemberId = strings[0];

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // MemberID here is the invited member and InviteID the current user. This is the
            // reverse of the search request, where MemberID is the current user.
            nameValuePairs.add(new BasicNameValuePair("MemberID", friendMemberId));
            nameValuePairs.add(new BasicNameValuePair("InviteID", EzBuySharePreference.getInstance().getMemberId()));
            return WebUtility.getDataFromGatewayPost("http://shop-api.example/App/Friends/Invite", nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            mResult = new WebServiceResult(result);

            if (mResult == null) {
                UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
            }
            else {
                // Success only shows a toast. The button is not restyled, so it keeps its label
                // until the next search.
                if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
                    UiUtility.showToast(getActivity(), R.string.toast_send_and_wait_agree_success);
                }
                else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                    UiUtility.showToast(getActivity(), mResult.getResultMessage());
                }
            }
        }
    }
    //endregion
}
