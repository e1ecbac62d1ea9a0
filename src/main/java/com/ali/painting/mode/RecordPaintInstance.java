/*
 * Keeps process-wide current brush settings and undo/redo history, created on the first
 * getInstance call. list holds strokes in drawing order. removeFromList moves the newest stroke
 * into recomendList so it can be restored, and clearRecord empties both lists.
 */
package com.ali.painting.mode;

import android.graphics.Color;

import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;

public class RecordPaintInstance {
    static  RecordPaintInstance recordPaintInstance=null;
    private  ArrayList<RecordPaint> recomendList=null;
	private  ArrayList<RecordPaint> list=null;
	private ArrayList<RecordPaint> saveList=null;
	public int color=Color.BLACK;
	/**
	 * Default brush: size 4, blur 2 (half the size), no mask filter, paintMode 0, and full alpha
	 * 255.
	 */
	public int size=4;
	public int blur=2;
	public int paintMaskFilter=0;
	public int paintMode=0;
	public int tempPaintMode=0;
	public int alpha=255;
	public int index=0;
	public int brushColor=Color.BLACK;
	public int lineColor=Color.BLACK;
	public float lineX=0.0f;
	public float lineY=0.0f;
	public boolean isHome=false;
	
	/**
	 * 用于撤销记录的数据
	 */
	public RecordPaintInstance(){	
		list=new ArrayList<RecordPaint>();
		saveList=new ArrayList<RecordPaint>();
		recomendList=new ArrayList<RecordPaint>();
	}

	public static RecordPaintInstance getInstance(){
		if(recordPaintInstance==null){
			recordPaintInstance=new RecordPaintInstance();  
		}
		  return recordPaintInstance; 
	}

   public ArrayList<RecordPaint> getSaveList() {
		return saveList;
	}

	public void setSaveList(ArrayList<RecordPaint> saveList) {
		this.saveList = saveList;
	}

	public ArrayList<RecordPaint> getList() {
		return list;
	}

	/**
	 * Appends rather than replaces, despite the setter name.
	 */
	public void setList(RecordPaint recordPaint) {
		  this.list.add(recordPaint);
	}
	
	/**
	 * 用于放弃撤销记录的数据
	 */
    public ArrayList<RecordPaint> getRecomendList() {
		return recomendList;
	}

	public void setRecomendList(ArrayList<RecordPaint> recomendList) {
		this.recomendList = recomendList;
	}
    
	public void removeFromList() {
		if(!PGUtil.isListNull(list)){
			// Undo moves the newest stroke to the end of recomendList, so the last element there
			// is always the most recently undone one.
			addRecomendList(list.remove(list.size()-1));
		}
	}
	
	public void addRecomendList(RecordPaint recordPaint){
		if(recomendList==null){
			recomendList=new ArrayList<RecordPaint>();
		}
		recomendList.add(recordPaint);
	}
	
	public void removeRecomendList(){
		if(!PGUtil.isListNull(recomendList))
		recomendList.remove(recomendList.size()-1);
	}
	
	public void clearRecord(){
		clearList();
		clearRecomendList();
	}
	
	public void clearList(){
		if(!PGUtil.isListNull(list))
		list.clear();
	}
	
	public void clearRecomendList(){
		if(!PGUtil.isListNull(recomendList))
		recomendList.clear();
	}
   
}
