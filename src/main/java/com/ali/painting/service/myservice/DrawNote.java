/*
 * Plays back a recorded drawing on a BackView from its own thread, one path element per step, with
 * PGUtil's play speed in milliseconds between steps. play, pause and stopPlaying set volatile
 * flags that run polls, and optional handler messages report progress and the end of playback.
 */
package com.ali.painting.service.myservice;

import android.content.Context;
import android.os.Handler;

import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.ui.BackView;
import com.ali.painting.utils.PGUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class DrawNote extends Thread {
	private BackView fpView;
	private int[] currDu;
	public static final int REFRESH_PLAY_SEEKBAR = 3;
	
	
	private Context mContext;
	/**
	 * Playing flag; it starts true, so playback begins when the thread starts.
	 */
	private volatile boolean flag = true;
	/**
	 * Once set, run returns at its next check.
	 */
	private volatile boolean stop = false;
	
	private Handler mHandler = null;

	public DrawNote(BackView fpView, int[] currDu, Context context) {
		this.fpView = fpView;
		this.currDu = currDu;
		this.mContext = context;
		mHandler = null;
		
	}
	
	public DrawNote(BackView fpView, int[] currDu, Handler h, Context context) {
		this.fpView = fpView;
		this.currDu = currDu;
		this.mContext = context;
		this.mHandler = h;
	}

	@Override
	public void run() {
		if (fpView != null) {
			fpView.backPathResultInt = currDu;
			fpView.cBackPathSize = 0;
			synchronized (fpView.obj) {
				fpView.backPath.reset();
			}

			try {
				while(!stop){
					while (flag) {
						if (stop) {
							flag = false;
							return;
						}
						if (fpView.cBackPathSize < fpView.backPathResultInt.length) {
							try {
								fpView.drawOneBackPathInt();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A speed of 0 draws with no seekbar messages.
							if (PGUtil.getPlaySpeed()>0 && mHandler != null) {
								mHandler.sendEmptyMessage(REFRESH_PLAY_SEEKBAR);
							}
							sleep(PGUtil.getPlaySpeed());
						} else {
							// 播放结束，结束画图线程
							RecordPaintInstance.getInstance().paintMode = 0;
							// The play speed returns to the 30 ms default for later playback, and
							// message 8 tells the handler playback finished.
							PGUtil.setPlaySpeed(30);
							flag = false;
							if (mHandler != null) {
								mHandler.sendEmptyMessage(8);
							}
							return;
						}
					}
					// While paused, sleeps one interval and checks again.
					sleep(PGUtil.getPlaySpeed());
				}
				// Reached when stop is set while paused.
				flag = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	 
	}
	
	
	public void play() {
		flag = true;
	}
	
	public void pause() {
		flag = false;
	}
	
	public boolean isPlaying() {
		return flag;
	}
	
	public void stopPlaying() {
		stop = true;
	}
	
	/**
	 * 该方法用于使用UDP通过网络将数据发送给服务器端
	 */
	public void UDPSend(byte[] sendBytes) {
		// Sends the whole array as one datagram to a fixed host on port 2345; finally closes the
		// socket if the send throws.
		System.out.println("in UDp send 1");
		DatagramSocket s = null;
		try {
	        //创建套接字
			System.out.println("in UDp send 2");
			s = new DatagramSocket();
			
			System.out.println("in UDp send 3");
			//创建要发送的数据包对象,指定要发送到的主机的ip和端口
			DatagramPacket data = new DatagramPacket(sendBytes, sendBytes.length, InetAddress.getByName("203.0.113.10"), 2345);
			
			System.out.println("in UDp send 4");

			//发送数据
	        s.send(data);
	        
			System.out.println("in UDp send 5");

	        //关闭套接字
	        s.close();
			System.out.println("in UDp send 6");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (s != null) {
				s.close();
			}
		}
	}

	/**
	 * 该方法用于将数据写入给定的TCP输出流
	 */
	public void TCPSend(byte[] sendBytes, DataOutputStream os) {
		// Writes all bytes without flushing or closing os, which the caller keeps.
		try {			
			//发送数据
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

		// Listens on port 9999 until an IOException, printing each packet's sender and text.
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
					// receive shrinks the length to the bytes received; resetting it to 1024 stops
					// a 10-byte packet from capping every later one at 10.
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
