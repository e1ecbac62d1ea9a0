/*
 * Shows the detail page of one note: its thumbnail, author line, description, flower count, and a
 * list below that holds either comments or related chain drawings. onCreate runs init, which reads
 * the note id and type from the intent, builds the list header and asks for the first comment
 * page. onStart then asks for the note itself. Every server reply comes back through the shared
 * handler, whose message codes pass results to bundleData, the two list adapters, the flower
 * counter and the comment tab count. Note types 5 and 6 use the grid adapter and a
 * press-to-see-parent image swap, and every other type uses the comment adapter.
 */
package com.ali.painting.ui;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.adapter.NoteCommentAdapter;
import com.ali.painting.adapter.NoteGrideCommentAdapter;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.ListDialog;
import com.ali.painting.mode.WaterBitmapDownload;
import com.ali.painting.model.Comment;
import com.ali.painting.model.Note;
import com.ali.painting.model.NoteSimple;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.GameListener;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.service.myservice.IBitmapHelperService;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.ali.painting.utils.SaveImageThread;
import com.ali.painting.utils.SoundsMgr;
import com.ali.painting.utils.WeixinUtil;
import com.ali.painting.view.ImageViewCatch;
import com.ali.painting.view.pullulistview.PullUpListView;
import com.waterfall.android.bitmapfun.util.BitmapUtils;
import com.waterfall.android.bitmapfun.util.ImageFetcher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Implements GameListener so that the provider registered in onCreate can deliver service
 * responses to handleEvent. onDestroy removes that registration again.
 */
public class NoteInfoActivity extends BaseActivity implements GameListener{
	private static final String TAG = "NoteInfoActivity";
	
	/**
	 * Handler message code 0. The share tab shows the progress dialog and then posts this code, so
	 * shareNote1 runs from the message queue after the click handler has returned.
	 */
	private static final int SHARE_KEY = 0;
	
	/**
	 * Explicit component intent for the chat service bound in onCreate. The static block sets its
	 * component once, when the class is loaded.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	  
    static {
        SERVICE_INTENT.setComponent(new ComponentName("com.ali.painting", 
                "com.ali.painting.HuaLiaoService"));
      }

    
	/**
	 * Set to true only when bindService reports success, and used by onDestroy to decide whether
	 * mConn must be unbound.
	 */
	private boolean mBinded;
	private final ServiceConnection mConn = new HuaLiaoServiceConnection();
	/**
	 * Filled by HuaLiaoServiceConnection when the service connects, and null before that and after
	 * a disconnect. The delete-reply confirm button checks it before calling into it.
	 */
	private IXmppFacade mXmppFacade; 
	
	private PullUpListView mScrollerListView = null;
	private LinearLayout opusDeatailThumbnaiContainer = null;
	private LinearLayout mChangeParentPhoto=null;
	private ImageViewCatch mThumbnailImage = null;
	private ImageViewCatch mAvatarImage = null;
	private TextView mOpusdescription = null;
	
	private NoteCommentAdapter mCommentAdapter = null;
	private NoteGrideCommentAdapter mGrideCommentAdapter = null;
	/**
	 * Starts as an empty Note, so click handlers that read its fields before the first reply
	 * arrive do not dereference null. Handler case 100 replaces it with the loaded note.
	 */
	private Note mNote = new Note();
	private SharedPreferences mSettings;
	/**
	 * Defaults to 3. init overwrites it from the intent and bundleData overwrites it from the
	 * loaded note. The values 5 and 6 turn on the chain grid, the parent-image touch swap and the
	 * chain button.
	 */
	private int mNoteType = 3;
	/**
	 * Starts as the intent's "jid" extra, then bundleData replaces it with the loaded note's
	 * author id. It is the target of a plain note comment, and showGuideDialog compares it with
	 * the signed-in account.
	 */
	private String mJID;
	/**
	 * Comes from the intent as either an int or a string extra. Tapping a related note in the grid
	 * changes it, and every later request and extra uses the new value.
	 */
	private int mNoteId;
	/**
	 * The flower count on screen, set from the note's votes. A successful flower action adds the
	 * amount to it, for example 10 with num 3 shows "13".
	 */
	private int mSupportNum = 0;
	private LinearLayout pageContentView = null; 
	private CommonDialog mDeleteDialog;
	/**
	 * The comment whose row was tapped last. The reply and delete actions in the menu read it
	 * after the menu closes.
	 */
	private Comment mClickedComment = null;
	
	/**
	 * The bitmap now shown as the thumbnail. It is the source for saving and sharing, it is
	 * recycled when replaced by a different bitmap, and onStop frees it.
	 */
	private Bitmap mThumbnailBitmap;
 
	private TextView mNavTabTitle = null;
	private TextView mNavTabSubTitle = null;
	private TextView mTimeAndPhoneDes = null;
	private LinearLayout mToolMoreContainer = null;
	
	private TextView mSupportFlower = null;
	
	private TextView anim_text = null;
	
	  
	
	/**
	 * Starts from the note's comnum. It is raised by one locally after each successful comment, so
	 * the tab shows the new count without reloading the note.
	 */
	private int mTotalCommentCount = 0;
	private TextView mTabCommentTextView = null;
	
	
	/**
	 * Copied from the note's fantannum in bundleData and shown in the chain tab label.
	 */
	private int mTotalJielongCount = 0;
	private TextView mTabJielongTextView = null;
	
	
	/**
	 * onStart sets this to true. A tap on a related grid item sets it to false, so that when the
	 * new note arrives bundleData keeps the current related list instead of replacing it.
	 */
	private boolean isRefresh=true;
	
	private ImageFetcher fetcher;
	private SoundsMgr soundsMgr;
	private ImageButton mJieLongBtn=null;
	private RelativeLayout opus_detail_header_contianer;
	
