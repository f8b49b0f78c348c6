/*
 * Collects the fields for a new or reopened group purchase (picture, name, end date and time,
 * success rule by count or by total price, finish rule, pickup slots, pay modes, description,
 * charges and up to five links) and hands them on as a JSON string. onCreate first fills the form
 * from the stored default settings in initUI, then overwrites parts of it from the passed group
 * data when reopening. The selected state of several ImageViews serves as the radio and checkbox
 * values, and the date and time TextViews are both the display and the stored value: the pickers,
 * the validation and the JSON builder all parse them back. Pressing the next step button runs
 * checkInputValid; only if it passes does generateJSON serialise the form and gotoNextPage start
 * CreateStatisticalListActivity with that JSON and the picked picture path.
 */
package tw.com.brivetro.ezbuy.cn.group.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.androidquery.AQuery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.group.create.view.CustomWebsiteEditView;
import tw.com.brivetro.ezbuy.cn.group.group.detail.define.GroupDetailData;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.profile.define.DefaultSettingData;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.view.CustomTakeProductTypeEditView;

public class CreateGroupActivity extends BaseActivity {
	private ImageView mIvPic;
	private EditText mEtName;
	private TextView mTvFinishGroupDate;
	private TextView mTvFinishGroupTime;
	private EditText mEtTotalAmount;
	private EditText mEtTotalPrice;
	/**
	 * Each of these two pairs acts as a radio group: the click handler and the reopen setup always
	 * select one view of a pair and clear the other.
	 */
	private ImageView mIvRbCount;
	private ImageView mIvRbTotalPrice;
	private ImageView mIvRbFinishGroupTypeTime;
	private ImageView mIvRbFinishGroupTypeSetting;
	/**
	 * Holds the pickup slot views in creation order; a view's tag is its index here, and deleted
	 * views are replaced by null rather than removed so those indices stay valid.
	 */
	private ArrayList<CustomTakeProductTypeEditView> mArrayTakeProductTypeView = new ArrayList<CustomTakeProductTypeEditView>();
	private ImageView mIvPayTypeFace;
	private ImageView mIvPayTypeRemit;
	private EditText mEtGroupDesc;
	private EditText mEtServiceCharge;
	private EditText mEtStorageCharge;
	private CustomWebsiteEditView mViewWebsite1;
	private CustomWebsiteEditView mViewWebsite2;
	private CustomWebsiteEditView mViewWebsite3;
	private CustomWebsiteEditView mViewWebsite4;
	private CustomWebsiteEditView mViewWebsite5;
	/**
	 * Filled in findViews in a fixed order, which is also the order of the reopen links and of the
	 * Blog array.
	 */
	private ArrayList<CustomWebsiteEditView> mArrayWebsiteView = new ArrayList<CustomWebsiteEditView>();
	private LinearLayout mLlFinishGroupDate;
	private LinearLayout mLlFinishGroupTime;
	private LinearLayout mLlAddTakeProductType;
	private LinearLayout mLlContainerTakeProductType;
	
	private AQuery mAQuery;
	
	/**
	 * Local file path of a newly picked picture; it stays null when none is picked, and
	 * gotoNextPage then sends no path.
	 */
	private String mPicPath;
	private String mPicFileName = "";
	/**
	 * Server URL of the current picture, set when reopening and cleared when a local picture
	 * replaces it.
	 */
	private String mPicUrl = "";
	/**
	 * The MediaStore entry made before launching the camera; onActivityResult reads the captured
	 * picture back from this Uri.
	 */
	private Uri mCameraUri;
	
	private static final int REQUEST_CAMERA = 0;
	private static final int REQUEST_ALBUM = 1;
	
	private String mGroupId;
	private GroupDetailData mGroupDetailData;
	private boolean mIsReopen;
	/**
	 * With mIsLeading, this flag chooses the Source value and turns on the end time limit check
	 * for reopened groups.
	 */
	private boolean mIsEzBuy;
	private boolean mIsLeading;
	private CustomTakeProductTypeEditView mViewTakeProductType1;
	
