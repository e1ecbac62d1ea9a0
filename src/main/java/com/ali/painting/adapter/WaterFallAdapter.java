/*
 * Feeds a two-column waterfall grid of Note items. getView sizes each cell from half the screen
 * width and the note's aspect ratio, loads the thumbnail through ImageFetcher and the author
 * avatar through WaterBitmapDownload, and attaches click listeners. A tap opens the note, a
 * history list or the author page, or toggles selection in check mode; a flower tap goes through
 * PGUtil.flower, and MyHandler re-enables the button and plays the animation. When pri is set once
 * in the constructor, a long press on an ordinary item opens a management menu. Each menu action
 * sends an HttpManager request whose Handler turns msg.arg1 into a toast.
 */
package com.ali.painting.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ListDialog;
import com.ali.painting.mode.WaterBitmapDownload;
import com.ali.painting.model.AppreciationClassifyBean;
import com.ali.painting.model.Note;
import com.ali.painting.pulltorefresh.base.adapter.HuaBaBaseAdapter;
import com.ali.painting.ui.HuabaHistroy;
import com.ali.painting.ui.NoteInfoActivity;
import com.ali.painting.ui.PersonalPageActivity;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.SoundsMgr;
import com.waterfall.android.bitmapfun.util.ImageFetcher;

import java.util.ArrayList;

/**
 * 瀑布流的adapter
 * 
 * @param <T>
 */
public class WaterFallAdapter<T> extends HuaBaBaseAdapter<Note> {
	
	/**
	 * Used only by the log call in the rotate dialog.
	 */
	private static final String TAG = "WaterFallAdapter";
	
	/**
	 * 是否处于选择框的模式中
	 */
	private boolean isCheckMode = false;
	/**
	 * 图片的宽度
	 */
	private int width = 0;
	/**
	 * 分类ID
	 */
	private int classid = 0;
	/**
	 * 瀑布流的图片加载工具
	 */
	ImageFetcher mImageFetcher = null;
	/**
	 * 存储分类的头像
	 */
	private String mAvatarImageUrl = "";
	/**
	 * 是否有管理权限
	 */
	boolean pri = false;
	/**
	 * 是否正在刷新数据
	 */
	private Boolean isNeedAppendDataSource = false;
	/**
	 * 是否显示作品信息
	 */
	private boolean isShowInfo;
	/**
	 * 提醒音共工具
	 */
	SoundsMgr soundsMgr;
	
	/**
	 * Obtained once in the constructor and reused by getView to inflate every new cell.
	 */
	private LayoutInflater inflater;
	
	/**
	 * 构造方法
	 * 
	 * @param cotext 上下文
	 * @param classid 跟图片相关的分类ID（小编推荐，话吧精华等等）
	 * @param isShowInfo 是否显示作品信息
	 * @param isCheckMode  是否处于 选择 模式中
	 */
	public WaterFallAdapter(Context cotext, int classid, boolean isShowInfo,
			boolean isCheckMode) {
		// mContext is set first because dip2px, the inflater lookup and common() all read it.
		this.mContext = cotext;
		this.classid = classid;
		this.isShowInfo = isShowInfo;
		this.isCheckMode = isCheckMode;
		soundsMgr = new SoundsMgr(cotext, 1);
		// Cell width is half the screen minus a small gap: if dip2px returns 15 on a 1080-pixel
		// screen, width = 540 - 15 = 525.
		width = HuabaApplication.getmScreenWidth() / 2
				- PGUtil.dip2px(mContext, 5.0F);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// common() reads both mContext and classid, so it has to run after they are assigned.
		common();
	}