	/**
	 * Receives all network and service results on the main thread. Code 29 is a comment page, 1000
	 * a delayed progress dismissal, 2 a finished reply deletion, 0 the share request, 100 a loaded
	 * note, 200 a failure and 26 the result of an action.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 29:
				// A comment page has arrived and the dialog is dismissed here, so any queued 1000
				// dismissal is dropped.
				removeMessages(1000);
				PGUtil.dismissProgressDialog();
				if(msg.obj != null){
					@SuppressWarnings("unchecked")
					ArrayList<Comment> temp = (ArrayList<Comment>)msg.obj;
					// When the adapter is not in append mode, the page replaces the list and the
					// empty hint is rechecked. onLoadMore switches on append mode, and in that
					// mode the page is added to the end and the load-more footer is stopped.
					if(!mCommentAdapter.isNeedAppendDataSource()){
						mCommentAdapter.setDataSource(temp);
						mCommentAdapter.checkListViewShowEmptyHint();
					}
					else{
						mCommentAdapter.appendDataSource(temp);
						mScrollerListView.stopLoadMore();
					}
					// When the comment adapter is the one on screen there is nothing more to do.
					// Otherwise the grid adapter's empty hint is rechecked.
					if(mScrollerListView.getAdapter() != null && ((HeaderViewListAdapter)mScrollerListView.getAdapter()).getWrappedAdapter() instanceof NoteCommentAdapter){
						
					}else{
						mGrideCommentAdapter.checkListViewShowEmptyHint();
					}
				}
				
				break;
				
			// Only closes the progress dialog. Cases 29 and 200 remove any pending 1000 before
			// handling their own result.
			case 1000:
				PGUtil.dismissProgressDialog();
				break;
			// handleEvent posts this code when the reply-delete response (subtype 15) arrives. It
			// closes the confirm dialog if it is still open and reloads the first comment page
			// with cursor 0.
			case 2:
				if(mDeleteDialog != null && mDeleteDialog.isShowing()){
					mDeleteDialog.cancel();
				}
				PGUtil.showToast(NoteInfoActivity.this, R.string.delete_success);
				HttpManager.getInstance().getComList(handler,mNoteId, 0);
				break;
			case SHARE_KEY:
				shareNote1();
				break;
                case 100:
                	// Replacing mNote here means every click handler from now on reads the newly
                	// loaded note, including one opened from the related grid.
                	mNote = (Note)msg.obj;
                	bundleData(mNote);
                	PGUtil.dismissProgressDialog();
                	break;
                case 200:
            		// A request failed. This ends every waiting state the screen may have started:
            		// the progress dialog, the load-more footer and the disabled flower button.
            		removeMessages(1000);
            		PGUtil.dismissProgressDialog();
					PGUtil.showToast(NoteInfoActivity.this, R.string.service_unavailable);
            		mScrollerListView.stopLoadMore();
            		mSupportFlower.setClickable(true);
            		break;
            case 26:
				PGUtil.dismissProgressDialog();
				mSupportFlower.setClickable(true);
				// arg1 is the status (1 means success), arg2 the amount, and obj the operation
				// code as text. If obj cannot be parsed, op keeps its default of 4, so the collect
				// messages are shown.
				int status = msg.arg1, op = 4, num = msg.arg2;
				try {
					op = Integer.parseInt(msg.obj.toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if(status == 1){
					// Op 21 is a flower sent successfully: the count goes up by num with an
					// animation and a sound. Op 5 below does the same and also spends num*2
					// points, for example 6 points for num 3.
					if(op == 21){
						anim_text.setText("+"+num);
		            	PGUtil.showFlowerAnim(NoteInfoActivity.this, soundsMgr, findViewById(R.id.anim_image), anim_text);
		            	mSupportFlower.setText(String.valueOf(mSupportNum += num));
						PGUtil.showToast(NoteInfoActivity.this, R.string.vote_success);
					}else if(op == 3){
						// Op 3 is a posted comment. The first page is reloaded and the tab count
						// goes up by one, for example from "(7)" to "(8)".
						HttpManager.getInstance().getComList(handler,mNoteId, 0);
						mTotalCommentCount = mTotalCommentCount+1;
						mTabCommentTextView.setText(getResources().getString(R.string.comment_normal)+"("+mTotalCommentCount+")");
						
						PGUtil.showToast(NoteInfoActivity.this, R.string.operate_success);
					}else if(op == 4){
						PGUtil.showToast(NoteInfoActivity.this, R.string.collect_success);
					} else if(op == 5){
						anim_text.setText("+"+num);
		            	PGUtil.showFlowerAnim(NoteInfoActivity.this, soundsMgr, findViewById(R.id.anim_image), anim_text);
		            	PGUtil.spendPoint(num*2);
		            	mSupportFlower.setText(String.valueOf(mSupportNum += num));
						PGUtil.showToast(NoteInfoActivity.this, R.string.vote_success);
					}
				} else if(op == 21 || op == 22){
					PGUtil.showToast(NoteInfoActivity.this, R.string.vote_failed);
				}else if(op == 3){
					PGUtil.showToast(NoteInfoActivity.this, R.string.operate_failed);
				}else if(op == 4){
					PGUtil.showToast(NoteInfoActivity.this, R.string.collect_haved);
				}
				// Runs for every status and op, success or failure, and passes arg2 on as the
				// amount.
				PGUtil.addFlower(NoteInfoActivity.this, handler,op, status, mNoteId, mNote.getNoteTitle(), mJID, msg.arg2, mNote.getNoteType());
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * A single listener for all buttons on the page, which picks its action by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				finish();
				break;
			case R.id.comment_note:
				showReplyCommentDialog(mNoteId,mJID,"",R.string.note_comment);
				break;
			// The bottom comment tool first switches the list to comments and then opens the
			// comment dialog addressed to the note's author.
			case R.id.note_tool_comment:
				showComment();
				showReplyCommentDialog(mNoteId,mJID,"",R.string.note_comment);
				break;
			case R.id.note_tab_comment:
				showComment();
				break;
			case R.id.note_tab_jielong:
				showGraffiti();
				break;
			case R.id.note_jie_long_btn:
			case R.id.note_graffiti_read_tab:
				// Only notes whose isfantan is 1 can be continued. The drawing screen opens as
				// type 6 with this note as lastnoteid. Width and height are sent only when they
				// are nonzero, so an unknown size is left out.
				if(mNote.getIsfantan() == 1){
					Intent drawIntent = new Intent(NoteInfoActivity.this, NoteWriteActivity.class);
					String url = mNote.getMaxUrl();
					drawIntent.putExtra("backurl", url);
					drawIntent.putExtra("fromjid", mNote.getNoteAuthorId());
					drawIntent.putExtra("lastnoteid", mNoteId);
					drawIntent.putExtra("notetype", 6);
					drawIntent.putExtra("ofnoteid", mNote.getOfnoteid());
					drawIntent.putExtra("direction", mNote.getDirection());
					if(mNote.getWidth() != 0) drawIntent.putExtra("width", mNote.getWidth());
					if(mNote.getHeight() != 0) drawIntent.putExtra("height", mNote.getHeight());
					NoteInfoActivity.this.startActivity(drawIntent);
				}else{
					PGUtil.showToast(NoteInfoActivity.this, R.string.cannot_solitaire);
				}
				break;
			case R.id.note_collect:
				// Collect is action 4, sent under the stored account name. Its success or failure
				// toast comes from handler case 26.
				String mJid = mSettings.getString("account_username", "");
				HttpManager.getInstance().actionNote(handler, mJid, mNoteId, 4, "", 
						"", "", "",mNote.getNoteType());
				break;
			case R.id.note_save:
				saveThumbnailImage();
				break;
			case R.id.note_play_tab:
			case R.id.opus_thumbnail_image:
				 // The play tab and the thumbnail both open the reader with the current note's id,
				 // type, size and text fields.
				 Intent i = new Intent(NoteInfoActivity.this, NoteReadActivity.class);
	              i.putExtra("jid", mNote.getNoteAuthorId());
                  i.putExtra("noteType", mNoteType); 
                  i.putExtra("noteId", mNoteId);
                  i.putExtra("notesize", mNote.getNoteSize());
                  i.putExtra("notetime", mNote.getNoteCreateTime());
                  i.putExtra("noteauthor",  mNote.getNoteAuthor());
                  i.putExtra("notetitle", mNote.getNoteTitle());
                  i.putExtra("noteauthorurl", mNote.getNoteAuthorPhoto());
                  i.putExtra("backgroundurl", mNote.getForiginalurl());
                  i.putExtra("notebrief", mNote.getNotebrief());
                  NoteInfoActivity.this.startActivity(i);
				break;
			case R.id.note_ff_or_camera_tab:
				// The dialog appears first, and handler case SHARE_KEY then builds the share
				// image.
				PGUtil.showProgressDialog(NoteInfoActivity.this,handler, R.string.handling);
				handler.sendEmptyMessage(SHARE_KEY);
				break;
			case R.id.opus_user_avatar_image:
				showPersonalInfo();
				// Each avatar tap flips isRandom, and the toast appears only when it turns true.
				// shareNote2 reads this flag.
				isRandom=isRandom?false:true;
				if(isRandom){
					Toast.makeText(NoteInfoActivity.this, "随机图片", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.note_support_flower:
				// The button stays disabled until handler case 26 or 200 turns it back on, so a
				// second tap cannot send a second request while one is pending.
				mSupportFlower.setClickable(false);
				PGUtil.flower(NoteInfoActivity.this, handler, mNoteId, mNote.getNoteTitle(), mJID, mNote.getNoteType());
				break;
			case R.id.note_display_more:
				// More: a phone case printed with this drawing.
				Intent shell = new Intent(NoteInfoActivity.this, OrderPhoneShellActivity.class);
				shell.putExtra("jid", mNote.getNoteAuthorId());
				shell.putExtra("noteId", mNoteId);
				shell.putExtra("nickname", mNote.getNoteAuthor());
				shell.putExtra("notename", mNote.getNoteTitle());
				startActivity(shell);
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Starts true and flips on every avatar tap. When it is true, shareNote2 moves the drawing by
	 * a random offset.
	 */
	boolean isRandom=true;
	
