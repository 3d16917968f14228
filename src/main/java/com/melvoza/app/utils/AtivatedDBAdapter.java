/*
 * Feeds a ListView with one row per Test from a caller-supplied list, showing the test's display
 * name and an active or inactive icon. Rows are recycled: a row layout is inflated only when no
 * old view is offered, its two child views are cached in a ViewHolder kept as the view's tag, and
 * they are refilled on every call. Each Test's concatenated name must be a numeric string, because
 * Global.getTestNameByConcatinatedNo parses it.
 */
package com.melvoza.app.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.app.R;
import com.melvoza.app.entity.Test;

import java.util.ArrayList;

public class AtivatedDBAdapter extends BaseAdapter {

	/**
	 * The list is held by reference, not copied, so changes the caller makes to it appear after
	 * notifyDataSetChanged; a null list fails in getCount.
	 */
	ArrayList<Test> activatedDBList;
    Context context;
    
    public AtivatedDBAdapter(Activity context, ArrayList<Test> tests) {
    	
    	activatedDBList = tests;
    	this.context = context;
   }

  @Override
  public int getCount() {
    return activatedDBList.size();
  }

  @Override
  public Object getItem(int position) {
    return activatedDBList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids shift when items are inserted or removed.
    return position;
  }

	@Override
	public void notifyDataSetChanged() {
	    super.notifyDataSetChanged();
	}
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
	  
	  Test object = activatedDBList.get(position);
	  
	  ViewHolder viewHolder;
	  // General ListView optimization code.
	  if (convertView == null) {
	   viewHolder = new ViewHolder();
	   LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   convertView = inflater.inflate(R.layout.activated_db_list_row, null);
	   
	   viewHolder.activatedDB = (TextView) convertView.findViewById(R.id.activatedDB);
	   viewHolder.activatedStatus = (ImageView) convertView.findViewById(R.id.activatedStatus);
	   
	   convertView.setTag(viewHolder);
	  } else {
	   // A recycled view already carries its ViewHolder, so no findViewById lookups are repeated.
	   viewHolder = (ViewHolder) convertView.getTag();
	  }
	  
	  viewHolder.activatedDB.setText(Global.getTestNameByConcatinatedNo(object.getConcatinatedName()));

	  if(object.getIsActive())
		  viewHolder.activatedStatus.setImageResource(R.drawable.ico_act);
	  else
		  viewHolder.activatedStatus.setImageResource(R.drawable.ico_inact);
	  
	  return convertView;
  }
  
	 static class ViewHolder {
		 TextView activatedDB;
		 ImageView activatedStatus;
	 }

}
