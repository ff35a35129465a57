/*
 * Turns a string array into list rows that each show a title and a play or pause icon. The icon
 * follows the public playing array, which callers change and getView reads each time it builds a
 * row. A flag change therefore shows only when that row is built again.
 */
package com.soltanix.funnyringtones;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ListAdapter extends ArrayAdapter<String> {
	Context context;
	String[] data = null;
	/**
	 * Indexed like data, so entry i is the flag for data[i], and it has the length passed to the
	 * constructor. Every index getView asks for must be smaller than that length.
	 */
	public boolean[] playing = null;
	int layoutResourceId;

	public ListAdapter(Context context, int layoutResourceId, String[] data, int length) {
	
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		// A new array is all false, so every row starts with the play icon.
		this.playing = new boolean[length];
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated every time; convertView is not reused
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View row = inflater.inflate(layoutResourceId, parent, false);
		
		aRow holder = new aRow();
		holder.imgIcon = (ImageView)row.findViewById(R.id.prox);
		holder.txtTitle = (TextView)row.findViewById(R.id.txtTitle);
		
		// The holder is stored as the row's tag, but getView never reads it back.
		row.setTag(holder);
		
		holder.txtTitle.setText(data[position]);
		
		if(playing[position])
			holder.imgIcon.setImageResource(R.drawable.pause);
		else
			holder.imgIcon.setImageResource(R.drawable.play);
		
		return row;
	}
	
	static class aRow
	{
		ImageView imgIcon;
		TextView txtTitle;
	}
}
