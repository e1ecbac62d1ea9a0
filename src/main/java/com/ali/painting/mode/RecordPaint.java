/*
 * Holds one recorded stroke: colour, width, alpha, mode, blur settings, start and end coordinates,
 * and two point lists, one raw and one bezier. Each list is created on the first add. Remove and
 * clear are skipped whenever PGUtil.isListNull reports the list.
 */
package com.ali.painting.mode;

import android.graphics.PointF;

import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;

public class RecordPaint {
	private int blur;
	private int paintMaskFilter;
	private float start_x;
	private float start_y;
	private float end_x;
	private float end_y;
	private int color;
	private int width;
	private int alpha;
	private int paintMode=0;
	private ArrayList<PointF> pointList;
    private ArrayList<PointF> bezierPointList;
    
	
    public int getPaintMode() {
		return paintMode;
	}
	public void setPaintMode(int paintMode) {
		this.paintMode = paintMode;
	}
	public int getPaintMaskFilter() {
		return paintMaskFilter;
	}
	public void setPaintMaskFilter(int paintMaskFilter) {
		this.paintMaskFilter = paintMaskFilter;
	}
	//设置模糊效果
   public void setPaintMaskFilterBlur(int filterType) {
		this.paintMaskFilter = filterType;
		// Filter type 1 copies the singleton's blur at call time, so later changes to the
		// singleton don't affect this stroke; every other type sets 0.
		switch (filterType) {
		case 0:
			blur = 0;
			break;
		case 1:
			blur = RecordPaintInstance.getInstance().blur;
			break;
		default:
			blur = 0;
			break;
		}
	}
	public int getBlur() {
		return blur;
	}
	public void setBlur(int blur) {
		this.blur = blur;
	}
	public float getStart_x() {
		return start_x;
	}
	public void setStart_x(float start_x) {
		this.start_x = start_x;
	}
	public float getStart_y() {
		return start_y;
	}
	public void setStart_y(float start_y) {
		this.start_y = start_y;
	}
	public float getEnd_x() {
		return end_x;
	}
	public void setEnd_x(float end_x) {
		this.end_x = end_x;
	}
	public float getEnd_y() {
		return end_y;
	}
	public void setEnd_y(float end_y) {
		this.end_y = end_y;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getAlpha() {
		return alpha;
	}
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
	public ArrayList<PointF> getPointList() {
		return pointList;
	}
	public void setPointList(ArrayList<PointF> pointList) {
		this.pointList = pointList;
	}
	public void addPointList(PointF pt) {
		// The list is created lazily, so a fresh record holds null until the first point.
		if(pointList == null){
			pointList = new ArrayList<PointF>();
		}
		pointList.add(pt);
	}
	public void removePointList(int index) {
		// The index is not checked against the size, so an index out of range throws
		// IndexOutOfBoundsException.
		if(! PGUtil.isListNull(pointList))
		pointList.remove(index);
	}
	public void clearListMap(){
		if(! PGUtil.isListNull(pointList)){
			pointList.clear();
		}
	}
	public ArrayList<PointF> getBezierPointList() {
		return bezierPointList;
	}
	public void setBezierPointList(ArrayList<PointF> bezierPointList) {
		this.bezierPointList = bezierPointList;
	}
	public void addBezierPointList(PointF pt){
		if(bezierPointList == null){
			bezierPointList = new ArrayList<PointF>();
		}
		bezierPointList.add(pt);
	}
	/**
	 * Appends the whole list at once, creating the target list first if needed.
	 */
	public void addAllBezierPoint(ArrayList<PointF> list){
		if(bezierPointList == null){
			bezierPointList = new ArrayList<PointF>();
		}
		bezierPointList.addAll(list);
	}
	public void removeBezierPointList(int index) {
		if(! PGUtil.isListNull(bezierPointList))
		    bezierPointList.remove(index);
	}
	public void clearBezierListMap(){
		if(! PGUtil.isListNull(bezierPointList)){
			bezierPointList.clear();
		}
	}
	
}
