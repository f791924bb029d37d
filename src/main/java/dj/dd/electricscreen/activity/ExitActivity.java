/*
 * Shows an exit screen with a grid of other apps fetched from a server, a privacy-policy button
 * and a confirm dialog on back. onCreate reuses the three static lists in AppData when they
 * already hold items; otherwise loadAppList fetches on a background thread, fills the lists and
 * calls showAppGrid. showAppGrid attaches the adapter on the UI thread and opens the tapped
 * entry's link. The three lists are filled in step, so grid position i maps to appLinks.get(i).
 * Confirming the dialog returns RESULT_OK, which MainActivity (request 122) treats as a signal to
 * finish, and then ends the process.
 */
package dj.dd.electricscreen.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dj.dd.electricscreen.R;
import dj.dd.electricscreen.api.ApiClient;
import dj.dd.electricscreen.api.AppData;
import dj.dd.electricscreen.config.AppConfig;
import dj.dd.electricscreen.ui.adapter.AppGridAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Reassigned to the views of a new dialog on every back press.
     */
    TextView noButton, yesButton;
    LinearLayout privacyPolicyButton;
    GridView appGrid;


    /**
     * Clears the shared lists first, so parsing appends to empty lists and never duplicates
     * entries from an earlier fetch.
     */
    private void loadAppList() {
        AppData.iconLinks.clear();
        AppData.appNames.clear();
        AppData.appLinks.clear();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The path is a fixed prefix plus AppData.appId; with appId "42" it becomes
                // "/app_link/dolbi_exit1/42".
                ApiClient.request("", "/app_link/dolbi_exit1/" + AppData.appId, false, new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(int code, String body) {
                        System.out.println("Response-" + body);
                        System.out.println("Code-" + code);
                        try {
                            JSONObject response = new JSONObject(body);
                            // The body must be an object holding a "data" array; a missing or
                            // non-array "data" throws JSONException and lands in the catch below.
                            JSONArray apps = response.getJSONArray("data");
                            // Every item must carry all three keys. A missing key throws
                            // JSONException, which ends the loop, drops the entries already added
                            // and skips showAppGrid, so the next visit fetches again.
                            for (int i = 0; i < apps.length(); i++) {
                                JSONObject app = apps.getJSONObject(i);
                                String appName = app.getString("application_name");
                                String appLink = app.getString("application_link");
                                String iconLink = app.getString("icon_link");
                                System.out.println("photo_url -" + appName);
                                System.out.println("photo_url -" + appLink);
                                System.out.println("photo_url -" + iconLink);
                                // All three lists get one entry per item in the same order, which
                                // keeps their indexes aligned for the adapter and the click
                                // handler.
                                AppData.iconLinks.add(iconLink);
                                AppData.appNames.add(appName);
                                AppData.appLinks.add(appLink);
                            }
                            showAppGrid();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Emptying the lists makes onCreate's size check fail next time, so a
                            // later visit fetches again instead of showing partial data.
                            AppData.iconLinks.clear();
                            AppData.appNames.clear();
                            AppData.appLinks.clear();
                        }
                    }

                    @Override
                    public void onFailure(int code, String body) {
                    }
                });
            }
        }).start();
    }

    private void showAppGrid() {
        // The adapter is built on whatever thread calls this, but setAdapter touches the view and
        // so is posted to the UI thread.
        final AppGridAdapter appGridAdapter = new AppGridAdapter(this, AppData.appLinks, AppData.iconLinks, AppData.appNames);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appGrid.setAdapter(appGridAdapter);
            }
        });
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Looks up the link by grid position in the same list order the adapter uses.
                // ACTION_VIEW hands it to whichever installed app handles its scheme.
                Uri uri = Uri.parse(AppData.appLinks.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // This is thrown when no installed app can open the link.
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public boolean isNetworkAvailable() {
        // With no active network the info is null, which counts as offline.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a connection that is still being set up as
        // available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        // A new dialog is built on each back press, and nothing is kept between presses.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.dialogbox);
        noButton = dialog.findViewById(R.id.btnNo);
        yesButton = dialog.findViewById(R.id.btnYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View view) {
                // The result must be set before finish, because it is delivered to the caller when
                // this activity finishes.
                setResult(RESULT_OK);
                dialog.dismiss();
                finish();
                System.runFinalization();
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult gives the caller RESULT_CANCELED, so MainActivity
                // stays open.
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        appGrid = findViewById(R.id.backActivityAppGrid);
        privacyPolicyButton = findViewById(R.id.privacy_policy);

        // The static lists outlive this activity, so a second visit in the same process shows them
        // without a network call.
        if (AppData.iconLinks.size() > 0) {
            showAppGrid();
        } else {
            loadAppList();
        }

        // Checked once at creation: the grid stays hidden even when cached lists exist, and it is
        // not shown again if the connection returns.
        if (!isNetworkAvailable()) {
            appGrid.setVisibility(View.INVISIBLE);
        }

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a connection and a non-null URL are required. Either one missing shows the
                // same toast.
                if (isNetworkAvailable() && AppConfig.privacyPolicyUrl != null) {
                    Intent intent = new Intent(ExitActivity.this, WebActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(ExitActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Same lookup as the grid's own listener. A link with no handler app shows a toast instead
        // of crashing.
        Uri uri = Uri.parse(AppData.appLinks.get(position));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }
}
