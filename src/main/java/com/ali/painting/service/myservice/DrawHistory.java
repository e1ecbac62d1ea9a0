/*
 * Replays a saved path array on a FriendView or MyView from a background thread by posting message
 * 0 to the view's handler h over and over. run first hands the array to the view and zeroes its
 * counter and path. This thread never advances cBackPathSize, so its loop ends only once the
 * handler side has stepped through every element.
 */
package com.ali.painting.service.myservice;

import android.os.Message;
import android.util.Log;

import com.ali.painting.ui.FriendView;
import com.ali.painting.view.MyView;

/**
 * 通过视图的Handler逐步重绘已保存的路径
 *
 */
public class DrawHistory extends Thread {
	private FriendView friendView;
	private MyView myView;
	private int[] currDu;
	/**
	 * 1 picks the friendView branch and anything else picks myView; a mismatch with the
	 * constructor used, such as the MyView constructor with id 1, makes run do nothing.
	 */
	private int id = -1;

	public DrawHistory(FriendView fpView, int[] currDu, int id) {
		this.friendView = fpView;
		this.currDu = currDu;
		this.id = id;
	}

	public DrawHistory(MyView fpView, int[] currDu, int id) {
		this.myView = fpView;
		this.currDu = currDu;
		this.id = id;
	}

	@Override
	public void run() {

		// 好友绘画
		if (1 == this.id) {
			// 先判断对象是否为空
			if (friendView != null) {

				Log.d("DrawT", "drawReceivedMsg");
				friendView.backPathResultInt = currDu;
				friendView.cBackPathSize = 0;
				friendView.backPath.reset();

				try {
					while (friendView != null) {
						// 结束画图线程
						if (friendView.cBackPathSize >= friendView.backPathResultInt.length) {
							this.friendView = null;
							this.currDu = null;
							break;
						}
						// 发送消息，请求绘制下一步
						Message message = new Message();
						message.what = 0;
						friendView.h.sendMessage(message);
						continue;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (myView != null) {
				Log.d("DrawT", "drawReceivedMsg");
				myView.backPathResultInt = currDu;
				myView.cBackPathSize = 0;
				myView.backPath.reset();

				try {
					while (myView != null) {
						// 结束画图线程
						if (myView.cBackPathSize >= myView.backPathResultInt.length) {
							this.myView = null;
							this.currDu = null;
							break;
						}
						// 发送消息，请求绘制下一步
						Message message = new Message();
						message.what = 0;
						myView.h.sendMessage(message);
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
