/*
 * Displays a screen image decoded from the file myfile.jpeg and lets the user share it. onCreate
 * shows a plain background view and registers Facebook, email, Twitter and library listeners with
 * Sharing. The first onResume starts UpdateDataTask, which reads the title extra off the UI thread
 * and then builds the title bar and image view on it. The share button opens the Sharing dialog.
 * Library and email both save bitmapScreen to external storage and register it with the media
 * store. The Facebook client and its permissions are static, so every instance of the activity
 * shares them.
 */
package com.ellavex.KingBoxing19717.imagemashup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.imagemashup.stream.DecodeImageStream;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.sharing.Sharing;
import com.ellavex.KingBoxing19717.sharing.TwitterActivity;
import com.ellavex.android.framework.utilities.REST;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;

/**
 * Shows the print screen image and provides sharing via Facebook, Library, Email and Twitter.
 */
public class PrintScreenActivity extends Activity {
    /*********************************
     * DECLARATION
     *********************************/
    private final String TAG = "Image Mashup";

    /**
     * Stays true until the first data load starts. onResume starts the load only while it is
     * true, so later resumes keep the existing layout and bitmap.
     */
    private boolean firstLaunch = true;
    /**
     * The activity itself, set first in onCreate; anonymous listeners and the inner task use it
     * where `this` would name the inner object.
     */
    private Activity thisContext = null;

    /* Facebook */
    private static Facebook mFb;
    /**
     * One object serves as both the auth and the logout listener, so onDestroy must remove this
     * same instance from both lists.
     */
    private SessionListener mSessionListener = new SessionListener();
    /**
     * Set to the publish_stream permission in initFacebook and passed to authorize when the
     * session is not valid.
     */
    private static String [] mPermissions;

    /**
     * Root of the whole screen: the loading view, progress dialog, composed layout and each
     * sharing dialog are added to it and stack in the order they are added.
     */
    private FrameLayout mainLayout = null;
    private TextView activityTitle = null;
    /**
     * Filled from the title extra in the background, then applied in onPostExecute once
     * composeMainLayout has created activityTitle.
     */
    private String activityTitleString = "";

