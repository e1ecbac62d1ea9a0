/*
 * Samples a cubic Bezier curve between two points into whole-pixel points, and keeps only points
 * more than num/2 away from the previously kept point. A lazily created single instance remembers
 * the last kept point across calls. The call counter and the result list are static and shared.
 * init resets the counter so the next call produces points, and every second call after that
 * returns an empty list.
 */
package com.ali.painting.utils;

import android.graphics.PointF;

import java.util.ArrayList;

public class BezierUtil {
	private static BezierUtil mBesierUtil;
	private static ArrayList<PointF> bezierPoint = new ArrayList<PointF>();
	private static int count=0;
	private static final int DISTANCE=2;
	
	private PointF beforeLastPoint=new PointF(0,0);
	
	private BezierUtil()
	{
		
	}
	
	public static BezierUtil getInstance()
	{
		if(mBesierUtil==null)
		{
			mBesierUtil=new BezierUtil();
		}
		
		return mBesierUtil;
	}
	public void init()
	{
		count=0;
	}

	public ArrayList<PointF> getBesierPoints(PointF p1,PointF p2,PointF control1,PointF control2,int num)
	{
		
		// num is clamped to 4..110 and sets both the sampling density and the spacing threshold.
		if(num<4)
			num=4;
		else if(num>110)
			num=110;
		
		if(p1.x==control1.x && p1.y==control1.y)
		{
			control1.x=(p1.x+p2.x)/2;
			control1.y=(p1.y+p2.y)/2;
			
			// When control1 equals p1, control1 is moved to the midpoint of p1 and p2, which
			// changes the caller's object, and control2 becomes that same point.
			control2=control1;
		}
		
		// only every other call produces points
		if(count%2==0)
		{
			count++;
		}else 
		{
			count++;
			bezierPoint.clear();
			return bezierPoint;
		}
		
		final PointF[] controlPoint={p1,control1,control2,p2};
		
		PointF[] p;
		float u;
		final int n = controlPoint.length - 1;
		bezierPoint.clear();
	
		double h=distance(p1, p2);
		double h2=20*(h/num);
		
		// The step is num/(20·distance). For a 100-pixel segment with num 10, h2 is 200 and d is
		// 0.005, about 201 samples. A zero-length segment makes d infinite, so only u = 0 is
		// sampled.
		final double d = 1 / h2;

		for (u = 0; u <= 1; u+=d) {
			p = new PointF[n + 1];
			for (int i = 0; i <= n; i++) {
				p[i] = new PointF(controlPoint[i].x, controlPoint[i].y);
			}
			// de Casteljau evaluation, truncated to whole pixels
			for (int r = 1; r <= n; r++) {
				for (int i = 0; i <= n - r; i++) {
					p[i].x = (int) ((1 - u) * p[i].x + u * p[i + 1].x);
					p[i].y = (int) ((1 - u) * p[i].y + u * p[i + 1].y);
				}
			}
			if(distance(beforeLastPoint,p[0])>(1.0*num/2)){
				bezierPoint.add(p[0]);
				beforeLastPoint=p[0];
			}
		}
		return bezierPoint;

	}


	
	private double distance(PointF p1,PointF p2)
	{
		double distance;
		float w=p1.x-p2.x;
		float h=p1.y-p2.y;
		
		distance=Math.sqrt(w*w + h*h);		
		return distance;
	}


}
