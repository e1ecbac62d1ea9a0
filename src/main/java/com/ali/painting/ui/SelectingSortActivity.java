/*
 * Screen for composing a new forum post or a reply, optionally with a picture or other
 * attachments, and sending it over HTTP or, for plate 30001, through a bound XMPP service. Intent
 * extras choose the mode and the target. The draft title and content are restored from shared
 * preferences and the attachment list from a serialized file; showSureDialog writes both when the
 * user leaves with unsent input, and clearData wipes them after a successful send. Submitting runs
 * through one Handler: a picture at index 0 of attachNoteList is uploaded first (message 7, then
 * 100 or 101), upMessage then validates and sends, and the result comes back as message 36 or 37.
 * oneClickControl blocks double submission until validation fails, the send throws, or a result
 * arrives.
 */
package com.ali.painting.ui;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.ListDialog;
import com.ali.painting.model.Note;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.ali.painting.utils.SelectPicFromKitKat;
import com.ali.painting.utils.SendToQN;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One click listener serves the top bar buttons and both attachment buttons, dispatched by view
 * id.
 */
public class SelectingSortActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = "SelectingSortActivity";
	private boolean isReply = false;
	private int replyId = 0;
	private int reqid2 = 0;
	private boolean mQuickCreate = false;
	private EditText createContent ,createTitle;
	private TextView okBtn;
	private TextView mContentTxt;
	private GridView attach_content;
	private String mSdPath;
	private ImageButton attachAddBtn,picAddBtn;
	private RelativeLayout createTitleLayout;
	private AttachAdapter aAdapter;
	private LinearLayout attachLayout;
	private int plateid;
	String mLabelContent = "";
	private String mToJID;
	private LinearLayout marketLayout;
	private boolean mIsNoteComment;
	private String mToNickname;
	private Spinner forumSpinner;
	private ListDialog mDialog;
	
	/**
	 * Zero means submitting is allowed; onClick raises it to 1, validation failures and the catch
	 * in onClick set it back to 0, and results 36 and 37 decrement it.
	 */
	int oneClickControl = 0;
	private String labelTitle;
	
	/**
	 * When a picture is attached it sits at index 0 with note type 12, which onClick and handler
	 * message 7 rely on; the same list is given to the adapter and sent with the post.
	 */
	private ArrayList<Note> attachNoteList = new ArrayList<Note>();
	
	private PopupWindow mSortPop;
	/**
	 * Holds the serialized attachment list of an unsent draft: showSureDialog writes it,
	 * initResource reads it and clearData deletes it.
	 */
	private static final String PATH_STR = "/mnt/sdcard/huaba/common/obj.txt";
	private SharedPreferences mSettings;
	private String mNickName;
	private String mJid;
	private static final String LABEL_CONTENT = "label_content";
	private static final String LABEL_TITLE = "label_title";
	private static final String LABEL_ATTACH = "label_attach";
	/**
	 * An explicit component makes the bind target the service class inside this application
	 * package.
	 */
	private static final Intent SERVICE_INTENT = new Intent().setComponent(
			new ComponentName("com.ali.painting", "com.ali.painting.HuaLiaoService"));
	/** The XMPP service, bound in the market (plate 30001) to send the need. */
	private IXmppFacade mXmppFacade;
	/**
	 * True only when bindService reported success, so onDestroy unbinds only in that case.
	 */
	private boolean mBinded;
	/**
	 * mXmppFacade is set asynchronously after binding; a market submit before the connection
	 * arrives finds it null and reports a failed result.
	 */
	private final ServiceConnection mServConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppFacade = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.select_sort);
		mSdPath = BitmapCache.getInstance().getSdPath();
		getWindow().getWindowManager().getDefaultDisplay();
		oneClickControl = 0;
		// The camera directory must exist before any capture path from getPhotoFileName is written
		// to.
		creatFile();
		ExitApplication.getInstance().addActivity(this);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mNickName = PGUtil.getNickName(mSettings);
		mJid = mSettings.getString("account_username", "");
		
		// Without a stored account an auto register or login is started with the handler; message
		// 42 later reloads mNickName and mJid from the settings.
		if (PGUtil.isStringNull(mJid)) {
			mJid = ReqUtil.autoRegisterOrLogin(this, handler);
		}
		
		Intent intent = getIntent();
		plateid = intent.getIntExtra("plateid", 0);
		isReply = intent.getBooleanExtra("isReply", false);
		replyId = intent.getIntExtra("labelId", 0);
		reqid2 = intent.getIntExtra("reqid2", 0);
		mToJID = intent.getStringExtra("jid");
		labelTitle = intent.getStringExtra("labeltitle");
		mIsNoteComment = intent.getBooleanExtra("isNoteComment", false);
		mQuickCreate = intent.getBooleanExtra("quickcreate", false);
		// Only the market branch of upMessage uses the XMPP facade, so the service is bound only
		// for that plate.
		if (plateid == 30001) {
			mBinded = bindService(SERVICE_INTENT, mServConn, BIND_AUTO_CREATE);
		}
		initResource();
	}

	/**
	 * Sets the title for create or reply mode, restores the saved draft, wires the attachment
	 * buttons and shows the market fields for plate 30001.
	 */
	private void initResource() {
		int title = R.string.create_label_title;
		if (isReply) {
			title = R.string.reply_label;
		}

		PGUtil.updateTopBar(this, title, -1, -1,
				R.drawable.create_label_sure_selector, this);
		TextView view = (TextView) findViewById(R.id.top_title);

		createContent = (EditText) findViewById(R.id.content);;
		PGUtil.limitPaste(createContent);
		attachLayout = (LinearLayout) findViewById(R.id.attach_layout);
		okBtn = (TextView) findViewById(R.id.top_right_btn);

		createTitle = (EditText) findViewById(R.id.titleTxt);
		// Restores draft text saved by showSureDialog, or an empty string when none was saved.
		createTitle.setText(HuabaApplication.mSettings.getString(LABEL_TITLE, ""));
		createContent.setText(HuabaApplication.mSettings.getString(LABEL_CONTENT, ""));
		// Reply mode hides the title header and stretches the content box; for forum replies the
		// hint becomes the reply floor text that upMessage later puts in front of the sent text,
		// while note comments get an empty hint so nothing is added.
		if (isReply) {
			createTitleLayout = (RelativeLayout) findViewById(R.id.content_lay);
			createTitleLayout.setBackgroundResource(R.drawable.all_box2);
			findViewById(R.id.sort_add_head).setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.topMargin = 4;
			lp.leftMargin = 4;
			lp.rightMargin = 4;
			createContent.setLayoutParams(lp);
			
			if (mIsNoteComment) {
				createContent.setHint("");
			} else {
				mToNickname = getIntent().getStringExtra("nickname");
				String text = getString(R.string.forum_reply) + getString(R.string.forum_floor, getIntent().getIntExtra("floor", 0), mToNickname) + ":";
				createContent.setHint(text);
			}
		}
		// Any failure here, such as no file, corrupt data or a class rejected by the filter, is
		// printed and leaves attachNoteList as the empty list it started as.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(PATH_STR);
			ObjectInputStream ois = openAttachStream(fis);  
			Object obj = ois.readObject();  
			if (obj != null) {
				// The unchecked cast relies on openAttachStream, which lets only ArrayList, model
				// package classes, java.lang classes and primitive arrays be created.
				attachNoteList = (ArrayList<Note>) obj; 
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		attachAddBtn = (ImageButton) findViewById(R.id.attchment_add_btn);
		attachAddBtn.setOnClickListener(this);
		picAddBtn = (ImageButton) findViewById(R.id.pic_add_btn);
		picAddBtn.setOnClickListener(this);
		
		attach_content = (GridView) findViewById(R.id.attach_content);
		aAdapter = new AttachAdapter(SelectingSortActivity.this,attachNoteList,false);
		attach_content.setAdapter(aAdapter);

		// 市场
		marketLayout = (LinearLayout) findViewById(R.id.market);
		if (plateid == 30001) {
			marketLayout.setVisibility(View.VISIBLE);
		}

		// 门类
		forumSpinner = (Spinner) findViewById(R.id.forum_spinner);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			showSureDialog(); // 确认对话框
			break;
		case R.id.top_right_btn: // 创建帖子
			// A second tap while a send is in progress finds the counter non-zero and does
			// nothing.
			if (oneClickControl == 0) {
				oneClickControl += 1;
				try {
					String labelcontent = createContent.getText().toString().trim();
					if (PGUtil.isStringNull(labelcontent)) {
						labelcontent = "";
					}
					// Upload finishes asynchronously and upMessage is then called from the
					// handler, so the typed content is kept in mLabelContent until then.
					if (attachNoteList.size() > 0 && attachNoteList.get(0).getNoteType() == 12) { // 带有图片附件
						mLabelContent = labelcontent;
						handler.sendEmptyMessage(7); // 上传图片
					} else {
						upMessage(labelcontent);
					}
				} catch (Exception e) { 
					e.printStackTrace();
					PGUtil.dismissProgressDialog();
					oneClickControl = 0;
				}
			}
			break;
		case R.id.attchment_add_btn:
			// The picker's result returns through the default branch of onActivityResult.
			PGUtil.startActivityForResult(this,attachNoteList);
			
			break;
		case R.id.pic_add_btn:
			showGuideDialog();
			break;
		}
	}

	/**
	 * Checks each class descriptor name with isAttachClass before resolving it; a rejected name
	 * throws InvalidClassException, an IOException that initResource catches.
	 */
	private static ObjectInputStream openAttachStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!isAttachClass(desc.getName())) {
					throw new InvalidClassException(desc.getName());
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * The model package is cut from Note's own name after its last dot, e.g.
	 * "com.ali.painting.model.Note" gives "com.ali.painting.model.". Two-character names starting
	 * with '[' are primitive arrays such as "[B" or "[I"; object arrays such as
	 * "[Ljava.lang.String;" are longer and rejected.
	 */
	private static boolean isAttachClass(String name) {
		String noteName = Note.class.getName();
		String modelPackage = noteName.substring(0, noteName.lastIndexOf('.') + 1);
		return name.equals(ArrayList.class.getName())
				|| name.startsWith(modelPackage)
				|| name.startsWith("java.lang.")
				|| (name.length() == 2 && name.charAt(0) == '[');
	}

	/**
	 * First row holds the icons, second row the labels; item positions match OperateItemListener
	 * case 0 for the camera and case 1 for the library.
	 */
	private void showGuideDialog() {
		mDialog = new ListDialog(SelectingSortActivity.this);
		int[][] list = {{R.drawable.transparent, R.drawable.transparent},
				{R.string.note_camera_str,R.string.library_select}
				};
			mDialog.setOperate(list, new OperateItemListener());
		
	}

	/**
	 * 
	 * @param labelcontent  帖子内容
	 */
	private void upMessage(String labelcontent) {
		// Called with mLabelContent from the handler as well as from onClick, so null content
		// becomes an empty string first.
		if(PGUtil.isStringNull(labelcontent)) labelcontent = "";
		if (isReply) {
			String ctext = null;
			if (createContent.getHint() != null) {
				ctext = createContent.getHint().toString();
			}
			// With hint H and typed content C the sent text is H, a newline, then C; an empty hint
			// sends C alone.
			if (ctext == null || ctext.trim().length() == 0) {
				ctext = labelcontent;
			} else {
				ctext += "\n" +labelcontent;
			}

			// Only the typed content is checked; the hint prefix is not.
			if (!PGUtil.checkInput(labelcontent)) {
				PGUtil.showComfirmToast(SelectingSortActivity.this);
				oneClickControl = 0;
			} else {
				Log.d(TAG, "回复帖子");
				PGUtil.showProgressDialog(SelectingSortActivity.this,
						handler, R.string.replying);
				// Sends the thread title from the intent extra, held in the field, not the local
				// title used when creating.
				HttpManager.getInstance(). replyPost(handler, mJid, mToJID,
						replyId, mNickName, this.labelTitle, ctext, attachNoteList);
			}

		} else {
			// This local title shadows the field and comes from the title box.
			String  labelTitle= createTitle.getText().toString().trim();
			if(PGUtil.isStringNull(labelTitle)){
				 PGUtil.showToast(SelectingSortActivity.this ,R.string.label_title_content_null);
				oneClickControl = 0;
				return;
			}
			if (!PGUtil.checkInput(labelTitle) || !PGUtil.checkInput(labelcontent)) {
				PGUtil.showComfirmToast(SelectingSortActivity.this);
				oneClickControl = 0;
			} else {
				Log.d(TAG, "创建帖子");
				PGUtil.showProgressDialog(SelectingSortActivity.this, handler, R.string.is_commit_plate);

				// Empty amount or expiry fields default to 0; non-numeric text makes parseInt
				// throw.
				if (plateid == 30001) { // 市场
					String amount = ((EditText) findViewById(R.id.market_amount)).getText().toString();
					String unit = ((Spinner) findViewById(R.id.market_unit)).getSelectedItem().toString();
					String expiretime = ((EditText) findViewById(R.id.market_expiretime)).getText().toString();
					Log.i("SelectingSortActivity", "----------->amount:" + amount + ",unit:" + unit + ",expiretime:" + expiretime);
					int iamount = 0;
					int iexpiretime = 0;
					if (!PGUtil.isStringNull(amount)) {
						iamount = Integer.parseInt(amount);
					}
					if (!PGUtil.isStringNull(expiretime)) {
						iexpiretime = Integer.parseInt(expiretime);
					}
					// Stays 1 unless the facade and its game adapter are present and the request
					// call returns without a RemoteException; the value goes out as arg1 of
					// message 36 so market results are handled like HTTP ones.
					int failed = 1;
					try {
						if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, this) && mXmppFacade.getGameAdapter() != null) {
							mXmppFacade.getGameAdapter().reqCreateNeed(labelTitle, labelcontent, iamount, unit, iexpiretime, attachNoteList);
							failed = 0;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					handler.obtainMessage(36, failed, 0).sendToTarget(); // no answer to 1022/1 is read
				} else { // 普通帖子
					// Without enough points only plate 10002 may still post; otherwise the guard
					// is reset and nothing is sent.
					if(PGUtil.isPointsEnough()){//是否有足够积分发帖
					HttpManager.getInstance().createPost(handler, mJid, plateid, labelTitle, labelcontent, attachNoteList);
					}else if(plateid == 10002){//求教区不判断积分
						HttpManager.getInstance().createPost(handler, mJid, plateid, labelTitle, labelcontent, attachNoteList);
					}else{
						PGUtil.showToast(SelectingSortActivity.this, R.string.privilege_no_enough_points);
						oneClickControl = 0;
					}
				}
			}
		}
	}

	/**
	 * Request codes owned by this screen; any other code goes to PGUtil.onActivityResult.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 11;
	private static final int PHOTO_SELECT_PIC = 14;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("devlog", "requestCode=="+requestCode);
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// tempFile is set when OperateItemListener starts a capture; it stays null if no
			// capture was started by this instance.
			File f = tempFile;
			if(f!= null){
				Log.d(TAG,"file size=="+f.length()/1000+"K");
				// 204800 bytes is 200 KB; larger files are re-encoded smaller by cutDownPic,
				// smaller ones are attached as they are.
				if(f.length() > 204800L){
					cutDownPic(f.getAbsolutePath());
				}else{
					setPic(f.getAbsolutePath());
				}
			}
		
			break ;
		case PHOTO_SELECT_PIC:
			if (data != null) {
				mUri = data.getData();
				try {
					// A failure to turn the URI into an existing file path is caught and the
					// picture is ignored.
					String path = SelectPicFromKitKat.getPath(SelectingSortActivity.this, mUri);
					File f1 = new File(path);
					if (f1.exists()) {
						if(f1.length() > 204800L){
							Log.e(TAG, "onActivityResult PHOTO_SELECT_PIC file too large ");
							cutDownPic(path);
						}else{
							setPic(path);
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
		default :
			PGUtil.onActivityResult(SelectingSortActivity.this, data,attachNoteList,aAdapter);
			break;
		}
	}
	
	/**
	 * Decodes bounds only, picks a sample size from the shorter side, decodes at that size and
	 * writes a new JPEG that setPic attaches.
	 */
	private void cutDownPic(String filePath){
		//对图片进行压缩
		 int bitmapH ,bitmapW;
		 BitmapFactory.Options options = new BitmapFactory.Options();
		 options.inJustDecodeBounds = true;
		 BitmapFactory.decodeFile(filePath,options);
		 bitmapW = options.outWidth;
		 bitmapH = options.outHeight;
		 int size;
		 int localWidth = 480;
		 int localHeight = 800;
		 // A 4000x3000 landscape image gives ceil(3000/800) = 4; a 3000x4000 portrait image gives
		 // ceil(3000/480) = 7; an image at most 480 wide in portrait gives 1.
		 if (bitmapW > bitmapH) {
			size = (int) Math.ceil((bitmapH / (float) localHeight));
		} else {
			size = (int) Math.ceil((bitmapW / (float) localWidth));
		}
		 Log.i(TAG, "------->size:" + size);
		 options.inSampleSize = size;
		 options.inJustDecodeBounds = false;
		 options.inDither = false;
		 options.inTempStorage = new byte[12 * 1024];
		 options.inPurgeable = true;
		// This second decode reads pixels, now subsampled by inSampleSize.
		Bitmap bitmapA = BitmapFactory.decodeFile(filePath, options);
		FileOutputStream fous = null;
		String path = getPhotoFileName();
		boolean saved = false;
		try {
			fous = new FileOutputStream(path);
			// saved stays false if the stream cannot be opened, the decode returned null or
			// compress fails, and then nothing is attached.
			saved = bitmapA.compress(Bitmap.CompressFormat.JPEG, 100, fous);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (fous != null) {
					fous.flush();
					fous.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Recycled in finally, only after compress has written its data.
			if (bitmapA != null && !bitmapA.isRecycled()) {
				bitmapA.recycle();
			}
		}
		if (saved) {
			setPic(path);
		}
	}
	
	/**
	 * Builds a path of the form <sd>/huaba/common/camera/IMG_yyyyMMdd_HHmmss.jpg in the directory
	 * creatFile made.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		StringBuffer buffer = new StringBuffer(mSdPath);
		buffer.append("/huaba/common");
		buffer.append("/camera");
		buffer.append("/");
		buffer.append(dateFormat.format(date));
		buffer.append(".jpg");
		return buffer.toString();
	}

	/**
	 * 照片加载
	 * @param picData
	 */
	private void sentPicToNext(Intent picData) {
		        	// Takes the "data" bitmap from the camera result extras, writes it as a JPEG
		        	// at a new path and passes it to setPic, which attaches it only if the file
		        	// exists.
		        	Bundle bundle = picData.getExtras();  
		        	if (bundle != null) {
			            //获取相机返回的数据，并转换为图片格式  
			            Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
			         	FileOutputStream fous = null;
						String path = getPhotoFileName();
						Log.d(TAG, "path=="+path);
						try {
							fous = new FileOutputStream(path);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fous);
						} catch (Exception e1) {
							e1.getStackTrace();
						} finally {
							try {
								if (fous != null) {
									fous.flush();
									fous.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Log.d(TAG, "path=="+path);
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
						setPic(path);
		        	}
	}

	/**
	 * Path of the last picture attached by setPic in this instance; once set, index 0 holds that
	 * picture and is replaced rather than pushed back.
	 */
	private String picPath =null;
	private Uri mUri = null;
	private File  tempFile;
	
	private void setPic(String path) {
		File f = new File(path);
		if (f.exists()) {
			Log.d("devlog", "f.length()=="+f.length());
			Note note = new Note();
			note.setNoteType(12);
			note.setNailPath(path);
			note.setNoteTitle(getFileName(path));
			// The first picture of this instance is inserted at index 0; later ones replace it, so
			// at most one picture from this instance is attached.
			if (picPath != null && picPath.length() > 3 && attachNoteList.size()>0) {
				attachNoteList.remove(0);
			}
			attachNoteList.add(0, note);
			aAdapter.notifyDataSetChanged();
			picPath = path;
		}
	}

	private void creatFile() {
		StringBuffer buffer = new StringBuffer(mSdPath);
		buffer.append("/huaba/common");
		buffer.append("/camera");
		try {
			File f = new File(buffer.toString());
			if (!f.exists()) {
				f.mkdirs();
			} 
		} catch (Exception e) {
			Log.e(TAG, "creatFile"+e);
		}
	}

	/**
	 * The name is taken between the last '/' and the last '.', e.g. ".../abcdefghijkl.jpg" gives
	 * "abcdefghijkl". If no '.' follows the last '/', substring throws and the name stays empty.
	 */
	private String getFileName(String path) {
		Log.d("devlog", "getFileName path=="+path);
		String name = "";
		try {
			int start = 0;
			int end = 0;
			
			if (path.contains("/")) {
				 start = path.lastIndexOf("/");
				 end = path.lastIndexOf(".");
				name=path.substring(start + 1, end);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("devlog", "name=="+name);
		// Names of 12 characters or more keep their last 10, e.g. "abcdefghijkl" becomes
		// "cdefghijkl"; an 11-character name is kept whole.
		if (name.length() > 11) {
			name = name.substring(name.length() - 10 , name.length());
		}
		return name;
	}
	
	/**
	 * Content URIs are resolved through the "_data" column of the content resolver; other schemes
	 * use the URI path; a null URI or empty cursor gives null.
	 */
	private String getPathFromUri(Uri uri){
		String path = null;
		if (uri != null) {
			if (uri.getScheme().equals("content")) {
	          ContentResolver cr = this.getContentResolver();
	          Cursor cursor = cr.query(uri, new String[]{"_data"}, null, null, null);
	          if (cursor!= null) {
	                if (cursor.moveToFirst()) {
	                    path = cursor.getString(cursor.getColumnIndex("_data"));
	                }
	                cursor.close();
	            }
	      } else {
	              path = uri.getPath();
	          }
		}
		return path;
	}
	
	/**
	 * All asynchronous results arrive here on the main thread: upload steps, send results, the
	 * auto-login result and generic failures.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int arg1;
			switch (msg.what) {
			case 36: // 创建帖子
				PGUtil.dismissProgressDialog();
				// Drops any pending message 1000 so the generic failure toast cannot follow a real
				// result.
				handler.removeMessages(1000);
				oneClickControl -= 1;
				arg1 = msg.arg1;
				if (arg1 == 0) { 							// 创建成功
					clearData();
					// After clearData the list is emptied as well, before the screen closes.
					attachNoteList.clear();
					PGUtil.showToast(SelectingSortActivity.this,R.string.label_create_success);  //创建成功
					Log.e(TAG, "handler 1 创建成功");
					finish();
				}else {											// 创建失败
					PGUtil.showToast(SelectingSortActivity.this, R.string.label_create_failed);
					Log.e(TAG, "handler 1 创建失败");
				}

				break;
			case 37: // 回复帖子
				PGUtil.dismissProgressDialog();
				removeMessages(1000);
				oneClickControl -= 1;
				arg1 = msg.arg1;
				if (arg1 == 0) {							// 回复成功
					clearData();
					PGUtil.showToast(SelectingSortActivity.this, R.string.forum_reply_success);
					Log.e(TAG, "handler 2 回复成功");
					finish();
				}else {									// 回复失败
					Log.e(TAG, "handler 2 回复失败");
					PGUtil.showToast(SelectingSortActivity.this, R.string.forum_reply_failed);
				}

				break;
			case 3: //网络请求成功
				PGUtil.showToast(SelectingSortActivity.this,
						R.string.network_success);
				break;
			case 1000: // 操作失败
				PGUtil.dismissProgressDialog();
				PGUtil.showToast(SelectingSortActivity.this, R.string.operate_failed);
				break;
			case 7: // 上传图片
				Log.d(TAG, "fileUpload-->" + attachNoteList.get(0).getNailPath());
				PGUtil.showProgressDialog(SelectingSortActivity.this, handler,
						R.string.submit_picture); // 正在提交图片...
				
				// A path that is already an http address needs no upload, so the post is sent at
				// once.
				if(attachNoteList.get(0).getNailPath() != null && attachNoteList.get(0).getNailPath().contains("http://")){
					upMessage(mLabelContent);
				}else{
					// The upload result comes back as message 100 or 101.
					SendToQN.getInstance().upLoad(SelectingSortActivity.this, handler ,Uri.parse(attachNoteList.get(0).getNailPath()));
				}
				break;
			case 100:				// 图片上传成功
				PGUtil.dismissProgressDialog();
				// msg.obj holds the uploaded address, which replaces the local file path before
				// sending.
				attachNoteList.get(0).setNailPath(msg.obj.toString());
				upMessage(mLabelContent);
				break;
			case 101:				// 图片上传失败
				PGUtil.dismissProgressDialog();
				// A failed upload drops the picture and the post is sent without it.
				attachNoteList.remove(0); 
				upMessage(mLabelContent);
				break;
			// Result of the auto login started in onCreate, once the account is stored in the
			// settings.
			case 42: // 自动登录成功
				mNickName = PGUtil.getNickName(mSettings);
				mJid = mSettings.getString("account_username", "");
				break;
			}

		}
	};
	
	@Override
	public void onBackPressed() {
		// Back behaves like the top left button, so unsent input is kept as a draft.
		showSureDialog(); // 确认对话框
	}
	
	/**
	 * 离开发帖
	 * */
	private void showSureDialog() {
		// With no title, content or attachment there is nothing to keep, so the screen closes
		// without saving.
		if (PGUtil.isStringNull(createTitle.getText().toString().trim())&&PGUtil.isStringNull(createContent.getText().toString().trim())&&attachNoteList.isEmpty()) {
			finish();
		}else {	
			SharedPreferences.Editor editor = HuabaApplication.mSettings.edit(); 
			editor.putString(LABEL_TITLE, createTitle.getText().toString().trim());
			editor.putString(LABEL_CONTENT, createContent.getText().toString().trim());
			editor.commit();

			try {
				File temp = new File(PATH_STR);
				if (!temp.exists()) {
					temp.createNewFile();
				}
				// Overwrites any earlier draft list with the current one.
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(PATH_STR));  
				oos.writeObject(attachNoteList);  
				oos.flush();
				oos.close();
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				
				// The screen closes in finally, so it closes even when writing the draft fails.
				finish();
				
			}
		} 
	}
	
	/**
	 * Clears the same preference keys as LABEL_TITLE and LABEL_CONTENT and deletes the draft file,
	 * so the next screen starts empty.
	 */
	private void clearData() {
		SharedPreferences.Editor editor = HuabaApplication.mSettings.edit();
		editor.putString("label_title", "");
		editor.putString("label_content", "");
		editor.commit();

		File file = new File(PATH_STR);
		if (file.exists()) {
			file.delete();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions are paired: resumed here and paused in onPause.
		MobclickAgent.onResume(SelectingSortActivity.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(SelectingSortActivity.this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any queued failure message and the progress dialog so neither outlives the screen.
		if (handler != null) {
			handler.removeMessages(1000);
		}
		PGUtil.dismissProgressDialog();
		if (mBinded) {
			unbindService(mServConn);
		}
		ExitApplication.getInstance().removeActivity(this);
	}
	
	/**
	 * Handles the picture source dialog; each branch dismisses it before starting the chosen
	 * activity.
	 */
	class OperateItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			switch (position) {
			case 0: // 拍一张照片
				mDialog.dismiss();
				Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				tempFile = new File(getPhotoFileName());
				// "output" is the capture intent's destination extra, so the full image is written
				// to tempFile and read back under PHOTO_REQUEST_TAKEPHOTO.
				cameraIntent.putExtra("output", Uri.fromFile(tempFile));
				startActivityForResult(cameraIntent, PHOTO_REQUEST_TAKEPHOTO);
				break;
			case 1: // 从手机中选取
				mDialog.dismiss();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Crop and return-data are requested, but onActivityResult only reads the returned
				// URI from data.getData().
				intent.putExtra("crop", true);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PHOTO_SELECT_PIC);
				break;
			default:
				break;
			}
		}	
	}
}
