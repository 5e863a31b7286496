/*
 * Lists the backgrounds named in a module's config file. The first onResume starts UpdateDataTask:
 * in the background it reads the filename, title and module extras and parses the config into the
 * backgrounds list. On the UI thread it then builds a title bar and a ListView backed by
 * ForegroundAdapter. Both happen only once per instance, gated by firstLaunch.
 */
package com.ellavex.KingBoxing19717.imagemashup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.imagemashup.adapters.ForegroundAdapter;
import com.ellavex.KingBoxing19717.imagemashup.beans.Foreground;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.sharing.Sharing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the list of backgrounds read from the module's config file.
 */
public class StickersBackgrActivity extends Activity {
    /*********************************
     * DECLARATION
     *********************************/
    private String configFileName = "";
    /**
     * Raw text returned by Globals.readConfigFile, kept in the field after parsing.
     */
    private String configFileContent;
    private String module = null;

    /**
     * Filled on the background thread and handed to the adapter after onPostExecute. It is cleared
     * only when the config has at least one background, so an empty or missing array leaves it as
     * it was, which is empty on the first load.
     */
    private List<Foreground> backgrounds = new ArrayList<>();
    /**
     * Built in composeMainLayout with the list and the same file name, title and module values.
     */
    ForegroundAdapter adapter = null;

    /**
     * True until the first resume starts the load; later resumes keep the existing list.
     */
    private boolean firstLaunch = true;
    /**
     * The activity itself, used where `this` inside the task or listeners would name the inner
     * object.
     */
    private Activity thisContext = null;

    private FrameLayout mainLayout = null;
    private TextView activityTitle = null;
    private String activityTitleString = "";
    /*********************************
     * END OF DECLARATION
     *********************************/

    private class UpdateDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            LinearLayout myProgressDialog = Globals.createProgressDialog(thisContext, mainLayout,
                    AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
            mainLayout.addView(myProgressDialog);
            Globals.showProgressDialog();
        }
        @Override
        protected Void doInBackground(Void... args) {
            // If the intent has no extras, the exception is thrown before any assignment. The
            // method then returns before parsing, so the title stays empty and the list stays
            // empty.
            activityTitleString = "";
            Bundle extras;
            try {
                extras = getIntent().getExtras();
                configFileName = extras.getString("filename");
                activityTitleString = extras.getString("title");
                // A missing key gives null here, and that null is passed on to readConfigFile.
                module = extras.getString("module");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            getBackgrounds(configFileName, module);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Runs even when loading failed, so the screen still appears with whatever list is
            // present.
            composeMainLayout();
            activityTitle.setText(activityTitleString);

            Globals.hideProgressDialog();
        }
    }

    /**
     * Builds a title bar made of the main button, a separator and the title, then a full-size list
     * below it, all added to mainLayout. The content view is then set to that root.
     */
    private void composeMainLayout() {
        LinearLayout mainLinearLayout = new LinearLayout(this);
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);

        FrameLayout titleFrameLayout = new FrameLayout(this);
        titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);

        LinearLayout titleLayout = new LinearLayout(this);
        Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
        if (navigationBackground != null) {
            titleLayout.setBackgroundDrawable(navigationBackground);
        }
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);

        activityTitle = new TextView(this);
        activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
        activityTitle.setTextColor(AppInfo.navigationBarTextColor);

        // Weight 1 lets the title take all the width the weight-0 button leaves.
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
        activityTitle.setLayoutParams(titleLayoutParams);
        activityTitle.setGravity(Gravity.CENTER);

        ImageButton mainButton = new ImageButton(this);
        mainButton.setBackgroundDrawable(null);
        LinearLayout.LayoutParams buttonMainLayoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        mainButton.setLayoutParams(buttonMainLayoutParams);
        mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP returns to an existing MainActivity in the task, closing the
                // activities above it, including this one.
                startActivity(new Intent(thisContext, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        final ImageButton shareButton = new ImageButton(this);
        shareButton.setBackgroundDrawable(null);
        LinearLayout.LayoutParams buttonShareLayoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        shareButton.setLayoutParams(buttonShareLayoutParams);
        shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout sharingDialog = Sharing.createSharingDialog(thisContext, mainLayout);
                mainLayout.addView(sharingDialog);
                Sharing.showSharingDialog();
            }
        });

        ImageView navigationImageSeparator1 = new ImageView(this);
        navigationImageSeparator1.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams separatorLayoutParams1 = new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.FILL_PARENT);
        navigationImageSeparator1.setLayoutParams(separatorLayoutParams1);
        navigationImageSeparator1.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));

        ImageView navigationImageSeparator2 = new ImageView(this);
        navigationImageSeparator2.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams separatorLayoutParams2 = new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.FILL_PARENT);
        navigationImageSeparator2.setLayoutParams(separatorLayoutParams2);
        navigationImageSeparator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));

        titleLayout.addView(mainButton);
        titleLayout.addView(navigationImageSeparator1);
        titleLayout.addView(activityTitle);

        /* Create main list here */
        ListView listView = new ListView(this);
        // The list fills the space under the title bar; the list itself is set non-focusable and
        // non-clickable, and its divider is removed so rows are drawn without separators.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        listView.setLayoutParams(layoutParams);
        listView.setFocusableInTouchMode(false);
        listView.setFocusable(false);
        listView.setClickable(false);
        listView.setDivider(null);
        if (backgrounds != null) {
            adapter = new ForegroundAdapter(this, backgrounds, true, configFileName, activityTitleString, module);
            listView.setAdapter(adapter);
        }

        titleFrameLayout.addView(titleLayout);
        mainLinearLayout.addView(titleFrameLayout);
        mainLinearLayout.addView(listView);

        mainLayout.addView(mainLinearLayout);

        // Content is set again to the same root, which now also holds the composed layout above
        // the loading view.
        setContentView(mainLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisContext = this;
        mainLayout = new FrameLayout(this);

        // Fills the screen with the table background until the composed layout is added over it.
        View loadingView = new View(this);
        loadingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        loadingView.setBackgroundColor(AppInfo.tableBackgroundColor);
        mainLayout.addView(loadingView);
        setContentView(mainLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first means only the first resume starts a load.
        if (firstLaunch) {
            firstLaunch = false;
            UpdateDataTask updateDataTask = new UpdateDataTask();
            updateDataTask.execute();
        }
    }

    /*** BACKGROUNDS ***/
    public void getBackgrounds(String fileName, String module) {
        Foreground background;

        configFileContent = Globals.readConfigFile(fileName, module);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(configFileContent);
            if (jsonObject != null) {
                JSONArray backgroundsX = jsonObject.optJSONArray("Backgrounds");
                if (backgroundsX != null) {
                    int backgroundNum = backgroundsX.length();
                    if (backgroundNum > 0) {
                        JSONObject backgroundX;
                        if (backgrounds != null) {
                            backgrounds.clear();
                        }

                        for (int i = 0; i < backgroundNum; i++) {
                            // Each array element is expected to be a JSON object, since
                            // optJSONObject gives null for anything else.
                            backgroundX = backgroundsX.optJSONObject(i);

                            background = new Foreground();
                            // optString returns an empty string for a missing key, so entries
                            // without Image or ImageMedium get empty paths.
                            background.path = backgroundX.optString("Image");
                            background.pathMedium = backgroundX.optString("ImageMedium");
                            // Called for every entry while parsing, so whatever it loads runs on
                            // the background thread before the list is built.
                            background.getImageMediumDrawable();
                            backgrounds.add(background);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*** END OF BACKGROUNDS ***/
}
