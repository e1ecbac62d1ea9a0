/*
 * Generic list adapter that keeps its items in one ArrayList; count, item lookup and last item all
 * read that list, while replacing or appending data is left to subclasses.
 */
package com.ali.painting.pulltorefresh.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class HuaBaBaseAdapter <T> extends BaseAdapter{
	protected ArrayList<T> dataSource = new ArrayList<T>();
	protected Context mContext = null;
	
	public HuaBaBaseAdapter() {
		super();
	}
	
	public abstract void setDataSource(ArrayList<T> dataSource);
	
	public abstract void appendDataSource(ArrayList<T> newAppenData);
	
	@Override
	public int getCount() {
		return dataSource.size() ;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, such as -1 or size(), return null instead of throwing.
		if( position < dataSource.size() && position >=0){
			return dataSource.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids change when items shift.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	public T getLastObject(){
		T t = null;
		
		if(dataSource.size() > 0){
			return dataSource.get(dataSource.size() - 1);
		}
		
		return t;
	}
	
	public ArrayList<T> getDataSource(){
		return dataSource;
	}
}