    /**
     * Decoded in composeMainLayout, so it stays null until the first load has finished;
     * saveToSDCard compresses this bitmap.
     */
    Bitmap bitmapScreen;
    ImageView viewPrintScreen;
    /*********************************
     * END OF DECLARATION
     *********************************/

    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onCancel() {
        }
    }

    /**
     * Keeps the stored Facebook session in step with events: a successful auth saves mFb through
     * SessionStore and a finished logout clears the store, while auth failure and logout start are
     * ignored.
     */
    private final class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

        public void onAuthSucceed() {
            SessionStore.save(mFb, thisContext);
        }

        public void onAuthFail(String error) {
        }

        public void onLogoutBegin() {
        }

        public void onLogoutFinish() {
            SessionStore.clear(thisContext);
        }
    }

    /*********************************
     * EVENT HANDLERS
     *********************************/
    static final int DIALOG_UPLOADED_LIBRARY = 0;
    /**
     * Only DIALOG_UPLOADED_LIBRARY is built here, and it shows the library upload text after a
     * save to the library. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_UPLOADED_LIBRARY:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Library")
                        .setMessage(R.string.dialog_upload_text_library)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialog = builder.create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }
    /*********************************
     * END OF EVENT HANDLERS
     *********************************/

    private class UpdateDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // The progress view is added as the top child of mainLayout, so it covers the loading
            // view until onPostExecute hides it.
            LinearLayout myProgressDialog = Globals.createProgressDialog(thisContext, mainLayout,
                    AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
            mainLayout.addView(myProgressDialog);
            Globals.showProgressDialog();
        }
        @Override
        protected Void doInBackground(Void... args) {
            activityTitleString = "";
            Bundle extras;

            extras = getIntent().getExtras();
            activityTitleString = extras.getString("title");

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // composeMainLayout has to run before setText, since it is what creates activityTitle;
            // it also decodes the image on the UI thread.
            composeMainLayout();
            activityTitle.setText(activityTitleString);

            
            Globals.hideProgressDialog();
        }
    }

    /**
     * Builds a title bar ordered as main button, separator, title, separator, share button, then
     * appends the inflated screenshot layout below it. After setting the content view it decodes
     * the image, bounded by the display size, into the layout's foreground image view.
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

        // Weight 1 against the buttons' weight 0 lets the title take all the width the buttons
        // leave.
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
                // CLEAR_TOP brings back an existing MainActivity in the task and closes the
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

                // Converts a 5 dp margin into pixels, with +0.5 for rounding: at density 2.0 that
                // is 10.5, which truncates to 10 px.
                float scale = thisContext.getResources().getDisplayMetrics().density;
                int pxButtonMargin = (int) (5 * scale + 0.5f);
                int countElements = sharingDialog.getChildCount();

                // Insert the library button before the last two entries of the dialog
                if (countElements > 1) {
                    Button libraryButton = Sharing.composeLibraryButton(thisContext, pxButtonMargin);
                    // For example, with 5 children the button goes in at index 3, leaving the
                    // original last two after it; the count check keeps the index from going below
                    // zero.
                    sharingDialog.addView(libraryButton, countElements - 2);
                }
                
                // A new dialog is built and stacked on top of the root on every tap.
                mainLayout.addView(sharingDialog);
                Sharing.showSharingDialog();
            }
        });

        ImageView navigationImageSeparator1 = new ImageView(this);
        navigationImageSeparator1.setScaleType(ImageView.ScaleType.FIT_XY);
        // Separators are 2 px wide and fill the bar's height.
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
        titleLayout.addView(navigationImageSeparator2);
        titleLayout.addView(shareButton);
        
        titleFrameLayout.addView(titleLayout);
        mainLinearLayout.addView(titleFrameLayout);
        RelativeLayout screenshotLayout = (RelativeLayout) RelativeLayout.inflate(
                thisContext, R.layout.screenshort, null);
        mainLinearLayout.addView(screenshotLayout);
        mainLayout.addView(mainLinearLayout);
        // findViewById below searches the view tree set here, so this must come before looking up
        // the image view from the inflated layout.
        setContentView(mainLayout);
        /* Display Metrics to obtain the screen width and height */
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Pixel size of the default display, used as the bounds for decoding.
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        DecodeImageStream decodeImageStream = new DecodeImageStream(screenWidth, screenHeight, this);
        // Decoded afresh on each layout build from the file name shown; the result is kept in a
        // field for later saving.
        bitmapScreen = decodeImageStream.decodeFromFile("myfile.jpeg");
        viewPrintScreen = (ImageView) findViewById(R.id.foregr_print_screen_view);
        viewPrintScreen.setImageBitmap(bitmapScreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before any listener registered below can run.
        thisContext = this;
        mainLayout = new FrameLayout(this);

        // Fills the screen with the table background until composeMainLayout adds the real
        // content.
        View loadingView = new View(this);
        loadingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        loadingView.setBackgroundColor(AppInfo.tableBackgroundColor);
        mainLayout.addView(loadingView);
        setContentView(mainLayout);

        // firstLaunch is always true here, because onCreate runs once per instance and only
        // onResume clears the flag; so every creation registers all four listeners again.
        if (firstLaunch) {
            initFacebook();
            initEmail();
            initTwitter();
            initLibrary();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The session events keep their listeners in static lists, so this screen's go with it.
        SessionEvents.removeAuthListener(mSessionListener);
        SessionEvents.removeLogoutListener(mSessionListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag before starting the task means only the first resume loads the data.
        if (firstLaunch) {
            firstLaunch = false;
            UpdateDataTask updateDataTask = new UpdateDataTask();
            updateDataTask.execute();
        }
    }

    /* Facebook */
    private String getResponseForPosting() {
        String response = null;
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>(0);
        String photoString = "Photo" + "\n";

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        DecodeImageStream decodeImageStream = new DecodeImageStream(screenWidth, screenHeight, this);
        Bitmap bitmapFacebook = decodeImageStream.decodeFromFile("myfile.jpeg");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmapFacebook.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        Bundle para = new Bundle();
        para.putString("method", "photos.upload");
        para.putByteArray("picture", data);

        nameValuePairs.add(new BasicNameValuePair("message", photoString));

        UrlEncodedFormEntity entity = null;
        try {
            // If the encoding is not supported, entity stays null and the request is still sent
            // without it.
            entity = new UrlEncodedFormEntity(nameValuePairs);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        try {
            // If the response body is not valid JSON, the JSONException is caught and null is
            // returned, which the post listener treats as "do nothing".
            JSONObject jsonObj = new JSONObject(REST.Request("https://graph.facebook.com/me/feed?access_token=" + mFb.getAccessToken(), "POST", null, entity).responseBody);
            response = jsonObj.toString();

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Creates a new client, restores any saved session into it, registers mSessionListener and
     * installs the Facebook post callback. The callback calls authorize when the session is not
     * valid, then posts and inspects the reply.
     */
    private void initFacebook() {
        mFb = new Facebook();
        SessionStore.restore(mFb, thisContext);
        SessionEvents.addAuthListener(mSessionListener);
        SessionEvents.addLogoutListener(mSessionListener);
        mPermissions = new String[] {"publish_stream"};

        Sharing.setOnFacebookPostListener(new Sharing.OnFacebookPostListener() {
            public void onFacebookPost() {
                if (!mFb.isSessionValid()) {
                    mFb.authorize(thisContext, AppConstants.facebookApiKey, mPermissions, new LoginDialogListener());
                }
                String res = getResponseForPosting();        //response after posting
                if (res == null) {
                    return;
                }
                JSONObject responseObject = null;
                try {
                    responseObject = new JSONObject(res);
                    // Only a reply containing an id field counts as success and shows the toast;
                    // any other JSON, such as a Graph API error object, ends without feedback.
                    if (responseObject.has("id")) {
                        Toast.makeText(thisContext, "Shared via Facebook successfully!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /* Library */
    private void initLibrary() {
        Sharing.setOnLibraryPostListener(new Sharing.OnLibraryPostListener() {
            public void onLibraryPost() {
                Uri uri = null;
                try {
                    uri = saveToSDCard("IMAGE_MASHUP");
                } catch (Exception e) {
                    Log.w(TAG, e);
                    e.printStackTrace();
                    return;
                }

                if (uri == null) {
                    return;
                }

                showDialog(DIALOG_UPLOADED_LIBRARY);
            }
        });
    }

    /* Twitter */
    private void initTwitter() {
        Sharing.setOnTwitterPostListener(new Sharing.OnTwitterPostListener() {
            public void onTwitterPost() {
                // The pending flag and current activity are stored in Sharing before branching, so
                // they are set whether the tweet goes out here or TwitterActivity is started.
                Sharing.setTweetPending(true);
                Sharing.setCurrentActivity(thisContext);
                if (Sharing.twitter != null) {
                    postTweet();
                } else {
                    startActivity(new Intent(thisContext, TwitterActivity.class));
                }
            }
        });
    }

    /**
     * Posts a fixed text status when a Twitter client exists; a TwitterException is printed, and
     * the pending flag is cleared after both success and that failure.
     */
    private void postTweet() {
        String tweet = "Photo" + "\n";

        try {
            if (Sharing.twitter != null) {
                Sharing.twitter.updateStatus(tweet);
            }
        } catch (TwitterException e) {
            e.printStackTrace();
        }
        Sharing.setTweetPending(false);
    }

    /* Email */
    private void initEmail() {
        Sharing.setOnEmailPostListener(new Sharing.OnEmailPostListener() {
            public void onEmailPost() {
                Uri uri = null;
                try {
                    uri = saveToSDCard("EMAIL");
                } catch (Exception e) {
                    Log.w(TAG, e);
                    e.printStackTrace();
                }
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("jpeg/image");
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Image Mashup");
                i.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(i, "Send mail..."));
            }
        });
    }

    /**
     * Writes bitmapScreen as a JPEG at quality 90 to a millisecond-stamped file under the external
     * storage root in the given folder: nowTime 1000 gives Image_Mashup_Photo1000.jpg. It then
     * inserts a media store row with the path and size. Failing to create the folder throws, and
     * the content URI returned by insert is passed back to the caller.
     */
    private Uri saveToSDCard(String direct) throws Exception {
        int orientation = 0;
        long nowTime = System.currentTimeMillis();
        String fileName = "Image_Mashup_" + "Photo" +nowTime+ ".jpg";

        File extBaseDir = Environment.getExternalStorageDirectory();
        File file = new File(extBaseDir.getAbsoluteFile() + "/" + direct);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw new Exception("Could not create directories, " + file.getAbsolutePath());
            }
        }
        String filePath = file.getAbsolutePath() + "/" + fileName;
        FileOutputStream out = new FileOutputStream(filePath);
        bitmapScreen.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        File createdFile = new File(filePath);
        // The size is read after close, so every written byte is counted in the media store row.
        long fileSize = createdFile.length();

        ContentValues contentValues = new ContentValues(6);
        contentValues.put(MediaStore.MediaColumns.TITLE, fileName);
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "e-mail photo.jpg");
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // Orientation is always stored as 0.
        contentValues.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        contentValues.put(MediaStore.MediaColumns.DATA, filePath);
        contentValues.put(MediaStore.MediaColumns.SIZE, fileSize);
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }
}
