/*
 * Loads a picture into originalBitmap from a resource, or from an asset scaled by factors, and
 * offers static helpers that recolor brush images. convertDrawable renders a drawable into a
 * square bitmap sized from the brush width and passes it to createImage. createImage keeps each
 * pixel's alpha but paints it one solid color. convertBitmap instead tints a bitmap through a
 * color matrix, and free recycles an instance's originalBitmap and clears the field.
 */
package com.ali.painting.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {


	public Bitmap originalBitmap;
	
	public Bitmap convertBitmap;
	public ImageUtil(Context context,int resid)
	{
		originalBitmap = BitmapFactory.decodeResource(context.getResources(), resid);
	}
	
	public ImageUtil(Context context,String name,float w,float h)throws IOException
	{
		InputStream is = context.getAssets().open(name);
		originalBitmap = BitmapFactory.decodeStream(is);
		is.close();
		// setScaleSize reads the size through getWidth and getHeight on originalBitmap, so the
		// decoded bitmap must be assigned first. w and h are scale factors, so 0.5 halves each
		// side.
		originalBitmap = setScaleSize(originalBitmap,w,h);
	}
	
	public int getWidth()
	{
		return originalBitmap.getWidth();
	}
	
	public int getHeight()
	{
		return originalBitmap.getHeight();
	}
	
	public static Bitmap convertDrawable(Drawable d,int brush,int forecolor){
		Canvas canvas = new Canvas();
    	Bitmap mBit;
    	Bitmap b=null;
        		
    	// The brush is clamped to 4..110, giving a square from 8 to 220 pixels wide; a brush of 30
    	// yields 60 by 60.
    	if(brush<4)
    		brush=4;
    	else if(brush>110)
    		brush=110;
    		
    	mBit= Bitmap.createBitmap(2*brush,2*brush, Bitmap.Config.ARGB_8888);
        
    	canvas.setBitmap(mBit);	
    	d.setBounds(new Rect(0,0,2*brush,2*brush));
    	d.draw(canvas);
    	
    	b=createImage(mBit,forecolor );
	      
        if(mBit!=null)
        {
        	// The intermediate bitmap can be recycled because createImage copies its pixels into a
        	// new bitmap.
        	mBit.recycle();
        }
    	return b;	
	}
	
	public static Bitmap createImage(Bitmap b,int color) {

		int [] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		
		int [] pixels2 = new int[pixels.length];
		
		// keep each pixel's alpha, replace its color
		for (int i = 0; i < pixels.length; i++) {
			int pixelsA = Color.alpha (pixels[i]);
			int pixelsR = Color.red (color);
			int pixelsG = Color.green (color);
			int pixelsB = Color.blue (color);
			int colorNew;
			// With color 0xFFFF0000 and a source alpha of 128, the pixel becomes argb(128, 255, 0,
			// 0); the source's own RGB is dropped.
			colorNew=Color.argb (pixelsA, pixelsR, pixelsG, pixelsB);
			pixels2[i] = colorNew;
		}
			 						
		Bitmap image = Bitmap.createBitmap(pixels2, b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);

		return image;
	}
	
	public static Bitmap convertBitmap(Bitmap bit,int orig_w,int orig_h,int color ,int opaque)
	{
		Bitmap afterBitmap = Bitmap.createBitmap(orig_w, orig_h, bit.getConfig());
		Canvas mCanvas = new Canvas(afterBitmap);
		Paint paint = new Paint();
		// Each output channel is the input times channel/127.5, so 255 doubles a channel, 128
		// leaves it about unchanged, and 0 removes it. opaque scales alpha the same way, and
		// results are clamped to 255.
		float[] src =new float[] { Color.red(color) / 127.5f, 0, 0, 0, 0, 0, Color.green(color) / 127.5f, 0, 0, 0, 0, 0, Color.blue(color) / 127.5f, 0, 0, 0, 0, 0,opaque / 127.5f,0};


		ColorMatrix colorMatrix = new ColorMatrix();
		  
		colorMatrix.set(src);
	
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(src);
		paint.setColorFilter(colorFilter);
		// The source is drawn unscaled at the origin, so anything beyond orig_w by orig_h is cut
		// off.
		mCanvas.drawBitmap(bit, new Matrix(), paint);
				  
		return afterBitmap;
	}
	
	public int[] getPixel(int[] array,int x,int y)
	{
		// Copies every pixel row by row, so array must hold at least width times height ints.
		originalBitmap.getPixels(array, 0, this.getWidth(), 0, 0, this.getWidth(), this.getHeight());
		return array;
	}
	
	private Bitmap setScaleSize(Bitmap r,float w,float h )
	{
		Bitmap bmp=null;
		Matrix matrix=new Matrix();
		matrix.postScale(w, h);
		bmp=Bitmap.createBitmap(r,0,0,getWidth(),getHeight(),matrix,true);
		
		return bmp;	
	}
	
	public static void free(ImageUtil image)
	{
		// Any exception, including one from a null image, is caught and printed rather than
		// thrown.
		try
		{
			if(image.originalBitmap!=null)
			{
				if(!image.originalBitmap.isRecycled())
				{
					image.originalBitmap.recycle();
					if(image.originalBitmap.isRecycled())
					{
						image.originalBitmap =null;
					}
				}
				else
				{
					image.originalBitmap =null;
				}
			}
			else
			{
				image.originalBitmap =null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
