package dj.dd.electricscreen.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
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

/**
 * Exit screen that shows a grid of apps from the static AppData lists. Back opens a confirm
 * dialog, and its result tells the caller whether to close as well.
 */
public class ExitActivity extends Activity implements AdapterView.OnItemClickListener {

    TextView noButton, yesButton;
    LinearLayout privacyPolicyButton;
    GridView appGrid;


    private void loadAppList() {
        // The three lists are parallel: index n in each describes the same app. They are cleared
        // together and filled together so the indexes stay aligned.
        AppData.iconLinks.clear();
        AppData.appNames.clear();
        AppData.appLinks.clear();

        // The request runs on a new thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.request("", "/app_link/dolbi_exit1/" + AppData.appId, false, new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(int i, String s) {
                        System.out.println("Response-" + s);
                        System.out.println("Code-" + i);
                        try {
                            JSONObject jSONObject = new JSONObject(s);
                            JSONArray jSONArray = jSONObject.getJSONArray("data");
                            // Every item must carry all three keys. A missing key throws
                            // JSONException, which ends the loop, drops the entries already added
                            // and skips showAppGrid, so the next visit fetches again.
                            for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                                JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                                String string = jSONObject2.getString("application_name");
                                String string2 = jSONObject2.getString("application_link");
                                String string3 = jSONObject2.getString("icon_link");
                                System.out.println("photo_url -" + string);
                                System.out.println("photo_url -" + string2);
                                System.out.println("photo_url -" + string3);
                                // All three adds happen for each item, so the lists grow in step.
                                AppData.iconLinks.add(string3);
                                AppData.appNames.add(string);
                                AppData.appLinks.add(string2);
                            }
                            showAppGrid();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppData.iconLinks.clear();
                            AppData.appNames.clear();
                            AppData.appLinks.clear();
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                    }
                });
            }
        }).start();
    }

    private void showAppGrid() {
        final AppGridAdapter appGridAdapter = new AppGridAdapter(this, AppData.appLinks, AppData.iconLinks, AppData.appNames);
        // Only setAdapter is posted to the UI thread, because showAppGrid is also reached from the
        // loader thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appGrid.setAdapter(appGridAdapter);
            }
        });
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The grid position is used directly as an index into appLinks, so it must match
                // the adapter's order.
                Uri parse = Uri.parse(AppData.appLinks.get(i));
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // This is thrown when no installed app can open the link. 1 is
                    // Toast.LENGTH_LONG.
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", 1).show();
                }
            }
        });
    }

    public boolean isNetworkAvailable() {
        // "connectivity" is Context.CONNECTIVITY_SERVICE. With no active network the info is null,
        // which counts as offline.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.dialogbox);
        noButton = (TextView) dialog.findViewById(R.id.btnNo);
        yesButton = (TextView) dialog.findViewById(R.id.btnYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(16)
            public void onClick(View view) {
                // RESULT_OK makes MainActivity, waiting on request 122, finish too. The process is
                // then ended.
                setResult(RESULT_OK);
                dialog.dismiss();
                finish();
                System.runFinalization();
                System.exit(0);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // No result is set, so the caller gets the default RESULT_CANCELED and stays open.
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
        appGrid = (GridView) findViewById(R.id.backActivityAppGrid);
        privacyPolicyButton = (LinearLayout) findViewById(R.id.privacy_policy);

        // Lists kept in static AppData from an earlier visit are reused. A fetch happens only when
        // they are empty, so an empty response refetches on every visit.
        if (AppData.iconLinks.size() > 0) {
            showAppGrid();
        } else {
            loadAppList();
        }

        // The grid is hidden while offline, but any fetch started above still runs.
        if (!isNetworkAvailable()) {
            appGrid.setVisibility(View.INVISIBLE);
        }

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a connection and a non-null URL are required. Either one missing shows the
                // same toast (0 is LENGTH_SHORT).
                if (isNetworkAvailable() && AppConfig.privacyPolicyUrl != null) {
                    Intent intent = new Intent(ExitActivity.this, WebActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(ExitActivity.this, "No Internet Connection..", 0).show();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        Uri uri = Uri.parse(AppData.appLinks.get(i));
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", 1).show();
        }
    }
}
