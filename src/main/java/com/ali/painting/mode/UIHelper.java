/*
 * Holds process-wide constants and mutable static state for the painting code: storage path
 * fragments, action and key strings, size limits, and shared arrays, screen metrics and a paint
 * list that any class can read or overwrite directly. Nothing here is set beyond its declaration,
 * so values such as ScreenWidth stay 0 until something assigns them.
 */
package com.ali.painting.mode;

import java.util.ArrayList;

/**
 * No constructor logic or methods: every member is static and is used directly through the class
 * name.
 */
public class UIHelper {
	public static final int CUT_SIZE = 40960;
	/**
	 * Length of currDU; at three ints per point it holds 8533 points, with one int left over
	 * (25600 / 3).
	 */
	public static final int DUSIZE = 25600;
	/**
	 * Length of currDU1; at three ints each it holds exactly 5200 entries (15600 / 3).
	 */
	public static final int DUSIZE1 = 15600;
	/**
	 * Ends with a slash so a file name can be appended directly; the image loader appends it to
	 * the storage root to form its local cache directory.
	 */
	public static final String IMAGE_PATH = "/huaba/common/fileface/";
	public static final String PLATE_ID = "plateid";
	public static final String PLATE_NAME = "plateName";
	public static final String NEW_ANNO = "com.ali.painting.busiFlowProvider.anno";


	/**
	 * 整型数组，一个点，三个数字保存.存储用户在画板上面采集到的笔迹
	 */
	public static int[] currDU = new int[DUSIZE];
	/**
	 * 整型数组,一条笔迹,三个数字保存. 用户最后一次画的笔迹
	 */
	public static int[] currDU1 = new int[DUSIZE1];

	
	public static final int SYSTEM_ADMIN = 100;
	public static final int SCRAWL_FORUM = 200;
	public static final int WORK_FORUM = 300;

	// 恢复保存的屏幕的名称
	public static final String DEFAULT_SCREEN = "defaultscreen.jpg";

	// 系统目录的相关定义
	public static final String HUABA_USER = "/huaba/user";
	/**
	 * 通用目录
	 */
	public static final String HUABA_COMMON = "/huaba/common";
	/**
	 * 示例主目录
	 */
	public static final String HUALIAO = "/hualiao";
	/**
	 * Fragments that begin but do not end with a slash join onto a path that has no trailing
	 * slash, giving exactly one separator.
	 */
	public static final String UUID_FILE_NAME = "/uuid.txt";

	// 头像的相关文件夹
	public static final String SELF_FACE = "/face.har";
	public static final String SELF_SERVER = "/server.har";
	public static final String AVATAR_FOLDER = "/avatar";
	public static final String SCREEN_FOLDER = "/screen";
	public static final String CAMERA_FOLDER = "/camera";
	public static final String FILEFACE_FOLDER = "/fileface";
	public static final String NATIVE_FOLDER = "/nativenote";
	public static final String SELF_FACE_PNG = "/face.jpg";
	// 临时头像的相关内容
	public static final String AVATAR_SUFFIX = ".har";

	// 恢复保存的文件后缀名
	public static final String NOTE_SUFFIX = ".du";
	// 系统里的头像
	public static final String FACE = "/hualiao/face.png";
	// 服务器头像
	public static final String SERVER = "/hualiao/server.png";

	/**
	 * 该模式下的驱除拖动和保存的历史文件
	 */
	public static final String DISMISSFILE = "/.bar";
	/**
	 * 服务器的uuid
	 */
	public static final String SERVERUUID = "/.serveruuid";
	/**
	 * 保存历史记录的目录
	 */
	public static final String HISTORY_FOLDER = "/history";
	/**
	 * 保存历史记录谈话的目录 *
	 */
	public static final String HISTORY_TALKFILE = "/talkfiles";
	public static final String LOADING = "/loading";
	/**
	 * 默认笔迹的路径，包括恢复的笔迹和清除后的默认笔迹
	 */
	public static final String NOTE_DIR = "/huaba/common/note/";
	/**
	 * 默认拖动的路径，包括恢复的拖动和清除后的默认拖动
	 */
	public static final String NOTE_PART = "/huaba/common/part/";

	/**
	 * 屏幕宽度
	 */
	public static int ScreenWidth;
	/**
	 * 屏幕高度
	 */
	public static int ScreenHeight;

	/**
	 * 屏幕的宽度缩放比例
	 */
	public static float ScreenScaleWidth;

	/**
	 * 屏幕的高度缩放比例
	 */
	public static float ScreenScaleHeight;
	/**
	 * 默认拖动的目录
	 */
	public static final String NOTEPART_FOLDER = "/part";

	public static final String BACK_KEY = "backbm";
	public static final String SAVE_KEY = "savemap";
	public static final String COMPILE_KEY = "compilemap";
	public static final String DELETE_KEY = "deletemap";
	public static final String SIZE_KEY = "sizemap";
	public static final String BORDER_KEY = "bordermap";
	public static final String GARY_KEY = "garymap";
	public static final String FRONT_KEY = "frontkbm";

	public static final String FEED_KEY = "feedkey";

	public static final String SCREEN = "/huaba/common/screen/";
	public static final String CAMERA = "/huaba/common/camera/";
	/**
	 * 验证sdcard 地址的*
	 */
	public static final String FILESTYLE = "file:///";
	public static final String HAVE_COMMENT_MESSAGE = "chang.have.comment.message";
	public static final String HAVE_FORUM_REPLY = "chang.have.forum.reply";
	public static final String CHANGE_SYS_ACTION = "chang.system.action";
	public static final String CHANGE_CHAT_ACTION = "chang.chat.action";
	public static final String NO_SDCARD_ACTION = "no.sdcard.action";
	public static final String NO_SDCARD_SPACE_ACTION = "no.sdcard.space.action";
	public static final String WRITE_SDCARD_ERROR_ACTION = "write.sdcard.error.action";

	public static final int MAX_BEZIER_SIZE = 110;
	public static final int MIN_BEZIER_SIZE = 4;
	public static final int DEFAULTSKIN = 1;
	/**
	 * Each name spells its value digit by digit, so the name says nothing about use; changing a
	 * value means renaming its constant as well.
	 */
	public static final int NINE_ZERO = 90;
	public static final int ONE_ZERO_ZERO = 100;
	public static final int FOUR_FOUR_NINE = 449;
	public static final int THREE_FIVE_SIX = 356;
	public static final int FOUR_EIGHT = 48;
	public static final int TWO_SEVEN = 27;

	// 画布曲线的步长范围
	public static final int MAX_STEP = 60;
	public static final int MIN_STEP = 30;
	/**
	 * One list shared by all code in the process; it is created with the class and never replaced
	 * here, so additions persist until removed.
	 */
	public static ArrayList<PaintInfo> mPaintSet = new ArrayList<PaintInfo>();

}
