/*
 * Shows the user's notification messages and lets them post a new one. Each onResume, and each
 * pull-to-refresh that calls it, fetches the list. When the reply parses, it replaces both
 * notificationList and its adapter, then calls setReadMessage, which resets the launcher badge to
 * zero whether or not that request succeeds. Sending checks the comment box, keeps its text in
 * commentSTR and posts it. On a 'true' reply it appends a local entry to notificationList and
 * notifies the adapter, so the list and the adapter must always be replaced together. Each request
 * checks connectivity first and shows a cancelable progress dialog.
 */
package com.melvoza.app;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvoza.app.entity.Notification;
import com.melvoza.app.utils.Config;
import com.melvoza.app.utils.Global;
import com.melvoza.app.utils.MyConnectionType;
import com.melvoza.app.utils.NotificationAdapter;
import com.melvoza.app.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

public class NotificationsActivity extends ActionBarActivity implements View.OnClickListener
{
    /**
     * Reassigned, together with a new adapter, on every successful fetch; addNoticationMessage
     * appends to whichever list is current.
     */
    private ArrayList<Notification> notificationList = new ArrayList<>();
    private NotificationAdapter notificationAdapter;
    private ListView notificationListView;
    private SharedPreferences mSharedPreferences;
    private EditText commentEt;
    /**
     * Text of the last comment that passed validation; addNoticationMessage both sends and
     * displays this value.
     */
    private String commentSTR = "";
    private Button sendbtn;
    /**
     * Null until initialDec runs; the handlers null-check it before stopping the refresh spinner.
     */
    private SwipeRefreshLayout swipeRefreshLayout = null;



    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        initialDec();

    }

    private void initialDec()
    {
        mSharedPreferences = getSharedPreferences("DATA", MODE_PRIVATE);
        commentEt = (EditText) findViewById(R.id.comment_textView);



        sendbtn = (Button) findViewById(R.id.send_button);
        sendbtn.setOnClickListener(this);

        notificationListView = (ListView) findViewById(R.id.notification_List);
        notificationListView.setDivider(null);
        // Until the list loads, a message sent is shown in the empty list
        notificationAdapter = new NotificationAdapter(this, notificationList);
        notificationListView.setAdapter(notificationAdapter);

        // pull to refresh
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // Reuses the fetch path by calling onResume directly, which also runs the
                // superclass onResume again.
                NotificationsActivity.this.onResume();

            }
        });

        swipeRefreshLayout.setColorSchemeResources(
                R.color.apptheme_color,
                R.color.apptheme_color,
                R.color.apptheme_color,
                R.color.apptheme_color);
    }

    private Boolean checkCommentValidation()
    {
        Boolean checkok = true;
        // Whitespace-only input such as '   ' is rejected. Accepted text is stored untrimmed, so '
        // hi ' is sent and shown with its spaces.
        if (commentEt.getText().toString().equals("") || commentEt.getText().toString().trim().length() <= 0)
        {
            commentEt.setError(getResources().getText(R.string.required));
            checkok = false;
        }
        else
        {
            commentSTR = commentEt.getText().toString();
        }

        return checkok;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getNotificationMessageList();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.send_button:
            {
                // Only a validated comment is sent; otherwise the error mark set by
                // checkCommentValidation stays on the box.
                if (checkCommentValidation())
                {
                    addNoticationMessage();
                }
                break;
            }
        }

    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Shows the up arrow, which onOptionsItemSelected handles as home by finishing the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getNotificationMessageList()
    {
        // When offline, the pull-to-refresh spinner is stopped here, because no response handler
        // will run to stop it.
        if (!Utils.isOnline(this))
        {
            if (swipeRefreshLayout != null){
                swipeRefreshLayout.setRefreshing(false);
            }
            Global.showAlert(this, getString(R.string.network_state_msg));
        }
        else
        {
            // Each call makes its own progress dialog, and every handler path dismisses it.
            final Dialog progDialog = new Dialog(this);
            progDialog.setCancelable(true);
            progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progDialog.setContentView(Utils.getDialogStyle(getApplicationContext()));
            progDialog.show();

            try
            {
                // The request data comes from Global.GetUserTests; no request params are passed.
                MyConnectionType.get(getApplicationContext(), Config.GetNotificationMessageList, null, Global.GetUserTests(getApplicationContext()), new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
                    {
                        // The spinner is stopped on every reply path, success or failure, so a
                        // refresh never stays stuck.
                        if (swipeRefreshLayout != null){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        progDialog.dismiss();
                        Global.showAlert(NotificationsActivity.this, getString(R.string.service_down));
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes)
                    {
                        if (swipeRefreshLayout != null){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        try
                        {
                            String response = new String(bytes, "UTF-8");
                            Log.d("tag", response);
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<Notification>>() {}.getType();
                            // Gson builds a new list object, so the adapter is recreated on it
                            // rather than just notified.
                            notificationList = gson.fromJson(response, listType);

                            notificationAdapter = new NotificationAdapter(NotificationsActivity.this, notificationList);
                            notificationListView.setAdapter(notificationAdapter);

                            progDialog.dismiss();

                            // Runs only after the list has been parsed and shown; any error in the
                            // steps above skips it.
                            setReadMessage();
                        }
                        catch (Exception e)
                        {
                            if (swipeRefreshLayout != null){
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            progDialog.dismiss();
                            Global.showAlert(NotificationsActivity.this, getString(R.string.service_down));
                        }
                    }
                });
            }
            catch (Exception ex)
            {
                Global.showAlert(this, getString(R.string.service_down));
                progDialog.dismiss();
                ex.printStackTrace();
            }

        }
    }

    private void addNoticationMessage()
    {
        if (!Utils.isOnline(this)) {
            Global.showAlert(this, getString(R.string.network_state_msg));
        }
        else {

            final Dialog progDialog = new Dialog(this);
            progDialog.setCancelable(true);
            progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progDialog.setContentView(Utils.getDialogStyle(getApplicationContext()));
            progDialog.show();

            // The params stay empty; the comment travels in the JSON body from
            // Global.addNoticationMessageJsonObject.
            RequestParams AuthenticationData = new RequestParams();
            try
            {
                MyConnectionType.post(getApplicationContext(), Config.AddNoticationMessage, AuthenticationData, Global.addNoticationMessageJsonObject(commentSTR, getApplicationContext()), new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e)
                    {
                        progDialog.dismiss();
                        Global.showAlert(NotificationsActivity.this, getString(R.string.service_down));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        try
                        {
                            String response = new String(responseBody, "UTF-8");
                            // Only a body reading 'true' in any case counts as posted; any other
                            // text shows the service-not-available alert.
                            if (response.equalsIgnoreCase("true"))
                            {
                                // Adds a local entry built from commentSTR with the just-now
                                // label, shown until the next fetch replaces the list; the box is
                                // then cleared.
                                Notification newNotificationMessage = new Notification(1001, false, getString(R.string.just_now), commentSTR);
                                notificationList.add(newNotificationMessage);
                                notificationAdapter.notifyDataSetChanged();
                                commentEt.setText("");
                                progDialog.dismiss();
                            }
                            else
                            {
                                progDialog.dismiss();
                                Global.showAlert(NotificationsActivity.this, getString(R.string.service_not_available));
                            }
                        }
                        catch (Exception e)
                        {
                            progDialog.dismiss();
                            Global.showAlert(NotificationsActivity.this, getString(R.string.service_down));
                        }

                    }
                });
            }
            catch (Exception ex)
            {
                Global.showAlert(this, getString(R.string.service_down));
                progDialog.dismiss();
                ex.printStackTrace();
            }
        }
    }

    private void setReadMessage()
    {
        try
        {
            // Posts with neither params nor a body; the reply text is only logged.
            MyConnectionType.post(getApplicationContext(), Config.MakeNotificationMessageRead, null, null, new AsyncHttpResponseHandler()
            {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes)
                {
                    try
                    {

                        String str = new String(bytes, "UTF-8");
                        Log.d("tag", "===================== " + str);

                        // The badge is reset to 0 on success and on failure alike.
                        Utils.setBadge(NotificationsActivity.this, 0);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
                {
                    try
                    {
                        Utils.setBadge(NotificationsActivity.this, 0);
                        Log.d("tag", "===================== " + throwable.getMessage());
                    }
                    catch (Exception e)
                    {

                    }

                }


            });
        }
        catch (Exception ex)
        {
            // Only a failure to start the request lands here; it is printed and the badge is left
            // unchanged.
            ex.printStackTrace();
        }
    }


}
