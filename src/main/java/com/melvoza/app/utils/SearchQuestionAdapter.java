/*
 * Lists offline test questions with their correct answers and filters them by a search string. The
 * filter reads the search mode from the "DATA" preferences, matches lowercase substrings against
 * the question id, the question text or the answer, and hands the matches to publishResults.
 * publishResults swaps that list into questionsObjects, which getCount, getItem and getView all
 * read. Each row's report view opens an email chooser prefilled with the question, its answer and
 * the user's name and mobile number.
 */
package com.melvoza.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.melvoza.app.R;
import com.melvoza.app.entity.OfflineTest;

import java.util.ArrayList;

public class SearchQuestionAdapter extends BaseAdapter implements Filterable  {

	/**
	 * The list currently shown; each filter run replaces it, so positions always refer to the
	 * filtered list.
	 */
	ArrayList<OfflineTest> questionsObjects;
	Context context;

	/**
	 * Stays null until the first filter run copies the full list into it.
	 */
	ArrayList<OfflineTest> mOriginalValues;

	public SearchQuestionAdapter(Activity context,
			ArrayList<OfflineTest> questionsObjects) {
		super();
		this.questionsObjects = questionsObjects;
		this.context = context;
		mOriginalValues = null;
	}

	@Override
	public int getCount() {
		return questionsObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return questionsObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the current list, so it changes after filtering.
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OfflineTest object = this.questionsObjects.get(position);
		ViewHolder viewHolder = null;

		// Inflates and caches the child views only for new rows; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.question_list_row, null);

			viewHolder.question = (TextView) convertView
					.findViewById(R.id.guestion);
			viewHolder.answer = (TextView) convertView.findViewById(R.id.answer);
			viewHolder.report = (TextView) convertView
					.findViewById(R.id.report);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.question.setText(object.getQuestionText());
		viewHolder.answer.setText(object.getCorrectAnswer());

		// The listener is set again on every bind so that a recycled row reports the item now at
		// its position.
		viewHolder.report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfflineTest object = questionsObjects.get(position);

				Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", "errors@app.example",
								null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report Issue");

				// The body holds the question, a newline, the answer, a blank line, then the first
				// name, last name and mobile number separated by spaces.
				emailIntent.putExtra(Intent.EXTRA_TEXT, object.getQuestionText()+"\n"+
						object.getCorrectAnswer() +"\n\n"+
						Global.getUserData(context).getFirstName()+" "+Global.getUserData(context).getLastName()+" "+Global.getUserData(context).getMobileNo());
				context.startActivity(Intent.createChooser(emailIntent,
						context.getString(R.string.email)));
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView id, question, answer, report;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Either the mOriginalValues snapshot itself or a newly built list of matches.
				questionsObjects = (ArrayList<OfflineTest>) results.values; // has the filtered values
				notifyDataSetChanged(); // notifies the data with new filtered values
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				SharedPreferences mSharedPreferences = context.getSharedPreferences(
						"DATA",Context.MODE_PRIVATE);
				// "1" searches by question id, "2" by question text, "3" by answer
				String tech = mSharedPreferences.getString("searchTech","1");

				FilterResults results = new FilterResults(); // Holds the results of a filtering operation in values

				ArrayList<OfflineTest> filteredQuestions = new ArrayList<OfflineTest>();

				// mOriginalValues keeps the unfiltered list
				if (mOriginalValues == null) {
					// The copy is taken only once, so every later query searches the full set. For
					// example, after "ab" narrows 10 items to 2, typing "a" still scans all 10.
					mOriginalValues = new ArrayList<OfflineTest>(
							questionsObjects); // saves the original data in mOriginalValues
				}

				// A null or empty query restores the full snapshot.
				if (constraint == null || constraint.length() == 0) {

					// set the Original result to return
					results.count = mOriginalValues.size();
					results.values = mOriginalValues;
					return results;
				}

				// The query is lowercased once here and each field per item, so the match ignores
				// case. For example, with tech "1", "AB" becomes "ab" and matches id "xAb1".
				constraint = constraint.toString().toLowerCase();

				for (int i = 0; i < mOriginalValues.size(); i++) {

					String dataQid = mOriginalValues.get(i).getQuestionID();
					String dataText = mOriginalValues.get(i).getQuestionText();
					String dataAnswer = mOriginalValues.get(i).getCorrectAnswer();

					// A tech value other than "1", "2" or "3" matches nothing, so the result is
					// empty.
					if (TextUtils.equals(tech, "1")) {
						if (dataQid.toLowerCase().contains(
								constraint.toString())) {
							filteredQuestions.add(mOriginalValues.get(i));
						}
					}
					
					else if (TextUtils.equals(tech, "2")) {
							if (dataText.toLowerCase().contains(
									constraint.toString())) {
								filteredQuestions.add(mOriginalValues.get(i));
							}
						}

					else if (TextUtils.equals(tech, "3")) {
							if (dataAnswer.toLowerCase().contains(
									constraint.toString())) {
								filteredQuestions.add(mOriginalValues.get(i));
							}
						}
					
					
				}

				// set the Filtered result to return
				results.count = filteredQuestions.size();
				results.values = filteredQuestions;
				// Writes the whole result list to the log at error level on every non-empty query.
				Log.e("VALUES", results.values.toString());

				return results;

			}
		};
		return filter;
	}

}
