package com.melvoza.app;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The spinners' adapter: a row of the given TextView layout for each string.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

	public CustomSpinnerAdapter(Context context, int rowLayout, String[] items) {
		super(context, rowLayout, items);
	}
}
