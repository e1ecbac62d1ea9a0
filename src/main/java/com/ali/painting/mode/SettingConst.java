/*
 * Integer codes that identify which profile field an edit targets.
 */
package com.ali.painting.mode;

public class SettingConst {
   
	//用来标识当前要执行的是修改个人资料的哪条内容
	public static final int  NICKNAME_TYPE=1;
	public static final int  SIGNATURE_TYPE=2;
	public static final int  SEX_TYPE=3;
	public static final int  AGE_TYPE=4;
	public static final int  AREA_TYPE=5;
	
}