	/**
	 * While a finger is down, the header shows the parent note's image, face and nickname; on
	 * release or cancel it shows the note's own again. Returning true consumes the whole gesture,
	 * so the view it is set on gets no click from it.
	 */
	class  MyTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 Log.i(TAG, "--------ontouch-----action:"+event.getAction());
		       switch (event.getAction()) {
		       case MotionEvent.ACTION_DOWN:
			           setFatherData(mNote);
		    	  break;
		       case MotionEvent.ACTION_CANCEL:
		       case MotionEvent.ACTION_UP:
					setSonData(mNote);
				  	break;
		       case MotionEvent.ACTION_MOVE:
		    		  break;
		       }
		       return true;
			}

	}
	
	private void setFatherData(Note mnote){
		
		// Only type 6 notes have parent data to show. The title is set to a fixed label instead of
		// the parent's title.
		if(mnote!=null&&mNoteType == 6){
			setThumbnailImage(mnote.getFurl());
			mThumbnailImage.setVisibility(View.VISIBLE);
			setAuthorPhoto(mnote.getFfaceurl());
			mNavTabSubTitle.setText(mnote.getFnickname());
			mNavTabTitle.setText("爹底图");
		}
	}
	
	private void setSonData(Note mnote){
		
		if(mnote!=null){
			// An anon value of 0 is treated as anonymous: the author name becomes the anonymous
			// label and the photo is cleared. This changes the note object itself, so later reads
			// see the replaced values.
			if(mnote.getAnon()==0){
				mnote.setNoteAuthor(getString(R.string.anonymous_users));
				mnote.setNoteAuthorPhoto("");
			}
			
			
			setThumbnailImage(mnote.getNailPath());
			setAuthorPhoto(mnote.getNoteAuthorPhoto());
			mNavTabSubTitle.setText(PGUtil.parseTime(mnote.getNoteCreateTime())+"  |  "+mnote.getNoteAuthor());
			mNavTabTitle.setText(mnote.getNoteTitle());
		}
	}
	
	/**
	 * Fills the header and the list mode from a loaded note. Clicks and later calls read the
	 * values it sets: mJID, mNoteType, the counts and the thumbnail.
	 */
	private void bundleData(Note note){
		if(note != null){
			// The anonymous replacement happens before mJID is read and before the author fields
			// are shown, so no view ever gets the real name or photo.
			if(note.getAnon()==0){
				note.setNoteAuthor(getString(R.string.anonymous_users));
				note.setNoteAuthorPhoto("");
			}
			mJID = note.getNoteAuthorId();
			setThumbnailImage(note.getNailPath());
			setAuthorPhoto(note.getNoteAuthorPhoto());
			mNavTabTitle.setText(note.getNoteTitle());
			// The line is built from the device name ("Android" when empty), then "WxH" only when
			// both sizes are nonzero (their product is not zero), then the category name. For
			// example, 800 by 600 gives "Android  800x600 " followed by the category.
			mTimeAndPhoneDes.setText((TextUtils.isEmpty(note.getDevice())?"Android":note.getDevice())+"  " + ((note.getWidth() * note.getHeight() == 0) ? "" : (note.getWidth()+ "x"+ note.getHeight()))+" "+PGUtil.getClassifyNameString(this, mNote.getRelist2()));
			mNavTabSubTitle.setText(PGUtil.parseTime(note.getNoteCreateTime())+"  |  "+note.getNoteAuthor());
			mTotalCommentCount = note.getComnum();
			mTabCommentTextView.setText(getResources().getString(R.string.comment_normal)+"("+mTotalCommentCount+")");
			mTotalJielongCount = note.getFantannum();
			mTabJielongTextView.setText(getResources().getString(R.string.square_chain_jielong_tap)+"("+mTotalJielongCount+")");
			
			
			PGUtil.getHeight(HuabaApplication.getmScreenWidth(), note);
			opusDeatailThumbnaiContainer.setMinimumHeight(100);
			// Notes that are as wide as they are tall, or wider, get a 60px bottom margin under
			// the thumbnail container.
			if (note.getAspectratio() >= 1) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) opusDeatailThumbnaiContainer
						.getLayoutParams();
				lp.bottomMargin = 60;
				opusDeatailThumbnaiContainer.setLayoutParams(lp);
			}
			mSupportNum = note.getVotes();
			mSupportFlower.setText(String.valueOf(mSupportNum));
			mNoteType = note.getNoteType();
			// In chain mode the parent-swap touch listeners are attached and the chain tab is
			// selected. The related list is replaced only when isRefresh is true, so after a grid
			// tap the old list stays. The list always scrolls back to the top.
			if (mNoteType == 5
					|| mNoteType == 6) {// 接龙

				opus_detail_header_contianer
						.setOnTouchListener(new MyTouchListener());
				mChangeParentPhoto.setOnTouchListener(new MyTouchListener());
				
				showGraffiti();
				if(isRefresh){
					mGrideCommentAdapter.setAspectratio(note.getAspectratio());
					mGrideCommentAdapter.setDataSource(note.getRelist());
					mScrollerListView.setAdapter(mGrideCommentAdapter);
					mGrideCommentAdapter.notifyDataSetChanged();
					mGrideCommentAdapter.checkListViewShowEmptyHint();
				}
				mScrollerListView.setSelection(0);
			} else {
				// In comment mode the list is connected to the comment menu, the comment adapter
				// is shown and the chain tab is hidden.
				mScrollerListView.setOnItemClickListener(onItemClickListener);
				mScrollerListView.setAdapter(mCommentAdapter);
				mCommentAdapter.checkListViewShowEmptyHint();
				findViewById(R.id.note_tab_jielong).setVisibility(View.GONE);
				findViewById(R.id.note_tab_comment).setBackgroundColor(Color.WHITE);
			}
		}
	}
	 
	/**
	 * Shows the drawing at url midurl and sizes the thumbnail view to fit the screen. The same
	 * sizing rule runs both for a bitmap returned at once and for one delivered later through the
	 * callback.
	 */
	private void setThumbnailImage(String midurl) {
		if (!PGUtil.isStringNull(midurl)) {
			mThumbnailImage.setVisibility(View.VISIBLE);
			
			// Size asked of the loader: half the screen by default. When the note's size is known,
			// a landscape note gets 90% of the screen width, and a portrait or square note gets
			// 55% of the screen height, each with the other side in proportion. On a 1080x1920
			// screen, 800x600 gives 972x729 and 600x800 gives 792x1056.
			int width = HuabaApplication.getmScreenWidth()/2;
			int height = HuabaApplication.getmScreenHeight()/2;
			
			if (mNote.getWidth() > 0 && mNote.getHeight() > 0) {
				if (mNote.getWidth() > mNote.getHeight()) {
					width = (int)(HuabaApplication.getmScreenWidth()*0.9);
					height = mNote.getHeight() *width/ mNote.getWidth();
				} else {
					height = (int)(HuabaApplication.getmScreenHeight()* 0.55);
					width = mNote.getWidth() * height/ mNote.getHeight();
				}
			}
			
			Bitmap b = WaterBitmapDownload.getInstance().loadNoteInfoDrawable(midurl, new WaterBitmapDownload.ImageCallBack() {
				@Override
				public void imageLoad(Bitmap b) {
					if(b!=null){
						
						int width = HuabaApplication.getmScreenWidth();
						int height =  b.getWidth() * width / b.getHeight();
						
						// The view is sized from the real bitmap with the same rule. Landscape
						// scales to 90% of the screen width, for example 1080*0.9=972, so 1000x500
						// gives scale 0.972 and a height of 486. Anything else scales to 55% of
						// the screen height.
						if (b.getWidth() > b.getHeight()) {
							width = (int)(HuabaApplication.getmScreenWidth()*0.9);
							float scale = width * 1.0f / b.getWidth();
							height = (int) (b.getHeight() * scale);
						} else {
							height = (int)(HuabaApplication.getmScreenHeight()* 0.55);
							float scale = height * 1.0f / b.getHeight();
							width = (int) (b.getWidth() * scale);
						}
						ViewGroup.LayoutParams lp = mThumbnailImage.getLayoutParams();
						lp.width = width;
						lp.height = height;
						// The container's minimum height follows the image, so the header grows to
						// hold it.
						opusDeatailThumbnaiContainer.setMinimumHeight(height);
						
						mThumbnailImage.setLayoutParams(lp);
						
						
						Log.i(TAG,"------------>width:" + b.getWidth() + ",height:"
								+ b.getHeight());
					
						// The old bitmap is recycled only when it is a different, still alive
						// bitmap, so the same bitmap delivered a second time is never recycled
						// while it is shown.
						if(mThumbnailBitmap != b && mThumbnailBitmap != null && !mThumbnailBitmap.isRecycled()){
							mThumbnailBitmap.recycle();
						}
						mThumbnailBitmap = b;
						mThumbnailImage.setImageBitmap(b);
					}
					
					// For types 5 and 6 the chain button is shown once the callback runs, even if
					// it delivered no bitmap.
					if(mNoteType == 5||mNoteType == 6)///接龙图
						mJieLongBtn.setVisibility(View.VISIBLE);
				}
			}, width, height);
			// A bitmap returned at once goes through the same sizing, recycling and chain-button
			// steps as the callback path.
			if (b != null) {
				
				int w = HuabaApplication.getmScreenWidth();
				int h =  b.getWidth() * w / b.getHeight();
				
				Log.i(TAG,"------------>width:" + b.getWidth() + ",height:"
						+ b.getHeight());
				ViewGroup.LayoutParams lp = mThumbnailImage.getLayoutParams();
				if (b.getWidth() > b.getHeight()) {
					w = (int)(HuabaApplication.getmScreenWidth()*0.9);
					float scale = w * 1.0f / b.getWidth();
					h = (int) (b.getHeight() * scale);
				} else {
					h = (int)(HuabaApplication.getmScreenHeight()* 0.55);
					float scale = h * 1.0f / b.getHeight();
					w = (int) (b.getWidth() * scale);
					
				}
				lp.width = w;
				lp.height = h;
				opusDeatailThumbnaiContainer.setMinimumHeight(h);
				
				mThumbnailImage.setLayoutParams(lp);
				if(mThumbnailBitmap != b&& mThumbnailBitmap != null && !mThumbnailBitmap.isRecycled()){
					
					mThumbnailBitmap.recycle();
				}
				mThumbnailBitmap = b;
				mThumbnailImage.setImageBitmap(b);
				
				if(mNoteType == 5||mNoteType == 6)///接龙图
					mJieLongBtn.setVisibility(View.VISIBLE);
			}
		} else {
			// An empty url still leaves the thumbnail view visible.
			mThumbnailImage.setVisibility(View.VISIBLE);
		}
			mOpusdescription.setMaxWidth(mThumbnailImage.getWidth());
			// The description always comes from mNote, whichever url was passed in.
			mOpusdescription.setText(mNote.getNotebrief());
	}
	
	/**
	 * Sets the avatar from url. An empty url, or no usable bitmap returned at once, shows the
	 * default small avatar until the loader's callback supplies the image.
	 */
	private void setAuthorPhoto(String url){
		if(!PGUtil.isStringNull(url)){
			Bitmap mBitmap = AsyncImageLoader.getInstance().loadDrawable(
					url, new AsyncImageLoader.ImageCallBack() {
						@Override
						public void imageLoad(Bitmap b) {
							mAvatarImage.setImageBitmap(b);
					}
					});
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mAvatarImage.setImageBitmap(mBitmap);
					}else{
						mAvatarImage.setImageResource(R.drawable.nml_avatar_small);
					}
		}else{
			mAvatarImage.setImageResource(R.drawable.nml_avatar_small);
		}
	}
	
	/**
	 * Selects the chain tab by styling and list contents. The grid handles its own item clicks
	 * through onListGrideItemClickListener, so the list's row listener is removed.
	 */
	private void showGraffiti(){
		findViewById(R.id.comment_note).setVisibility(View.GONE);
		findViewById(R.id.note_graffiti_read_tab).setVisibility(View.GONE);
		findViewById(R.id.note_tab_jielong).setVisibility(View.VISIBLE);
		findViewById(R.id.note_tab_jielong).setBackgroundColor(Color.WHITE);
		((TextView)findViewById(R.id.note_tab_jielong)).setTextColor(0xFF555555);
		findViewById(R.id.note_tab_comment).setBackgroundColor(Color.parseColor("#00000000"));
		((TextView)findViewById(R.id.note_tab_comment)).setTextColor(Color.parseColor("#BDBDBD"));
		mScrollerListView.setOnItemClickListener(null);
		// The adapter is swapped in only when the grid is not already the wrapped adapter, which
		// avoids resetting the list when the tab is tapped again.
		if(mScrollerListView.getAdapter() != null && ((HeaderViewListAdapter)mScrollerListView.getAdapter()).getWrappedAdapter() instanceof NoteGrideCommentAdapter){
			
		}else{
			mScrollerListView.setAdapter(mGrideCommentAdapter);
			mGrideCommentAdapter.notifyDataSetChanged();
			
		}
		
		mGrideCommentAdapter.checkListViewShowEmptyHint();
	}
	
	/**
	 * Selects the comment tab: it restores the row listener that opens the comment menu and shows
	 * the comment button bar.
	 */
	private void showComment(){
		findViewById(R.id.comment_note).setVisibility(View.GONE);
		findViewById(R.id.note_graffiti_read_tab).setVisibility(View.GONE);
		findViewById(R.id.note_tab_comment).setBackgroundColor(Color.WHITE);
		((TextView)findViewById(R.id.note_tab_comment)).setTextColor(0xFF555555);
		findViewById(R.id.note_tab_jielong).setBackgroundColor(Color.parseColor("#00000000"));
		((TextView)findViewById(R.id.note_tab_jielong)).setTextColor(Color.parseColor("#BDBDBD"));
		
		mScrollerListView.setOnItemClickListener(onItemClickListener);
		// The comment adapter is set only when it is not already the one on screen.
		if(mScrollerListView.getAdapter() != null && ((HeaderViewListAdapter)mScrollerListView.getAdapter()).getWrappedAdapter() instanceof NoteCommentAdapter){
			
		}else{
			mScrollerListView.setAdapter(mCommentAdapter);
		}
		mCommentAdapter.checkListViewShowEmptyHint();
		findViewById(R.id.opus_detail_comment_btn_container).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens the author's page. It passes the anon flag so that page can treat an anonymous author
	 * differently.
	 */
	private void showPersonalInfo(){
		Intent i = new Intent(NoteInfoActivity.this, PersonalPageActivity.class);
		i.putExtra("jid", mNote.getNoteAuthorId());
		i.putExtra("addfriend", true);
		i.putExtra("noteid", mNoteId);
		i.putExtra("noteread", true);
		i.putExtra("anonymous", mNote.getAnon());
		NoteInfoActivity.this.startActivity(i);
	}
	
	/**
	 * Saves the shown thumbnail to the media store, titled with the current time. The toast
	 * appears only when insertImage returns a uri, and without a live bitmap nothing happens.
	 */
	private void saveThumbnailImage(){
		if(mThumbnailBitmap != null && !mThumbnailBitmap.isRecycled()){
			ContentResolver cr = getContentResolver();
			if(MediaStore.Images.Media.insertImage(cr, mThumbnailBitmap, PGUtil.formatDate(System.currentTimeMillis()),  "huaba thumbnail") != null){
				PGUtil.showToast(getApplicationContext(), R.string.save_success);
			}
		}
	}

	/**
	 * Builds a share card: the drawing scaled to cover the screen with a logo in the bottom
	 * corner, then a row with the avatar, the title, the author and the date. It writes the card
	 * as JPEG quality 90 and opens the share dialog with that file.
	 */
	private void shareNote1() {

		
		Matrix matrix = new Matrix();

		Bitmap tempBit = null;
		
		
		if(mThumbnailBitmap != null && !mThumbnailBitmap.isRecycled()){
			if(mThumbnailBitmap.getWidth() > 0 && mThumbnailBitmap.getHeight() > 0){
				// The larger of the two screen-to-bitmap ratios is used, so the scaled drawing
				// covers the screen in both directions. On 1080x1920 with a 540x1200 bitmap, the
				// ratios are 2.0 and 1.6, so the scale is 2.0 and the result is 1080x2400.
				float opusX = HuabaApplication.getmScreenWidth()*1.0f/mThumbnailBitmap.getWidth();
				float opusY = HuabaApplication.getmScreenHeight()*1.0f/mThumbnailBitmap.getHeight();
				
				opusX = opusX < opusY?opusY:opusX;
				
				matrix.setScale(opusX, opusX);
				tempBit = Bitmap.createBitmap(mThumbnailBitmap, 0, 0, mThumbnailBitmap.getWidth(), mThumbnailBitmap.getHeight(), matrix, false);
			}else{
				// With a zero-sized bitmap, a screen-sized capture of the reading view's drawing
				// cache is used instead of the thumbnail.
				View view = findViewById(R.id.note_for_read);
				view.setDrawingCacheEnabled(true);
				
				view.layout(0, 0, HuabaApplication.getmScreenWidth(), HuabaApplication.getmScreenHeight());   
				tempBit = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, HuabaApplication.getmScreenWidth(), HuabaApplication.getmScreenHeight());    

				view.setDrawingCacheEnabled(false);
       
			}
           Bitmap bit = ((BitmapDrawable)getResources().getDrawable(R.drawable.camera_logo)).getBitmap();

           mAvatarImage.setDrawingCacheEnabled(true); 
           // A copy of the avatar view's drawing cache is taken, so the bitmap stays valid after
           // the cache is turned off.
           Bitmap avatarBit = Bitmap.createBitmap(mAvatarImage.getDrawingCache());
           mAvatarImage.setDrawingCacheEnabled(false);
           
           int width = tempBit.getWidth();
           int height = tempBit.getHeight();
           
           
  
           // The card is 20px wider than the drawing, leaving a 10px margin on each side. It is
           // 40px taller than the drawing plus the avatar: 10px on top, 10px under the drawing,
           // and 20px left under the avatar row.
           Bitmap newbmp = Bitmap.createBitmap(width+20, avatarBit.getHeight()+height+40,
                   Bitmap.Config.ARGB_8888);
           newbmp.eraseColor(0xFFF8F8F8);
           Canvas cv = new Canvas(newbmp);
           Paint mPaint = new Paint();
           mPaint.setAntiAlias(true);
           mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
           
           mPaint.setStyle(Paint.Style.FILL);
           mPaint.setColor(0xFFCECECE);
           // A gray rectangle from 9 to width+11 sits 1px outside the drawing area at
           // 10..width+10, so it shows as a thin border around the drawing.
           RectF rf = new RectF(9, 9, (width+10+1), (height+10+1));
           cv.drawRoundRect(rf, 2, 2, mPaint);
           
           mPaint.setColor(getResources().getColor(R.color.bgcolor));
    	   cv.drawRect(10, 10, width +10, height+10, mPaint); 
    	   
          cv.drawBitmap(tempBit, 10, 10, null);
          // The logo's bottom-right corner lands at (width, height), 10px inside the drawing's own
          // bottom-right corner because of the 10px margin.
          cv.drawBitmap(bit, width - bit.getWidth(), height - bit.getHeight(), null);
          cv.drawBitmap(avatarBit, 10, (height+10+10), null);
          
          // The text is laid out in cells of (avatar height + 20) / 11. The title is 3 cells tall
          // with its baseline 3 cells below the avatar's top edge. Author and date are 2 cells
          // tall at 6 and 9 cells. An avatar 90px tall gives cells of 10px.
          int textCell = (avatarBit.getHeight()+20)/11;
          mPaint.setColor(0xFFFF0000);
          mPaint.setTextSize(textCell*3);
          cv.drawText("【"+mNote.getNoteTitle()+"】", avatarBit.getWidth()+10+5, (height+10+10+textCell*3), mPaint);
          
          mPaint.setColor(0xFF000000);
          mPaint.setTextSize(textCell*2);
          String author = TextUtils.isEmpty(mNote.getNoteAuthor())?"":mNote.getNoteAuthor();
          cv.drawText(author, avatarBit.getWidth()+10+17, (height+10+10+textCell*6), mPaint);
          // The create time is in seconds, and multiplying by 1000L gives milliseconds in long
          // arithmetic, so it cannot overflow int.
          cv.drawText(PGUtil.formatDate(mNote.getNoteCreateTime()*1000L,"yyyy年MM月dd日 HH:mm"), avatarBit.getWidth()+10+17, (height+10+10+textCell*9), mPaint);

          cv.save(Canvas.ALL_SAVE_FLAG);  
          cv.restore();
            
            BufferedOutputStream bos = null;
			File file = null;
			// Without an SD path, the card goes to a single fixed file in internal storage that is
			// overwritten each time. Otherwise it goes to a time-stamped file in the screen folder
			// on the SD path, and the folder is created first when it is missing.
			String path = BitmapCache.getInstance().getSdPath();
			if(PGUtil.isStringNull(path)){
				file = new File(getFilesDir().getPath()+"/"+"defaultscreen.jpg");
			}else{
				File dir = new File(path + "/huaba/common/screen/");
				if(!dir.exists()){
					dir.mkdirs();
				}
				file = new File(path + "/huaba/common/screen/" + System.currentTimeMillis()+"screen.jpg");
			}
			boolean written = false;
			// written becomes true only after compress and flush both finish. A failure broadcasts
			// the write-error action, logs it and frees the card.
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				newbmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
				written = true;
			} catch(Exception e) {
				sendBroadcast(new Intent("write.sdcard.error.action"));
				Log.e(TAG, "Exception", e);
				PGUtil.clearBmp(newbmp);
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				Log.e(TAG, "OutOfMemoryError", e);
				PGUtil.clearBmp(newbmp);
			} finally {
				if(bos != null) {
					try {
						bos.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
			
           // The logo is the resources' own bitmap, and at scale 1 tempBit is the thumbnail itself.
           PGUtil.clearBmp(avatarBit);
           PGUtil.clearBmp(newbmp);
           if (tempBit != mThumbnailBitmap) {
               PGUtil.clearBmp(tempBit);
           }
           
           // The share dialog is opened only when the image was written completely.
           if (written) {
               WeixinUtil.getInstance(this).showWXDialog(this, mNote.getNoteTitle(), mNote.getNotebrief(), mNoteId+"", file.getPath());
           }
           
            PGUtil.dismissProgressDialog();
		}
	}

	
	/**
	 * Builds a simpler card: the drawing scaled so its shorter side is 392px, shifted by a random
	 * offset when isRandom is set, with the logo drawn over it. It writes JPEG quality 100 and
	 * hands the file to SaveImageThread.
	 */
	private void shareNote2() {
		
		int wPad = 8;
		int tPad = 8;
		float tempWidth = 384+wPad;
		Matrix matrix = new Matrix();

		Bitmap tempBit = null;
		
		Bitmap bit = null;
		Bitmap newbmp = null;
		
		int rate = 0;
		if(isRandom){
			// The size is under 8, and the sign comes from -1 raised to a random 0..5. The cast
			// truncates toward zero, so the offset ranges from -7 to 7.
			double r = Math.random()*8 * Math.pow(-1, (int)(Math.random()*6));
			rate = (int)r;
		}
		
		if(mThumbnailBitmap != null && !mThumbnailBitmap.isRecycled()){
			if(mThumbnailBitmap.getWidth() > 0 && mThumbnailBitmap.getHeight() > 0){
				float opusX = 0;
				// The shorter side decides the scale. A 600x800 bitmap gets 392/600, about 0.653,
				// and becomes about 392x522.
				if (mThumbnailBitmap.getWidth() < mThumbnailBitmap.getHeight()) {
					opusX = tempWidth * 1.0f / mThumbnailBitmap.getWidth();
				} else {
					opusX = tempWidth * 1.0f / mThumbnailBitmap.getHeight();
				}
				
				matrix.setScale(opusX, opusX);
				tempBit = Bitmap.createBitmap(mThumbnailBitmap, 0, 0, mThumbnailBitmap.getWidth(), mThumbnailBitmap.getHeight(), matrix, false);
			}
			if(tempBit != null && !tempBit.isRecycled()){
				BitmapFactory.Options ops = new BitmapFactory.Options();
		        bit = BitmapFactory.decodeResource(getResources(),R.drawable.camera_logo,ops);
		        
		        int width = tempBit.getWidth();
		        int height = tempBit.getHeight();
		        
		        // The canvas is 8px larger each way. The background fills 4..width+4, and the
		        // drawing is placed at 4 plus the random offset.
		        newbmp = Bitmap.createBitmap(width+wPad, height+tPad,Bitmap.Config.ARGB_8888);
				newbmp.eraseColor(0xFFF8F8F8);
				Canvas cv = new Canvas(newbmp);
				Paint mPaint = new Paint();
				mPaint.setAntiAlias(true);
				mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(getResources().getColor(R.color.bgcolor));
				cv.drawRect(4, 4, width + 4, height+4, mPaint); 
				
				cv.drawBitmap(tempBit, 4+rate, 4+rate, null);
				cv.drawBitmap(bit, width - bit.getWidth(), height - bit.getHeight(), null);
				
	            cv.save(Canvas.ALL_SAVE_FLAG);
	            cv.restore();
	            
	            BufferedOutputStream bos = null;
				File file = null;
				String path = BitmapCache.getInstance().getSdPath();
				if(PGUtil.isStringNull(path)){
					file = new File(getFilesDir().getPath()+"/"+"defaultscreen.jpg");
				}else{
					File dir = new File(path + "/huaba/common/screen/");
					if(!dir.exists()){
						dir.mkdirs();
					}
					file = new File(path + "/huaba/common/screen/" + System.currentTimeMillis()+"screen.jpg");
				}
				boolean written = false;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(file));
					newbmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					written = true;
				} catch(Exception e) {
					sendBroadcast(new Intent("write.sdcard.error.action"));
					Log.e(TAG, "Exception", e);
					PGUtil.clearBmp(newbmp);
				} catch(OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
					Log.e(TAG, "OutOfMemoryError", e);
					PGUtil.clearBmp(newbmp);
				} finally {
					if(bos != null) {
						try {
							bos.close();
						} catch(IOException e) {
							e.printStackTrace();
						}
					}
				}
				
	           PGUtil.clearBmp(bit);
	           PGUtil.clearBmp(newbmp);
	           PGUtil.clearBmp(tempBit);
				
	           if (written) {
	               new SaveImageThread(NoteInfoActivity.this, file.getPath(),null,null).start();
	           }
	           PGUtil.dismissProgressDialog();
			}else{
				// Shown when the thumbnail exists but scaling it produced no usable bitmap.
				PGUtil.showToast(NoteInfoActivity.this, R.string.bitmap_failed);
			}
		}
	}


	/**
	 * Holds the comment menu while it is open, so dismissOperateDialog can close it when a row is
	 * chosen.
	 */
	private ListDialog operateDialog = null;
	/**
	 * Builds the comment menu for author aujid and text content. The delete row is added only when
	 * privilege "10001" is opened, or when the signed-in account, after checkJid, equals the note
	 * author mJID. The row order matches positions 0 to 3 in OperateClickListener. Any exception
	 * is printed and no menu is set.
	 */
	private void showGuideDialog(final String aujid, final String content){
		try{
			operateDialog = new ListDialog(this);
			int[][] list = null;
			if(!DBAdapter.getInstance(this).isPrivilegeOpened("10001")){
				
				if(!mJID.equals(PGUtil.checkJid(mSettings.getString("account_username","")))){
					list = new int[][]{{
						R.drawable.reply_comment, R.drawable.user_info,R.drawable.copy_reply_content
					},{
						R.string.reply_comment,R.string.user_info, R.string.copy_reply_content
					}};
				}else{
					list = new int[][]{{
						R.drawable.reply_comment, R.drawable.user_info,R.drawable.copy_reply_content, R.drawable.delete_mes
					},{
						R.string.reply_comment,R.string.user_info, R.string.copy_reply_content,R.string.label_del_reply
					}};
				}
				
			}else{
				list = new int[][]{{
					R.drawable.reply_comment, R.drawable.user_info, R.drawable.copy_reply_content, R.drawable.delete_mes
				},{
					R.string.reply_comment, R.string.user_info, R.string.copy_reply_content, R.string.label_del_reply
				}};
			}
			operateDialog.setOperate(list, new OperateClickListener(aujid,content));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 如果对话框显示，则取消该对话框
	 */
	private void dismissOperateDialog(){
		// The dialog is dismissed and the field cleared only when it is showing.
		if(operateDialog != null && operateDialog.isShowing()){
			operateDialog.dismiss();
			operateDialog = null;
		}
	}
	
	/**
	 * Holds the author id and text of the tapped comment for the menu. Position 0 replies, 1 opens
	 * the author's page, 2 copies the text and 3 deletes, which exists only in the four-row menu.
	 */
	class OperateClickListener implements AdapterView.OnItemClickListener{
		
		private String aujid;
		private String content ;
		
		public OperateClickListener(String jid,String c){
			this.aujid = jid;
			this.content = c;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			dismissOperateDialog();
			switch (position) {
			case 0://回复
				// The hint "@author: " is placed in front of the typed text when the reply is
				// sent, so the reply names whom it answers.
				String hint = "@"+mClickedComment.getCommentAuthor()+": ";
				showReplyCommentDialog(mClickedComment.getNoteId(),mClickedComment.getCommentAuthorId(),hint,R.string.reply_comment);
				break;
			case 2://复制
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Accounts below grade 3, or with no stored grade (default 0), copy an empty
				// string instead of the comment text.
				if(HuabaApplication.mSettings.getInt("my_grade", 0) < 3){
					cmb.setText("");
				}else{
					cmb.setText(content);
				}
				break;	
			case 1: //用户信息
					Intent i = new Intent(NoteInfoActivity.this, PersonalPageActivity.class);
					i.putExtra("jid", aujid);
					i.putExtra("addfriend", true);
					NoteInfoActivity.this.startActivity(i);
				   break;
			case 3:
				showDeleteReplyDialog();
				break;
			default:
				break;
			}
		}
	}
	
	
	private CommonDialog replyCommentDialog ;
	/**
	 * The parameters hide the fields of the same name, so a reply goes to the comment's note and
	 * author rather than the page's. Confirm sends action 3 with the hint in front of the trimmed
	 * text, and handler case 26 handles the result. Empty text only shows a toast and keeps the
	 * dialog open.
	 */
	private void showReplyCommentDialog(final int mNoteId,final String mToJID,String hint,int title){
		replyCommentDialog = new CommonDialog(this);
		replyCommentDialog.setTitle(title);
		
		View contentView = LayoutInflater.from(this).inflate(R.layout.note_comment_reply, null);
		View mConfirmBtn = contentView.findViewById(R.id.comment_confirm_button);
		final EditText mCommentEdit = (EditText)contentView.findViewById(R.id.comment_content_edit);
		PGUtil.limitPaste(mCommentEdit);
		final String mNickName = PGUtil.getNickName(mSettings);
		mCommentEdit.setHint(hint);
		PGUtil.popInputAuto(handler, mCommentEdit);
		mConfirmBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String reply = mCommentEdit.getText().toString().trim();
				// The text is trimmed before the empty check, so input made only of spaces counts
				// as empty.
				if(reply != null && !"".equals(reply)){
					PGUtil.showProgressDialog(NoteInfoActivity.this, handler, R.string.replying);
						HttpManager.getInstance().actionNote(handler, mSettings.getString("account_username",""), mNoteId, 3, mCommentEdit.getHint()+reply, mNickName, "",mToJID,mNote.getNoteType());
					replyCommentDialog.dismiss();
				}else{
					PGUtil.showToast(NoteInfoActivity.this, R.string.content_not_null);
				}
			}
		});
		
		View mCancelBtn = contentView.findViewById(R.id.comment_cancel_button);
		mCancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				replyCommentDialog.dismiss();
			}
		});
		
		replyCommentDialog.setContentView(contentView);
		replyCommentDialog.setCancelable(true);
		replyCommentDialog.setCanceledOnTouchOutside(true);
		replyCommentDialog.show();
	}
	
	/**
	 * Confirm asks the service facade to delete mClickedComment's reply. The answer comes back
	 * through handleEvent as subtype 15, which becomes handler code 2. The dialog is cancelled
	 * whether or not the request could be sent.
	 */
	private void showDeleteReplyDialog(){
		mDeleteDialog = new CommonDialog(this);
		View contentView = LayoutInflater.from(this).inflate(R.layout.two_button_dialog, null);
		View confirm = contentView.findViewById(R.id.confirm_button);
		View cancel = contentView.findViewById(R.id.cancel_button);
		((TextView)contentView.findViewById(R.id.delete)).setText(R.string.delete_reply);
		confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// A null facade or game adapter shows service unavailable instead of sending,
					// and a RemoteException shows the same toast.
					if(ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,NoteInfoActivity.this) && mXmppFacade.getGameAdapter() != null)
						mXmppFacade.getGameAdapter().reqDeleteNoteReply(mClickedComment.getNoteReplyId());
					else
						PGUtil.showToast(NoteInfoActivity.this, R.string.service_unavailable);
				} catch (RemoteException e) {
					PGUtil.showToast(NoteInfoActivity.this, R.string.service_unavailable);
					e.printStackTrace();
				}
				mDeleteDialog.cancel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mDeleteDialog.cancel();
			}
		});
		mDeleteDialog.setContentView(contentView);
		mDeleteDialog.setCanceledOnTouchOutside(true);
		mDeleteDialog.setCancelable(true);
		mDeleteDialog.show();
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// the header row and the footer row are not comments
			if(position == 0 || position == parent.getCount() - 1)
				;
			else{
				// List position 1 is adapter item 0, because the header row takes position 0.
				Comment node = (Comment)mCommentAdapter.getItem(position-1);
				mClickedComment = node;
				Log.i(TAG, "ndoe ----->"+position);
				showGuideDialog(node.getCommentAuthorId(),node.getCommentContent());
			}
		}
	};
	
	/**
	 * Tapping a related drawing loads it on this same page. isRefresh is cleared so the related
	 * list stays, the note and its first comment page are requested, and the old comments are
	 * cleared first.
	 */
	private NoteGrideCommentAdapter.OnListGrideItemClickListener onListGrideItemClickListener = new NoteGrideCommentAdapter.OnListGrideItemClickListener(){
		@Override
		public void onItemClick(View view, Object obj) {
			if(obj != null && obj instanceof NoteSimple){
				PGUtil.showProgressDialog(NoteInfoActivity.this, handler, R.string.loading);
				NoteSimple ns = (NoteSimple)obj;
				isRefresh=false;
				mNoteId = ns.getNoteid();
				HttpManager.getInstance().getNoteInfo(handler,""+mNoteId);
				mCommentAdapter.clearnDataSource();
				HttpManager.getInstance().getComList(handler,mNoteId, 0);
			}
		}

		@Override
		public void onAddViewClick(View view) {
			Intent drawIntent = new Intent(NoteInfoActivity.this, NoteWriteActivity.class);
			// When the note has no large url, the thumbnail url becomes the drawing background.
			// Unlike the chain button, no width or height extras are sent.
			String url = mNote.getMaxUrl();
			if(PGUtil.isStringNull(url)) url = mNote.getNailPath();
			drawIntent.putExtra("backurl", url);
			drawIntent.putExtra("fromjid", mNote.getNoteAuthorId());
			drawIntent.putExtra("lastnoteid", mNoteId);
			drawIntent.putExtra("notetype", 6);
			drawIntent.putExtra("ofnoteid", mNote.getOfnoteid());
			drawIntent.putExtra("direction", mNote.getDirection());
			NoteInfoActivity.this.startActivity(drawIntent);
		}
	};
	
	/**
	 * Releases the sounds and grid data, takes this screen off the task list, unbinds the chat
	 * service only if it was bound, unbinds the bitmap service connection bound in onStart, and
	 * removes the response callback.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(soundsMgr != null) soundsMgr.close();
		if(mGrideCommentAdapter != null && mGrideCommentAdapter.getCount() != 0){
			mGrideCommentAdapter.clearData();
		}
		
		ExitApplication.getInstance().removeActivity(this);
		if (mBinded) {
			unbindService(mConn);
			mBinded = false;
			mXmppFacade = null;
		}
		unbindService(BitmapUtils.CONNECTION);
		BFProviderFactory.createBFProvider().unRegisterCallback(this);
	}
	
	/**
	 * The layout must be set before init, because init and initHeaderView look up views. The
	 * response callback is registered before any request is sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.note_info);
		soundsMgr = new SoundsMgr(this, android.media.AudioManager.STREAM_SYSTEM);
		BFProviderFactory.createBFProvider().registerCallback(this);
		fetcher = new ImageFetcher(this, HuabaApplication.getmScreenWidth(), HuabaApplication.getmScreenHeight());
		
		init();
		
		if (!mBinded) {
			mBinded = bindService(SERVICE_INTENT, mConn, Context.BIND_AUTO_CREATE);
	    }
	}
	
	
	/**
	 * If no account is stored, auto registration or login starts. The note id is read as an int
	 * extra, and as a string extra when the int is 0; it stays 0 if neither parses. A nonzero int
	 * noteType wins; otherwise the string extra is parsed, and the type stays 3 if that fails.
	 */
	private void init() {
		ExitApplication.getInstance().addActivity(this);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		String mJid = mSettings.getString("account_username", "");
		if(PGUtil.isStringNull(mJid)){
			ReqUtil.autoRegisterOrLogin(NoteInfoActivity.this, handler);
		}
		Intent intent = getIntent();
		
		mNoteId = intent.getIntExtra("noteId", 0);
		if(mNoteId == 0){
			String tempNoteid = intent.getStringExtra("noteId");
			if(!PGUtil.isStringNull(tempNoteid)){
				try {
					mNoteId = Integer.parseInt(tempNoteid);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		mJID = intent.getStringExtra("jid");
		int tempType = intent.getIntExtra("noteType", 0);
		if(tempType != 0) mNoteType = tempType;
		if(tempType == 0){
			try {
				mNoteType = Integer.parseInt(intent.getStringExtra("noteType"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		mScrollerListView = (PullUpListView) findViewById(R.id.list_page_container);
		findViewById(R.id.comment_note).setOnClickListener(clickListener);
		// Must run after mScrollerListView is assigned, since the header is added to it, and after
		// mNoteType is read, since the header branches on the type.
		initHeaderView();

		mNavTabTitle = (TextView)findViewById(R.id.note_display_tab_title);
		mNavTabTitle.setOnClickListener(clickListener);
		mNavTabSubTitle = (TextView)findViewById(R.id.note_display_tab_sub_title);
		mTimeAndPhoneDes = (TextView)findViewById(R.id.opus_time_description);
		mToolMoreContainer = (LinearLayout)findViewById(R.id.more_tool_btn_container);
		mSupportFlower = (TextView)findViewById(R.id.note_support_flower);
		Drawable drawable  = getResources().getDrawable(R.drawable.flower_red_support);
		// setCompoundDrawables draws a drawable only when it has bounds, so the flower icon is
		// given an 18dp square.
		int left_W = PGUtil.dip2px(NoteInfoActivity.this, 18);  
		drawable.setBounds(0, 0, left_W, left_W);
		mSupportFlower.setCompoundDrawables(drawable, null, null, null);
		mSupportFlower.setOnClickListener(clickListener);
		anim_text = (TextView)findViewById(R.id.anim_text);
		
		findViewById(R.id.note_display_more).setOnClickListener(clickListener);
		PGUtil.setTextUnderLine((TextView)findViewById(R.id.note_graffiti_read_tab));
		PGUtil.setTextUnderLine((TextView)findViewById(R.id.comment_note));

		findViewById(R.id.top_left_btn).setOnClickListener(clickListener);
		findViewById(R.id.note_collect).setOnClickListener(clickListener);
		findViewById(R.id.note_save).setOnClickListener(clickListener);
		findViewById(R.id.note_tool_comment).setOnClickListener(clickListener);
		
		mCommentAdapter = new NoteCommentAdapter(this);
		mGrideCommentAdapter = new NoteGrideCommentAdapter(this);
		mGrideCommentAdapter.setOnListGrideItemClickListener(onListGrideItemClickListener);
		// The divider is 2dp plus 1px.
		mScrollerListView.setDividerHeight(PGUtil.dip2px(HuabaApplication.getNewsApplicationContext(), 2)+1);
		mCommentAdapter.setmPullUpListView(mScrollerListView);
		mGrideCommentAdapter.setmPullUpListView(mScrollerListView);
		// The first adapter follows the type from the intent. bundleData may switch it once the
		// real type of the note is known.
		if(mNoteType == 5||mNoteType == 6){
			mScrollerListView.setAdapter(mGrideCommentAdapter);
			mGrideCommentAdapter.checkListViewShowEmptyHint();
		}else{
			mScrollerListView.setAdapter(mCommentAdapter);
			mCommentAdapter.checkListViewShowEmptyHint();
		}
		mScrollerListView.setXListViewListener(listViewListener);
		mScrollerListView.setPullLoadEnable(true);
		mScrollerListView.setOnItemClickListener(onItemClickListener);
		mScrollerListView.setListViewShowEmptyHint("");
		// The first comment page uses cursor 0. Load more continues from the last reply id.
		HttpManager.getInstance().getComList(handler,mNoteId, 0);
	}
	
	/**
	 * Pull to refresh does nothing, and only load more is handled.
	 */
	private PullUpListView.PullUpListViewListener listViewListener = new PullUpListView.PullUpListViewListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
        	// The list wraps its adapter because of the header, so the wrapped adapter is checked
        	// to find out which mode is on screen.
        	ListAdapter adapter = mScrollerListView.getAdapter();
        	if(adapter instanceof HeaderViewListAdapter){
        		adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        	}
        	if(adapter instanceof NoteCommentAdapter){
        		// In comment mode the cursor is the last comment's reply id, or 0 when the list is
        		// empty. Append mode makes handler case 29 add the page instead of replacing the
        		// list.
        		int visid = 0;
        		if(mCommentAdapter.getCount() > 0){
        			Comment node = (Comment)mCommentAdapter.getItem(mCommentAdapter.getCount()-1);
        			visid = node.getNoteReplyId();
        		}
        		mCommentAdapter.setNeedAppendDataSource(true);
        		HttpManager.getInstance().getComList(handler,mNoteId, visid);
        	}else{
        		// In grid mode the related notes after the last shown item are requested with a
        		// handler of their own that appends them. With no last item there is nothing to
        		// continue from, so the footer is just stopped.
        		mGrideCommentAdapter.setNeedAppendDataSource(true);
        		NoteSimple note = mGrideCommentAdapter.getLastObject();
        		if(note != null && mNote !=null)
        			HttpManager.getInstance().getRelatedNote(new Handler(){
        				@Override
        				public void handleMessage(Message msg) {
        					super.handleMessage(msg);
        					@SuppressWarnings("unchecked")
        					ArrayList<NoteSimple> list = (ArrayList<NoteSimple>)msg.obj;
        					mGrideCommentAdapter.appendDataSource(list);
        					mScrollerListView.stopLoadMore();
        				}
        			}, mNote.getOfnoteid(),mNoteId, note.getNoteid(), mNote.getRankrule());
        		else
        			mScrollerListView.stopLoadMore();
        	}
        }
    };
    
    /**
     * Inflates the header and adds it to the list, then looks up the header views. The avatar is
     * looked up in the activity layout, not in the header.
     */
    private void initHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout headerView = (LinearLayout)inflater.inflate(R.layout.note_info_item,null);
        mScrollerListView.addHeaderView(headerView);
        opus_detail_header_contianer=(RelativeLayout) headerView.findViewById(R.id.opus_detail_header_contianer);
        opusDeatailThumbnaiContainer = (LinearLayout)headerView.findViewById(R.id.opus_bg_container_layout);
        mChangeParentPhoto=(LinearLayout)headerView.findViewById(R.id.switch_parent);
        mThumbnailImage = (ImageViewCatch)headerView.findViewById(R.id.opus_thumbnail_image);
        mAvatarImage = (ImageViewCatch)findViewById(R.id.opus_user_avatar_image);
           mAvatarImage.setImageResource(R.drawable.nml_avatar_small);
        mOpusdescription = (TextView)headerView.findViewById(R.id.opus_thumbnail_description);
        mJieLongBtn=(ImageButton)headerView.findViewById(R.id.note_jie_long_btn);
        mJieLongBtn.setOnClickListener(clickListener);
        // On press the chain button grows to 60dp plus 15px, and on any other action it goes back
        // to 60dp. Returning false lets the click listener still fire.
        mJieLongBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup.LayoutParams layoutParams;
                layoutParams = mJieLongBtn.getLayoutParams();
                //判断是否是按下动作
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        layoutParams.width = PGUtil.dip2px(getApplicationContext(), 60) + 15;
                        layoutParams.height = PGUtil.dip2px(getApplicationContext(), 60) + 15;
                        mJieLongBtn.setLayoutParams(layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        layoutParams.width = PGUtil.dip2px(getApplicationContext(), 60);
                        layoutParams.height = PGUtil.dip2px(getApplicationContext(), 60);
                        mJieLongBtn.setLayoutParams(layoutParams);
                        break;
                    default:
                        layoutParams.width = PGUtil.dip2px(getApplicationContext(), 60);
                        layoutParams.height = PGUtil.dip2px(getApplicationContext(), 60);
                        mJieLongBtn.setLayoutParams(layoutParams);
                        break;
                }
                return false;
            }
        });
        findViewById(R.id.note_play_tab).setOnClickListener(clickListener);
        mThumbnailImage.setOnClickListener(clickListener);
        mAvatarImage.setOnClickListener(clickListener);
        findViewById(R.id.note_ff_or_camera_tab).setOnClickListener(clickListener);
		findViewById(R.id.note_graffiti_read_tab).setOnClickListener(clickListener);
		headerView.findViewById(R.id.note_tab_comment).setOnClickListener(clickListener);
		mTabCommentTextView=(TextView)headerView.findViewById(R.id.note_tab_comment);
		mTabJielongTextView=(TextView)headerView.findViewById(R.id.note_tab_jielong);
		
		// Types 5 and 6 get the parent-swap touch on the header container. Other types hide the
		// chain tab and start with the comment tab selected.
		if(mNoteType == 5||mNoteType == 6){
			
			opus_detail_header_contianer.setOnTouchListener(new MyTouchListener());
			headerView.findViewById(R.id.note_tab_jielong).setOnClickListener(clickListener);
		}
		else{
			headerView.findViewById(R.id.note_tab_jielong).setVisibility(View.GONE);
			findViewById(R.id.note_tab_comment).setBackgroundColor(Color.WHITE);
			mTabCommentTextView.setTextColor(0xFF555555);
			headerView.findViewById(R.id.note_tab_jielong).setOnClickListener(clickListener);
		}

    }
	
	/**
	 * The bitmap service is bound on every start. Each start also sets isRefresh back to true and
	 * asks for the note again, so the page is rebuilt after returning from another screen.
	 */
	@Override
	protected void onStart() {
		startBitmapHandleService();
		super.onStart();
		isRefresh=true;
		HttpManager.getInstance().getNoteInfo(handler,""+mNoteId);
	}
	
	/**
	 * Frees the thumbnail bitmap and the grid data while the page is hidden. The reload in onStart
	 * rebuilds both.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		PGUtil.clearBmp(mThumbnailBitmap);
		if(mGrideCommentAdapter != null && mGrideCommentAdapter.getCount() != 0){
			mGrideCommentAdapter.clearData();
			mGrideCommentAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only note events are handled, and only subtype 15 (reply deleted) acts. Posting to handler
	 * moves the UI work onto the main thread, where the handler was created. A response without a
	 * subtype is printed and ignored.
	 */
	@Override
	public void handleEvent(GameResponse gResponse) {
		if (JsonContentMgr.BUSI_TYPE_NOTE == gResponse.event) {
    		try{
    			int subtype = gResponse.jsonContent.getInt("subtype");//通过subtype判断回复的是哪个接口数据
    			if(15 == subtype){
    				handler.sendEmptyMessage(2);
    			}
    		}catch(JSONException e){
    			e.printStackTrace();
    		}
		}
	}
	
	/**
	 * Keeps mXmppFacade in step with the bound service: it is set on connect and cleared on
	 * disconnect.
	 */
	private class HuaLiaoServiceConnection implements ServiceConnection {
	    public HuaLiaoServiceConnection() {
	    }

	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
	      mXmppFacade  = IXmppFacade.Stub.asInterface(service);
	    }
	    
	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	      mXmppFacade = null;
	      
	    }
	}
	
	/**
	 * When this is the only tracked activity, the login screen is started before finishing, so
	 * closing it does not leave the task empty.
	 */
	@Override
	public void finish() {
		if(ExitApplication.getInstance().getTaskAcitivity().size() == 1){
			Intent intent = new Intent();
			intent.setClass(this, HuabaLogin.class);
			startActivity(intent);
		}
		super.finish();
	}
	
	/**
	 * Binds IBitmapHelperService through the shared BitmapUtils.CONNECTION. onDestroy unbinds that
	 * same connection.
	 */
	void startBitmapHandleService(){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), IBitmapHelperService.class);
		intent.setAction("com.haowan.lab.BITMAP");
		bindService(intent, BitmapUtils.CONNECTION, Context.BIND_AUTO_CREATE);
	}
	
}
