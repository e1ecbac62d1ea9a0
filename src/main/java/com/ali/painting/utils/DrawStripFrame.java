/*
 * Shows a SurfaceView whose own thread repaints it about every half second. Each frame fills the
 * canvas black, then blue, and draws a red text label that includes a rising frame count. Surface
 * creation starts the thread, making a fresh one if the previous one was already started. Surface
 * destruction clears the run flag, so the loop ends after its current frame. mIsInit is set on
 * each creation and cleared by the thread's first frame, but both branches sleep the same 500 ms.
 */
package com.ali.painting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class DrawStripFrame extends SurfaceView implements SurfaceHolder.Callback
{
	private SurfaceHolder holder;
	public Boolean mIsInit= false;
	
	public DrawStripFrame(Context context)
	{
		super(context);
		holder = this.getHolder();
		holder.addCallback(this);
		myThread = new MyThread(holder);
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{

	}

	private MyThread myThread;

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// a thread can only be started once
		if (myThread.getState() != Thread.State.NEW)
		{
			myThread = new MyThread(this.holder);
		}
		myThread.isRun = true;
		myThread.start();	
		mIsInit =true;
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		myThread.isRun = false;
	}

	class MyThread extends Thread
	{

		private SurfaceHolder holder;
		public boolean isRun;
		public MyThread(SurfaceHolder holder)
		{
			this.holder = holder;
			isRun = true;
		}

		@Override
		public void run()
		{
			Canvas c;
			int count = 0;
			
			while (isRun)
			{
				c = null;
				try
				{
					// The canvas stays locked through the 500 ms sleep, so each frame is posted
					// only after the pause.
					synchronized (this.holder)
					{
						c = this.holder.lockCanvas();
						c.drawColor(Color.BLACK);

						Paint p = new Paint();
						p.setColor(Color.BLUE);
						Rect r = new Rect(0, 0, c.getWidth(), c.getHeight());
						c.drawRect(r, p);

						p.setColor(Color.RED);						
										
						if( mIsInit)
						{
							mIsInit =  !mIsInit;
							Thread.sleep(500);
						}
						else
						{
							Thread.sleep(500);
						}
						
						c.drawText("\ufffd\ufffd\ufffd\u01f5\ufffd" + (count++) + "\ufffd\ufffd", 100f, 310f, p);

					}

				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					// c stays null when locking failed; an exception while drawing is caught
					// above, and only a canvas that was actually locked is posted.
					if (c != null)
					{
						Log.i("test", "c----------------------->" + c.toString());

						holder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}

}
