/*
 * Lets a user order a phone case printed with a drawing, identified by the note id, author jid and
 * nickname passed in the launching intent. Binding to the chat service triggers a request for the
 * case picture, advert and price. The user then picks a brand and a model from server lists; the
 * brand list is cached in the database and replaced only when a higher version arrives. A model
 * pick fetches the matching case style, and the confirm dialog sends the order. Server replies
 * reach handleEvent, which fills shared fields (phoneInfo, beanList, typeList, shellUrl) and posts
 * numbered messages to mHandler, which updates the views.
 */
package com.ali.painting.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager.BadTokenException;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.AsyncImageLoader.ImageCallBack;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.MyOrderListAdapter;
import com.ali.painting.model.PhoneShellBean;
import com.ali.painting.model.PhoneShellInfo;
import com.ali.painting.model.PhoneShellOrderBean;
import com.ali.painting.service.LoginAsyncTask;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.GameListener;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a GameListener in onCreate so server replies arrive in handleEvent. Click and
 * touch callbacks for the page and its dialogs all route through this one class.
 */
public class OrderPhoneShellActivity extends BaseActivity implements GameListener, OnClickListener, OnTouchListener {
	private final static String TAG = "OrderPhoneShellActivity";
	/**
	 * Explicit component intent, used both for bindService in onCreate and for startService after
	 * a successful relogin in MyTask.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.ali.painting", "com.ali.painting.HuaLiaoService"));
	}
	/**
	 * True only when bindService returned true, which is the condition for unbinding in onDestroy.
	 */
	private boolean mBinded;
	/**
	 * Null until onServiceConnected, and null again after a disconnect or onDestroy. Every request
	 * path checks it through isFacadeNotNull before calling getGameAdapter.
	 */
	private IXmppFacade mXmppFacade;
	private final ServiceConnection mServConn = new HuaLiaoServiceConnection();
	private ImageView orderAd; // 广告图片
	private ImageView orderPic; // 手机壳图片
	private ImageView orderPicBg; // 背景图片
	private TextView orderAuthor; // 作者信息
	private GridView orderList;// 销售记录列表
	private Button orderBuyBtn; // 购买按钮
	private Button orderListBtn; // 交易记录按钮
	private Button orderContactService; // 联系客服按钮
	private EditText orderBrandContent; // 品牌输入框
	private EditText orderTypeContent; // 型号输入框
	private TextView orderPriceContent; // 订阅手机壳的价格
	private TextView orderOtherInfo; // 其他信息
	private TextView orderNum; // 交易数量
	private Button brandBtn; // 步骤提示信息，选择品牌
	private Button orderBtn; // 步骤提示信息，选择订购的手机壳样式，并且订购
	private RelativeLayout confirmBtn; // 步骤展示，订购完成的提示信息
	private TextView confirmText; // 步骤展示，客服联系方式的提示信息
	private MyListAdapter mAdapter;
	private MyItemClickListener mItemClick;
	private EditText edit; // 自定义品牌、型号的编辑框
	private CommonDialog mEditDialog; // 自定义品牌、型号的对话框
	private CommonDialog mOrderSureDialog; // 订购
	private Dialog mOrderListDialog;
	private MyOrderListAdapter orderListAdapter;
	/**
	 * Falls back to 0 when the intent has no "noteId" extra; it is sent with the info request and
	 * the order request.
	 */
	private int noteid;// 记录id
	private String authorName; // 画主名字
	private String jid; // 画主jid
	private PhoneShellInfo phoneInfo; // 手机壳的url和广告信息
	/**
	 * Set only when a listed brand is picked, so a custom brand typed into the edit dialog leaves
	 * the previous number in place. It keys the model request and filters the replies handled as
	 * subtypes 3 and 6.
	 */
	private int currBrandNum = 0; // 当前选择的品牌号码
	/**
	 * Compared with the "type" field of a style reply, so a reply for a model the user has since
	 * changed away from is dropped.
	 */
	private String currTypeName = ""; // 目前选择的型号名称
	private String shellUrl; // 手机壳样式图片
	/**
	 * Starts as the database copy loaded in initDate and is replaced only when handleEvent
	 * receives a brand list with a higher version.
	 */
	private ArrayList<PhoneShellBean> beanList = new ArrayList<PhoneShellBean>();
	/**
	 * Cleared on every brand pick, which forces the next model click to request a fresh list for
	 * the new brand.
	 */
	private ArrayList<String> typeList = new ArrayList<String>();
	private ArrayList<PhoneShellOrderBean> orderBeanList = new ArrayList<PhoneShellOrderBean>();
	private String noteName; // 订购的记录名称
	/**
	 * Assigned as "brand,type" inside the argument list of the order request, and then reused when
	 * a successful reply builds the local order record.
	 */
	private String currPhone = ""; // 手机型号和品牌组成的名字
	/**
	 * Loaded from settings (default 1) and sent with the brand request. A reply replaces the
	 * cached list only if its version is strictly greater.
	 */
	private int version = 1; // 品牌信息的版本号
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:// 处理手机壳的相关信息的展示,广告和画主等信息
					// The bitmap returned by loadDrawable is shown at once, and the callback sets
					// it again whenever a load completes later.
					if (!PGUtil.isStringNull(phoneInfo.getUrl())) {
						orderPicBg.setImageBitmap(AsyncImageLoader.getInstance().loadDrawable(phoneInfo.getUrl(),
								new ImageCallBack() {
									public void imageLoad(Bitmap b) {
										orderPicBg.setImageBitmap(b);
									}
								}));
					}
					if (!PGUtil.isStringNull(phoneInfo.getAdurl())) {
						Bitmap b = AsyncImageLoader.getInstance().loadDrawable(phoneInfo.getAdurl(),
								new ImageCallBack() {
									public void imageLoad(Bitmap b) {
										if (b != null) {
											// Scales the advert's height to the view's width while
											// keeping the bitmap's aspect ratio. Multiplying
											// before dividing avoids integer truncation; for
											// example, a 720-wide view and a 640×160 bitmap give
											// 720*160/640 = 180.
											int height = (orderAd.getWidth() * b.getHeight()) / b.getWidth();
											LayoutParams lp = orderAd.getLayoutParams();
											lp.height = height;
											orderAd.setLayoutParams(lp);
											orderAd.setBackgroundDrawable(new BitmapDrawable(b));
										}
									}
								});
						if (b != null) {
							// Same sizing as in the callback, applied when loadDrawable returns a
							// bitmap right away.
							int height = (orderAd.getWidth() * b.getHeight()) / b.getWidth();
							LayoutParams lp = orderAd.getLayoutParams();
							lp.height = height;
							orderAd.setLayoutParams(lp);
							orderAd.setBackgroundDrawable(new BitmapDrawable(b));
						}
					}
					// Formats the sale count from the info reply together with the author's
					// nickname.
					orderAuthor.setText(getString(R.string.sale_author, phoneInfo.getNum(), authorName));
					orderPriceContent.setText(phoneInfo.getPrice());
					orderOtherInfo.setText(phoneInfo.getCtext());
					break;
				case 2: // 品牌的选择
					// Removes any pending 1000 message so the load-failed toast cannot follow a
					// successful brand reply.
					removeMessages(1000);
					PGUtil.dismissProgressDialog();
					showListDialog(true);
					// Re-enables the brand field, which the click handler disabled while the
					// request was in flight.
					orderBrandContent.setClickable(true);
					break;
				case 3: // 型号选择
					// Same timeout removal as case 2, here for the model list reply.
					removeMessages(1000);
					PGUtil.dismissProgressDialog();
					showListDialog(false);
					break;
				case 4: // 步骤展示，选择好型号和品牌后
					setToastView();
					if (!PGUtil.isStringNull(shellUrl)) {
						Bitmap b = AsyncImageLoader.getInstance().loadDrawable(shellUrl, new ImageCallBack() {
							public void imageLoad(Bitmap b) {
								if (b != null && !b.isRecycled()) {
									// The background layer is hidden while the style bitmap is
									// swapped in, then shown again so both layers are visible
									// together.
									orderPicBg.setVisibility(View.INVISIBLE);
									orderPic.setImageBitmap(b);
									orderPicBg.setVisibility(View.VISIBLE);
								}
							}
						});
						if (b != null && !b.isRecycled()) {
							orderPicBg.setVisibility(View.INVISIBLE);
							orderPic.setImageBitmap(b);
							orderPicBg.setVisibility(View.VISIBLE);
						}
					} else {
						PGUtil.showToast(OrderPhoneShellActivity.this, R.string.phone_shell_image_failed);
					}
					break;
				case 5: // 处理订购消息
					// arg1 carries the result code and arg2 the order number. handleEvent defaults
					// them to 2 and -1, so a reply missing either field lands in the failure
					// branch.
					int resultcode = msg.arg1;
					int hborders = msg.arg2;
					Log.i(TAG, "-------------->resultcode:" + resultcode + ",hborders:" + hborders);
					if (resultcode == 1 && hborders != -1) {
						// 这里说明购买成功了
						setToastViewWhenOrder(hborders);
						orderNum.setText(getString(R.string.order_num, hborders));
						PGUtil.showToast(OrderPhoneShellActivity.this, R.string.order_success);
						PhoneShellOrderBean bean = new PhoneShellOrderBean();
						bean.setHborders(hborders);
						bean.setNoteid(noteid);
						bean.setCtext(currPhone);
						if (phoneInfo != null) {
							// Parses the price string into an int. phoneInfo is created in
							// initDate, so the null check passes once onCreate has run.
							bean.setPrice(Integer.parseInt(phoneInfo.getPrice()));
							bean.setUrl(phoneInfo.getUrl());
						}
						bean.setStatus("未付款");
						bean.setShellUrl(shellUrl);
						// Appends the new order to this session's list and rebinds a fresh
						// adapter. The grid is made visible, so it only appears after the first
						// successful order.
						orderBeanList.add(bean);
						orderListAdapter = new MyOrderListAdapter(OrderPhoneShellActivity.this, orderBeanList);
						orderList.setVisibility(View.VISIBLE);
						orderList.setAdapter(orderListAdapter);
					} else {
						PGUtil.showToast(OrderPhoneShellActivity.this, R.string.order_failed);
					}
					break;
				case 6: // 交易记录展示
					if (msg.obj != null)
						showOrderListDialog((ArrayList<PhoneShellOrderBean>) msg.obj);
					break;
				case 7: // 设置三个步骤展示按钮的大小
					// Fits three square buttons across the screen after reserving 140 pixels. For
					// example, a 720-pixel width gives (720 - 140) / 3 = 193 with integer
					// division.
					int btnSize = (HuabaApplication.getmScreenWidth() - 70 * 2) / 3;
					LayoutParams lpBrand = brandBtn.getLayoutParams();
					lpBrand.height = btnSize;
					lpBrand.width = btnSize;
					brandBtn.setLayoutParams(lpBrand);
					LayoutParams lpOrder = orderBtn.getLayoutParams();
					lpOrder.height = btnSize;
					lpOrder.width = btnSize;
					orderBtn.setLayoutParams(lpOrder);
					LayoutParams lpConfirm = confirmBtn.getLayoutParams();
					lpConfirm.height = btnSize;
					lpConfirm.width = btnSize;
					confirmBtn.setLayoutParams(lpConfirm);
					break;
				case 8:
					PGUtil.showToast(OrderPhoneShellActivity.this, R.string.network_success);
					break;
				case 1000:
					PGUtil.dismissProgressDialog();
					PGUtil.showToast(OrderPhoneShellActivity.this, R.string.loading_failed1);
					break;
			}
		}
	};
	/**
	 * Counts open brand/model list dialogs. showListDialog shows a dialog only while the count is
	 * 0, increments it on show, and the dismiss listener decrements it, which blocks stacked
	 * dialogs from repeated clicks.
	 */
	private int dialogControl = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		// Pairs with unRegisterCallback in onDestroy; without it handleEvent never receives the
		// phone-case replies.
		BFProviderFactory.createBFProvider().registerCallback(this);
		ExitApplication.getInstance().addActivity(this);
		// initDate must run before initView, because the views and later requests read the intent
		// extras and cached lists it sets up.
		initDate();
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("chang.system.action");
		filter.addAction("HuaLiaoConnectionReconnect");
		// Listens for the status-switch broadcast and the reconnect broadcast; it is unregistered
		// in onDestroy.
		registerReceiver(myReceiver, filter);
		// Binding happens at most once. mBinded is cleared in onDestroy, so
		// unbindService runs only after a successful bind.
		if (!mBinded) {
			mBinded = bindService(SERVICE_INTENT, mServConn, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Copies the intent extras into fields, reads the cached brand version from settings, and
	 * loads the stored brand list from the database.
	 */
	private void initDate() {
		phoneInfo = new PhoneShellInfo();
		jid = getIntent().getStringExtra("jid");
		noteid = getIntent().getIntExtra("noteId", 0);
		authorName = getIntent().getStringExtra("nickname");
		noteName = getIntent().getStringExtra("notename");
		version = HuabaApplication.mSettings.getInt("brand_version", 1);
		beanList = DBAdapter.getInstance(this).queryPhoneShell();
	}

	private void initView() {
		PGUtil.updateTopBar(this, R.string.order_shell, -1, -1, 0, this);
		orderAd = (ImageView) findViewById(R.id.order_ad);
		orderAuthor = (TextView) findViewById(R.id.order_author);
		orderPicBg = (ImageView) findViewById(R.id.order_pic_bg);
		orderPic = (ImageView) findViewById(R.id.order_pic);
		orderBuyBtn = (Button) findViewById(R.id.order_buy_btn);
		orderBuyBtn.setOnClickListener(this);
		orderListBtn = (Button) findViewById(R.id.order_list_btn);
		orderListBtn.setOnClickListener(this);
		orderContactService = (Button) findViewById(R.id.order_contact_service);
		orderContactService.setOnClickListener(this);
		orderList = (GridView) findViewById(R.id.order_list);
		orderBrandContent = (EditText) findViewById(R.id.order_brand_content);
		orderBrandContent.setOnClickListener(this);
		orderTypeContent = (EditText) findViewById(R.id.order_type_content);
		orderTypeContent.setOnClickListener(this);
		orderPriceContent = (TextView) findViewById(R.id.order_price_content);
		orderOtherInfo = (TextView) findViewById(R.id.order_other_info);
		orderNum = (TextView) findViewById(R.id.order_num);
		brandBtn = (Button) findViewById(R.id.toast_select_brand);
		brandBtn.setOnTouchListener(this);
		orderBtn = (Button) findViewById(R.id.toast_start_order);
		orderBtn.setOnTouchListener(this);
		confirmBtn = (RelativeLayout) findViewById(R.id.toast_order_relative);
		confirmBtn.setOnClickListener(this);
		confirmText = (TextView) findViewById(R.id.toast_order_success);
		confirmText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Resizes the three step buttons 1.5 seconds later through message 7.
		mHandler.sendEmptyMessageDelayed(7, 1500);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels any relogin task still running, so it cannot post results to a stopped page.
		stopTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BFProviderFactory.createBFProvider().unRegisterCallback(this);
		ExitApplication.getInstance().removeActivity(this);
		unregisterReceiver(myReceiver);
		if (mBinded) {
			unbindService(mServConn);
			mBinded = false;
		}
		mXmppFacade = null;
	}

	/**
	 * Builds a new dialog, adapter and click listener on each call. isBrand selects type 0
	 * (brands) or 1 (models) for both the adapter and the listener, and the list ends with an
	 * extra "others" row that opens a free-text entry.
	 */
	private void showListDialog(boolean isBrand) {
		if (dialogControl == 0) {
			Dialog clickItemDialog = new Dialog(this, R.style.theme_dialog_alert);
			View contentView = LayoutInflater.from(this).inflate(R.layout.common_list_dialog, null);
			TextView dialog_head = (TextView) contentView.findViewById(R.id.dialog_head);
			dialog_head.setVisibility(View.VISIBLE);
			ListView listview = (ListView) contentView.findViewById(R.id.dialog_list);
			mAdapter = new MyListAdapter();
			mItemClick = new MyItemClickListener(clickItemDialog);
			if (isBrand) {
				dialog_head.setText(R.string.brand_title);
				mAdapter.setType(0);
				listview.setAdapter(mAdapter);
				mItemClick.setType(0);
				listview.setOnItemClickListener(mItemClick);
			} else {
				dialog_head.setText(R.string.type_title);
				mAdapter.setType(1);
				listview.setAdapter(mAdapter);
				mItemClick.setType(1);
				listview.setOnItemClickListener(mItemClick);
			}
			clickItemDialog.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					Log.i(TAG, "------------->dialogControl-:" + dialogControl);
					dialogControl--;
				}
			});
			clickItemDialog.setContentView(contentView);
			clickItemDialog.setCancelable(true);
			clickItemDialog.setCanceledOnTouchOutside(true);
			if (dialogControl == 0) {
				Log.i(TAG, "------------->dialogControl+:" + dialogControl);
				dialogControl++;
				clickItemDialog.show();
			}
		}
	}

	/**
	 * The title resource id is stored as the confirm button's tag, so onClick can tell whether the
	 * entered text is a model or a brand.
	 */
	private void showEditDialog(int strId) {
		mEditDialog = new CommonDialog(OrderPhoneShellActivity.this);
		mEditDialog.setTitle(strId);
		View contentView = LayoutInflater.from(OrderPhoneShellActivity.this).inflate(R.layout.edit_nickname_dialog,
				null);
		View confirm = contentView.findViewById(R.id.confirm_button);
		View cancel = contentView.findViewById(R.id.cancel_button);
		edit = (EditText) contentView.findViewById(R.id.nick_edit);
		confirm.setTag(strId);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		mEditDialog.setContentView(contentView);
		mEditDialog.setCancelable(true);
		mEditDialog.show();
	}

	/**
	 * Displays the history list received from the server in its own dialog; the parameter and the
	 * local grid and adapter shadow the fields of the same names.
	 */
	private void showOrderListDialog(ArrayList<PhoneShellOrderBean> beanList) {
		MyOrderListAdapter orderListAdapter = new MyOrderListAdapter(this, beanList);
		mOrderListDialog = new Dialog(this, R.style.theme_dialog_alert);
		View contentView = LayoutInflater.from(this).inflate(R.layout.order_list, null);
		GridView orderList = (GridView) contentView.findViewById(R.id.order_list_gv);
		orderList.setAdapter(orderListAdapter);
		mOrderListDialog.setContentView(contentView);
		mOrderListDialog.setCancelable(true);
		mOrderListDialog.setCanceledOnTouchOutside(true);
		mOrderListDialog.show();
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// Task stuff

	private AsyncTask<IXmppFacade, Integer, Boolean> mTask = null;

	/**
	 * Creates a MyTask when none exists and runs it only while still PENDING and the facade is
	 * usable. stopTask clears the field, so the next call builds a new task, because an AsyncTask
	 * can be executed only once.
	 */
	public void startTask() {
		if (mTask == null) {
			mTask = new MyTask();
		}
		if (mTask.getStatus() == Status.PENDING && ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, this)) {
			// execute returns the same task instance, so mTask keeps pointing to the running task.
			mTask = mTask.execute(mXmppFacade);
		}
	}

	/**
	 * Cancels the task if it has not finished, and always clears the field so startTask can create
	 * a new one.
	 */
	public void stopTask() {
		Log.i(TAG, "stopTask-------mTask:" + mTask);
		if ((mTask != null) && (mTask.getStatus() != Status.FINISHED)) {
			Log.i(TAG, "----------start mTask.cancel-----------");
			mTask.cancel(true);
		}
		mTask = null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.top_left_btn:
				finish();
				break;
			case R.id.cancel_button: // 对话框中取消按钮的点击
				mEditDialog.cancel();
				break;
			case R.id.confirm_button: // 对话框中确定按钮的点击
				if (!PGUtil.isStringNull(edit.getText().toString())) {
					// The tag holds the dialog title id set in showEditDialog; the model title
					// updates the model field and the step view, and any other tag is taken as a
					// brand.
					if (R.string.type_title == Integer.parseInt(v.getTag().toString())) {
						orderTypeContent.setText(edit.getText());
						setToastView();
					} else {
						// A custom brand changes only the text; currBrandNum keeps the number of
						// the last listed brand.
						orderBrandContent.setText(edit.getText());
					}
				} else {
					PGUtil.showToast(this, R.string.can_not_null);
				}
				mEditDialog.cancel();
				break;
			case R.id.order_brand_content: // 品牌选择
				// Clears the model before a new brand is chosen, so the buy check fails until a
				// model is picked again.
				orderTypeContent.setText("");
				try {
					if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, this)
							&& mXmppFacade.getGameAdapter() != null) {
						PGUtil.showProgressDialog(this, mHandler, R.string.loading_wait_toast);
						// Disabled until the brand reply (message 2), a RemoteException here, or a
						// JSONException in handleEvent turns it back on.
						orderBrandContent.setClickable(false);
						// Sends the cached version; the reply is handled as subtype 2 in
						// handleEvent.
						mXmppFacade.getGameAdapter().reqPhoneBrand(version); // 发送获取品牌的请求
					} else {
						PGUtil.showToast(this, R.string.service_unavailable);
					}
				} catch (RemoteException e) {
					PGUtil.dismissProgressDialog();
					PGUtil.showToast(this, R.string.service_unavailable);
					orderBrandContent.setClickable(true);
					e.printStackTrace();
				}
				break;
			case R.id.order_type_content: // 型号的选择
				if (!PGUtil.isStringNull(orderBrandContent.getText().toString())) {
					// Requests models only when no list is cached for the current brand; otherwise
					// the cached list is shown through message 3.
					if (typeList == null || typeList.isEmpty()) {
						try {
							if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, this)&& mXmppFacade.getGameAdapter() != null) {
								PGUtil.showProgressDialog(this, mHandler, R.string.loading_wait_toast);
								mXmppFacade.getGameAdapter().reqPhoneType(currBrandNum); // 发送获取型号的请求
							} else {
								PGUtil.showToast(this, R.string.service_unavailable);
							}
						} catch (RemoteException e) {
							PGUtil.dismissProgressDialog();
							PGUtil.showToast(this, R.string.service_unavailable);
							e.printStackTrace();
						}
					} else {
						mHandler.sendEmptyMessage(3);
					}
				} else {
					PGUtil.showToast(this, R.string.select_brand_first);
				}
				break;
			case R.id.order_buy_btn: // 我要购买按钮的点击
				String brand = orderBrandContent.getText().toString();
				String type = orderTypeContent.getText().toString();
				// Both fields must hold text before the confirmation dialog opens; the dialog's
				// confirm button repeats this check.
				if (PGUtil.isStringNull(brand) || PGUtil.isStringNull(type)) {
					PGUtil.showToast(this, R.string.brand_type_notnull);
				} else {
					showOrderSureDialog();
				}
				break;
			case R.id.order_list_btn: // 交易记录的按钮点击
				try {
					if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, this) && mXmppFacade.getGameAdapter() != null) {
						// The reply comes back as subtype 5 and, when it is non-empty, opens the
						// history dialog through message 6.
						mXmppFacade.getGameAdapter().reqQueryPhoneShell();
					} else {
						PGUtil.showToast(this, R.string.service_unavailable);
					}
				} catch (RemoteException e) {
					PGUtil.showToast(this, R.string.service_unavailable);
					e.printStackTrace();
				}
				break;
			case R.id.order_contact_service: // 联系客服的按钮点击
				Intent i = new Intent(this, ContactServiceActivity.class);
				startActivity(i);
				break;
			case R.id.toast_order_relative:
				Log.i(TAG, "-----------toast_order_relative-----------");
				try {
					// Opens the shop page in a browser. A failure to start the activity, for
					// example when no app handles the link, shows the no-browser toast.
					Intent viewWebIntent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("http://shop.example");
					viewWebIntent.setData(uri);
					startActivity(viewWebIntent);
				} catch (Exception e) {
					PGUtil.showToast(this, R.string.no_brower);
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		switch (id) {
			case R.id.toast_select_brand:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					orderBrandContent.setBackgroundResource(R.drawable.editbox_background_normal);
					orderTypeContent.setBackgroundResource(R.drawable.editbox_background_normal);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					orderBrandContent.setBackgroundResource(android.R.drawable.editbox_background_normal);
					orderTypeContent.setBackgroundResource(android.R.drawable.editbox_background_normal);
				}
				break;
			case R.id.toast_start_order:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					orderBuyBtn.setBackgroundResource(R.drawable.text_send1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					orderBuyBtn.setBackgroundResource(R.drawable.text_send);
				}
				break;
		}
		return false;
	}

	/**
	 * Builds the order confirmation with the case background, the selected style image, the brand
	 * and model title, and the price. Confirm checks the fields again and sends the order; the
	 * reply arrives as subtype 4 and becomes message 5.
	 */
	private void showOrderSureDialog() {
		try {
			mOrderSureDialog = new CommonDialog(this);
			View contentView = LayoutInflater.from(this).inflate(R.layout.order_dialog, null);
			final ImageView order_pic_bg = (ImageView) contentView.findViewById(R.id.order_pic_bg1);
			final ImageView order_pic = (ImageView) contentView.findViewById(R.id.order_pic1);
			if (!PGUtil.isStringNull(phoneInfo.getUrl())) {
				order_pic_bg.setImageBitmap(AsyncImageLoader.getInstance().loadDrawable(phoneInfo.getUrl(), new ImageCallBack() {
							public void imageLoad(Bitmap b) {
								order_pic_bg.setImageBitmap(b);
							}
						}));
			}
			if (!PGUtil.isStringNull(shellUrl)) {
				order_pic.setImageBitmap(AsyncImageLoader.getInstance().loadDrawable(shellUrl, new ImageCallBack() {
							public void imageLoad(Bitmap b) {
								order_pic.setImageBitmap(b);
							}
						}));
			}
			TextView brand = (TextView) contentView.findViewById(R.id.order_brand_title);
			brand.setText(getString(R.string.order_dialog_title, orderBrandContent.getText().toString() + " "
					+ orderTypeContent.getText().toString()));
			TextView order_price_content1 = (TextView) contentView.findViewById(R.id.order_price_content1);
			order_price_content1.setText(phoneInfo.getPrice());
			View confirm = contentView.findViewById(R.id.confirm_button);
			View cancel = contentView.findViewById(R.id.cancel_button);
			confirm.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							String brand = orderBrandContent.getText().toString();
							String type = orderTypeContent.getText().toString();
							if (PGUtil.isStringNull(brand) || PGUtil.isStringNull(type)) {
								PGUtil.showToast(OrderPhoneShellActivity.this, R.string.brand_type_notnull);
							} else {
								try {
									if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,OrderPhoneShellActivity.this)&& mXmppFacade.getGameAdapter() != null) {
										// The order is sent only when a price has been received,
										// because the price is parsed to an int for the request.
										if (phoneInfo != null && !PGUtil.isStringNull(phoneInfo.getPrice())) {
											mXmppFacade.getGameAdapter().reqOrderPhoneShell(
													noteid, jid, //
													currPhone = brand + "," + type, //
													"暂无",//
													Integer.parseInt(phoneInfo.getPrice()),//
													shellUrl,//
													phoneInfo.getUrl());

										}
									} else {
										PGUtil.showToast(OrderPhoneShellActivity.this, R.string.service_unavailable);
									}
								} catch (RemoteException e) {
									PGUtil.showToast(OrderPhoneShellActivity.this, R.string.service_unavailable);
									e.printStackTrace();
								}
								// The dialog closes after any send attempt once both fields are
								// filled, whether or not the request went out.
								mOrderSureDialog.cancel();
							}
						}
					});
			cancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							mOrderSureDialog.cancel();
						}
					});
			mOrderSureDialog.setContentView(contentView);
			mOrderSureDialog.setCanceledOnTouchOutside(true);
			mOrderSureDialog.setCancelable(true);
			if (!mOrderSureDialog.isShowing()) {
				mOrderSureDialog.show();
			}
		} catch (BadTokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化toast 选择品牌完毕后
	 */
	private void setToastView() {
		brandBtn.setBackgroundResource(R.drawable.order_1_normal);
		String tempStr = orderBrandContent.getText().toString() + "\n" + orderTypeContent.getText().toString();
		brandBtn.setText(tempStr);
		brandBtn.setContentDescription(tempStr);
		orderBtn.setBackgroundResource(R.drawable.order_2_bright);
		orderBtn.setText(R.string.phone_order_title);
		confirmBtn.setBackgroundResource(R.drawable.order_3_normal);
	}

	/**
	 * 初始化toast 订购完毕后
	 */
	private void setToastViewWhenOrder(int hborders) {
		brandBtn.setBackgroundResource(R.drawable.order_1_normal);
		orderBtn.setBackgroundResource(R.drawable.order_2_normal);
		orderBtn.setText(getString(R.string.phone_order1_title, hborders));
		confirmBtn.setBackgroundResource(R.drawable.order_3_bright);
	}

	private class HuaLiaoServiceConnection implements ServiceConnection {
		public HuaLiaoServiceConnection() {
		}

		/**
		 * Wraps the binder and at once requests the case picture, advert and price for this note;
		 * the reply is handled as subtype 1.
		 */
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
			try {
				if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, OrderPhoneShellActivity.this)&& mXmppFacade.getGameAdapter() != null) {
					mXmppFacade.getGameAdapter().reqPhoneShellInfo(noteid, jid);// 发送请求手机壳图片和广告的
				} else {
					PGUtil.showToast(OrderPhoneShellActivity.this, R.string.service_unavailable);
				}
			} catch (RemoteException e) {
				PGUtil.showToast(OrderPhoneShellActivity.this, R.string.service_unavailable);
				e.printStackTrace();
			}
		}

		/**
		 * mBinded stays set, so onDestroy still unbinds. Clearing the facade makes every
		 * request path show the service-unavailable toast.
		 */
		public void onServiceDisconnected(ComponentName name) {
			mXmppFacade = null;
		}

	}


	@Override
	public void handleEvent(GameResponse gResponse) {
		int event = gResponse.event;
		try {
			if (JsonContentMgr.BUSI_TYPE_PHONE_SHELL == event) {
				JSONObject jsonObj = gResponse.jsonContent;
				int subType = jsonObj.getInt("subtype");
				Log.i(TAG, "------------>subType:" + subType);
				switch (subType) {
					case 1:// 获取手机壳图片url和广告的url和价格
						phoneInfo.setUrl(jsonObj.getString("url"));
						phoneInfo.setAdurl(jsonObj.getString("adurl"));
						phoneInfo.setPrice(jsonObj.getString("price"));
						phoneInfo.setCtext(jsonObj.getString("ctext"));
						// "num" is optional; when it is absent, phoneInfo keeps its previous
						// count.
						if (jsonObj.has("num"))
							phoneInfo.setNum(jsonObj.getInt("num"));
						Log.i(TAG, "------------>phoneInfo:" + phoneInfo.toString());
						mHandler.sendEmptyMessage(1);
						break;
					case 2:// 品牌信息请求的返回处理
						int newVersion = jsonObj.getInt("version");// 获得版本号，用于保存品牌信息
						Log.i(TAG, "--------->version:" + version + ",v:" + newVersion);
						// For example, with cached version 3 a reply with version 4 stores the new
						// version and list, while a reply with 3 keeps the database list. Message
						// 2 is sent in both cases.
						if (newVersion > version) {
							version = newVersion;
							HuabaApplication.mSettings
									.edit()
									.putInt("brand_version", version)
									.commit();
							if (jsonObj.has("relist")) {
								JSONArray array = jsonObj.getJSONArray("relist");
								if (array != null && array.length() > 0) {
									ArrayList<PhoneShellBean> list = new ArrayList<PhoneShellBean>();
									for (int i = 0; i < array.length(); i++) {
										PhoneShellBean bean = new PhoneShellBean();
										JSONObject obj = array.getJSONObject(i);
										bean.setPhoneShellName(obj.getString("phone"));
										bean.setPhoneShellNum(obj.getInt("num"));
										list.add(bean);
									}
									beanList = list;
									// Replaces both the in-memory list and the stored copy, so
									// later launches start from the new list.
									DBAdapter.getInstance(this).insertPhoneShell(list);
								}
							}
						}
						mHandler.sendEmptyMessage(2);
						break;
					case 3:// 型号选择
						int num = jsonObj.getInt("num");
						// Drops model lists for any brand other than the current one, such as a
						// late reply after the user switched brands.
						if (currBrandNum == num && jsonObj.has("relist")) {
							JSONArray array = jsonObj.getJSONArray("relist");
							if (array != null && array.length() > 0) {
								ArrayList<String> list = new ArrayList<String>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									list.add(obj.getString("type"));
								}
								typeList = list;
								// The model dialog opens only for a non-empty list.
								mHandler.sendEmptyMessage(3);
							}
						}
						break;
					case 4:// 处理购买请求的返回值
						// Defaults that make a reply without these fields count as a failed order
						// in message 5.
						int resultcode = 2;
						int hborders = -1;
						if (jsonObj.has("resultcode")) {
							resultcode = jsonObj.getInt("resultcode");
						}
						if (jsonObj.has("hborders")) {
							hborders = jsonObj.getInt("hborders");
						}
						Message orderMsg = Message.obtain();
						orderMsg.what = 5;
						orderMsg.arg1 = resultcode;
						orderMsg.arg2 = hborders;
						mHandler.sendMessage(orderMsg);
						break;
					case 5: // 手机壳交易记录
						if (jsonObj.has("relist")) {
							JSONArray orderArray = jsonObj.getJSONArray("relist");
							// Only a non-empty history opens the dialog; an empty reply shows
							// nothing.
							if (orderArray != null && orderArray.length() > 0) {
								ArrayList<PhoneShellOrderBean> list = new ArrayList<PhoneShellOrderBean>();
								for (int i = 0; i < orderArray.length(); i++) {
									JSONObject obj = orderArray.getJSONObject(i);
									PhoneShellOrderBean bean = new PhoneShellOrderBean();
									bean.setNoteid(obj.getInt("noteid"));
									bean.setHborders(obj.getInt("hborders"));
									bean.setCtext(obj.getString("ctext"));
									bean.setRemark(obj.getString("remark"));
									bean.setStatus(obj.getString("status"));
									bean.setPrice(obj.getInt("price"));
									if (obj.has("url")) {
										bean.setUrl(obj.getString("url"));
									}
									if (obj.has("phoneurl")) {
										bean.setShellUrl(obj.getString("phoneurl"));
									}
									list.add(bean);
								}
								Message msg = Message.obtain();
								msg.what = 6;
								msg.obj = list;
								mHandler.sendMessage(msg);
							}
						}
						break;
					case 6:// 手机壳样式返回处理
						int brandNum = jsonObj.getInt("num");
						String typeName = jsonObj.getString("type");
						// Applies the style only if brand and model still match the current
						// selection. If the reply lacks "url", shellUrl keeps its previous value.
						if (brandNum == currBrandNum && currTypeName.equals(typeName)) {
							if (jsonObj.has("url")) {
								shellUrl = jsonObj.getString("url");
							}
							mHandler.sendEmptyMessage(4);
						}
						break;
				}
			}
		} catch (JSONException e) {
			// Re-enables the brand field, which may still be disabled from a pending brand
			// request.
			orderBrandContent.setClickable(true);
			e.printStackTrace();
		}
	}

	/**
	 * Backs both list dialogs; type 0 shows brands and type 1 shows models. The count is the list
	 * size plus one for the trailing "others" row, so 5 brands give 6 rows and position 5 shows
	 * "others".
	 */
	class MyListAdapter extends BaseAdapter {
		int type = 0;// 0 ,brand,1:type
		LayoutInflater inflater = LayoutInflater.from(OrderPhoneShellActivity.this);

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			int result = 1;
			if (type == 0) {
				result = beanList.size() + 1;
			} else if (type == 1) {
				result = typeList.size() + 1;
			}
			return result;
		}

		/**
		 * Returns 0 for the trailing "others" row and null for list rows; the click listener reads
		 * the lists directly rather than through this method.
		 */
		@Override
		public Object getItem(int position) {
			if (type == 0) {
				if (beanList.size() <= position) {
					return 0;
				}
				beanList.get(position);
			} else if (type == 1) {
				if (typeList.size() <= position) {
					return 0;
				}
				typeList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) inflater.inflate(R.layout.phone_list_item, null);
			if (type == 0) {
				if (position < beanList.size()) {
					tv.setText(beanList.get(position).getPhoneShellName());
				} else {
					tv.setText(R.string.others);
				}
			} else if (type == 1) {
				if (position < typeList.size()) {
					tv.setText(typeList.get(position));
				} else {
					tv.setText(R.string.others);
				}
			}
			return tv;
		}

	}

	/**
	 * Keeps the dialog it belongs to so it can dismiss it after a pick. Its type must match the
	 * adapter's type set in showListDialog.
	 */
	class MyItemClickListener implements OnItemClickListener {
		int type = 0;
		Dialog dialog;

		public MyItemClickListener(Dialog d) {
			dialog = d;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A listed brand sets both the text and currBrandNum, while the last row opens the
			// free-text dialog. typeList is cleared in either case, so the next model click
			// requests a fresh list.
			if (type == 0) {
				if (position < beanList.size()) {
					orderBrandContent.setText(beanList.get(position).getPhoneShellName());
					currBrandNum = beanList.get(position).getPhoneShellNum();
				} else {
					showEditDialog(R.string.brand_title);
				}
				typeList.clear();
				dialog.dismiss();
			} else if (type == 1) {
				// A listed model sets the text and step view and requests its case style (reply
				// subtype 6, then message 4). The last row opens the free-text dialog, and the
				// finally block closes the list dialog in every case.
				try {
					if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, OrderPhoneShellActivity.this)
							&& mXmppFacade.getGameAdapter() != null) {
						if (position < typeList.size()) {
							currTypeName = typeList.get(position);
							orderTypeContent.setText(currTypeName);
							setToastView();
							mXmppFacade.getGameAdapter().reqPhoneTypeShell(currBrandNum, currTypeName);
						} else {
							showEditDialog(R.string.type_title);
						}
					} else {
						PGUtil.showToast(OrderPhoneShellActivity.this, R.string.service_unavailable);
					}
				} catch (RemoteException e) {
					PGUtil.showToast(OrderPhoneShellActivity.this, R.string.service_unavailable);
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}
		}

	}

	/**
	 * The status-switch action reapplies the user's online status through the facade, and the
	 * reconnect action starts a relogin task.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "action=" + action);
			if ("chang.system.action".equals(action)) {
				// 这里是切换按钮改变状态
				ReqUtil.getInstance( ).changeStatusUtil(
						mXmppFacade,
						HuabaApplication.mSettings,
						OrderPhoneShellActivity.this);
			} else if ("HuaLiaoConnectionReconnect".equals(action)) {
				startTask();
			}
		}
	};

	/**
	 * After a successful login it starts the service, sends the online request only once per
	 * process using PGUtil.isFirstReqOnline, reapplies the status and shows the success toast. A
	 * RemoteException sets the flag again so a later login retries. Every path ends in stopTask,
	 * so the next reconnect builds a new task.
	 */
	private class MyTask extends LoginAsyncTask {
		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "-------------->result:" + result);
			if (result != null && result) {
				startService(SERVICE_INTENT);
				try {
					if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,
							OrderPhoneShellActivity.this)
							&& PGUtil.isFirstReqOnline
							&& mXmppFacade.getGameAdapter() != null) {
						mXmppFacade.getGameAdapter()
								.reqOnline();
						PGUtil.isFirstReqOnline = false;
					}
					ReqUtil.getInstance(
							).changeStatusUtil(
							mXmppFacade,
							HuabaApplication.mSettings,
							OrderPhoneShellActivity.this);
					mHandler.sendEmptyMessage(8);
				} catch (RemoteException e) {
					PGUtil.showToast(OrderPhoneShellActivity.this,
							R.string.service_unavailable);
					PGUtil.isFirstReqOnline = true;
					e.printStackTrace();
				} finally {
					stopTask();
				}
			} else {
				stopTask();
			}
		}
	}
}