	private void common() {
		// The fetcher is sized to half the screen width, the same base that the cell width uses.
		mImageFetcher = new ImageFetcher(mContext, HuabaApplication
				.getmScreenWidth() / 2);
		mImageFetcher.setLoadingImage(R.drawable.default_load_icon);
		// Privilege "10001" grants management in every class; "10101" grants it only when classid
		// is nonzero; with neither, pri stays false. It is computed once here, so later privilege
		// changes do not reach this adapter.
		if (DBAdapter.getInstance(mContext).isPrivilegeOpened("10001")) {
			pri = true;
		} else if (DBAdapter.getInstance(mContext).isPrivilegeOpened("10101")) {
			if (classid == 0) {
				pri = false;
			} else {
				pri = true;
			}
		}

		// download is the shared loader that getView uses for the author avatars.
		download = WaterBitmapDownload.getInstance();
	}
	/**
	 * 是否处于选择框的模式中
	 * 
	 * @return 结果
	 */
	public boolean isCheckMode() {
		return isCheckMode;
	}

	/**
	 * 设置是否处于 选择 模式中
	 * 
	 * @param mode
	 */
	public void setCheckMode(boolean mode) {
		// No notifyDataSetChanged is issued here, so visible cells keep their old checkbox state
		// until they are bound again.
		isCheckMode = mode;
	}

	/**
	 * 返回数据源
	 * 
	 * @return
	 */
	public ArrayList<Note> getData() {
		// The adapter's own list is returned directly, so any caller change alters what getView
		// shows.
		return dataSource;
	}

	/**
	 * 设置数据源 用于刷新
	 */
	@Override
	public void setDataSource(ArrayList<Note> mData) {
		// A null or empty result leaves the current items in place, so a refresh that returns
		// nothing keeps the old grid.
		if (mData == null || mData.size() == 0) {
			return;
		}
		// Clears the refresh flag; unlike appendDataSource, this method issues no
		// notifyDataSetChanged.
		isNeedAppendDataSource = false;
		dataSource.clear();
		dataSource.addAll(mData);
	}

