/*
 * Holds one drawing as a stream of int tokens packed into big-endian bytes, and tracks the largest
 * x and y coordinates in it. It saves and loads the drawing with sender and recipient strings,
 * colors and stroke size. The large int constants are marker tokens that setDrawUnit recognizes
 * while it sorts the other values into x and y coordinates. saveDU writes two length-prefixed
 * strings, five 4-byte ints and the raw bytes, and loadDU reads them back in the same order. i2b
 * and b2i convert between an int and its four big-endian bytes.
 */
package com.ali.painting.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;

public class DrawUnit {
	public static final int START_DRAW=100000;
	public static final int END_DRAW=200000;
	public static final int CHANGE_STROKE_COLOR=300000;
	public static final int CHANGE_STROKE_WIDTH=400000;
	public static final int CHANGE_BACK_COLOR=500000;
	public static final int CHANGE_STROKE_ALPHA=900000;
	public static final int CHANGE_STROKE_BLUR=1000000;
	public static final int BMAP_CLEAN=700000;
	public static final int INIT_BMAP_WIDTH=600000;
	public static final int SP_PIANO=800000;
	public static final int DRAW_BLUR_IMG = 1000001;
	
	/**
	 * Packed form of the last token array given to setDrawUnit, or of a file body read by loadDU;
	 * four bytes per token.
	 */
	private byte[] du;

	public String fromMsisdn;
	public String toMsisdn="";
	public int drawColor;
	public int drawSize;
	public int backColor;
	public int maxX=0;
	public int maxY=0;
    private long duID;
	private long userID;
	
	
	public DrawUnit(long uID)
	{
		userID=uID;
		resetDU();
	}
	
	public boolean resetDU(){
		// A new id comes from the current time and the maxima are cleared. setDrawUnit only raises
		// maxX and maxY, so call this before parsing a new drawing.
		duID=System.currentTimeMillis();
		maxX=0;
		maxY=0;
		return true;
	}
	
	public void setDrawUnit(int[] newDU,int dulength){
		
		// Only the first dulength tokens are read, so newDU must hold at least that many.
		du = new byte[dulength*4];
		
		// set after a marker: how many of the next values are its arguments
		int liuxiang=0;

		// alternates between x and y coordinates
		boolean xory=false;
		int i=0;
		while(i<dulength)
		{
			
			byte[] tmpB = i2b(newDU[i]);
			
			du[4*i]=tmpB[0];
			du[4*i+1]=tmpB[1];
			du[4*i+2]=tmpB[2];
			du[4*i+3]=tmpB[3];
			
			switch(newDU[i])
			{
			case CHANGE_STROKE_COLOR:
			case CHANGE_STROKE_WIDTH:
			case CHANGE_BACK_COLOR:
			case BMAP_CLEAN:
				// Color, width, background and clean markers are followed by one argument value,
				// which is left out of the max scan.
				liuxiang=1;
				break;
			case INIT_BMAP_WIDTH:
				// followed by the recorded width and height
				liuxiang=2;
				break;
			case CHANGE_STROKE_ALPHA:
			case CHANGE_STROKE_BLUR:
			case SP_PIANO:
			case DRAW_BLUR_IMG:
				// followed by a count, then that many values
				liuxiang=i+1<dulength?1+newDU[i+1]:0;
				break;
			case START_DRAW:
			case END_DRAW:
				break;
			default:
				if(liuxiang>0)
				{
					liuxiang--;
					break;
				}
				// Coordinate tokens alternate x then y, and the toggle carries across START_DRAW
				// and END_DRAW. Example: INIT_BMAP_WIDTH, 480, 800, START_DRAW, 10, 20, 30, 40
				// skips 480 and 800, then gives maxX 30 and maxY 40.
				if(!xory)
				{
					xory = true;
					if(newDU[i]>maxX)
					{
						maxX=newDU[i];
					}
					break;
				}
				
				if(xory)
				{
					xory = false;
					if(newDU[i]>maxY)
					{
						maxY=newDU[i];
					}
				}
				break;
			}
			i++;
		}
	}
	
	public String saveDU(){
		
		// The file name comes from the current milliseconds. The returned path is built from it
		// even when the directory is not writable and nothing was written.
		String filename=System.currentTimeMillis()+".pmu";			
		System.out.println("---filename:"+filename);
		File ps = new File("/sdcard/zzyy/pm/");
		if(!ps.exists()){
			// mkdir creates only the last directory level, so the parent must already exist.
			ps.mkdir();
		}
		if (ps.canWrite()){
			File newFile=new File("/sdcard/zzyy/pm/"+filename);
			
			FileOutputStream fos=null;
			
			try{
				newFile.createNewFile();
				if (newFile.exists()&&newFile.canWrite()){
					fos=new FileOutputStream(newFile);

					PGUtil.writeStringWithLength(fromMsisdn, fos);
					PGUtil.writeStringWithLength(toMsisdn, fos);
	
					fos.write(i2b(drawColor));
					fos.write(i2b(drawSize));
					fos.write(i2b(backColor));
					fos.write(i2b(maxX));
					fos.write(i2b(maxY));
					fos.write(du);
					
				}

				fos.flush();
				fos.close();
			}
			catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally{
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return "/sdcard/zzyy/pm/"+filename;
	}

	public byte[] getDu() {
		return du;
	}

	public void loadDU(String fileName){
		
		System.out.println("load du file is: "+fileName);

		File tfile=new File(fileName);
		int filesize=(int)tfile.length();
		
		FileInputStream is=null;
		try {
			is=new FileInputStream(tfile);
			fromMsisdn=PGUtil.readStringWithLength(is);
			toMsisdn = PGUtil.readStringWithLength(is);
			
			byte[] tmpb = new byte[4];
			is.read(tmpb);
			drawColor=b2i(tmpb);
			is.read(tmpb);
			drawSize=b2i(tmpb);
			is.read(tmpb);
			backColor=b2i(tmpb);
			is.read(tmpb);
			maxX=b2i(tmpb);
			is.read(tmpb);
			maxY=b2i(tmpb);
			
			// Body size is the file length minus 28 header bytes and the byte lengths of both
			// strings. Twenty of the 28 are the five ints; this arithmetic takes the other 8 to be
			// the two strings' length prefixes.
			int dusize=filesize-28-fromMsisdn.getBytes().length-toMsisdn.getBytes().length;
			du=new byte[dusize];
			
			is.read(du);

    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
	}
	
	public static byte[] i2b(int i){
		byte[] result = new byte[4];
		// Most significant byte first: 0x01020304 becomes {1, 2, 3, 4}.
		result[0] = (byte)((i >> 24) & 0xFF);
		result[1] = (byte)((i >> 16) & 0xFF);
		result[2] = (byte)((i >> 8) & 0xFF);
		result[3] = (byte)(i & 0xFF);
		
		return result;
	}
	 
	public static int b2i(byte[] b){
		
		int[] b0 = new int[4];
		int result=0;	
		for(int i=0;i<4;i++)
		{
			int shift=(4-1-i)*8;
			// Masking with 0xFF stops a negative byte from sign-extending: {0, 0, 1, -1} gives 256
			// + 255 = 511.
			b0[i]=b[i] & 0x000000FF;
			result+=b0[i]<<shift;
		}
		return result;
	}
}
