/*
 * Runs a quiz that fetches questions one at a time from a remote service and checks the user's
 * answers. onCreate reads the filter values from the intent extras and calls GetOnlineQuestion
 * while lastQuestionID is still 0. Each successful response stores the returned test ID in
 * lastQuestionID and rebuilds the screen through initialalDec. Each correct answer then requests
 * the question after that ID. A response whose ID is 0 ends the activity.
 */
package com.melvoza.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvoza.app.entity.OfflineTest;
import com.melvoza.app.utils.Config;
import com.melvoza.app.utils.Global;
import com.melvoza.app.utils.MyConnectionType;
import com.melvoza.app.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class OnlineQuestionTest extends ActionBarActivity implements View.OnClickListener{
	/**
	 * Filter values copied once from the launching intent, with an empty string for any missing
	 * extra, and sent unchanged with every request.
	 */
	String source = "",
			sourceDescription = "",
			krok = "",
			language = "",
			faculty = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		source = bundle.getString("source", "");
		sourceDescription = bundle.getString("sourceDescription", "");
		krok = bundle.getString("krok", "");
		language = bundle.getString("language", "");
		faculty = bundle.getString("faculty", "");
		// Nothing is shown until the response arrives, because setContentView is only called in
		// initialalDec.
		GetOnlineQuestion(krok, language, faculty,
				source, sourceDescription,
				lastQuestionID);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	TextView questionName;
	RadioGroup question_choices;
	RadioButton rb_1, rb_2, rb_3, rb_4, rb_5;
	Button cancel, check;
	/**
	 * ID of the question on screen, written only in onSuccess and sent with the next request so
	 * the service returns the following question.
	 */
	long lastQuestionID = 0;
	/**
	 * Wrong checks for the current question, reset whenever a new question is shown.
	 */
	int wrongAnswer = 0;

	/**
	 * Inflates the layout again for every question, so all view fields are re-bound and the
	 * listeners below capture the new question object.
	 */
	private void initialalDec(final OfflineTest question) {
		setContentView(R.layout.online_question);
		
		wrongAnswer = 0;
		questionName = (TextView) findViewById(R.id.questionName);
		question_choices = (RadioGroup) findViewById(R.id.question_choices);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);
		rb_4 = (RadioButton) findViewById(R.id.rb_4);
		rb_5 = (RadioButton) findViewById(R.id.rb_5);
		questionName.setText(question.getQuestionText());

		// place the correct answer at a random position
		int rand = Utils.getRandom();
		// The switch handles slots 1 to 5, and the wrong answers fill the other buttons; for
		// example, rand 3 puts the correct answer in rb_3 and wrongAnswer3 in rb_5.
		switch (rand) {
		case 1:
			rb_1.setText(question.getCorrectAnswer());
			rb_2.setText(question.getWrongAnswer2());
			rb_3.setText(question.getWrongAnswer3());
			rb_4.setText(question.getWrongAnswer4());
			rb_5.setText(question.getWrongAnswer1());
			break;
		case 2:
			rb_1.setText(question.getWrongAnswer1());
			rb_2.setText(question.getCorrectAnswer());
			rb_3.setText(question.getWrongAnswer3());
			rb_4.setText(question.getWrongAnswer4());
			rb_5.setText(question.getWrongAnswer2());

			break;
		case 3:
			rb_1.setText(question.getWrongAnswer1());
			rb_2.setText(question.getWrongAnswer2());
			rb_3.setText(question.getCorrectAnswer());
			rb_4.setText(question.getWrongAnswer4());
			rb_5.setText(question.getWrongAnswer3());

			break;
		case 4:
			rb_1.setText(question.getWrongAnswer1());
			rb_2.setText(question.getWrongAnswer2());
			rb_3.setText(question.getWrongAnswer3());
			rb_4.setText(question.getCorrectAnswer());
			rb_5.setText(question.getWrongAnswer4());
			break;
		case 5:
			rb_1.setText(question.getWrongAnswer1());
			rb_2.setText(question.getWrongAnswer2());
			rb_3.setText(question.getWrongAnswer3());
			rb_4.setText(question.getWrongAnswer4());
			rb_5.setText(question.getCorrectAnswer());

			break;
		}

		// Cleared so that pressing check before choosing anything compares an empty string and
		// counts as a wrong answer.
		checkedItemValue = "";
		question_choices
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton rb = (RadioButton) OnlineQuestionTest.this
								.findViewById(group.getCheckedRadioButtonId());
						// Stores the chosen button's text, not its id, because the check button
						// compares texts.
						checkedItemValue = rb.getText().toString();
					}
				});

		cancel = (Button) findViewById(R.id.cancel);
		check = (Button) findViewById(R.id.check);

		cancel.setOnClickListener(this);
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The comparison ignores case; on a match the next question is requested with the
				// current lastQuestionID.
				if (checkedItemValue.equalsIgnoreCase(question
						.getCorrectAnswer())) {
					Global.showAlert(OnlineQuestionTest.this,
							getString(R.string.correct_answer_msg));
					GetOnlineQuestion(krok, language, faculty,
							source, sourceDescription,
							lastQuestionID);
				} else {
					// The reveal below runs only when the count reaches exactly 3, and later wrong
					// checks just show the wrong-answer alert.
					wrongAnswer++;
					Global.showAlert(OnlineQuestionTest.this,
							getString(R.string.wrong_answer_msg));
					// after three wrong attempts reveal the correct answer
					if (wrongAnswer == 3) {
						// Finds the button whose text equals the correct answer and checks it.
						// This fires the group's listener, so checkedItemValue becomes the correct
						// answer and the next press of check counts as correct.
						RadioButton rb1 = (RadioButton) findViewById(R.id.rb_1);
						RadioButton rb2 = (RadioButton) findViewById(R.id.rb_2);
						RadioButton rb3 = (RadioButton) findViewById(R.id.rb_3);
						RadioButton rb4 = (RadioButton) findViewById(R.id.rb_4);
						RadioButton rb5 = (RadioButton) findViewById(R.id.rb_5);

						if (rb1.getText().toString()
								.equalsIgnoreCase(question.getCorrectAnswer())) {
							rb1.setChecked(true);
							Global.showAlert(OnlineQuestionTest.this,
									getString(R.string.try_twice_msg));
						}
						if (rb2.getText().toString()
								.equalsIgnoreCase(question.getCorrectAnswer())) {
							rb2.setChecked(true);
							Global.showAlert(OnlineQuestionTest.this,
									getString(R.string.try_twice_msg));
						}
						if (rb3.getText().toString()
								.equalsIgnoreCase(question.getCorrectAnswer())) {
							rb3.setChecked(true);
							Global.showAlert(OnlineQuestionTest.this,
									getString(R.string.try_twice_msg));
						}
						if (rb4.getText().toString()
								.equalsIgnoreCase(question.getCorrectAnswer())) {
							rb4.setChecked(true);
							Global.showAlert(OnlineQuestionTest.this,
									getString(R.string.try_twice_msg));
						}
						if (rb5.getText().toString()
								.equalsIgnoreCase(question.getCorrectAnswer())) {
							rb5.setChecked(true);
							Global.showAlert(OnlineQuestionTest.this,
									getString(R.string.try_twice_msg));
						}
					}

				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button uses the activity as its listener, because check has its own
		// anonymous listener.
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		}
	}

	/**
	 * Text of the selected choice, written by the radio group listener and read by the check
	 * button.
	 */
	String checkedItemValue = "";

	/**
	 * When offline it only shows an alert. Otherwise it shows a cancelable progress dialog and
	 * posts the parameters built by Global.GetKrokNextQuestion; every outcome path dismisses the
	 * dialog. The parameters shadow the fields of the same names.
	 */
	private void GetOnlineQuestion(String krok, String language,
			String faculty, String source,
			String sourceDescriptin, long lastTestID) {
		if (!Utils.isOnline(OnlineQuestionTest.this)) {
			Global.showAlert(this, getString(R.string.network_state_msg));
		} else {
			final Dialog progDialog = new Dialog(OnlineQuestionTest.this);
			progDialog.setCancelable(true);
			progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progDialog
					.setContentView(Utils.getDialogStyle(getApplicationContext()));
			progDialog.show();
			RequestParams AuthenticationData = new RequestParams();
			try {

				MyConnectionType.post(
						getApplicationContext(),
						Config.GetKrokNextQuestion,
						AuthenticationData,
						Global.GetKrokNextQuestion(krok, language, faculty,
								source, sourceDescriptin, lastTestID,
								getApplicationContext()),
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								try {
									// Decodes the body as UTF-8 and parses it with Gson into a
									// single OfflineTest.
									String responseString = new String(responseBody,
											"UTF-8");
									Gson gson = new Gson();
									Type listType = new TypeToken<OfflineTest>() {
									}.getType();
									OfflineTest question = gson.fromJson(
											responseString,
											listType);
									// Any exception while parsing or reading the ID falls into the
									// catch below, which shows service_down.
									lastQuestionID = question
											.getTestID();
									// an ID of 0 means there are no more questions
									if (lastQuestionID != 0) {
										initialalDec(question);
									} else {
										Global.showAlert(
												OnlineQuestionTest.this,
												getString(R.string.end));
										finish();
									}
									progDialog.dismiss();
								} catch (Exception e) {
									progDialog.dismiss();
									Global.showAlert(
											OnlineQuestionTest.this,
											getString(R.string.service_down));
								}

							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								progDialog.dismiss();
								Global.showAlert(OnlineQuestionTest.this,
										getString(R.string.service_down));
							}
						});
			} catch (Exception ex) {
				Global.showAlert(this, getString(R.string.service_down));
				progDialog.dismiss();
				ex.printStackTrace();
			}
		}
	}
}
