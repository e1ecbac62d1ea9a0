/*
 * Shows a picture and lets the user share it, with an invite text built from a stored code
 * prefilled in an edit box. The picture is read from the "pic" extra; without that extra, a
 * bundled code image is shown and written to a file that then serves as the path. Share targets
 * are a WeChat chat (an app-extend message with a cropped thumbnail), the WeChat timeline (a full
 * image), any app taking ACTION_SEND, and the photo album. onCreate loads everything and then
 * posts message 0 to MessageHandler, which unlocks the share targets and reads stored token expiry
 * times; the same handler turns result codes from worker threads into toasts and dialog
 * dismissals. onResume registers a status receiver and binds a service whose facade that receiver
 * forwards, onPause undoes both, and onDestroy recycles the shared bitmap.
 */
package com.ali.painting.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.painting.R;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.ShareUtils;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.ali.painting.utils.SaveImageThread;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 分享界面
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message 2 compares this with "sina", "tencent" and "renren" to pick which auth flag to set;
     * any other value, including the initial empty string, sets no flag but still shows the
     * success toast.
     */
    private String                mEpID = "";
    private String                mShareContent = "";// 分享得内容
    /**
     * Created by startProgress; dismissed by cancelProgress on messages 5, 6 and 8 and in
     * onDestroy.
     */
    private ProgressDialog        mProgressDialog;
    private ImageView             mImageShare;
    private EditText              mNoteEdit;
    private TextView              mClearText;
    private ImageView             mImageLogoSina;
    private ImageView             mImageLogoHaoyou;
    private ImageView             mImageLogoPengyouquan;
    private ImageView             mImageLogoSms;
    /**
     * Decoded once in initResourceFromRef, read by both WeChat senders and recycled in onDestroy,
     * after which it is null so the senders' null checks stop them.
     */
    private Bitmap                mShareBitmap;
    private Animation             am;
    private Button                saveShare;
    /**
     * Static and overwritten by each onCreate, so it points at the most recently created instance;
     * the handler toasts, SaveThread and the receiver all use it.
     */
    private static Context        mContext;
    /**
     * These flags are static, so every instance in the process shares them; checkSessionValid and
     * message 2 set them, and message 7 clears them.
     */
    private static boolean        mSinaAuthed = false;
    private static boolean        mTencentAuthed = false;
    private static boolean        mRenRenAuthed = false;
    private static boolean        mSdkInit = false;
    private static final String   TAG = "ShareActivity";
    private String                noteid;
    private String                mPicPath;
    /**
     * Static because the static getMatchBitmap reads it; the value "yes" makes that method
     * subsample the decode.
     */
    private static String         mFullScreen;
    private static String         mShareReason;
    /**
     * Used twice in regWX, once to create the API object and once to register the app.
     */
    public static final String    WXAPP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Edge in pixels of the square thumbnail attached to both WeChat messages.
     */
    private static final int      THUMB_SIZE = 150;
    private static final String   DEFAULT_CONTENT = "快来看看我DIY的图片";
    private IWXAPI                wxapi;
    private final String          MESSAGE_PRE = "画吧是最好玩的手机涂鸦社区，用我的邀请码";
    /**
     * Not final because onCreate appends the download URL; as an instance field it starts from the
     * base text for every new activity.
     */
    private String                MESSAGE_END = "注册,双方各奖100积分！安卓版：";
    /**
     * Explicit component, set once in the static block, so bindService targets the service class
     * by package and class name.
     */
    private static final Intent   SERVICE_INTENT = new Intent();
    static {
        SERVICE_INTENT
                .setComponent(new ComponentName("com.ali.painting","com.ali.painting.HuaLiaoService"));
    }
    private SharedPreferences     mSettings;
    private IXmppFacade           mXmppFacade;
    /**
     * Holds the result of bindService so onPause unbinds only a connection that was actually made;
     * onServiceDisconnected also clears it so the next onResume binds again.
     */
    private boolean               mBinded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything is posted to MessageHandler, whose toasts use this context.
        mContext = this;
        setContentView(R.layout.share);
        PGUtil.updateTopBar(this, R.string.share, -1, -1, 0, this);
        
        // add download url
        String url = getString(R.string.apk_url);
        // Done here rather than in the field initializer because getString needs the activity's
        // resources.
        MESSAGE_END += url;
        
        ExitApplication.getInstance().addActivity(this);
        mNoteEdit = (EditText) findViewById(R.id.note_edit_text);
        mNoteEdit.setOnClickListener(this);

        mClearText = (TextView) findViewById(R.id.clear_text);
        mClearText.setOnClickListener(this);

        saveShare = (Button) findViewById(R.id.save_share);
        saveShare.setOnClickListener(this);

        mImageLogoHaoyou = (ImageView) findViewById(R.id.logo_haoyou);
        mImageLogoHaoyou.setOnClickListener(this);

        mImageLogoPengyouquan = (ImageView) findViewById(R.id.logo_pengyouquan);
        mImageLogoPengyouquan.setOnClickListener(this);

        mImageLogoSina = (ImageView) findViewById(R.id.logo_sina);
        mImageLogoSina.setOnClickListener(this);

        mImageLogoSms = (ImageView) findViewById(R.id.logo_sms);
        mImageLogoSms.setOnClickListener(this);
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);

        am = AnimationUtils.loadAnimation(this, R.anim.myanim);

        // set invite code message
        int code = mSettings.getInt("my_invitation_code", 0);

        // The stored code defaults to 0, so with no code saved the text reads prefix + "0" +
        // suffix + URL.
        mNoteEdit.setText(MESSAGE_PRE + code + MESSAGE_END);

        // noteid may be null; sendToWX substitutes a fixed id in that case.
        noteid = getIntent().getStringExtra("noteid");
        mPicPath = getIntent().getStringExtra("pic");
        mFullScreen = getIntent().getStringExtra("full");
        mShareReason = getIntent().getStringExtra("sharereason");
        Log.d(TAG, "mPicPath----->" + mPicPath);
        // Must run after mPicPath is read: a null path switches to the bundled image, and saveFile
        // then points mPicPath at the written file so the SMS and album buttons still have a path.
        initResourceFromRef();
        // Queued rather than handled inline, so message 0 runs after onCreate returns and every
        // view is already found.
        MessageHandler.sendEmptyMessage(0);
    }

    /**
     * With a path, the display bitmap comes from getMatchBitmap, which yields null for a missing
     * file or on OutOfMemoryError; the image view is then left as the layout set it. Without a
     * path, one decoded copy of the resource is displayed and saveFile decodes another copy to
     * write to disk.
     */
    private void initResourceFromRef() {
        mImageShare = (ImageView) findViewById(R.id.share_img);
        if (mPicPath != null) {
            mShareBitmap = getMatchBitmap(mPicPath);
        } else {
            mShareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_code_dimension);
            saveFile();    // 保存分享的二维码图片
        }
        if (mShareBitmap != null) {
            mImageShare.setImageBitmap(mShareBitmap);
        }
    }

    /**
     * 初始化回调处理函数
     */
    Handler MessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // Setting the static flag opens the share branch in onClick; the SMS logo is not
                // touched here.
                mSdkInit = true;
                mImageLogoHaoyou.setClickable(true);
                mImageLogoPengyouquan.setClickable(true);
                mImageLogoSina.setClickable(true);
                checkSessionValid();
                updateIconStatus();
                break;
            case 1:
                Toast.makeText(mContext, "网络或服务器异常!", Toast.LENGTH_LONG).show();
                break;
            case 2:
                if (mEpID.equals("sina")) {
                    mSinaAuthed = true;
                } else if (mEpID.equals("tencent")) {
                    mTencentAuthed = true;
                } else if (mEpID.equals("renren")) {
                    mRenRenAuthed = true;
                }
                updateIconStatus();
                Toast.makeText(mContext, "账号绑定成功!", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(mContext, "您取消了绑定操作!", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(mContext, "账号绑定出错!", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                cancelProgress();
                Toast.makeText(mContext, "分享失败!", Toast.LENGTH_SHORT).show();
                break;
            case 6:
                cancelProgress();
                Toast.makeText(mContext, "分享成功!", Toast.LENGTH_SHORT).show();
                break;
            case 7:
                // The sync manager instance has to exist before CookieManager is used on older
                // platform releases.
                CookieSyncManager.createInstance(mContext);
                // msg.obj carries the key. Deleting its stored "expires" value means
                // checkSessionValid will no longer mark that key as authed.
                if (msg.obj.equals("sina")) {
                    ShareUtils.delValueByKey(mContext, "sina", "expires");
                    mSinaAuthed = false;
                } else if (msg.obj.equals("tencent")) {
                    ShareUtils.delValueByKey(mContext, "tencent", "expires");
                    mTencentAuthed = false;
                } else if (msg.obj.equals("renren")) {
                    ShareUtils.delValueByKey(mContext, "renren", "expires");
                    mRenRenAuthed = false;
                }

                CookieManager cm = CookieManager.getInstance();
                // Removes every WebView cookie, not only the cookies for this key.
                cm.removeAllCookie();
                updateIconStatus();
                break;
            case 8:
                cancelProgress();
                Toast.makeText(mContext, "处理出错，稍后再试", Toast.LENGTH_SHORT).show();
                break;
            case 1000:
                PGUtil.dismissProgressDialog();
                break;
            case 9:
                PGUtil.showToast(mContext, R.string.save_to_album);
                PGUtil.dismissProgressDialog();
                break;
            case 10:
                PGUtil.showToast(mContext, R.string.save_failed_noimage);
                PGUtil.dismissProgressDialog();
                break;
            default:
                break;
            }
        }

    };

    /**
     * A key counts as authed only when its stored "expires" value, read as epoch milliseconds, is
     * more than one hour (3600 * 1000 ms) ahead of now. For example, with now = 1,000,000,000, an
     * expiry of 1,003,600,001 passes and 1,003,600,000 does not. This method only sets flags to
     * true and never clears them.
     */
    private void checkSessionValid() {
        String expires;
        expires = ShareUtils.getValueByKey(mContext, "sina", "expires");
        if (expires != null && !expires.equals("")
                && Long.parseLong(expires) > (System.currentTimeMillis() + 3600 * 1000)) {
            mSinaAuthed = true;
        }
        expires = ShareUtils.getValueByKey(mContext, "tencent", "expires");
        if (expires != null && !expires.equals("")
                && Long.parseLong(expires) > (System.currentTimeMillis() + 3600 * 1000)) {
            mTencentAuthed = true;
        }
        expires = ShareUtils.getValueByKey(mContext, "renren", "expires");
        if (expires != null && !expires.equals("")
                && Long.parseLong(expires) > (System.currentTimeMillis() + 3600 * 1000)) {
            mRenRenAuthed = true;
        }
    }

    private void updateIconStatus() {
    }

    @Override
    public void onClick(View v) {
        // The back, clear and save buttons are handled here.
        switch (v.getId()) {
        case R.id.top_left_btn:
            finish();
            break;
        case R.id.clear_text:
            mNoteEdit.setText("");
            break;
        case R.id.save_share:
            // The dialog is shown before the thread starts; MessageHandler is passed in so the
            // thread can post one of the codes (9, 10 or 1000) that dismiss it.
            PGUtil.showProgressDialog(this, MessageHandler, R.string.image_saving);
            new SaveImageThread(mContext, mPicPath, null, MessageHandler).start();
            break;
        default:
            break;
        }
        // The share targets respond only after message 0, sent at the end of onCreate, has set
        // mSdkInit. It is static, so once set it stays set for later instances in the same process.
        // The clicks above are handled whether or not it is set.
        if (mSdkInit) {
            switch (v.getId()) {
            case R.id.logo_haoyou:
                Log.i(TAG, "------logo_haoyou-------");
                String title = getIntent().getStringExtra("notename");
                String description = getIntent().getStringExtra("noteauthor");
                // When isStringNull reports the author as missing, it is left as is and replaced
                // by the default below; otherwise it gets the author prefix.
                description = PGUtil.isStringNull(description) ? description : "作者: " + description;
                if (PGUtil.isStringNull(title)) {
                    title = "画吧";
                }
                if (PGUtil.isStringNull(description)) {
                    description = "画吧是最好玩的手机涂鸦社区";
                }
                sendToWX(noteid, title, description);
                break;
            case R.id.logo_pengyouquan:
                sendPengyouquan();
                break;
            case R.id.logo_sms:
                // The animation starts on the logo before the share intent is fired.
                mImageLogoSms.startAnimation(am);
                // Any exception, for example ActivityNotFoundException when no app handles
                // ACTION_SEND, is caught so the screen stays open.
                try {
                    Intent it = new Intent(Intent.ACTION_SEND);
                    File file = new File(mPicPath);
                    it.putExtra("android.intent.extra.TEXT", mNoteEdit.getText().toString().trim());
                    it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    it.setType("image/*");
                    startActivity(it);
                } catch (Exception e) {
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 分享到微信
     */
    @SuppressWarnings("deprecation")
    public void sendToWX(String noteid, String title, String description) {
        Log.i(TAG, "------sendToWX-------noteid:" + noteid);
        // Returns with nothing sent when there is no bitmap or it has already been recycled.
        if (null == mShareBitmap || mShareBitmap.isRecycled()) {
            return;
        }
        
        Log.i(TAG, "------sendToWX-------1");
        int bmpWidth = mShareBitmap.getWidth();
        int bmpHeight = mShareBitmap.getHeight();

        Log.i(TAG, "------sendToWX-------2");
        // 设置微信缩略图的大小
        int newHeight = THUMB_SIZE;
        int newWidth = THUMB_SIZE;
        // Scales the shorter side to THUMB_SIZE and keeps the aspect ratio. For a 600x400 image,
        // newWidth = 150*600/400 = 225 and newHeight = 150; for 300x900, newHeight = 450. A square
        // goes through the else branch and stays 150x150. The longer side is never below 150, so
        // the crop below fits.
        if (bmpWidth > bmpHeight) {
            newWidth = newHeight * bmpWidth / bmpHeight;
        } else {
            newHeight = newWidth * bmpHeight / bmpWidth;
        }

        Log.i(TAG, "------sendToWX-------3");
        // 设置缩放比例
        Bitmap src = Bitmap.createScaledBitmap(mShareBitmap, newWidth, newHeight, true);

        // 裁剪缩略图
        Bitmap thumbBmp = Bitmap.createBitmap(src, 0, 0, THUMB_SIZE, THUMB_SIZE);

        Log.i(TAG, "------sendToWX-------4");
        // Creates and registers a fresh API object on every send, so wxapi is set before sendReq.
        regWX();

        Log.i(TAG, "------sendToWX-------5");
        // 填充微信Extend信息
        WXAppExtendObject appdata = new WXAppExtendObject();

        Log.i(TAG, "------sendToWX-------6");

        Log.i(TAG, "------sendToWX-------7");
        // Fallback id used when the intent carried no note id.
        if (PGUtil.isStringNull(noteid)) {
            noteid = "166770";
        }
        
        Log.i(TAG, "------sendToWX-------8");
        // The note id travels in the message's extInfo.
        appdata.extInfo = noteid;

        Log.i(TAG, "------sendToWX-------9");
        WXMediaMessage msg = new WXMediaMessage();

        Log.i(TAG, "------sendToWX-------10");
        msg.mediaObject = appdata;

        Log.i(TAG, "------sendToWX-------11");

        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图

         msg.title = title;
         Log.i(TAG, "------sendToWX-------12");
         msg.description = description;
         Log.i(TAG, "------sendToWX-------13");

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fixed transaction string, whereas sendPengyouquan builds a time-based one.
        req.transaction = "画吧";
        req.message = msg;
        Log.i(TAG, "------sendToWX-------14");
        // WXSceneSession targets a chat, while sendPengyouquan uses WXSceneTimeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        Log.i(TAG, "------sendToWX-------15");
        wxapi.sendReq(req);
        Log.i(TAG, "------sendToWX-------16");

    }

    /**
     * Sends the whole bitmap as an image object, with a thumbnail squashed to 150x150 without
     * keeping the aspect ratio (unlike the crop in sendToWX). finish() comes only after sendReq,
     * because onDestroy recycles mShareBitmap.
     */
    private void sendPengyouquan() {
        if (null != mShareBitmap) {
            Bitmap bitm = mShareBitmap;
            regWX();
            WXImageObject imgObj = new WXImageObject(bitm);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitm, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = PGUtil.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "img" followed by the current millisecond clock.
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

            wxapi.sendReq(req);
            finish();
        } else {
            Log.d(TAG, "mShareBitmap is null");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        IntentFilter oftenPeopleFilter = new IntentFilter();
        oftenPeopleFilter.addAction("chang.system.action");
        // Registered on every resume and unregistered on every pause, so the calls stay paired.
        ShareActivity.this.registerReceiver(myReceiver, oftenPeopleFilter);
        
        if (!mBinded) {
            mBinded = bindService(SERVICE_INTENT, mServConn, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        ShareActivity.this.unregisterReceiver(myReceiver);
        
        if (mBinded) {
            unbindService(mServConn);
            mBinded = false;
        }
        // Cleared here even though the disconnect callback may never fire, so the facade is
        // non-null only between connection and the next pause.
        mXmppFacade = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled and set to null, so the null and isRecycled checks in the senders see that it
        // is gone.
        if (mShareBitmap != null) {
            if (!mShareBitmap.isRecycled()) {
                mShareBitmap.recycle();
            }
            mShareBitmap = null;
        }
        cancelProgress();
        ExitApplication.getInstance().removeActivity(this);
    }

    
    /**
     * Inserts the picture at mPicPath into the media store under a millisecond-based name. Message
     * 9 is posted on success, message 10 when nothing was saved. Nothing runs for an empty path.
     */
    class SaveThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (!PGUtil.isStringNull(mPicPath)) {
                try {
                    String tempName = System.currentTimeMillis() + ".jpg";
                    ContentResolver cr = mContext.getContentResolver();
                    // insertImage copies the file into the media store, using the file name as
                    // title and the string resource as description; it returns the new URL, or
                    // null when nothing was stored.
                    String url = MediaStore.Images.Media.insertImage(cr, mPicPath, tempName,
                            getString(R.string.image_from_huaba));
                    MessageHandler.sendEmptyMessage(url != null ? 9 : 10);
                    if (PGUtil.DEBUG) {
                        Log.i(TAG, "------>url:" + url);
                    }
                } catch (FileNotFoundException e) {
                    MessageHandler.sendEmptyMessage(10);
                    e.printStackTrace();
                } catch (Exception e) {
                    MessageHandler.sendEmptyMessage(10);
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    /**
     * Runs for any request code whose result carries a data URI. It reads the "number" column from
     * the first row, then opens the SMS composer with that address and the edit text as body.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择短信
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null && !"".equals(uri)) {
                // 查询Address
                Cursor cursor = null;
                String number = "";
                try {
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();
                    number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("address", number);
                
                intent.putExtra("sms_body", mNoteEdit.getText().toString()
                		.trim());

                // This MIME type selects the platform's SMS/MMS composer.
                intent.setType("vnd.android-dir/mms-sms");
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * 加载显示的bitmap
     * 
     * @param strPath
     * @return Bitmap
     */
    public static Bitmap getMatchBitmap(String strPath) {
        Bitmap btmp = null;
        if (strPath == null || "".equals(strPath)) {
            return btmp;
        }
        File mfile = new File(strPath);
        if (!mfile.exists()) {
            return btmp;
        }
        boolean Fullflag = false;
        try {
            // Decode bitmap with inSampleSize set
            final BitmapFactory.Options opt = new BitmapFactory.Options();
            // The bounds-only pass reads just the image size and allocates no pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strPath, opt);
            opt.inDither = false;
            // A 12 KB scratch buffer that the decoder reuses.
            opt.inTempStorage = new byte[12 * 1024];
            opt.inPurgeable = true;
            // inSampleSize 3 keeps every third pixel per side, so a 1200x900 file decodes to
            // 400x300, about one ninth of the memory.
            if (mFullScreen != null && mFullScreen.equals("yes")) {
                opt.inSampleSize = 3;
            }
            opt.inJustDecodeBounds = false;
            btmp = BitmapFactory.decodeFile(strPath, opt);
        } catch (OutOfMemoryError e) {
            if (Fullflag) {
                btmp.recycle();
            }
            System.gc();
            btmp = null;
        }

        return btmp;
    }

    private void startProgress() throws Exception {
        // A new dialog is built only when none is showing, so repeated calls never stack dialogs.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.show();
            mProgressDialog.setMessage("分享中，请稍候……");
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void cancelProgress() {
        // Does nothing when no dialog exists or it is already hidden, so onDestroy can call it
        // unconditionally.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Writes the bundled image to <sd path>/huaba/common/codepic.png. If that file already exists
     * it is reused without being rewritten.
     */
    synchronized void saveFile() {
        StringBuffer sb = new StringBuffer(BitmapCache.getInstance().getSdPath());
        sb.append("/huaba/common");
        File newdir = new File(sb.toString());
        if (!newdir.exists()) {
            newdir.mkdirs();
        }
        sb.append("/codepic.png");
        String fileName = sb.toString();
        File savefile = new File(fileName);
        if (savefile.exists()) {
            mPicPath = fileName;
            return;
        }
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_code_dimension);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(savefile));
            if (mBitmap != null) {
                // PNG is lossless, so the quality argument of 90 has no effect on the output.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
            }
            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This copy exists only for writing the file; mShareBitmap keeps its own decoded copy.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        // Set after the write attempt whatever its outcome; the SMS share and the album save read
        // this path.
        mPicPath = fileName;
        Log.d(TAG, "saveFile finally mPicPath==" + mPicPath);
    }

    private void regWX() {
        wxapi = WXAPIFactory.createWXAPI(this, WXAPP_ID, true);
        wxapi.registerApp(WXAPP_ID);
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    private ServiceConnection mServConn = new HuaLiaoServiceConnection();
    
    /**
     * onServiceConnected wraps the binder in an IXmppFacade proxy. A disconnect clears both the
     * proxy and mBinded, so the next onResume binds again.
     */
    private class HuaLiaoServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mXmppFacade = IXmppFacade.Stub.asInterface(service);
            
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mXmppFacade = null;
            mBinded = false;
        }

    }

    /**
     * 收到状态变更广播时更新状态
     */
    BroadcastReceiver myReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "action="+intent.getAction());
            if("chang.system.action".equals(intent.getAction())){
            	ReqUtil.getInstance().changeStatusUtil(mXmppFacade, mSettings, mContext);
            }
            
        }
    };
    
    public interface OnClickOKListener {
        public void onClick(String text);
    }

}
