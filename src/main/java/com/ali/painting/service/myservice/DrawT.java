/*
 * Replays a recorded path array on a BackView from its own thread, one element per step with a
 * pause between steps. The pause lives in the static delayTime shared by every instance.
 * Constructors set it, but each step resets it from RecordPaintInstance's tempPaintMode: 5 ms when
 * that is 1, 30 ms otherwise. Playback ends when drawing completes, when isloaded is set, or when
 * SingleThread reports a chat change.
 */
package com.ali.painting.service.myservice;

import android.os.Handler;

import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.mode.SingleThread;
import com.ali.painting.ui.BackView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class DrawT extends Thread {
	private BackView fpView;
	private int[] currDu;
	/**
	 * Set from another thread to stop playback after the current step.
	 */
	public volatile boolean isloaded = false;
	// 延迟时间
	public static int delayTime = 30;

	/**
	 * Only affects delayTime until the first step overrides it.
	 */
	private boolean mIsSpeedup;
	
	public Handler mHandler = null;

	/**
	 * Leaves fpView null, so run does nothing; the network helpers still work.
	 */
	public DrawT() {
	}

	public DrawT(BackView fpView, int[] currDu) {
		this.fpView = fpView;
		this.currDu = currDu;
		mIsSpeedup = false;
		DrawT.delayTime = 30;
	}
	
	public DrawT(BackView fpView, int[] currDu, Handler h) {
		this.fpView = fpView;
		this.currDu = currDu;
		this.mHandler  =h;
		mIsSpeedup = false;
		DrawT.delayTime = 30;
	}
	
	public DrawT(BackView fpView, int[] currDu, boolean isSpeedup) {
		this.fpView = fpView;
		this.currDu = currDu;
		this.mIsSpeedup = isSpeedup;
		if (mIsSpeedup) {
			DrawT.delayTime = 5;
		} else {
			DrawT.delayTime = 30;
		}
	}

	@Override
	public void run() {
		// 先判断对象是否为空
		if (fpView != null) {

			fpView.backPathResultInt = currDu;

			fpView.cBackPathSize = 0;
			synchronized (fpView.obj) {
				fpView.backPath.reset();
			}

			try {
				while (this.fpView != null && !SingleThread.getInstance().getIschangeChat()) {
					if (fpView.cBackPathSize < fpView.backPathResultInt.length) {
						if (!this.isloaded) {
							try {
								fpView.drawOneBackPathInt();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (RecordPaintInstance.getInstance().tempPaintMode == 1) {
								DrawT.delayTime = 5;
							} else {
								DrawT.delayTime = 30;
							}
							sleep(DrawT.delayTime);
						} else {
							break;
						}
					} else {
						// 绘制完成，结束画图线程
						if (mHandler != null) {
							// Message 2 is sent only on completion, not when isloaded or a chat
							// change stops playback.
							mHandler.sendEmptyMessage(2);
						}
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 该方法用于使用UDP通过网络将数据发送给服务器端
	 */
	public void UDPSend(byte[] sendBytes) {
		// Same datagram send as in DrawNote, with the socket closed in an inner finally; a failure
		// to create the socket or to send both end in the catch.
		System.out.println("in UDp send 1");
		try {
			// 创建套接字
			System.out.println("in UDp send 2");
			DatagramSocket s = new DatagramSocket();
			try {

			System.out.println("in UDp send 3");
			// 创建要发送的数据包对象,指定要发送到的主机的ip和端口
			DatagramPacket data = new DatagramPacket(sendBytes,
					sendBytes.length,
					InetAddress.getByName("203.0.113.10"), 2345);
			System.out.println("in UDp send 4");
			// 发送数据
			s.send(data);
			System.out.println("in UDp send 5");
			} finally {
			// 关闭套接字
			s.close();
			}
			System.out.println("in UDp send 6");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 该方法用于将数据写入给定的TCP输出流
	 */
	public void TCPSend(byte[] sendBytes, DataOutputStream os) {
		// Writes all bytes without flushing or closing os; errors are only printed.
		try {
			// 发送数据
			os.write(sendBytes);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 该方法用于循环接收UDP数据并打印
	 */
	public void UDPReceive() {
		// Blocks on port 9999 until an IOException, printing each packet's sender and text;
		// packets over 1024 bytes are cut off.
		Integer port = 9999;
		byte buf[] = new byte[1024];
		try {
			// 创建数据报包对象,指定接受数据的存储位置
			DatagramSocket datagramSocket = new DatagramSocket(port);
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			try {
				// 进入循环状态,接收数据包
				while (true) {
					System.out.println("begin receive data....");
					datagramSocket.receive(dp);
					System.out.println(dp.getAddress().getHostAddress()
							+ "=======" + new String(dp.getData(), dp.getOffset(), dp.getLength()));
					// Restores the full buffer length, which receive shrank to the last packet's
					// size.
					dp.setLength(buf.length);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				datagramSocket.close();
			}
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
	}
}
