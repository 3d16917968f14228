package com.melvoza.app.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.app.R;
import com.melvoza.app.entity.Notification;

import java.util.ArrayList;

/**
 * A row a message, with its text and date: the admins' messages on the left in one colour, the
 * user's on the right in another. It shows the very list it is given.
 */
public class NotificationAdapter extends BaseAdapter {

	ArrayList<Notification> notifications;
	Activity context;

	public NotificationAdapter(Activity context, ArrayList<Notification> notifications) {
		this.context = context;
		this.notifications = notifications;
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = context.getLayoutInflater().inflate(R.layout.notification_list_row, parent, false);
		Notification object = notifications.get(position);
		TextView message = (TextView) convertView.findViewById(R.id.message);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		message.setText(object.getMessage());
		date.setText(object.getInsertionDate());
		int gravity = object.getIsServerMessage() ? Gravity.LEFT : Gravity.RIGHT;
		message.setGravity(gravity);
		date.setGravity(gravity);
		convertView.setBackgroundResource(object.getIsServerMessage() ? R.color.admin_message : R.color.user_message);
		return convertView;
	}
}