	/**
	 * 添加数据源 用于加载更多
	 */
	@Override
	public void appendDataSource(ArrayList<Note> mData) {
		// Same guard as setDataSource; on empty input the refresh flag is left untouched.
		if (mData == null || mData.size() == 0) {
			return;
		}
		isNeedAppendDataSource = false;
		dataSource.addAll(mData);
		// Notifies the grid so that the appended rows are laid out.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only when no recycled view exists; the holder rides in
		// the view tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.huaba_bill_griditem, null);
			holder.relative_vertical = (RelativeLayout) convertView
					.findViewById(R.id.relative_vertical);
			holder.images_vertical = (ImageView) convertView
					.findViewById(R.id.images_vertical);
			holder.flower_img_horizontal = (ImageView) convertView
					.findViewById(R.id.flower_img_horizontal);
			holder.text_layout_horizontal = (RelativeLayout) convertView
					.findViewById(R.id.text_layout_horizontal);
			holder.title_horizontal = (TextView) convertView
					.findViewById(R.id.title_horizontal);
			holder.author_image_horizontal = (ImageView) convertView
					.findViewById(R.id.author_image_horizontal);
			holder.paint_image = (ImageView) convertView
					.findViewById(R.id.paint_image);
			holder.check_radio = (CheckBox) convertView
					.findViewById(R.id.check_radio);
			holder.anim_image = (ImageView) convertView
					.findViewById(R.id.anim_image);
			holder.anim_text = (TextView) convertView
					.findViewById(R.id.anim_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// position indexes dataSource directly, so it must be within the list size.
		Note info = dataSource.get(position);

		// The title and info band appear only when isShowInfo is on and the item is an ordinary
		// work, i.e. itemType 0.
		if (isShowInfo && info.getItemType() == 0) {
			holder.text_layout_horizontal.setVisibility(View.VISIBLE);
		} else {
			holder.text_layout_horizontal.setVisibility(View.GONE);
		}
		// The existing params object is rewritten on every bind, because a recycled view still
		// carries the previous cell's size.
		ViewGroup.LayoutParams temp_lp = holder.relative_vertical.getLayoutParams();
		temp_lp.width = width; // 图片宽度 = 屏幕宽度/2 - 一定的空隙

		// Default is a 3:4 portrait cell plus the info band: for width 525, 525*4/3 = 700, plus
		// dip2px(30).
		int tempHeight = width * 4 / 3 + PGUtil.dip2px(mContext, 30.0F); // 一定的比例 -
																		// 这里采用的是标准的
																		// 3/4,
																		// 再加上作品信息的高度
		if (info.getAspectratio() > 0.0F) { // 根据网络传递过来的 宽高比例来显示
			if (info.getItemType() == 0) {
				// The int cast truncates, so 525 / 0.8 = 656.25 becomes 656 before the band is
				// added.
				tempHeight = (int) (temp_lp.width / info.getAspectratio() + PGUtil
						.dip2px(mContext, 30.0F));
			} else {
				tempHeight = (int) (temp_lp.width / info.getAspectratio());
			}
		}

		temp_lp.height = tempHeight;

		holder.relative_vertical.setLayoutParams(temp_lp);

		holder.title_horizontal.setText(info.getNoteTitle());
		// Note types 5 and 6 show the paint marker; INVISIBLE keeps the marker's space so the
		// layout does not shift.
		if (info.getNoteType() == 5 || info.getNoteType() == 6) {
			holder.paint_image.setVisibility(View.VISIBLE);
		} else {
			holder.paint_image.setVisibility(View.INVISIBLE);
		}
		// 显示或者隐藏 选择框
		if (isCheckMode) {
			// The checkbox mirrors the note's own checked flag, which MyOnclickListener toggles.
			holder.check_radio.setVisibility(View.VISIBLE);
			holder.check_radio.setChecked(info.isChecked());
		} else {
			holder.check_radio.setVisibility(View.INVISIBLE);
		}
		// The placeholder is set before the asynchronous load so a recycled cell does not briefly
		// show the previous thumbnail; the load is sized to the computed cell.
		if (info.getItemType() == 0) {
			holder.images_vertical.setImageResource(R.drawable.default_load_icon);
			// 添加 固定 缩略图
			mImageFetcher.loadImage(info.getNailPath(),
					holder.images_vertical, new Point(width, tempHeight));
		} else {
			// Any nonzero itemType is used directly as a drawable resource id for the image.
			holder.images_vertical.setImageResource(info.getItemType());
		}
		// The avatar is reset to the default first, so a slow or failed load never leaves another
		// note's face.
		holder.author_image_horizontal
				.setImageResource(R.drawable.nml_avatar_small);
		// 加载作者图标
		Bitmap tempBit;
		// The callback is stored as the view's tag; MyImageCallBack compares against that tag, so
		// a late download for a view that has since been rebound is dropped.
		MyImageCallBack avatarCallBack = new MyImageCallBack(
				holder.author_image_horizontal);
		holder.author_image_horizontal.setTag(avatarCallBack);
		// When a class avatar URL has been set, it replaces each note's author photo, so every
		// cell shows the same image at 60x60.
		if (TextUtils.isEmpty(mAvatarImageUrl)) {
			tempBit = download.loadDrawable(info.getNoteAuthorPhoto(),
					avatarCallBack, 60, 60);
		} else {
			tempBit = download.loadDrawable(mAvatarImageUrl, avatarCallBack, 60, 60);
		}

		// loadDrawable can hand back a bitmap at once; otherwise the callback sets it later.
		if (tempBit != null && !tempBit.isRecycled()) {
			holder.author_image_horizontal.setImageBitmap(tempBit);
		}

		// A fresh listener is made per bind, capturing this position and the Note found there at
		// this moment.
		MyOnclickListener mListener = new MyOnclickListener(position,
				holder.flower_img_horizontal, holder.anim_image,
				holder.anim_text);
		holder.author_image_horizontal.setOnClickListener(mListener);
		holder.flower_img_horizontal.setOnClickListener(mListener);
		holder.images_vertical.setOnClickListener(mListener);
		// Long-press management is attached only when pri is true; non-ordinary items have it
		// cleared so a recycled view does not keep an old menu.
		if (pri) {// 说明拥有管理标记
			if(info.getItemType()==0){//0为普通作品
				holder.images_vertical.setOnLongClickListener(new MyLongClickListener(info.getNoteAuthorId(), info.getNoteTitle(), info.getNoteId(), classid,info.getAppreid()));
			}else{
				holder.images_vertical.setOnLongClickListener(null);
			}
		}

		return convertView;
	}

	/**
	 * 删除重复的或者置顶
	 * 
	 * @param appreid 推荐的主键ID
	 * @param classid 推荐到的分类
	 * @param type 类型 1为删除 2为置顶 3为禁止
	 */
	private void deleteOrTop(final int appreid, final int classid, final int type) {
		// Shows a confirm dialog whose text depends on type. On confirm, one HttpManager request
		// is sent, and its handler maps arg1 1, 2 and 3 to success, failure and repeat toasts;
		// other values show nothing.
		final CommonDialog dialog = new CommonDialog(mContext);
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.two_button_dialog, null);
		TextView tv = (TextView) contentView.findViewById(R.id.delete);
		// Any type other than 1 or 3, such as 2, shows the set-top text and later calls
		// setNoteTop.
		if (type == 1) {
			tv.setText(R.string.delete_classify_note_sure);
		} else if (type == 3) {
			tv.setText(R.string.eightyforbid_toast);
		} else {
			tv.setText(R.string.top_classify);
		}
		Button confirmBtn = (Button) contentView
				.findViewById(R.id.confirm_button);
		Button cancelBtn = (Button) contentView
				.findViewById(R.id.cancel_button);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (type == 1) {
					
					// Class 5 uses deleteHistroyGood without a class id; for that class
					// MyItemClickListener passes the note id in the appreid argument.
					if (classid == 5) {// 话吧历史精华
						HttpManager.getInstance().deleteHistroyGood(
								new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.arg1) {
										case 1:
											PGUtil.showToast(mContext,
													R.string.operate_success);
											break;
										case 2:
											PGUtil.showToast(mContext,
													R.string.operate_failed);
											break;
										case 3:
											PGUtil.showToast(mContext,
													R.string.operate_repeat);
											break;
										}
									}
								}, HuabaApplication.mSettings.getString(
										"account_username", ""),
								appreid);
					} else {
						HttpManager.getInstance().deleteFromClassify(
								new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.arg1) {
										case 1:
											PGUtil.showToast(mContext,
													R.string.operate_success);
											break;
										case 2:
											PGUtil.showToast(mContext,
													R.string.operate_failed);
											break;
										case 3:
											PGUtil.showToast(mContext,
													R.string.operate_repeat);
											break;
										}
									}
								}, HuabaApplication.mSettings.getString(
										"account_username", ""),
								appreid, classid);
					}
				} else if (type == 3) {
					// Forbid sends the id that the caller passes, which MyItemClickListener fills
					// with the note id, plus a fixed 1.
					HttpManager.getInstance().eightyForbid(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.arg1) {
							case 1:
								PGUtil.showToast(mContext,
										R.string.operate_success);
								break;
							case 2:
								PGUtil.showToast(mContext,
										R.string.operate_failed);
								break;
							case 3:
								PGUtil.showToast(mContext,
										R.string.operate_repeat);
								break;
							}
						}
					}, HuabaApplication.mSettings.getString(
							"account_username", ""), appreid, 1);
				} else {
					HttpManager.getInstance().setNoteTop(
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch (msg.arg1) {
									case 1:
										PGUtil.showToast(mContext,
												R.string.operate_success);
										break;
									case 2:
										PGUtil.showToast(mContext,
												R.string.operate_failed);
										break;
									case 3:
										PGUtil.showToast(mContext,
												R.string.operate_repeat);
										break;
									}
								}
							},
							HuabaApplication.mSettings.getString(
									"account_username", ""), appreid,
							classid);
				}
				// The dialog closes as soon as the request is issued; the result toast arrives
				// later through the handler.
				dialog.dismiss();

			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(contentView);
		dialog.show();

	}
	
	/**
	 * 旋转图片
	 * @param noteid 笔记ID
	 */
	private void rotateOpusImg(final int noteid){
		// Builds a rotate dialog whose confirm button sends the chosen direction for noteid to
		// HttpManager.aspectratio.
		final CommonDialog dialog = new CommonDialog(mContext);
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.rotate_select_dialog, null);
		// Kept final so the confirm listener can read the checked button when it is clicked.
		final RadioGroup rg=(RadioGroup)contentView.findViewById(R.id.rotate_group);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only logs the checked id against the left and right ids; the choice is read
				// again on confirm.
				Log.i(TAG, "-------arg1:"+checkedId+",left:"+R.id.rotate_left+",right:"+R.id.rotate_right);
			}
		});
		
		Button confirmBtn = (Button) contentView.findViewById(R.id.confirm_button);
		Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_button);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    // actioninfo is 1 for left, 2 for right, and stays 0 when nothing is checked; that 0
		    // is still sent.
		    int actioninfo=0;
		    int id=rg.getCheckedRadioButtonId();
		    if(id==R.id.rotate_left){
		    	actioninfo=1;
		    }
		    else if(id==R.id.rotate_right){
		    	actioninfo=2;
		    }
		    // The result handler uses the same arg1 1/2/3 to toast mapping as deleteOrTop.
		    HttpManager.getInstance().aspectratio(new Handler(){
		    	@Override
		    	public void handleMessage(Message msg) {
		    		super.handleMessage(msg);
					switch (msg.arg1) {
					case 1:
						
						PGUtil.showToast(mContext, R.string.operate_success);
						break;
					case 2:
						
						PGUtil.showToast(mContext, R.string.operate_failed);
						break;
					case 3:
						
						PGUtil.showToast(mContext, R.string.operate_repeat);
						break;
					}
		    	}
		    }, HuabaApplication.mSettings.getString(
					"account_username", ""), noteid, actioninfo);
		    
			dialog.dismiss();
		}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(contentView);
		dialog.show();
	}
	
	/**
	 * One instance serves the avatar, flower and image views of a single cell, and onClick
	 * dispatches on the clicked view's id.
	 */
	class MyOnclickListener implements View.OnClickListener {
		private Note info;
		private int position;
		private ImageView flowerView;
		private ImageView animView;
		private TextView animText;

		public MyOnclickListener(int position, ImageView iv,
				ImageView animView, TextView animText) {
			this.position = position;
			// The note is captured here at bind time; the check-mode toggle, by contrast, reads
			// dataSource at click time.
			this.info = dataSource.get(position); // 根据位置信息获取数据
			this.flowerView = iv;
			this.animView = animView;
			this.animText = animText;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.images_vertical:
				if (isCheckMode) { // 选择模式
					
					// Flips the stored flag and notifies the grid so the checkbox is redrawn from
					// the Note.
					dataSource.get(position).setChecked(
							!dataSource.get(position).isChecked());
					notifyDataSetChanged();
				} else {
					// Ordinary works open NoteInfoActivity with the author jid and noteId; other
					// item types open a history list instead.
					if (info.getItemType() == 0) {
						Intent intent = new Intent(mContext,
								NoteInfoActivity.class);
						intent.putExtra("jid", info.getNoteAuthorId());
						intent.putExtra("noteId", info.getNoteId());
						mContext.startActivity(intent);
					} else {
						Intent newestIntent;
						// noteType -1 opens HuabaHistroy with key_type 4; any other type uses
						// key_type 5. Each carries its own fixed title string.
						if (info.getNoteType() == -1) {// 说明是最新优秀
							newestIntent = new Intent(mContext,
									HuabaHistroy.class);
							newestIntent.putExtra("key_type", 4);
							newestIntent.putExtra("key_name",
									"\u6700\u65b0\u4f18\u79c0");
						} else { // 画吧精华
							newestIntent = new Intent(mContext,
									HuabaHistroy.class);
							newestIntent.putExtra("key_type", 5);
							newestIntent.putExtra("key_name",
									"\u753b\u5427\u7cbe\u534e");
						}
						mContext.startActivity(newestIntent);
					}
				}
				break;
			case R.id.author_image_horizontal:
				// Opens the author's page, passing the note's anonymous flag along with the jid.
				Intent i = new Intent(mContext, PersonalPageActivity.class);
				i.putExtra("jid", info.getNoteAuthorId());
				i.putExtra("anonymous", this.info.getAnon());
				mContext.startActivity(i);
				break;
			case R.id.flower_img_horizontal:
				// The flower view stays unclickable until MyHandler receives a what 26 or 200
				// reply, which blocks repeated sends.
				flowerView.setClickable(false);
				// 送花
				PGUtil.flower(mContext,
						new MyHandler(info, flowerView, animView, animText),
						info.getNoteId(), info.getNoteTitle(), info
								.getNoteAuthorId(), info.getNoteType());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holds the ids of the note captured at bind time, for the management menu.
	 */
	class MyLongClickListener implements View.OnLongClickListener {
		
		private int appreid;//推荐主键
		private String jid;
		private String title;
		private int noteid;
		private int classid;

		public MyLongClickListener(String jid, String title, int noteid,
				int classid,int appreid) {
			this.jid = jid;
			this.title = title;
			this.noteid = noteid;
			this.classid = classid;
			this.appreid=appreid;
		}

		public boolean onLongClick(View v) {
			// Shows the note id as a short toast before the menu is opened.
			Toast.makeText(mContext, "noteid:" + noteid, Toast.LENGTH_SHORT)
					.show();
			ListDialog dialog = new ListDialog(mContext);
			// Row 0 holds the icons and row 1 the labels. Label order fixes the positions
			// MyItemClickListener handles: 0 recommend, 1 delete, 2 top, 3 aspect ratio (rotate),
			// 4 forbid, 5 redraw.
			int[][] list = {
					{ R.drawable.transparent, R.drawable.transparent,
							R.drawable.transparent, R.drawable.transparent,
							R.drawable.transparent, R.drawable.transparent },
					{ R.string.recommend_to_classify,
							R.string.delete_from_classify,
							R.string.set_note_top,R.string.set_aspectratio,R.string.eightyforbid, R.string.redrawpic } };
			dialog.setOperate(list, new MyItemClickListener(jid, title, noteid,
					classid,appreid));
			// Returning true consumes the long press, so the image's normal click does not
			// fire on release.
			return true;
		}
	}

	class MyItemClickListener implements AdapterView.OnItemClickListener {

		private String jid;
		private String title;
		private int noteid;
		private int classid;
		private int appreid;//推荐主键

		public MyItemClickListener(String jid, String title, int noteid,
				int classid,int appreid) {
			this.jid = jid;
			this.title = title;
			this.noteid = noteid;
			this.classid = classid;
			this.appreid=appreid;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position,
				long id) {
			// position follows the label order built in MyLongClickListener.
			switch (position) {
			case 0:// 推荐到 分组
				// Classes are listed as current activities, hot, square, native classes, then
				// period activities; RecommendToItemClickListener indexes this same list, so both
				// must stay aligned.
				ListDialog recommendDialog = new ListDialog(mContext);
				ArrayList<AppreciationClassifyBean> list = new ArrayList<AppreciationClassifyBean>();
				list.addAll(PGUtil.currActList);
				list.add(PGUtil.getHotAppreciation(mContext));
				list.add(PGUtil.getSquareCurved(mContext));
				list.addAll(PGUtil.getNativeClassify(mContext));
				list.addAll(PGUtil.periodActList);
				recommendDialog.setAppreciationManager(list, new RecommendToItemClickListener(list, noteid, jid, title));
				break;
			case 1:// 从分组删除
				// Class 5 deletes by note id; every other class deletes by the recommendation key
				// appreid.
				if (classid == 5) {
					deleteOrTop(noteid, classid, 1);
				} else {
					deleteOrTop(appreid, classid, 1);
				}
				break;
			case 2:// 置顶
				deleteOrTop(appreid, classid, 2);
				break;
			case 3://旋转图片
				rotateOpusImg(noteid);
				break;
			case 4:// 禁止
				// Forbid passes the note id rather than appreid.
				deleteOrTop(noteid, classid, 3);
				break;
			case 5:// 重绘图片
				// Sends the note id as a string; the reply handler takes no action.
				HttpManager.getInstance().reDrawPic(new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

					}
					
				}, noteid+"");
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Confirms a recommendation into the chosen class, asking the user for a reason text.
	 */
	class RecommendToItemClickListener implements AdapterView.OnItemClickListener {
		private ArrayList<AppreciationClassifyBean> list;
		private int noteid;
		private String jid;
		private String titleStr;

		public RecommendToItemClickListener(
				ArrayList<AppreciationClassifyBean> list, int noteid,
				String jid, String title) {
			this.list = list;
			this.noteid = noteid;
			this.jid = jid;
			this.titleStr = title;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the same list passed to setAppreciationManager.
			final AppreciationClassifyBean bean = list.get(position);
			// Only class 0 checks privilege "10001"; without it, a no-power toast is shown and
			// nothing is sent.
			if (bean.getClassid() == 0 && !DBAdapter.getInstance(mContext).isPrivilegeOpened(
					"10001")) {// 只会对小编推荐验证权限
				PGUtil.showToast(mContext, R.string.operate_no_power);
			} else {
				final CommonDialog dialog = new CommonDialog(mContext);
				View contentView = LayoutInflater.from(mContext).inflate(
						R.layout.edit_nickname_dialog, null);
				final EditText title = (EditText) contentView
						.findViewById(R.id.nick_edit);
				title.setHint(R.string.recommend_reason);
				// The reason is prefilled with the note title and selected on focus, so typing
				// replaces it.
				title.setText(titleStr);
				title.setSelectAllOnFocus(true);

				Button confirmBtn = (Button) contentView
						.findViewById(R.id.confirm_button);
				Button cancelBtn = (Button) contentView
						.findViewById(R.id.cancel_button);
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Sends the author jid, note id, chosen class id and the edited reason
						// text.
						HttpManager.getInstance().recommendToClassify(
								new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.arg1) {
										case 1:															
											PGUtil.showToast(mContext,
													R.string.operate_success);
											// On success, a non-empty server message in msg.obj is
											// also shown as a long toast.
											if(msg.obj!=null){
												String str=msg.obj.toString();
												if(!PGUtil.isStringNull(str)){
													Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
												}
											}
											break;
										case 2:
											PGUtil.showToast(mContext,
													R.string.operate_failed);
											break;
										case 3:
											PGUtil.showToast(mContext,
													R.string.operate_repeat);
											break;
										}
									}
								},
								RecommendToItemClickListener.this.jid,
								RecommendToItemClickListener.this.noteid,
								bean.getClassid(), title.getText().toString());
						dialog.dismiss();
					}
				});
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// The dialog title is formatted with the chosen class's info text.
				dialog.setTitle(mContext.getString(R.string.recommend_to_toast,
						bean.getClassinfo()));
				dialog.setContentView(contentView);
				dialog.show();
			}

		}
	}

	/**
	 * Receives the avatar download and applies it only if its view has not been rebound since.
	 */
	class MyImageCallBack implements WaterBitmapDownload.ImageCallBack {
		ImageView face;

		public MyImageCallBack(ImageView face) {
			this.face = face;
		}

		public void imageLoad(Bitmap b) {
			try {
				// getView sets a new callback as the tag on each bind, so an older callback finds
				// a different tag and returns.
				if (face == null || face.getTag() != this)
					return;
				// A null or recycled bitmap falls back to the default small avatar.
				if (b != null && !b.isRecycled())
					face.setImageBitmap(b);
				else
					face.setImageResource(R.drawable.nml_avatar_small);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Assigned in common() from WaterBitmapDownload.getInstance().
	 */
	WaterBitmapDownload download;

	/**
	 * Caches the cell's child views so getView avoids repeated findViewById calls on recycled
	 * views.
	 */
	class ViewHolder {
		RelativeLayout relative_vertical;
		ImageView images_vertical;

		ImageView flower_img_horizontal;

		RelativeLayout text_layout_horizontal;
		TextView title_horizontal;

		ImageView author_image_horizontal;
		/**
		 * 是否有绘画标志
		 */
		ImageView paint_image;
		/**
		 * 检测框
		 */
		CheckBox check_radio;
		/**
		 * 鲜花的动画图标
		 */
		ImageView anim_image;
		/**
		 * 鲜花的动画文本
		 */
		TextView anim_text;
	}

	/**
	 * Handles the flower reply for one note and re-enables that cell's flower view.
	 */
	class MyHandler extends Handler {
		private Note info;
		private ImageView flowerView;
		private ImageView animView;
		private TextView animText;

		private MyHandler(Note info, ImageView view, ImageView animView,
				TextView animText) {
			this.info = info;
			this.flowerView = view;
			this.animView = animView;
			this.animText = animText;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For what 26, arg1 is the result, arg2 the count and obj the action code; what 200
			// only re-enables and shows a service-unavailable toast. Any other what value leaves
			// the flower view unclickable.
			switch (msg.what) {
			case 26:
				flowerView.setClickable(true);
				int result = msg.arg1; // 返回的消息标识
				int num = msg.arg2;

				// A non-numeric obj leaves action at its default of 21.
				int action = 21;
				try {
					action = Integer.parseInt(msg.obj.toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (result == 1) {
					if (action == 21) {// 加花操作
						animText.setText("+" + num);
						PGUtil.showFlowerAnim(mContext, soundsMgr, animView,
								animText);
						PGUtil
								.showToast(mContext, R.string.vote_success);
					} else if (action == 5) {// 送话操作
						// Action 5 spends twice the count in points: num 3 spends 6.
						PGUtil.spendPoint(2 * num);
						animText.setText("+" + num);
						PGUtil.showFlowerAnim(mContext, soundsMgr, animView,
								animText);
						PGUtil
								.showToast(mContext, R.string.vote_success);
					}
				} else {
					// A failure toast is shown only for actions 21 and 5; other actions fail
					// silently here.
					if (action == 21
							|| action == 5) {// 加花操作
						PGUtil
								.showToast(mContext, R.string.vote_failed);
					}
				}
				// 加花
				PGUtil.addFlower(mContext, this, action, result, info
						.getNoteId(), info.getNoteTitle(), info.getNoteAuthorId(),
						num, info.getNoteType());

				break;
			case 200:
				flowerView.setClickable(true);
				PGUtil.showToast(mContext, R.string.service_unavailable);
				break;
			}
		}
	}

	/**
	 * 返回最后一个数据
	 */
	@Override
	public Note getLastObject() {
		// Returns null for an empty list, otherwise the last note, e.g. the tenth of ten.
		return dataSource.size() == 0 ? null : dataSource
				.get(dataSource.size() - 1);
	}

	/**
	 * 设置是否正在刷新数据
	 * 
	 * @param flag
	 */
	public void setRefreshState(Boolean flag) {
		// setDataSource and appendDataSource reset this flag to false, but only when they receive
		// data.
		this.isNeedAppendDataSource = flag;
	}

	public Boolean getIsRefreshState() {
		return this.isNeedAppendDataSource;
	}
	
	/**
	 * 设置分类的头像图片
	 * @param mAvatarImageUrl
	 */
	public void setAvatarImageUrl(String mAvatarImageUrl) {
		// A non-empty URL makes every cell bound afterwards use it instead of the author's photo.
		this.mAvatarImageUrl = mAvatarImageUrl;
	}

	
	/**
	 * 清除资源
	 */
	public void clear(){
		// Releases the SoundsMgr created in the constructor; the flower animation passes soundsMgr
		// along.
		if(soundsMgr!=null)
			soundsMgr.close();
	}
}
