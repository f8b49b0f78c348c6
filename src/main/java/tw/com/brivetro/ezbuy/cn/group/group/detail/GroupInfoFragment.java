/*
 * Shows one shopping group's details, loaded from the gateway, and lets the user act on that
 * group. newInstance stores the group type, status, id and source as arguments, and onCreate reads
 * them into fields. onCreateView uses those fields to decide which action rows show, and
 * onActivityCreated starts GroupDetailTask, whose result showUI renders. Recommend, early-finish
 * and delete go through ChangeGroupStatusTask. Edit toggles between TextViews and EditTexts, and
 * save sends generateJSON() through UpdateGroupTask. Reopen hands the cached GroupDetailData to
 * CreateGroupActivity. The row lists built in showUI are shared by edit mode, the JSON payload and
 * the two public selection getters.
 */
package tw.com.brivetro.ezbuy.cn.group.group.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseFragment;
import tw.com.brivetro.ezbuy.cn.group.create.CreateGroupActivity;
import tw.com.brivetro.ezbuy.cn.group.group.detail.define.GroupDetailData;
import tw.com.brivetro.ezbuy.cn.group.group.detail.view.CustomTakeProductTypeReviewView;
import tw.com.brivetro.ezbuy.cn.group.group.detail.view.CustomWebsiteReviewView;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class GroupInfoFragment extends BaseFragment {

	/**
	 * Action codes sent to the gateway as the ActionType field; startChangeGroupStatus ignores any
	 * other value, and ChangeGroupStatusTask branches on them again after the reply.
	 */
	private static final String CHANGE_GROUP_STATUS_DELETE = "1";
	private static final String CHANGE_GROUP_STATUS_RECOMMENDATION = "2";
	private static final String CHANGE_GROUP_STATUS_EARLY_FINISH = "3";

	/**
	 * Stays null until a GroupDetailTask succeeds, so the reopen dialog passes null if the user
	 * confirms before the detail has loaded.
	 */
	private GroupDetailData mGroupDetailData;

	private TextView mTvTitle;
	private TextView mTvFinishGroupTime;
	private TextView mTvAvailableGroupSetting;
	private TextView mTvFinishGroupType;
	private TextView mTvPayType;
	private TextView mTvTitleGroupDesc;
	private TextView mTvGroupDesc;
	private TextView mTvServiceCharge;
	private TextView mTvStorageCharge;
	private TextView mTvRecommendation;
	private TextView mTvCancel;
	private TextView mTvSave;

	private ImageView mIvRecommendation;

	private LinearLayout mLlRecommendation;
	private LinearLayout mLlEarlyFinishGroup;
	private LinearLayout mLlEdit;
	private LinearLayout mLlDelete;
	private LinearLayout mLlReopen;
	private LinearLayout mLlBtn;
	private LinearLayout mLlBtnEdit;
	private LinearLayout mLlFinishGroupType;
	private LinearLayout mLlTakeProductType;
	private LinearLayout mLlContainerTakeProductType;
	private LinearLayout mLlPayType;
	private LinearLayout mLlPayTypeChioce;
	private LinearLayout mLlPayTypeFace;
	private LinearLayout mLlPayTypeRemit;
	private LinearLayout mLlServiceCharge;
	private LinearLayout mLlStorageCharge;
	private LinearLayout mLlContainerWebsite;

	private EditText mEtGroupDesc;
	private EditText mEtServiceCharge;
	private EditText mEtStorageCharge;

	/**
	 * Filled by showUI in the same order as the rows added to their containers, so list index i
	 * matches the tag i given to each pick-up radio. showUI appends to these lists without
	 * clearing them first.
	 */
	private ArrayList<CustomTakeProductTypeReviewView> mArrayTakeProductType = new ArrayList<CustomTakeProductTypeReviewView>();
	private ArrayList<CustomWebsiteReviewView> mArrayWebsite = new ArrayList<CustomWebsiteReviewView>();

	private ImageView mIvRbPayTypeFace;
	private ImageView mIvRbPayTypeRemit;

	/**
	 * Come from the arguments, not from the server. Note that mGroupSource is the caller's value,
	 * while showUI also reads the server's own sourceType for the recommendation row.
	 */
	private String mGroupId;
	private int mGroupType;
	private int mGroupSource;
	private int mGroupStatus;

	private AQuery mAQuery;

	/**
	 * Kept so that a new request can cancel the previous one of the same kind, and so that
	 * onDestroy can cancel any still running.
	 */
	private GroupDetailTask mGroupDetailTask;
	private ChangeGroupStatusTask mChangeGroupStatusTask;
	private UpdateGroupTask mUpdateGroupTask;

	/**
	 * Meant to be the way this fragment is built: getExtra reads these four keys from
	 * getArguments(), which returns null for a fragment created without setArguments, so a bare
	 * constructor would fail in onCreate.
	 */
	public static GroupInfoFragment newInstance(int groupType, int groupStatus, String groupId,
			int groupSource) {
		GroupInfoFragment fragment = new GroupInfoFragment();

		Bundle args = new Bundle();
		args.putInt("EXTRAS_GROUP_TYPE", groupType);
		args.putInt("EXTRAS_GROUP_STATUS", groupStatus);
		args.putString("EXTRAS_GROUP_ID", groupId);
		args.putInt("EXTRAS_GROUP_SOURCE", groupSource);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtra runs here, before onCreateView, because the visibility rules there depend on
		// mGroupType, mGroupStatus and mGroupSource.
		mAQuery = new AQuery(getActivity());
		getExtra();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_group_info, container, false);

		mTvRecommendation = (TextView) fragmentView.findViewById(R.id.tv_recommendation);

		mLlRecommendation = (LinearLayout) fragmentView.findViewById(R.id.ll_recommendation);
		mLlRecommendation.setOnClickListener(mOnClickListener);
		mIvRecommendation = (ImageView) fragmentView.findViewById(R.id.iv_recommendation);
		mLlEarlyFinishGroup = (LinearLayout) fragmentView.findViewById(R.id.ll_early_finish_group);
		mLlEarlyFinishGroup.setOnClickListener(mOnClickListener);
		mLlEdit = (LinearLayout) fragmentView.findViewById(R.id.ll_edit);
		mLlEdit.setOnClickListener(mOnClickListener);
		mLlDelete = (LinearLayout) fragmentView.findViewById(R.id.ll_delete);
		mLlDelete.setOnClickListener(mOnClickListener);
		mLlReopen = (LinearLayout) fragmentView.findViewById(R.id.ll_reopen);
		mLlReopen.setOnClickListener(mOnClickListener);

		// Picks the action rows from type and status. Leading and active shows recommend, early
		// finish, edit and delete; leading and finished keeps only reopen; following hides
		// everything; ezbuy and finished hides everything. A combination matching none of these
		// branches keeps the layout's own visibility.
		if (mGroupType == EzBuyConstants.GroupType.leadingGroup) {
			if (mGroupStatus == EzBuyConstants.GroupStatus.activeGroup) {
				mLlRecommendation.setVisibility(View.VISIBLE);
				mLlEarlyFinishGroup.setVisibility(View.VISIBLE);
				mLlEdit.setVisibility(View.VISIBLE);
				mLlDelete.setVisibility(View.VISIBLE);
				mLlReopen.setVisibility(View.GONE);
			} else if (mGroupStatus == EzBuyConstants.GroupStatus.finishGroup) {
				// INVISIBLE rather than GONE keeps these three rows' space, so reopen stays in the
				// same place within the bar.
				mLlRecommendation.setVisibility(View.INVISIBLE);
				mLlEarlyFinishGroup.setVisibility(View.INVISIBLE);
				mLlEdit.setVisibility(View.INVISIBLE);
				mLlDelete.setVisibility(View.GONE);
				mLlReopen.setVisibility(View.VISIBLE);
			}
		} else if (mGroupType == EzBuyConstants.GroupType.followingGroup) {
			mLlRecommendation.setVisibility(View.GONE);
			mLlEarlyFinishGroup.setVisibility(View.GONE);
			mLlEdit.setVisibility(View.GONE);
			mLlDelete.setVisibility(View.GONE);
			mLlReopen.setVisibility(View.GONE);
		} else if (mGroupType == EzBuyConstants.GroupType.ezbuyGroup) {
			if (mGroupStatus == EzBuyConstants.GroupStatus.activeGroup) {
				mLlRecommendation.setVisibility(View.INVISIBLE);
				mLlEarlyFinishGroup.setVisibility(View.INVISIBLE);
				mLlEdit.setVisibility(View.INVISIBLE);
				mLlDelete.setVisibility(View.INVISIBLE);

				// For an active ezbuy group, reopen is offered only when the backend created it;
				// the other three sources hide it, and any other source value leaves the layout
				// default.
				if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByBackend) {
					mLlReopen.setVisibility(View.VISIBLE);
				} else if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByFrontend
						|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByEzBuy
						|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByFrontend) {
					mLlReopen.setVisibility(View.GONE);
				}
			} else if (mGroupStatus == EzBuyConstants.GroupStatus.finishGroup) {
				mLlRecommendation.setVisibility(View.GONE);
				mLlEarlyFinishGroup.setVisibility(View.GONE);
				mLlEdit.setVisibility(View.GONE);
				mLlDelete.setVisibility(View.GONE);
				mLlReopen.setVisibility(View.GONE);
			}
		}

		mLlBtn = (LinearLayout) fragmentView.findViewById(R.id.ll_btn);
		mLlBtnEdit = (LinearLayout) fragmentView.findViewById(R.id.ll_btn_edit);
		mLlFinishGroupType = (LinearLayout) fragmentView.findViewById(R.id.ll_finish_group_type);
		mLlTakeProductType = (LinearLayout) fragmentView.findViewById(R.id.ll_take_product_type);
		mLlContainerTakeProductType = (LinearLayout) fragmentView
				.findViewById(R.id.ll_container_take_product_type);
		mLlPayType = (LinearLayout) fragmentView.findViewById(R.id.ll_pay_type);
		mLlPayTypeChioce = (LinearLayout) fragmentView.findViewById(R.id.ll_pay_type_choice);
		mLlPayTypeFace = (LinearLayout) fragmentView.findViewById(R.id.ll_pay_type_face);
		mLlPayTypeRemit = (LinearLayout) fragmentView.findViewById(R.id.ll_pay_type_remit);
		mLlServiceCharge = (LinearLayout) fragmentView.findViewById(R.id.ll_service_charge);
		mLlStorageCharge = (LinearLayout) fragmentView.findViewById(R.id.ll_storage_charge);
		mLlContainerWebsite = (LinearLayout) fragmentView.findViewById(R.id.ll_container_website);

		mTvTitle = (TextView) fragmentView.findViewById(R.id.tv_title);
		mTvFinishGroupTime = (TextView) fragmentView.findViewById(R.id.tv_finish_group_time);
		mTvAvailableGroupSetting = (TextView) fragmentView.findViewById(R.id.tv_available_group_setting);
		mTvFinishGroupType = (TextView) fragmentView.findViewById(R.id.tv_finish_group_type);
		mTvPayType = (TextView) fragmentView.findViewById(R.id.tv_pay_type);
		mTvTitleGroupDesc = (TextView) fragmentView.findViewById(R.id.tv_title_group_desc);
		mTvGroupDesc = (TextView) fragmentView.findViewById(R.id.tv_group_desc);
		mTvServiceCharge = (TextView) fragmentView.findViewById(R.id.tv_service_charge);
		mTvStorageCharge = (TextView) fragmentView.findViewById(R.id.tv_storage_charge);
		mTvCancel = (TextView) fragmentView.findViewById(R.id.tv_cancel);
		mTvCancel.setOnClickListener(mOnClickListener);
		mTvSave = (TextView) fragmentView.findViewById(R.id.tv_save);
		mTvSave.setOnClickListener(mOnClickListener);

		mEtGroupDesc = (EditText) fragmentView.findViewById(R.id.et_group_desc);
		mEtServiceCharge = (EditText) fragmentView.findViewById(R.id.et_service_charge);
		mEtStorageCharge = (EditText) fragmentView.findViewById(R.id.et_storage_charge);

		// 面交
		mIvRbPayTypeFace = (ImageView) fragmentView.findViewById(R.id.iv_rb_pay_type_face);
		mIvRbPayTypeFace.setOnClickListener(mOnClickListener);

		// 匯款
		mIvRbPayTypeRemit = (ImageView) fragmentView.findViewById(R.id.iv_rb_pay_type_remit);
		mIvRbPayTypeRemit.setOnClickListener(mOnClickListener);

		return fragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mGroupDetailTask != null) {
			mGroupDetailTask.cancel(true);
		}
		// The detail request is started here, after the view exists, because its onPostExecute
		// writes straight into the views found in onCreateView.
		mGroupDetailTask = new GroupDetailTask(getActivity(), true, true);
		mGroupDetailTask.execute();
	}

	@Override
	public void onDestroy() {
		// Cancels the detail, status and update requests that may still be running when the
		// fragment is destroyed.
		if (mGroupDetailTask != null) {
			mGroupDetailTask.cancel(true);
		}

		if (mUpdateGroupTask != null) {
			mUpdateGroupTask.cancel(true);
		}

		if (mChangeGroupStatusTask != null) {
			mChangeGroupStatusTask.cancel(true);
		}
		super.onDestroy();
	};

	/**
	 * 取得傳進來的參數
	 */
	private void getExtra() {
		// Missing keys fall back to a leading, active, front-end-created group with an empty id.
		mGroupType = getArguments().getInt("EXTRAS_GROUP_TYPE", EzBuyConstants.GroupType.leadingGroup);
		mGroupStatus = getArguments().getInt("EXTRAS_GROUP_STATUS", EzBuyConstants.GroupStatus.activeGroup);
		mGroupId = getArguments().getString("EXTRAS_GROUP_ID", "");
		mGroupSource = getArguments().getInt("EXTRAS_GROUP_SOURCE", EzBuyConstants.CreateGroupSourceType.createByFrontend);
	}

	/**
	 * 秀介面
	 * 
	 * @param groupDetailData
	 */
	private void showUI(GroupDetailData groupDetailData) {
		// A null detail leaves every view as onCreateView set it.
		if (groupDetailData != null) {
			// 如果來源是 reopenByEzBuy，推薦要隱藏
			if (mGroupType == EzBuyConstants.GroupType.leadingGroup
					&& mGroupStatus == EzBuyConstants.GroupStatus.activeGroup
					&& groupDetailData.sourceType == GroupDetailData.SourceType.reopenByEzBuy) {
				// Uses the server's sourceType, not mGroupSource, so a leading active group
				// reopened by ezbuy loses its recommend row even though onCreateView showed it.
				mLlRecommendation.setVisibility(View.INVISIBLE);
			}

			String imgUrl = Uri.parse(groupDetailData.imageUrl).toString();
			// AQuery loads into iv_pic with memory and file caching on, a target width of 120 px,
			// a fallback drawable and a fade-in animation.
			mAQuery.id(R.id.iv_pic).image(imgUrl, true, true, 120, R.drawable.img_ctn_small_addpic_normal, null, AQuery.FADE_IN);

			mTvTitle.setText(groupDetailData.groupTitle);
			// finishGroupTime is a string of epoch seconds; see timestampToHumanDate for the
			// format.
			mTvFinishGroupTime.setText(timestampToHumanDate(groupDetailData.finishGroupTime));
			// The threshold label is followed by either the amount or the total price. A setting
			// that is neither leaves the text unset; for example, amount with availableGroupAmount
			// 10 shows the amount label, a space, then 10.
			if (groupDetailData.availableGroupSetting == GroupDetailData.AvailableGroupSetting.amount) {
				mTvAvailableGroupSetting.setText(getString(R.string.finish_group_type_amount) + " "
						+ groupDetailData.availableGroupAmount);
			} else if (groupDetailData.availableGroupSetting == GroupDetailData.AvailableGroupSetting.price) {
				mTvAvailableGroupSetting.setText(getString(R.string.finish_group_type_total_price) + " "
						+ groupDetailData.availableGroupPrice);
			}

			// The same source test recurs below. The three front-end or reopen sources show a row,
			// and createByBackend hides it.
			if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByFrontend
					|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByFrontend
					|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByEzBuy) {
				mLlFinishGroupType.setVisibility(View.VISIBLE);
			} else if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByBackend) {
				mLlFinishGroupType.setVisibility(View.GONE);
			}

			if (groupDetailData.finishGroupType == GroupDetailData.FinishGroupType.finishGroupTime) {
				mTvFinishGroupType.setText(getString(R.string.finish_group_time));
			} else if (groupDetailData.finishGroupType == GroupDetailData.FinishGroupType.availableGroupSetting) {
				mTvFinishGroupType.setText(getString(R.string.success_group_setting));
			}

			// 依揪團來源決定是否秀取貨地點
			if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByFrontend
					|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByFrontend
					|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByEzBuy) {
				mLlTakeProductType.setVisibility(View.VISIBLE);
				mLlContainerTakeProductType.setVisibility(View.VISIBLE);
			} else if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByBackend) {
				mLlTakeProductType.setVisibility(View.GONE);
				mLlContainerTakeProductType.setVisibility(View.GONE);
			}

			// Builds one review row per pick-up method and adds it to both the container and
			// mArrayTakeProductType. A second call would append a second set of rows.
			if (groupDetailData.arrayTakeProductType != null && groupDetailData.arrayTakeProductType.size() > 0) {
				for (int i = 0; i < groupDetailData.arrayTakeProductType.size(); i++) {
					GroupDetailData.TakeProductType takeProductType = groupDetailData.arrayTakeProductType
							.get(i);
					CustomTakeProductTypeReviewView customTakeProductTypeReviewView = new CustomTakeProductTypeReviewView(
							getActivity());
					customTakeProductTypeReviewView.setTakeProductId(takeProductType.id);
					customTakeProductTypeReviewView.setStartTime(takeProductType.startTime);
					customTakeProductTypeReviewView.setEndTime(takeProductType.endTime);
					customTakeProductTypeReviewView.setAddress(takeProductType.address);

					// 類型 3 的揪團要可以選取取貨方式
					if (mGroupType == EzBuyConstants.GroupType.ezbuyGroup) {
						// Only ezbuy groups get a selectable radio. Its tag is the list index that
						// mTakeProductTypeRbOnClickListener reads back, and no radio starts
						// selected, so getTakeProductTypeId returns null until one is tapped.
						customTakeProductTypeReviewView.setIvRbTag(i);
						customTakeProductTypeReviewView.setIvRbVisible(true);
						customTakeProductTypeReviewView
								.setIvRbOnClickerListener(mTakeProductTypeRbOnClickListener);
					}

					mLlContainerTakeProductType.addView(customTakeProductTypeReviewView);
					mArrayTakeProductType.add(customTakeProductTypeReviewView);
				}
			} else {
				// With no pick-up methods only the header row is hidden; the container keeps the
				// visibility set just above.
				mLlTakeProductType.setVisibility(View.GONE);
			}

			// 來源為 2 時隱藏付款方式
			if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByFrontend
					|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByFrontend
					|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByEzBuy) {
				mLlPayType.setVisibility(View.VISIBLE);
			} else if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByBackend) {
				mLlPayType.setVisibility(View.GONE);
			}

			// Ezbuy groups get pickable radios for payment, while leading and following groups get
			// read-only text naming the allowed payment types.
			if (mGroupType == EzBuyConstants.GroupType.ezbuyGroup) {
				mTvPayType.setVisibility(View.GONE);

				mLlPayTypeChioce.setVisibility(View.VISIBLE);

				// payByAll shows both radios, and the click handler then makes them exclusive.
				// Neither starts selected, so getPayType returns null until the user taps one.
				if (groupDetailData.payType == GroupDetailData.PayType.payByFace) {
					mLlPayTypeFace.setVisibility(View.VISIBLE);
					mLlPayTypeRemit.setVisibility(View.GONE);
				} else if (groupDetailData.payType == GroupDetailData.PayType.payByRemittance) {
					mLlPayTypeFace.setVisibility(View.GONE);
					mLlPayTypeRemit.setVisibility(View.VISIBLE);
				} else if (groupDetailData.payType == GroupDetailData.PayType.payByAll) {
					mLlPayTypeFace.setVisibility(View.VISIBLE);
					mLlPayTypeRemit.setVisibility(View.VISIBLE);
				}
			} else if (mGroupType == EzBuyConstants.GroupType.leadingGroup
					|| mGroupType == EzBuyConstants.GroupType.followingGroup) {
				mTvPayType.setVisibility(View.VISIBLE);
				mLlPayTypeChioce.setVisibility(View.GONE);

				// payByAll joins both labels with a space, for example the face label, a space,
				// then the remit label.
				if (groupDetailData.payType == GroupDetailData.PayType.payByFace) {
					mTvPayType.setText(getString(R.string.pay_type_face));
				} else if (groupDetailData.payType == GroupDetailData.PayType.payByRemittance) {
					mTvPayType.setText(getString(R.string.pay_type_remit));
				} else if (groupDetailData.payType == GroupDetailData.PayType.payByAll) {
					mTvPayType.setText(getString(R.string.pay_type_face) + " "
							+ getString(R.string.pay_type_remit));
				}
			}

			// Only ezbuy and following groups change the description title here; a leading group
			// keeps the title from the layout.
			if (mGroupType == EzBuyConstants.GroupType.ezbuyGroup) {
				if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByFrontend
						|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByFrontend
						|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByEzBuy) {
					mTvTitleGroupDesc.setText(R.string.group_desc);
				} else if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByBackend) {
					mTvTitleGroupDesc.setText(R.string.ezbuy_group_desc);
				}
			} else if (mGroupType == EzBuyConstants.GroupType.followingGroup) {
				if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByFrontend
						|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByFrontend
						|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByEzBuy) {
					mTvTitleGroupDesc.setText(R.string.group_desc);
				} else if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByBackend) {
					mTvTitleGroupDesc.setText(R.string.ezbuy_group_desc);
				}
			}
			mTvGroupDesc.setText(groupDetailData.groupDesc);

			// 來源為 2 時，隱藏服務費
			if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByFrontend
					|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByFrontend
					|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByEzBuy) {
				mLlServiceCharge.setVisibility(View.VISIBLE);
			} else if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByBackend) {
				mLlServiceCharge.setVisibility(View.GONE);
			}

			// Charges are shown with String.valueOf. That text is later copied into the EditTexts
			// and sent back unchanged as ServiceCosts and StorageCosts unless the user edits it.
			mTvServiceCharge.setText(String.valueOf(groupDetailData.serviceCharge));

			// 來源為 2 時，隱藏進倉費
			if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByFrontend
					|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByFrontend
					|| mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByEzBuy) {
				mLlStorageCharge.setVisibility(View.VISIBLE);
			} else if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByBackend) {
				mLlStorageCharge.setVisibility(View.GONE);
			}

			mTvStorageCharge.setText(String.valueOf(groupDetailData.storageCharge));

			// Each link becomes a review row, labelled official website or blog by its type. A
			// link of any other type gets no label, and generateJSON then sends it as type 1.
			if (groupDetailData.arrayLinkType != null) {
				if (groupDetailData.arrayLinkType.size() > 0) {
					for (int i = 0; i < groupDetailData.arrayLinkType.size(); i++) {
						GroupDetailData.LinkType linkType = groupDetailData.arrayLinkType.get(i);
						CustomWebsiteReviewView customWebsiteReviewView = new CustomWebsiteReviewView(
								getActivity());
						customWebsiteReviewView.setWebsite(linkType.url);

						if (linkType.type == GroupDetailData.BlogType.website) {
							customWebsiteReviewView.setWebsiteType(getString(R.string.official_website));
						} else if (linkType.type == GroupDetailData.BlogType.blog) {
							customWebsiteReviewView.setWebsiteType(getString(R.string.blog));
						}
						mLlContainerWebsite.addView(customWebsiteReviewView);
						mArrayWebsite.add(customWebsiteReviewView);
					}
				}
			}

			// An already recommended group gets the disabled star straight away, so it cannot be
			// recommended twice from this screen.
			boolean bRecommended = groupDetailData.isRecommend;
			if (bRecommended)
				EnableBtnRecommendation(false);
			else
				EnableBtnRecommendation(true);
		}
	}

	/**
	 * Formats epoch seconds as "weekday MM-dd-yyyy HH:mm" in the device's default time zone, with
	 * a 24-hour clock.
	 */
	private String timestampToHumanDate(String timestamp) {
		// The server sends seconds, so they are multiplied by 1000 for Date. Long.valueOf throws
		// NumberFormatException for null or non-numeric text, and that is not caught here.
		Date date = new Date(Long.valueOf(timestamp) * 1000);

		// Calendar.getInstance uses the default locale and time zone, so the same timestamp can
		// print differently on devices in different zones.
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		String dayOfWeek = "";

		if (weekday == Calendar.MONDAY) {
			dayOfWeek = "Mon";
		} else if (weekday == Calendar.TUESDAY) {
			dayOfWeek = "Tue";
		} else if (weekday == Calendar.WEDNESDAY) {
			dayOfWeek = "Wed";
		} else if (weekday == Calendar.THURSDAY) {
			dayOfWeek = "Thu";
		} else if (weekday == Calendar.FRIDAY) {
			dayOfWeek = "Fri";
		} else if (weekday == Calendar.SATURDAY) {
			dayOfWeek = "Sat";
		} else if (weekday == Calendar.SUNDAY) {
			dayOfWeek = "Sun";
		}

		// MONTH is zero-based, hence the + 1. For example, "0" in a UTC zone is Thursday, January
		// 1, 1970, at midnight and prints "Thu 01-01-1970 00:00".
		return String.format("%s %02d-%02d-%04d %02d:%02d", dayOfWeek, month + 1, day, year, hour,
				minute);
	}

	/**
	 * One listener serves every action row, both edit buttons and both payment radios, and
	 * dispatches on the clicked view's id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			// 推薦
				case R.id.ll_recommendation:
					// Recommend runs at once; early finish, delete and reopen first ask for
					// confirmation, and their OK listeners do the work.
					startChangeGroupStatus(CHANGE_GROUP_STATUS_RECOMMENDATION);
					break;

				// 早結
				case R.id.ll_early_finish_group:
					UiUtility.showDialogTwoButton(getActivity(),
							getString(R.string.dialog_content_confirm_early_finish_group),
							getString(R.string.ok), getString(R.string.cancel), mEarlyFinishDialogOkListener);
					break;

				// 編輯
				case R.id.ll_edit:
					// Cancel only switches back to review mode. The next edit copies the TextViews
					// into the EditTexts again, so unsaved edits are discarded.
					showEditMode(true);
					break;

				// 刪除
				case R.id.ll_delete:
					UiUtility.showDialogTwoButton(getActivity(),
							getString(R.string.dialog_content_confirm_delete_group), getString(R.string.ok),
							getString(R.string.cancel), mDeleteDialogOkListener);
					break;

				// 再開
				case R.id.ll_reopen:
					UiUtility.showDialogTwoButton(getActivity(),
							getString(R.string.dialog_content_confirm_reopen), getString(R.string.ok),
							getString(R.string.cancel), mReopenDialogOkListener);
					break;

				// 編輯的取消
				case R.id.tv_cancel:
					showEditMode(false);
					break;

				// 編輯的儲存
				case R.id.tv_save:
					// Save sends the payload at once. Review mode returns only when the server
					// replies with pass, in UpdateGroupTask.onPostExecute.
					startUpdateGroupTask();
					break;

				// 面交
				case R.id.iv_rb_pay_type_face:
					// When both radios are visible, tapping one clears the other, which keeps
					// getPayType's answer unambiguous; with only one visible, that one is
					// selected.
					if (mIvRbPayTypeFace.getVisibility() == View.VISIBLE
							&& mIvRbPayTypeRemit.getVisibility() == View.VISIBLE) {
						mIvRbPayTypeRemit.setSelected(false);
						mIvRbPayTypeFace.setSelected(true);
					} else if (mIvRbPayTypeFace.getVisibility() == View.VISIBLE
							&& mIvRbPayTypeRemit.getVisibility() == View.GONE) {
						mIvRbPayTypeFace.setSelected(true);
					} else if (mIvRbPayTypeFace.getVisibility() == View.GONE
							&& mIvRbPayTypeRemit.getVisibility() == View.VISIBLE) {
						mIvRbPayTypeRemit.setSelected(true);
					}
					break;

				// 匯款
				case R.id.iv_rb_pay_type_remit:
					// Mirrors the face case: with both shown, remit is selected and face cleared.
					if (mIvRbPayTypeFace.getVisibility() == View.VISIBLE
							&& mIvRbPayTypeRemit.getVisibility() == View.VISIBLE) {
						mIvRbPayTypeRemit.setSelected(true);
						mIvRbPayTypeFace.setSelected(false);
					} else if (mIvRbPayTypeFace.getVisibility() == View.VISIBLE
							&& mIvRbPayTypeRemit.getVisibility() == View.GONE) {
						mIvRbPayTypeFace.setSelected(true);
					} else if (mIvRbPayTypeFace.getVisibility() == View.GONE
							&& mIvRbPayTypeRemit.getVisibility() == View.VISIBLE) {
						mIvRbPayTypeRemit.setSelected(true);
					}
					break;
			}
		}
	};

	/**
	 * Acts as a single-choice group over the pick-up rows: the tapped row's tag index is selected
	 * and every other row cleared.
	 */
	private View.OnClickListener mTakeProductTypeRbOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer set by setIvRbTag(i) in showUI; a view without that tag would
			// fail on this cast.
			int index = (Integer) v.getTag();
			for (int i = 0; i < mArrayTakeProductType.size(); i++) {
				if (index == i) {
					mArrayTakeProductType.get(i).setIvRbSelected(true);
				} else {
					mArrayTakeProductType.get(i).setIvRbSelected(false);
				}
			}
		}
	};

	/**
	 * 顯示編輯的UI
	 * 
	 * @param isEdit
	 *            true 為 edit mode 否則為 review mode
	 */
	private void showEditMode(boolean isEdit) {
		// Leaving edit mode through this overload never copies EditText values back, which is how
		// cancel discards changes.
		showEditMode(isEdit, false);
	}

	/**
	 * 顯示編輯的UI
	 * 
	 * @param isEdit
	 *            true 為 edit mode 否則為 review mode
	 * @param isSave
	 *            是否為儲存後
	 */
	private void showEditMode(boolean isEdit, boolean isSave) {
		// Review and edit mode swap each TextView for its EditText, and the two button bars,
		// mLlBtn and mLlBtnEdit, swap as well.
		if (isEdit) {
			// 切換到 edit mode
			mLlBtn.setVisibility(View.GONE);
			mLlBtnEdit.setVisibility(View.VISIBLE);

			// 將值從 review mode 移到 edit mode 的 edittext 中
			mEtGroupDesc.setText(mTvGroupDesc.getText().toString());
			mEtServiceCharge.setText(mTvServiceCharge.getText().toString());
			mEtStorageCharge.setText(mTvStorageCharge.getText().toString());

			mTvGroupDesc.setVisibility(View.GONE);
			mEtGroupDesc.setVisibility(View.VISIBLE);

			mTvServiceCharge.setVisibility(View.GONE);
			mEtServiceCharge.setVisibility(View.VISIBLE);

			mTvStorageCharge.setVisibility(View.GONE);
			mEtStorageCharge.setVisibility(View.VISIBLE);

			for (int i = 0; i < mArrayTakeProductType.size(); i++) {
				mArrayTakeProductType.get(i).setIsEditMode(true);
			}

			for (int i = 0; i < mArrayWebsite.size(); i++) {
				mArrayWebsite.get(i).setIsEditMode(true);
			}
		} else {
			// 如果是儲存後要把 edit mode 的值回填到 review mode 的 TextView 中
			if (isSave) {
				// Only after a successful save are the edited values copied back into the review
				// TextViews, so those TextViews always show what the server last accepted.
				mTvGroupDesc.setText(mEtGroupDesc.getText().toString());
				mTvServiceCharge.setText(mEtServiceCharge.getText().toString());
				mTvStorageCharge.setText(mEtStorageCharge.getText().toString());
			}

			// 隱藏 edit mode 的元件
			mLlBtn.setVisibility(View.VISIBLE);
			mLlBtnEdit.setVisibility(View.GONE);

			// 顯示 review mode 的元件
			mTvGroupDesc.setVisibility(View.VISIBLE);
			mEtGroupDesc.setVisibility(View.GONE);

			mTvServiceCharge.setVisibility(View.VISIBLE);
			mEtServiceCharge.setVisibility(View.GONE);

			mTvStorageCharge.setVisibility(View.VISIBLE);
			mEtStorageCharge.setVisibility(View.GONE);

			for (int i = 0; i < mArrayTakeProductType.size(); i++) {
				// The custom rows also receive isSave, so they can tell a save apart from a cancel
				// when leaving edit mode.
				mArrayTakeProductType.get(i).setIsEditMode(false, isSave);
			}

			for (int i = 0; i < mArrayWebsite.size(); i++) {
				mArrayWebsite.get(i).setIsEditMode(false, isSave);
			}
		}
	}

	/**
	 * 是否要允許推薦
	 */
	private void EnableBtnRecommendation(boolean bEnable) {
		// Swaps the recommend star's image and text colour. Only the false branch calls setEnabled
		// on the row, and the true branch leaves its enabled state as it was.
		if (bEnable) {
			mIvRecommendation.setImageResource(R.drawable.selector_btn_recommendation);
			mTvRecommendation
					.setTextColor(getResources().getColorStateList(R.color.selector_btn_text_gray_yellow));
		} else {
			mLlRecommendation.setEnabled(false);
			mIvRecommendation.setImageResource(R.drawable.icn_ctn_y_starshare_normal);
			mTvRecommendation.setTextColor(getResources().getColor(R.color.button_text_yellow));
		}
	}

	/**
	 * Runs when the early-finish confirmation's OK button is pressed.
	 */
	private DialogInterface.OnClickListener mEarlyFinishDialogOkListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			startChangeGroupStatus(CHANGE_GROUP_STATUS_EARLY_FINISH);
		}
	};

	/**
	 * 更改揪團狀態
	 * 
	 * @param actionType
	 * 1：刪除 2：推薦 3：早結
	 */
	private void startChangeGroupStatus(String actionType) {
		// Codes other than the three constants are dropped without any request or message.
		if (actionType.equals(CHANGE_GROUP_STATUS_DELETE)
				|| actionType.equals(CHANGE_GROUP_STATUS_RECOMMENDATION)
				|| actionType.equals(CHANGE_GROUP_STATUS_EARLY_FINISH)) {

			// Cancelling the previous status task keeps a late reply from an earlier action from
			// being handled after a newer one.
			if (mChangeGroupStatusTask != null) {
				mChangeGroupStatusTask.cancel(true);
			}

			mChangeGroupStatusTask = new ChangeGroupStatusTask(getActivity(), true, true);
			mChangeGroupStatusTask.execute(actionType);
		}
	}

	private DialogInterface.OnClickListener mDeleteDialogOkListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			startChangeGroupStatus(CHANGE_GROUP_STATUS_DELETE);
		}
	};

	/**
	 * Reopen does not call the gateway here. It opens CreateGroupActivity with the group id and
	 * the loaded detail data and leaves the rest to that screen.
	 */
	private DialogInterface.OnClickListener mReopenDialogOkListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), CreateGroupActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("EXTRAS_IS_REOPEN", true);
			// Only leading and ezbuy groups get a role flag; for any other type neither flag is
			// put in the bundle.
			if (mGroupType == EzBuyConstants.GroupType.leadingGroup) {
				bundle.putBoolean("EXTRAS_IS_LEADING", true);
			} else if (mGroupType == EzBuyConstants.GroupType.ezbuyGroup) {
				bundle.putBoolean("EXTRAS_IS_EZBUY", true);
			}
			bundle.putString("EXTRAS_GROUP_ID", mGroupId);
			bundle.putSerializable("EXTRAS_GROUP_DATA", mGroupDetailData);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * 從Server取得揪團資料
	 */
	private class GroupDetailTask extends WebServiceTask {

		public GroupDetailTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected String doInBackground(String... params) {
			// The detail request posts the stored member id and mGroupId; an empty mGroupId from
			// the argument defaults is sent as it is.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			String memberId = EzBuySharePreference.getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));

			nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", mGroupId));

			return WebUtility.getDataFromGatewayPost(
					"https://shop-gateway.example/App/ShoppingGroup/Detail", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			// A pass result is parsed into GroupDetailData. Any other code shows the server's
			// message only when it is non-empty, so a failure with no message shows nothing.
			mResult = new WebServiceResult(data);
			if (mResult == null) {
				UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
			} else {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					JSONObject jsonObject = Utility.getJSONObject(mResult.getResultData());
					// Cached for the reopen dialog before showUI renders it.
					mGroupDetailData = new GroupDetailData(jsonObject);
					showUI(mGroupDetailData);
				} else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(getActivity(), mResult.getResultMessage());
					}
				}
			}
		}

	}

	/**
	 * 更變揪團狀態
	 */
	private class ChangeGroupStatusTask extends WebServiceTask {

		// 1：刪除 2：推薦 3：早結
		private String mActionType;

		public ChangeGroupStatusTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stored on the task so onPostExecute, which gets only the response string, knows
			// which action was requested.
			mActionType = params[0];

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			String memberId = EzBuySharePreference.getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));

			nameValuePairs.add(new BasicNameValuePair("ActionType", mActionType));

			nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", mGroupId));

			return WebUtility.getDataFromGatewayPost(
					"https://shop-gateway.example/App/ShoppingGroup/ChangeStatus", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			mResult = new WebServiceResult(data);
			if (mResult == null) {
				UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
			} else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
				if (mActionType.equals(CHANGE_GROUP_STATUS_DELETE)) {
					// Delete and early finish both close the host through
					// finishActivityAndUpdateGroupList, so this fragment must be hosted by
					// GroupActiveInfoActivity or the cast fails.
					UiUtility.showToast(getActivity(), R.string.toast_delete_success);
					((GroupActiveInfoActivity) getActivity())
							.finishActivityAndUpdateGroupList(EzBuyConstants.CreateDetailed.delete);
				} else if (mActionType.equals(CHANGE_GROUP_STATUS_RECOMMENDATION)) {
					UiUtility.showToast(getActivity(), R.string.toast_recommendation_success);
					// After a successful recommendation the screen stays open and only the star
					// changes.
					EnableBtnRecommendation(false);
				} else if (mActionType.equals(CHANGE_GROUP_STATUS_EARLY_FINISH)) {
					UiUtility.showToast(getActivity(), R.string.toast_early_finish_success);
					((GroupActiveInfoActivity) getActivity())
							.finishActivityAndUpdateGroupList(EzBuyConstants.CreateDetailed.pushUpFinish);
				}
			} else {
				if (!TextUtils.isEmpty(mResult.getResultMessage())) {
					UiUtility.showToast(getActivity(), mResult.getResultMessage());
				}
			}
		}
	}

	/**
	 * 修改揪團
	 */
	private class UpdateGroupTask extends WebServiceTask {

		/**
		 * Always shows the progress dialog and the no-network toast.
		 */
		public UpdateGroupTask(Context context) {
			super(context, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the JSON string built by generateJSON and is posted as the single field
			// Data.
			String data = params[0];

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("Data", data));
			return WebUtility.getDataFromGatewayPost(
					"https://shop-gateway.example/App/ShoppingGroup/Update", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
			} else {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					UiUtility.showToast(getActivity(), R.string.toast_save_success);

					// Returns to review mode and copies the edited values into the TextViews.
					showEditMode(false, true);

					mLlBtn.setVisibility(View.VISIBLE);
					mLlBtnEdit.setVisibility(View.GONE);
				} else {
					// 錯誤訊息
					String errMessage = mResult.getResultMessage();
					// On failure the screen stays in edit mode with the user's input, so save can
					// be tried again.
					if (!TextUtils.isEmpty(errMessage)) {
						UiUtility.showToast(getActivity(), errMessage);
					}
				}
			}
		}

	}

	/**
	 * Builds the update payload: group id, member id, the edited pick-up methods as ReceiveMethod,
	 * the description and both charges, and the links as Blog. It reads the EditTexts, so the
	 * values sent are whatever edit mode currently holds.
	 */
	private String generateJSON() {
		JSONObject data = new JSONObject();

		data = Utility.putObjectToJSONObject(data, "ID", mGroupId);

		data = Utility.putObjectToJSONObject(data, "MemberID", EzBuySharePreference.getMemberId());

		JSONArray jsonArrayTakeProductType = new JSONArray();
		// Each pick-up row contributes its id and its edited start time, end time and address, in
		// list order.
		if (mArrayTakeProductType != null) {
			if (mArrayTakeProductType.size() > 0) {
				for (CustomTakeProductTypeReviewView takeProductTypeView : mArrayTakeProductType) {
					if (takeProductTypeView != null) {
						JSONObject takeProductTypeData = new JSONObject();

						takeProductTypeData = Utility.putObjectToJSONObject(takeProductTypeData, "ReceiveMethodID",
								takeProductTypeView.getTakeProductId());
						takeProductTypeData = Utility.putObjectToJSONObject(takeProductTypeData, "StartTime",
								takeProductTypeView.getEditStartTime());
						takeProductTypeData = Utility.putObjectToJSONObject(takeProductTypeData, "EndTime",
								takeProductTypeView.getEditEndTime());
						takeProductTypeData = Utility.putObjectToJSONObject(takeProductTypeData, "Address",
								takeProductTypeView.getEditAddress());

						jsonArrayTakeProductType.put(takeProductTypeData);
					}
				}
			}
		}

		// JSONObject.put declares the checked JSONException; if it were thrown, the key would be
		// left out and the stack trace printed.
		try {
			data.put("ReceiveMethod", jsonArrayTakeProductType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Charges are sent as the raw EditText text, with no numeric parsing on this side.
		data = Utility.putObjectToJSONObject(data, "Explain", mEtGroupDesc.getText().toString());
		data = Utility.putObjectToJSONObject(data, "ServiceCosts", mEtServiceCharge.getText().toString());
		data = Utility.putObjectToJSONObject(data, "StorageCosts", mEtStorageCharge.getText().toString());

		// Blog is always sent, as an empty array when every row's edited Url is empty.
		JSONArray jsonWebsite = new JSONArray();
		for (CustomWebsiteReviewView customWebsitereView : mArrayWebsite) {
			// Rows are kept or dropped by the edited Url, getEditWebsite(), which is also the Url
			// sent. Each entry goes out with its row's type: "2" for a blog label, else "1".
			if (!TextUtils.isEmpty(customWebsitereView.getEditWebsite())) {
				JSONObject websiteData = new JSONObject();

				websiteData = Utility.putObjectToJSONObject(websiteData, "Url", customWebsitereView.getEditWebsite());
				websiteData = Utility.putObjectToJSONObject(websiteData, "Type", getString(R.string.blog).equals(customWebsitereView.getWebsiteType()) ? "2" : "1");

				jsonWebsite.put(websiteData);
			}
		}

		try {
			data.put("Blog", jsonWebsite);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data.toString();
	}

	/**
	 * Cancels any update still running, then starts a new one with a freshly built payload.
	 */
	private void startUpdateGroupTask() {
		if (mUpdateGroupTask != null) {
			mUpdateGroupTask.cancel(true);
		}

		mUpdateGroupTask = new UpdateGroupTask(getActivity());
		mUpdateGroupTask.execute(generateJSON());
	}

	/**
	 * Returns the id of the first selected pick-up row, or null when none is selected or when no
	 * radios were shown, as for non-ezbuy groups.
	 */
	public String getTakeProductTypeId() {
		String takeProductTypeId = null;
		for (int i = 0; i < mArrayTakeProductType.size(); i++) {
			if (mArrayTakeProductType.get(i).isIvRbSelected()) {
				takeProductTypeId = mArrayTakeProductType.get(i).getTakeProductId();
				break;
			}
		}

		return takeProductTypeId;
	}

	/**
	 * Returns "1" for face-to-face, "2" for remittance, or null when neither radio is selected;
	 * face is checked first.
	 */
	public String getPayType() {
		String payType = null;
		if (mIvRbPayTypeFace.isSelected()) {
			payType = "1";
		} else if (mIvRbPayTypeRemit.isSelected()) {
			payType = "2";
		}
		return payType;
	}
}