	/**
	 * Runs when the user confirms the exit dialog shown by onBackPressed; closing the page happens
	 * only here.
	 */
	private DialogInterface.OnClickListener mExitPageClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface arg0, int which)
		{
			finish();
		}
	};
	
	/**
	 * Shared by every clickable view of the form; hiding the keyboard first keeps it from covering
	 * the dialogs some cases open.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			UiUtility.hideKeyboard(CreateGroupActivity.this);
			
			switch (v.getId())
			{
				case R.id.iv_pic:
					showPicDialog();
					break;
				case R.id.ll_finish_group_date:
					showDateDialog();
					break;
				case R.id.ll_finish_group_time:
					showTimeDialog();
					break;
				case R.id.iv_rb_count:
					mIvRbCount.setSelected(true);
					mIvRbTotalPrice.setSelected(false);
					break;
				case R.id.iv_rb_total_price:
					mIvRbCount.setSelected(false);
					mIvRbTotalPrice.setSelected(true);
					break;
				case R.id.iv_rb_finish_group_type_time:
					mIvRbFinishGroupTypeTime.setSelected(true);
					mIvRbFinishGroupTypeSetting.setSelected(false);
					break;
				case R.id.iv_rb_finish_group_type_setting:
					mIvRbFinishGroupTypeTime.setSelected(false);
					mIvRbFinishGroupTypeSetting.setSelected(true);
					break;
				// The recount runs after the add so the add button hides as soon as the fifth live
				// slot appears.
				case R.id.ll_add_take_product_type:
					addCustomTakeProductTypeView();
					checkCustomTakeProductTypeCount();
					break;
				// The two pay modes toggle independently, so both, one or none may be selected.
				case R.id.iv_pay_type_face:
					mIvPayTypeFace.setSelected(mIvPayTypeFace.isSelected() ? false : true);
					break;
				case R.id.iv_pay_type_remit:
					mIvPayTypeRemit.setSelected(mIvPayTypeRemit.isSelected() ? false : true);
					break;
				case R.id.btn_next_step:
					// Moving on happens only after every validation rule passes; a failure has
					// already shown its own toast.
					if (checkInputValid())
					{
						gotoNextPage();
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Removes a pickup slot. The tag read here is the slot's index in mArrayTakeProductTypeView,
	 * set when the view was added.
	 */
	private View.OnClickListener mBtnDeleteOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int tag = (Integer) v.getTag();
			CustomTakeProductTypeEditView customView = mArrayTakeProductTypeView.get(tag);
			mLlContainerTakeProductType.removeView(customView);
			
			// The slot is set to null rather than removed so later slots keep their indices; for
			// example, deleting index 1 of three slots leaves [v0, null, v2], and v2's tag 2 still
			// finds it.
			customView = null;
			mArrayTakeProductTypeView.set(tag, customView);
			
			// Recounting can show the add button again once fewer than five live slots remain.
			checkCustomTakeProductTypeCount();
		}
	};
	
	@Override
	protected int setContentView()
	{
		return R.layout.activity_create_group;
	}
	
	@Override
	protected void getExtras()
	{
		// Without extras every field below keeps its default: null ids and data, and all three
		// flags false.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			mGroupId = bundle.getString("EXTRAS_GROUP_ID", "");
			// May be null; initReopenGroupUI and checkInputValid both check for that.
			mGroupDetailData = (GroupDetailData) bundle.getSerializable("EXTRAS_GROUP_DATA");
			mIsReopen = bundle.getBoolean("EXTRAS_IS_REOPEN");
			mIsEzBuy = bundle.getBoolean("EXTRAS_IS_EZBUY");
			mIsLeading = bundle.getBoolean("EXTRAS_IS_LEADING");
		}
	}

	@Override
	protected void findViews()
	{
		mIvPic = (ImageView)findViewById(R.id.iv_pic);
		mIvPic.setOnClickListener(mOnClickListener);
		mEtName = (EditText)findViewById(R.id.et_name);
		mTvFinishGroupDate = (TextView)findViewById(R.id.tv_finish_group_date);
		mTvFinishGroupTime = (TextView)findViewById(R.id.tv_finish_group_time);
		mLlFinishGroupDate = (LinearLayout)findViewById(R.id.ll_finish_group_date);
		mLlFinishGroupDate.setOnClickListener(mOnClickListener);
		mLlFinishGroupTime = (LinearLayout)findViewById(R.id.ll_finish_group_time);
		mLlFinishGroupTime.setOnClickListener(mOnClickListener);
		mEtTotalAmount = (EditText)findViewById(R.id.et_total_amount);
		mEtTotalPrice = (EditText)findViewById(R.id.et_total_price);
		mIvRbCount = (ImageView)findViewById(R.id.iv_rb_count);
		mIvRbCount.setOnClickListener(mOnClickListener);
		// The success rule defaults to count and the finish rule to time, so each radio pair
		// starts with one choice.
		mIvRbCount.setSelected(true);
		mIvRbTotalPrice = (ImageView)findViewById(R.id.iv_rb_total_price);
		mIvRbTotalPrice.setOnClickListener(mOnClickListener);
		mIvRbFinishGroupTypeTime = (ImageView)findViewById(R.id.iv_rb_finish_group_type_time);
		mIvRbFinishGroupTypeTime.setOnClickListener(mOnClickListener);
		mIvRbFinishGroupTypeTime.setSelected(true);
		mIvRbFinishGroupTypeSetting = (ImageView)findViewById(R.id.iv_rb_finish_group_type_setting);
		mIvRbFinishGroupTypeSetting.setOnClickListener(mOnClickListener);
		// The first pickup slot comes from the layout and has no delete button, so at least one
		// slot always stays; it gets tag 0 and is the first list entry.
		mViewTakeProductType1 = (CustomTakeProductTypeEditView)findViewById(R.id.view_take_product1);
		mViewTakeProductType1.showBtnDelete(false);
		if (mArrayTakeProductTypeView == null)
		{
			mArrayTakeProductTypeView = new ArrayList<CustomTakeProductTypeEditView>();
		}
		mViewTakeProductType1.setTag(mArrayTakeProductTypeView.size());
		mArrayTakeProductTypeView.add(mViewTakeProductType1);
		mLlContainerTakeProductType = (LinearLayout)findViewById(R.id.ll_container_take_product_type);
		mLlAddTakeProductType = (LinearLayout)findViewById(R.id.ll_add_take_product_type);
		mLlAddTakeProductType.setOnClickListener(mOnClickListener);
		mIvPayTypeFace = (ImageView)findViewById(R.id.iv_pay_type_face);
		mIvPayTypeFace.setOnClickListener(mOnClickListener);
		mIvPayTypeRemit = (ImageView)findViewById(R.id.iv_pay_type_remit);
		mIvPayTypeRemit.setOnClickListener(mOnClickListener);
		mEtGroupDesc = (EditText)findViewById(R.id.et_group_desc);
		mEtServiceCharge = (EditText)findViewById(R.id.et_service_charge);
		mEtStorageCharge = (EditText)findViewById(R.id.et_storage_charge);
		mViewWebsite1 = (CustomWebsiteEditView)findViewById(R.id.view_website1);
		mViewWebsite2 = (CustomWebsiteEditView)findViewById(R.id.view_website2);
		mViewWebsite3 = (CustomWebsiteEditView)findViewById(R.id.view_website3);
		mViewWebsite4 = (CustomWebsiteEditView)findViewById(R.id.view_website4);
		mViewWebsite5 = (CustomWebsiteEditView)findViewById(R.id.view_website5);
		mArrayWebsiteView.add(mViewWebsite1);
		mArrayWebsiteView.add(mViewWebsite2);
		mArrayWebsiteView.add(mViewWebsite3);
		mArrayWebsiteView.add(mViewWebsite4);
		mArrayWebsiteView.add(mViewWebsite5);
		findViewById(R.id.btn_next_step).setOnClickListener(mOnClickListener);
	}
	
	/**
	 * These overrides return fixed answers to the base class's bottom bar and page hooks.
	 */
	@Override
	protected boolean isBottomBar()
	{
		return true;
	}

	@Override
	protected boolean isNotifyWhenPressBottomBar()
	{
		return true;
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
	protected BottomBarType getBottomBarType()
	{
		return BottomBarType.leading_group;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// mAQuery must exist before initReopenGroupUI, which loads the group picture through it.
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mAQuery = new AQuery(this);
		
		// initUI runs before the reopen setup so the reopen values replace the defaults; pickup
		// slots and pay modes come only from the defaults.
		initUI();
		
		if (mIsReopen)
		{
			initReopenGroupUI();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case REQUEST_CAMERA:
			// Camera and album results are handled the same way, except that the camera writes
			// the picture to the Uri it was given as EXTRA_OUTPUT and may return no intent, while
			// the album returns the picture through data.getData().
			case REQUEST_ALBUM:
			{
				if (resultCode == RESULT_OK)
				{
					// The camera result is read from the Uri stored before the camera started, the
					// album result from the returned intent.
					Uri uri = requestCode == REQUEST_CAMERA ? mCameraUri : data.getData();
					String path = Utility.GetPathFromUri(CreateGroupActivity.this, uri);
					
					try
					{
						// The file name is the last path segment; for example, "/a/b/c.jpg" gives
						// "c.jpg". The server URL is cleared so the newly picked local file takes
						// its place in the request. If the path cannot be resolved, the exception
						// is caught and the previous picture, path and file name, stays.
						String[] filename = path.split("/");
						mPicFileName = filename[filename.length - 1];
						mPicPath = path;
						mPicUrl = "";
						// The picture is shown scaled rather than decoded at full size.
						Bitmap bitmap = Utility.getScaleBitmap(CreateGroupActivity.this, mPicPath);
						mAQuery.id(R.id.iv_pic).image(bitmap);
					}
					catch (NullPointerException e)
					{
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			default:
				break;
		}
	}
	
	/**
	 * super is not called, so back never leaves directly; it only asks for confirmation.
	 */
	@Override
	public void onBackPressed()
	{
		UiUtility.showDialogTwoButton(
				CreateGroupActivity.this, 
				getString(R.string.dialog_content_confirm_exit_page), 
				getString(R.string.ok), 
				getString(R.string.cancel), 
				mExitPageClickListener);
	}
	
	/**
	 * Copies the passed group into the form. The stored server image URL and file name are kept,
	 * so an untouched picture is sent back as a URL instead of a new local path.
	 */
	private void initReopenGroupUI()
	{
		if (mGroupDetailData != null)
		{
			mPicFileName = mGroupDetailData.imageFileName;
			mPicUrl = mGroupDetailData.imageUrl;
			String url = Uri.parse(mGroupDetailData.imageUrl).toString();
			// AQuery loads the URL with memory and file caching, target width 120, the add-picture
			// drawable as fallback and a fade-in.
			mAQuery.id(R.id.iv_pic).image(url, true, true, 120, R.drawable.img_ctn_small_addpic_normal, null, AQuery.FADE_IN);
			
			mEtName.setText(mGroupDetailData.groupTitle);
			// Moves the cursor to the end of the prefilled name.
			mEtName.setSelection(mEtName.getText().toString().length());
			
			// If the setting is neither amount nor price, the count option chosen in findViews
			// stays selected and neither field is filled.
			if (mGroupDetailData.availableGroupSetting == GroupDetailData.AvailableGroupSetting.amount)
			{
				mIvRbCount.setSelected(true);
				mIvRbTotalPrice.setSelected(false);
				mEtTotalAmount.setText(String.valueOf(mGroupDetailData.availableGroupAmount));
			}
			else if (mGroupDetailData.availableGroupSetting == GroupDetailData.AvailableGroupSetting.price)
			{
				mIvRbCount.setSelected(false);
				mIvRbTotalPrice.setSelected(true);
				mEtTotalPrice.setText(String.valueOf(mGroupDetailData.availableGroupPrice));
			}
			
			if (mGroupDetailData.finishGroupType == GroupDetailData.FinishGroupType.finishGroupTime)
			{
				mIvRbFinishGroupTypeTime.setSelected(true);
				mIvRbFinishGroupTypeSetting.setSelected(false);
			}
			else if (mGroupDetailData.finishGroupType == GroupDetailData.FinishGroupType.availableGroupSetting)
			{
				mIvRbFinishGroupTypeTime.setSelected(false);
				mIvRbFinishGroupTypeSetting.setSelected(true);
			}
			
			mEtGroupDesc.setText(mGroupDetailData.groupDesc);
			mEtServiceCharge.setText(String.valueOf(mGroupDetailData.serviceCharge));
			mEtStorageCharge.setText(String.valueOf(mGroupDetailData.storageCharge));
			
			// Only the first five links are shown, in order, one per view; a link of blog type
			// switches its view to type 1, others leave the view's own type.
			if (mGroupDetailData.arrayLinkType != null && mGroupDetailData.arrayLinkType.size() > 0)
			{
				for (int i = 0; i < mGroupDetailData.arrayLinkType.size(); i ++)
				{
					if (i == 0)
					{
						mViewWebsite1.setWebsite(mGroupDetailData.arrayLinkType.get(i).url);
						if (mGroupDetailData.arrayLinkType.get(i).type == GroupDetailData.BlogType.blog)
						{
							mViewWebsite1.setWebSiteType(1);
						}
					}
					else if (i == 1)
					{
						mViewWebsite2.setWebsite(mGroupDetailData.arrayLinkType.get(i).url);
						if (mGroupDetailData.arrayLinkType.get(i).type == GroupDetailData.BlogType.blog)
						{
							mViewWebsite2.setWebSiteType(1);
						}
					}
					else if (i == 2)
					{
						mViewWebsite3.setWebsite(mGroupDetailData.arrayLinkType.get(i).url);
						if (mGroupDetailData.arrayLinkType.get(i).type == GroupDetailData.BlogType.blog)
						{
							mViewWebsite3.setWebSiteType(1);
						}
					}
					else if (i == 3)
					{
						mViewWebsite4.setWebsite(mGroupDetailData.arrayLinkType.get(i).url);
						if (mGroupDetailData.arrayLinkType.get(i).type == GroupDetailData.BlogType.blog)
						{
							mViewWebsite4.setWebSiteType(1);
						}
					}
					else if (i == 4)
					{
						mViewWebsite5.setWebsite(mGroupDetailData.arrayLinkType.get(i).url);
						if (mGroupDetailData.arrayLinkType.get(i).type == GroupDetailData.BlogType.blog)
						{
							mViewWebsite5.setWebSiteType(1);
						}
					}
				}
			}
		}
	}
	
	/**
	 * initial UI
	 */
	private void initUI()
	{
		// Reads the default settings stored as JSON in shared preferences.
		JSONObject json = Utility.getJSONObject(EzBuySharePreference.getDefaultSetting());
		DefaultSettingData data = new DefaultSettingData(json);
		// The finish date and time are shown before any other default is applied.
		initFinishGroupTimeUI(data);
		if (data != null)
		{
			// take product type
			ArrayList<DefaultSettingData.TakeProductType> arrayTakeProductType = data.arrayTakeProductType;
			if (arrayTakeProductType != null && arrayTakeProductType.size() > 0)
			{
				for (int i = 0; i < arrayTakeProductType.size(); i ++)
				{
					// The first default slot fills the slot from the layout; each later one adds a
					// new removable slot.
					if (i == 0)
					{
						CustomTakeProductTypeEditView view = mArrayTakeProductTypeView.get(i);
						view.setStartTime(arrayTakeProductType.get(i).startTime);
						view.setEndTime(arrayTakeProductType.get(i).endTime);
						view.setAddress(arrayTakeProductType.get(i).address);
					}
					else
					{
						addCustomTakeProductTypeView(
								arrayTakeProductType.get(i).startTime,
								arrayTakeProductType.get(i).endTime,
								arrayTakeProductType.get(i).address);
					}
				}
				// Hides the add button if the defaults alone reach five slots.
				checkCustomTakeProductTypeCount();
			}
			
			// pay type
			if (data.payType == DefaultSettingData.PayType.payByAll)
			{
				mIvPayTypeFace.setSelected(true);
				mIvPayTypeRemit.setSelected(true);
			}
			else if (data.payType == DefaultSettingData.PayType.payByFace)
			{
				mIvPayTypeFace.setSelected(true);
				mIvPayTypeRemit.setSelected(false);
			}
			else if (data.payType == DefaultSettingData.PayType.payByRemittance)
			{
				mIvPayTypeFace.setSelected(false);
				mIvPayTypeRemit.setSelected(true);
			}
			else if (data.payType == DefaultSettingData.PayType.payNone)
			{
				mIvPayTypeFace.setSelected(false);
				mIvPayTypeRemit.setSelected(false);
			}
			else
			{
				mIvPayTypeFace.setSelected(false);
				mIvPayTypeRemit.setSelected(false);
			}
			
			mEtGroupDesc.setText(data.groupDesc);
			// The charges are set as given by the defaults; empty text is sent as "0" by
			// generateJSON.
			mEtServiceCharge.setText(data.serviceCharge);
			mEtStorageCharge.setText(data.storageCharge);
		}
	}
	
	/**
	 * initial finish group UI by time setting
	 */
	private void initFinishGroupTimeUI(DefaultSettingData data)
	{
		Calendar calendarNow = Calendar.getInstance();
		if (mIsReopen)
		{
			calendarNow.add(Calendar.DATE, 1);
			showDateUI(calendarNow);
			showTimeUI(calendarNow);
		}
		else
		{
			if (data == null)
			{
				showDateUI(null);
				showTimeUI(null);
				return;
			}
				
			Calendar calendarDefault = Calendar.getInstance();
			
			if (data.finishGroupTimeType == DefaultSettingData.FinishGroupTimeType.everyDay)
			{
				String everyDayTime = data.everyDayTime;
				if (!TextUtils.isEmpty(everyDayTime) && !everyDayTime.equals("0"))
				{
					try
					{
						// The time must look like "HH:mm"; a missing minute part throws and is
						// caught below.
						String[] time = everyDayTime.split(":");
						int hour = Integer.valueOf(time[0]);
						int minute = Integer.valueOf(time[1]);
						calendarDefault.set(Calendar.HOUR_OF_DAY, hour);
						calendarDefault.set(Calendar.MINUTE, minute);
						
						// A daily time already past today moves to tomorrow; for example, at 18:00
						// a default of "17:30" gives tomorrow 17:30, while "19:00" gives today
						// 19:00.
						if (calendarDefault.getTimeInMillis() < calendarNow.getTimeInMillis())
						{
							calendarDefault.add(Calendar.DATE, 1);
						}
						showDateUI(calendarDefault);
						showTimeUI(calendarDefault);
					}
					catch (NullPointerException e)
					{
						e.printStackTrace();
						showDateUI(null);
						showTimeUI(null);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						showDateUI(null);
						showTimeUI(null);
					}
				}
				else
				{
					showDateUI(null);
					showTimeUI(null);
				}
			}
			else if (data.finishGroupTimeType == DefaultSettingData.FinishGroupTimeType.everyWeek)
			{
				int everyWeekDay = data.everyWeekDay;
				String everyWeekTime = data.everyWeekTime;
				if (!TextUtils.isEmpty(everyWeekTime) && !everyWeekTime.equals("0"))
				{
					try
					{
						String[] time = everyWeekTime.split(":");
						int hour = Integer.valueOf(time[0]);
						int minute = Integer.valueOf(time[1]);
						calendarDefault.set(Calendar.HOUR_OF_DAY, hour);
						calendarDefault.set(Calendar.MINUTE, minute);
						
						// Stored days 1 to 7 mean Monday to Sunday; any other number keeps today's
						// weekday.
						if (everyWeekDay == 1)
						{
							calendarDefault.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
						}
						else if (everyWeekDay == 2)
						{
							calendarDefault.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
						}
						else if (everyWeekDay == 3)
						{
							calendarDefault.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
						}
						else if (everyWeekDay == 4)
						{
							calendarDefault.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
						}
						else if (everyWeekDay == 5)
						{
							calendarDefault.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
						}
						else if (everyWeekDay == 6)
						{
							calendarDefault.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
						}
						else if (everyWeekDay == 7)
						{
							calendarDefault.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
						}
						
						// Setting the weekday moves within the current Calendar week, so a result
						// already in the past is pushed one week later.
						if (calendarDefault.getTimeInMillis() < calendarNow.getTimeInMillis())
						{
							calendarDefault.add(Calendar.WEEK_OF_YEAR, 1);
						}
						showDateUI(calendarDefault);
						showTimeUI(calendarDefault);
					}
					catch (NullPointerException e)
					{
						e.printStackTrace();
						showDateUI(null);
						showTimeUI(null);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						showDateUI(null);
						showTimeUI(null);
					}
				}
				else
				{
					showDateUI(null);
					showTimeUI(null);
				}
			}
		}
	}
	
	/**
	 * pic alert dialog
	 */
	private void showPicDialog()
	{
		CharSequence[] items = getResources().getStringArray(R.array.array_pic_dialog);
		DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch(which)
				{
				case 0:
					ContentValues value = new ContentValues();
					value.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					// Makes an empty JPEG entry in external media first, so the camera has a Uri
					// to write into.
					mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
					startActivityForResult(intent, REQUEST_CAMERA);
					
					break;
				case 1:
					Intent intent2 = new Intent();
					// Any image MIME type may be picked from the album.
					intent2.setType("image/*");
					intent2.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent2, REQUEST_ALBUM);
					
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(CreateGroupActivity.this);
		builder.setItems(items, listner);
		builder.show();
	}
	
	/**
	 * add take product type view, parameter is empty
	 */
	private void addCustomTakeProductTypeView()
	{
		addCustomTakeProductTypeView(null, null, null);
	}
	
	/**
	 * add take product type view, can support parameter
	 */
	private void addCustomTakeProductTypeView(String startTime, String endTime, String address)
	{
		CustomTakeProductTypeEditView customView = new CustomTakeProductTypeEditView(CreateGroupActivity.this);
		customView.setStartTime(startTime);
		customView.setEndTime(endTime);
		customView.setAddress(address);
		customView.setBtnDeleteOnClickListener(mBtnDeleteOnClickListener);
		customView.setBtnDeleteTag(mArrayTakeProductTypeView.size());
		customView.setTag(mArrayTakeProductTypeView.size());
		// The view is added at the end of the container, so on-screen order follows list order.
		mLlContainerTakeProductType.addView(customView);
		mArrayTakeProductTypeView.add(customView);
	}
	
	/**
	 * check take product type view count, if 5 or more, hide add button
	 */
	private void checkCustomTakeProductTypeCount()
	{
		int arraySize = 0;
		if (mArrayTakeProductTypeView != null && mArrayTakeProductTypeView.size() > 0)
		{
			for (int i = 0; i < mArrayTakeProductTypeView.size(); i ++)
			{
				if (mArrayTakeProductTypeView.get(i) != null)
				{
					arraySize ++;
				}
			}
		}
		
		if (arraySize >= 5)
		{
			mLlAddTakeProductType.setVisibility(View.GONE);
		}
		else
		{
			mLlAddTakeProductType.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * show date on date textview
	 */
	private void showDateUI(Calendar calendar)
	{
		if (calendar == null)
		{
			calendar = Calendar.getInstance();
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		
		String weekEnglish = "";
		if (week == Calendar.MONDAY)
		{
			weekEnglish = "Mon";
		}
		else if (week == Calendar.TUESDAY)
		{
			weekEnglish = "Tue";
		}
		else if (week == Calendar.WEDNESDAY)
		{
			weekEnglish = "Wed";
		}
		else if (week == Calendar.THURSDAY)
		{
			weekEnglish = "Thu";
		}
		else if (week == Calendar.FRIDAY)
		{
			weekEnglish = "Fri";
		}
		else if (week == Calendar.SATURDAY)
		{
			weekEnglish = "Sat";
		}
		else if (week == Calendar.SUNDAY)
		{
			weekEnglish = "Sun";
		}
		
		// Calendar months run from 0, so month index 2 with day 5 shows as "03-05".
		String date = String.format("%s %02d-%02d-%04d", weekEnglish, (month + 1), day, year);
		mTvFinishGroupDate.setText(date);
	}
	
	/**
	 * date alert dialog
	 */
	private void showDateDialog()
	{
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		try
		{
			// The text after the weekday is "MM-dd-yyyy", so parts 0, 1 and 2 are month, day and
			// year, with the month from 1 to 12.
			String[] date = mTvFinishGroupDate.getText().toString().split(" ")[1].split("-");
			if (date.length >= 3)
			{
				month = Integer.valueOf(date[0]);
				day = Integer.valueOf(date[1]);
				year = Integer.valueOf(date[2]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// month from 1 to 12, Calendar month from 0 to 11
		DatePickerDialog datePickerDialog = new DatePickerDialog(CreateGroupActivity.this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day)
			{
				// The picker's month is already 0-based, so it goes into Calendar unchanged; only
				// the date fields matter, since showDateUI reads no time.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DAY_OF_MONTH, day);
				showDateUI(cal);
			}
		}, year, month - 1, day);
		datePickerDialog.show();
	}
	
	/**
	 * show time on time textview
	 */
	private void showTimeUI(Calendar calendar)
	{
		if (calendar == null)
		{
			calendar = Calendar.getInstance();
		}
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		String time = String.format("%02d:%02d", hour, minute);
		mTvFinishGroupTime.setText(time);
	}
	
	/**
	 * time alert dialog
	 */
	private void showTimeDialog()
	{
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		String[] time = mTvFinishGroupTime.getText().toString().split(":");
		try
		{
			if (time.length >= 1)
			{
				hour = Integer.valueOf(time[0]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if (time.length >= 2)
			{
				minute = Integer.valueOf(time[1]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		TimePickerDialog timePickerDialog = new TimePickerDialog(CreateGroupActivity.this, new TimePickerDialog.OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
			{
				// Only hour and minute are set, because showTimeUI reads nothing else.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				showTimeUI(cal);
			}
		}, hour, minute, true);
		timePickerDialog.show();
	}
	
	/**
	 * check input valid and show dialog
	 */
	private boolean checkInputValid()
	{
		boolean result = true;
		if (TextUtils.isEmpty(mEtName.getText().toString()))
		{
			UiUtility.showToast(CreateGroupActivity.this, R.string.toast_group_name_empty);
			result = false;
			return result;
		}
		
		// For a reopened group flagged as ezbuy, the new end time plus one hour must not pass the
		// group's end time given in seconds. For example, with an end of 20:00, an input of 19:30
		// gives 20:30 and is rejected, while 19:00 gives exactly 20:00 and passes.
		if (mIsReopen && mIsEzBuy && mGroupDetailData != null)
		{
			Calendar calendarEzBuyGroup = Calendar.getInstance();
			calendarEzBuyGroup.setTime(new Date(Long.parseLong(mGroupDetailData.finishGroupTime) * 1000L));
			String date = mTvFinishGroupDate.getText().toString().split(" ")[1];
			String time = mTvFinishGroupTime.getText().toString();
			String timeInput = dateToTimestamp(date + " " + time);
			Calendar calendarInput = Calendar.getInstance();
			calendarInput.setTime(new Date(Long.parseLong(timeInput) * 1000L));
			calendarInput.add(Calendar.HOUR, 1);
			if (calendarInput.getTimeInMillis() > calendarEzBuyGroup.getTimeInMillis())
			{
				// The value passed here is in milliseconds, which is what timestampToHumanDate
				// expects.
				String timeHumanData = timestampToHumanDate(String.valueOf(calendarEzBuyGroup.getTimeInMillis()));
				String msg = String.format(getString(R.string.toast_time_bigger_than_be_time), timeHumanData);
				UiUtility.showToast(CreateGroupActivity.this, msg);
				return false;
			}
		}
		
		if (!mIvRbCount.isSelected() && !mIvRbTotalPrice.isSelected())
		{
			UiUtility.showToast(CreateGroupActivity.this, R.string.toast_success_group_setting_empty);
			result = false;
			return result;
		}
		else
		{
			// Only the field of the selected success rule has to be filled.
			if (mIvRbCount.isSelected())
			{
				if (TextUtils.isEmpty(mEtTotalAmount.getText().toString()))
				{
					UiUtility.showToast(CreateGroupActivity.this, R.string.toast_total_amount_empty);
					return false;
				}
			}
			else if (mIvRbTotalPrice.isSelected())
			{
				if (TextUtils.isEmpty(mEtTotalPrice.getText().toString()))
				{
					UiUtility.showToast(CreateGroupActivity.this, R.string.toast_total_price_empty);
					return false;
				}
			}
		}
		
		if (!mIvRbFinishGroupTypeTime.isSelected() && !mIvRbFinishGroupTypeSetting.isSelected())
		{
			UiUtility.showToast(CreateGroupActivity.this, R.string.toast_finish_group_type_empty);
			result = false;
			return result;
		}
		
		// This flag becomes true when at least one live pickup view has a non-empty address.
		// Validation fails only when every address is empty.
		boolean hasAddress = false;
		if (mArrayTakeProductTypeView != null && mArrayTakeProductTypeView.size() > 0)
		{
			for (int i = 0; i < mArrayTakeProductTypeView.size(); i ++)
			{
				// deleted views are kept as null entries
				if (mArrayTakeProductTypeView.get(i) == null)
				{
					continue;
				}
				String address = mArrayTakeProductTypeView.get(i).getAddress();
				if (!TextUtils.isEmpty(address))
				{
					hasAddress = true;
				}
			}
		}
		
		if (!hasAddress)
		{
			UiUtility.showToast(CreateGroupActivity.this, R.string.toast_take_product_type_empty);
			result = false;
			return result;
		}
		
		if (!mIvPayTypeFace.isSelected() && !mIvPayTypeRemit.isSelected())
		{
			UiUtility.showToast(CreateGroupActivity.this, R.string.toast_pay_type_empty);
			result = false;
			return result;
		}
		
		if (TextUtils.isEmpty(mEtGroupDesc.getText().toString()))
		{
			UiUtility.showToast(CreateGroupActivity.this, R.string.toast_group_desc_empty);
			result = false;
			return result;
		}
		
		if (mArrayWebsiteView != null && mArrayWebsiteView.size() > 0)
		{
			for (int i = 0; i < mArrayWebsiteView.size(); i ++)
			{
				String url = mArrayWebsiteView.get(i).getWebsite();
				if (!TextUtils.isEmpty(url))
				{
					if (!url.contains("http://") && !url.contains("https://"))
					{
						UiUtility.showToast(CreateGroupActivity.this, R.string.toast_url_invalid);
						return false;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Turns a millisecond count into "yyyy-MM-dd HH:mm" in the default time zone; text that is not
	 * a number comes back unchanged.
	 */
	private String timestampToHumanDate(String timestamp)
	{
		try
		{
			Date date = new Date(Long.valueOf(timestamp));
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			timestamp = formatter.format(date);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return timestamp;
	}
	
	/**
	 * Parses "MM-dd-yyyy HH:mm", the date part of the date text plus the time text, in the default
	 * time zone and returns epoch seconds as text; unparsable input gives an empty string.
	 */
	private String dateToTimestamp(String data)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
		try
		{
			return String.valueOf(dateFormat.parse(data).getTime() / 1000L);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Builds the request JSON from the current form. It expects checkInputValid to have passed,
	 * since it reads the date text's second part and the radio and pay states without checking
	 * them.
	 */
	private String generateJSON()
	{
		JSONObject data = new JSONObject();
		
		// member id
		data = Utility.putObjectToJSONObject(data, "MemberID", EzBuySharePreference.getMemberId());
		
		// group name
		data = Utility.putObjectToJSONObject(data, "Name", mEtName.getText().toString());
		
		// picture
		data = Utility.putObjectToJSONObject(data, "FileUrl", mPicUrl);
		data = Utility.putObjectToJSONObject(data, "FileName", mPicFileName);
		
		// finish group time
		String date = mTvFinishGroupDate.getText().toString().split(" ")[1];
		String time = mTvFinishGroupTime.getText().toString();
		data = Utility.putObjectToJSONObject(data, "EndDateTime", dateToTimestamp(date + " " + time));
		
		// success group setting: by count or by total price
		data = Utility.putObjectToJSONObject(data, "IntoSetting", mIvRbCount.isSelected() ? "1" : "2");

		// total amount or total price
		String totalAmount = "0";
		if (!TextUtils.isEmpty(mEtTotalAmount.getText().toString()))
		{
			totalAmount = mEtTotalAmount.getText().toString();
		}
		data = Utility.putObjectToJSONObject(data, "Quantity", totalAmount);
		String totalPrice = "0";
		if (!TextUtils.isEmpty(mEtTotalPrice.getText().toString()))
		{
			totalPrice = mEtTotalPrice.getText().toString();
		}
		data = Utility.putObjectToJSONObject(data, "TotalSum", totalPrice);
		
		// finish group type
		data = Utility.putObjectToJSONObject(data, "EndMethod", mIvRbFinishGroupTypeTime.isSelected() ? "1" : "2");
		
		// take product type
		JSONArray jsonArrayTakeProductType = new JSONArray();
		// Deleted slots are skipped and the rest keep their order; a live slot with an empty
		// address is still sent.
		if (mArrayTakeProductTypeView != null && mArrayTakeProductTypeView.size() > 0)
		{
			for (CustomTakeProductTypeEditView view : mArrayTakeProductTypeView)
			{
				if (view != null)
				{
					JSONObject json = new JSONObject();
					json = Utility.putObjectToJSONObject(json, "StartTime", view.getStartTime());
					json = Utility.putObjectToJSONObject(json, "EndTime", view.getEndTime());
					json = Utility.putObjectToJSONObject(json, "Address", view.getAddress());
					jsonArrayTakeProductType.put(json);
				}
			}
		}
		try
		{
			data.put("ReceiveMethod", jsonArrayTakeProductType);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// pay type
		String payType = "";
		if (mIvPayTypeFace.isSelected() && mIvPayTypeRemit.isSelected())
		{
			payType = "3";
		}
		else if (mIvPayTypeFace.isSelected() && !mIvPayTypeRemit.isSelected())
		{
			payType = "1";
		}
		else if (!mIvPayTypeFace.isSelected() && mIvPayTypeRemit.isSelected())
		{
			payType = "2";
		}
		data = Utility.putObjectToJSONObject(data, "PayMode", payType);
		
		// group desc
		data = Utility.putObjectToJSONObject(data, "Explain", mEtGroupDesc.getText().toString());
		
		// service and storage charge
		String serviceCharge = mEtServiceCharge.getText().toString();
		if (TextUtils.isEmpty(serviceCharge))
		{
			serviceCharge = "0";
		}
		data = Utility.putObjectToJSONObject(data, "ServiceCosts", serviceCharge);
		String storageCharge = mEtStorageCharge.getText().toString();
		if (TextUtils.isEmpty(storageCharge))
		{
			storageCharge = "0";
		}
		data = Utility.putObjectToJSONObject(data, "StorageCosts", storageCharge);
		
		// website and blog
		JSONArray jsonArrayWebsite = new JSONArray();
		for (CustomWebsiteEditView customWebsiteView : mArrayWebsiteView)
		{
			if (!TextUtils.isEmpty(customWebsiteView.getWebsite()))
			{
				JSONObject json = new JSONObject();
				json = Utility.putObjectToJSONObject(json, "Url", customWebsiteView.getWebsite());
				// Website type 0 is sent as "1" and type 1 as "2"; any other type sends the link
				// with no Type key.
				if (customWebsiteView.getWebSiteType() == 0)
				{
					json = Utility.putObjectToJSONObject(json, "Type", "1");
				}
				else if (customWebsiteView.getWebSiteType() == 1)
				{
					json = Utility.putObjectToJSONObject(json, "Type", "2");
				}
				jsonArrayWebsite.put(json);
			}
		}
		try
		{
			data.put("Blog", jsonArrayWebsite);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// A new group sends Source "1". A reopened group sends "3" when leading, which wins over
		// ezbuy, "4" when only ezbuy, and no Source when neither flag is set.
		if (mIsReopen)
		{
			if (mIsLeading)
			{
				data = Utility.putObjectToJSONObject(data, "Source", "3");
			}
			else if (mIsEzBuy)
			{
				data = Utility.putObjectToJSONObject(data, "Source", "4");
			}
		}
		else
		{
			data = Utility.putObjectToJSONObject(data, "Source", "1");
		}
		
		return data.toString();
	}
	
	/**
	 * Starts the next page with the JSON and a list holding the local picture path, or an empty
	 * list when only a server picture exists. A reopen also passes the group id, and this page
	 * stays open underneath.
	 */
	private void gotoNextPage()
	{
		String data = generateJSON();
		Log.d("qn", data);
		ArrayList<String> arrayPicPath = new ArrayList<String>();
		if (!TextUtils.isEmpty(mPicPath))
		{
			arrayPicPath.add(mPicPath);
		}
		
		Intent intent = new Intent(CreateGroupActivity.this, CreateStatisticalListActivity.class);
		intent.putStringArrayListExtra("EXTRAS_PIC_PATH", arrayPicPath);
		Bundle bundle = new Bundle();
		if (mIsReopen)
		{
			bundle.putBoolean("EXTRAS_IS_REOPEN", true);
			bundle.putString("EXTRAS_GROUP_ID", mGroupId);
		}
		bundle.putString("EXTRAS_GROUP_DATA", data);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
