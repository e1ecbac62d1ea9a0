/*
 * Finds characters that take four bytes in UTF-8, such as many emoji, and swaps them with text
 * signs through two lookup maps in EmojiUtil. check walks the UTF-8 bytes by lead-byte pattern and
 * joins each four-byte character it meets with the word split between them; it returns null when
 * there are none. emoji2hbsign replaces each found character with its mapped sign, or removes it
 * if unmapped. hbsign2emoji does the reverse for signs that begin with (%%.
 */
package com.ali.painting.utils;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.CharUtils;

public class FourBytesCheck {

	public static StringBuffer check(String checkString) throws UnsupportedEncodingException
	{
		StringBuffer fourbyteschars = null;
		int i = 0;
        
		byte[] t1;
		t1 = checkString.getBytes("UTF-8");
		byte tt;
		while(i < t1.length){
            tt = t1[i];
            String decimal = null;
            // A byte above 127 is negative and casts to a char from 0xFF80 up, so only bytes
            // 0..127 pass this test.
            if(CharUtils.isAscii((char)tt)){
                decimal = new String(new byte[]{tt});
                i++;
                continue;
            }
            // Lead bytes 110xxxxx, 1110xxxx and 11110xxx start two-, three- and four-byte
            // sequences; only the four-byte ones are collected.
            if((tt & 0xE0) ==0xC0){
                decimal = new String(new byte[]{tt,t1[++i]});
                i++;
                continue;
            }

            if((tt & 0xF0) ==0xE0){
            	decimal = new String(new byte[]{tt,t1[++i],t1[++i]});
                i++;
            	continue;            	
            }
            
            if((tt & 0xF8) ==0xF0){
           		decimal  = new String( new byte[]{tt,t1[++i],t1[++i],t1[++i]});
           		if(fourbyteschars == null)
   				{
           			fourbyteschars = new StringBuffer();
   				}
           		else
           		{
           			fourbyteschars.append("split");
           		}    
           		fourbyteschars.append(decimal);
   				i++;
            	continue;
            }
            
            i++;
		}

		return fourbyteschars;	
	}
	
	public static String emoji2hbsign(String msg)
	{
		StringBuffer sbf = null;
		try {
			sbf = check(msg);
		} catch (UnsupportedEncodingException e) {
			
		}
		
		if(sbf!=null)
		{
			String[] emojis = sbf.toString().split("split");
			for(String emoji:emojis)
			{										
				msg = msg.replace(emoji, EmojiUtil.emoji2hbsign.get(emoji)==null?"":EmojiUtil.emoji2hbsign.get(emoji));
			}
			
			msg = msg.replace(sbf.toString(),EmojiUtil.emoji2hbsign.get(sbf.toString())==null?"":EmojiUtil.emoji2hbsign.get(sbf.toString()));			
		}			
		
		return msg;
	}

	public static String hbsign2emoji(String msg)
	{
		if(msg==null)
		{
			msg=null;
		}
		else
		{
			String[] array = msg.split("%%");			
			if(array.length>1)
			{
				for(int index=1;index<array.length;index++)
				{										
					if(array[index].length()>=5)
					{
						// Each piece after a %% is taken to begin with the five characters that
						// follow %% in a sign. In hi(%%ab12)x, the piece ab12)x gives the key
						// (%%ab12).
						String sign = array[index].substring(0, 5);		
						sign = "(%%"+sign;
						
						String emoji = EmojiUtil.hbsign2emoji.get(sign);
						// Parentheses are escaped because replaceAll reads the sign as a regular
						// expression.
						sign = sign.replace("(", "\\(");
						sign = sign.replace(")", "\\)");
						if(emoji!=null)
						{
							msg = msg.replaceAll(sign, emoji);				
						}
					}
				}
			}
		}
		
		return msg;
	}	
}
