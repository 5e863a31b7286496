/*
 * Builds a share panel of buttons inside a caller's FrameLayout and turns each tap into a call on
 * a listener the app registered, noting in currentType which kind of share was picked. It also
 * holds the static Twitter OAuth provider, consumer and client that the login activity fills in
 * and reads. The panel is found again only through its fixed view id in mainLayout, so
 * createSharingDialog must run and its result must be added to that layout before
 * showSharingDialog or hideSharingDialog can reach it. Every member is static, so one panel, one
 * set of listeners and one login state serve the whole process.
 */
package com.ellavex.KingBoxing19717.sharing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ellavex.KingBoxing19717.model.AppConstants;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;

public class Sharing {
    /**
     * View id set on the panel container; show, hide and clear all look the panel up by this id in
     * mainLayout.
     */
    private static final int sharingId = 8888;
    /**
     * Set only just before a registered listener is called, so it stays null until the first such
     * tap and getCurrentType can return null rather than NONE.
     */
    private static ShareType currentType;
    private static Activity currentActivity = null;
    /**
     * The layout holding the panel, set by createSharingDialog; show and hide use it without a
     * null check.
     */
    private static FrameLayout mainLayout = null;
    /**
     * Read and written only through isTweetPending and setTweetPending; nothing in this class
     * changes it on its own.
     */
    private static boolean needToPostTweet = false;

    public enum ShareType {NONE, EMAIL, TWITTER, LIBRARY}

    /**
     * Fixed endpoints for the three OAuth 1.0a steps: fetch a request token, exchange it for an
     * access token, and send the user to the authorize page.
     */
    public static OAuthProvider provider = new CommonsHttpOAuthProvider(
            "https://api.twitter.com/oauth/request_token",
            "https://api.twitter.com/oauth/access_token",
            "https://api.twitter.com/oauth/authorize");
    /**
     * Holds the request token during login and the access token after it. TwitterActivity treats a
     * non-empty token as already signed in and replaces this object to reset the login.
     * SplashScreen builds it with createConsumer once it has read the app's consumer key and
     * secret.
     */
    public static CommonsHttpOAuthConsumer consumer;
    /**
     * Client built by createTwitter; null until that has run at least once.
     */
    public static Twitter twitter;

    /**
     * One slot per share kind; a later set call replaces the earlier listener, and a null listener
     * leaves that button only hiding the panel.
     */
    private static OnFacebookPostListener facebookPost = null;
    private static OnTwitterPostListener twitterPost = null;
    private static OnEmailPostListener emailPost = null;
    private static OnLibraryPostListener libraryPost = null;

    public static boolean isTweetPending() {
        return needToPostTweet;
    }

    public static void setTweetPending(boolean state) {
        needToPostTweet = state;
    }

    public static void setCurrentActivity(Activity newActivity) {
        currentActivity = newActivity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static ShareType getCurrentType() {
        return currentType;
    }

    /**
     * A new consumer with the app's consumer key and secret and no token yet.
     */
    public static void createConsumer() {
        Sharing.consumer = new CommonsHttpOAuthConsumer(AppConstants.twitterConsumerKey, AppConstants.twitterConsumerSecret);
    }

    public static void createTwitter() {
        // Copies whatever token pair consumer holds right now, so this must follow
        // retrieveAccessToken for the client to carry the signed-in user's credentials.
        AccessToken accessToken = new AccessToken(Sharing.consumer.getToken(), Sharing.consumer.getTokenSecret());
        // A fresh client on each call, so logging in again replaces the old client instead of
        // updating it.
        Sharing.twitter = new TwitterFactory().getInstance();
        // The app keys here must match those the consumer was built with, since the access token
        // was issued to that consumer.
        Sharing.twitter.setOAuthConsumer(AppConstants.twitterConsumerKey, AppConstants.twitterConsumerSecret);
        Sharing.twitter.setOAuthAccessToken(accessToken);
    }

    public interface OnFacebookPostListener {
        public void onFacebookPost();
    }

    public interface OnTwitterPostListener {
        public void onTwitterPost();
    }

    public interface OnLibraryPostListener {
        public void onLibraryPost();
    }

    public interface OnEmailPostListener {
        public void onEmailPost();
    }

    public static void setOnFacebookPostListener(OnFacebookPostListener mFacebookPost) {
        facebookPost = mFacebookPost;
    }

    public static void setOnLibraryPostListener(OnLibraryPostListener mLibraryPost) {
        libraryPost = mLibraryPost;
    }

    public static void setOnTwitterPostListener(OnTwitterPostListener mTwitterPost) {
        twitterPost = mTwitterPost;
    }

    public static void setOnEmailPostListener(OnEmailPostListener mEmailPost) {
        emailPost = mEmailPost;
    }

    public static void hideSharingDialog() {
        // Throws if createSharingDialog has never run, because mainLayout is still null; a layout
        // with no panel in it is simply ignored.
        View v = mainLayout.findViewById(sharingId);
        if (v == null)
            return;
        LinearLayout sharing = (LinearLayout) v;
        // GONE rather than INVISIBLE, so the hidden panel takes no space in the layout.
        sharing.setVisibility(View.GONE);
    }

    public static void showSharingDialog() {
        View v = mainLayout.findViewById(sharingId);
        if (v == null)
            return;
        LinearLayout sharing = (LinearLayout) v;
        sharing.setVisibility(View.VISIBLE);
    }

    private static void shareViaEmail() {
        // With no listener registered the tap leaves currentType unchanged and calls nothing; the
        // button handler still hides the panel.
        if (emailPost != null) {
            currentType = ShareType.EMAIL;
            emailPost.onEmailPost();
        }
    }

    private static void shareViaTwitter() {
        if (twitterPost != null) {
            currentType = ShareType.TWITTER;
            twitterPost.onTwitterPost();
        }
    }

    private static void shareViaLibrary() {
        if (libraryPost != null) {
            currentType = ShareType.LIBRARY;
            libraryPost.onLibraryPost();
        }
    }

    /**
     * Each compose method gives a full-width button with equal margins on all four sides and the
     * dialog's colors; margin is in pixels, already scaled by the caller.
     */
    private static Button composeEmailButton(Context thisContext, int margin) {
        Button emailButton = new Button(thisContext);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        emailButton.setLayoutParams(lp);
        emailButton.setText("Email");
        emailButton.setTextColor(AppConstants.sharingDialogTextColor);
        emailButton.setBackgroundDrawable(new ColorDrawable(AppConstants.sharingDialogButtonColor));
        emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener runs before the panel is hidden, so during the callback
                // getCurrentType already returns EMAIL and the panel is still visible.
                shareViaEmail();
                hideSharingDialog();
            }
        });
        return emailButton;
    }

    private static Button composeFacebookButton(Context thisContext, int margin) {
        Button facebookButton = new Button(thisContext);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        facebookButton.setLayoutParams(lp);
        facebookButton.setText("Facebook");
        facebookButton.setTextColor(AppConstants.sharingDialogTextColor);
        facebookButton.setBackgroundDrawable(new ColorDrawable(AppConstants.sharingDialogButtonColor));
        // Only hides the panel; no listener is called and currentType keeps its previous value.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSharingDialog();
            }
        });
        return facebookButton;
    }

    private static Button composeTwitterButton(Context thisContext, int margin) {
        Button twitterButton = new Button(thisContext);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        twitterButton.setLayoutParams(lp);
        twitterButton.setText("Twitter");
        twitterButton.setTextColor(AppConstants.sharingDialogTextColor);
        twitterButton.setBackgroundDrawable(new ColorDrawable(AppConstants.sharingDialogButtonColor));
        twitterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareViaTwitter();
                hideSharingDialog();
            }
        });
        return twitterButton;
    }

    public static Button composeLibraryButton(Context thisContext, int margin) {
        Button libraryButton = new Button(thisContext);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        libraryButton.setLayoutParams(lp);
        libraryButton.setText("Library");
        libraryButton.setTextColor(AppConstants.sharingDialogTextColor);
        libraryButton.setBackgroundDrawable(new ColorDrawable(AppConstants.sharingDialogButtonColor));
        libraryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareViaLibrary();
                hideSharingDialog();
            }
        });
        return libraryButton;
    }

    private static Button composeHideButton(Context thisContext, int margin) {
        Button hideButton = new Button(thisContext);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        hideButton.setLayoutParams(lp);
        hideButton.setText("Hide");
        hideButton.setTextColor(AppConstants.sharingDialogTextColor);
        hideButton.setBackgroundDrawable(new ColorDrawable(AppConstants.sharingDialogButtonColor));
        hideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSharingDialog();
            }
        });
        return hideButton;
    }

    private static void clearActivityView() {
        // Removes a panel left by an earlier createSharingDialog on the same layout so a new one
        // is not stacked over it; with no layout set this does nothing.
        if (mainLayout != null) {
            View sharingView = mainLayout.findViewById(sharingId);
            if (sharingView != null) {
                mainLayout.removeView(sharingView);
            }
        }
    }

    private static LinearLayout composeContainerView(Activity ctx) {
        LinearLayout sharingDialog = new LinearLayout(ctx);
        sharingDialog.setOrientation(LinearLayout.VERTICAL);
        sharingDialog.setId(sharingId);
        sharingDialog.setBackgroundColor(AppConstants.sharingDialogBackgroundColor);
        // Fills the whole FrameLayout, so the panel covers the content beneath it while its
        // buttons are centered by the gravity set below.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT);
        // Converts 5 dp to pixels, rounding to nearest: at density 1.5 this gives (int)(7.5 + 0.5)
        // = 8 px of padding on each side.
        final float scale = ctx.getResources().getDisplayMetrics().density;
        int pxContainerPadding = (int) (5 * scale + 0.5f);
        sharingDialog.setPadding(pxContainerPadding, pxContainerPadding, pxContainerPadding, pxContainerPadding);
        sharingDialog.setLayoutParams(params);
        sharingDialog.setGravity(Gravity.CENTER);
        return sharingDialog;
    }

    public static LinearLayout createSharingDialog(Activity ctx, FrameLayout where) {
        // Stored before clearActivityView, which looks for an old panel in this layout, the one
        // just passed in.
        mainLayout = where;
        clearActivityView();

        LinearLayout sharingDialog = composeContainerView(ctx);

        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Same 5 dp as the container padding: at density 2 the margin is (int)(10 + 0.5) = 10 px
        // around each button.
        int pxButtonMargin = (int) (5 * scale + 0.5f);
        Button emailB = composeEmailButton(ctx, pxButtonMargin);
        composeFacebookButton(ctx, pxButtonMargin);
        Button twitterB = composeTwitterButton(ctx, pxButtonMargin);
        Button hideB = composeHideButton(ctx, pxButtonMargin);

        // The order of addView calls sets the top-to-bottom order: Email, Twitter, then Hide.
        sharingDialog.addView(emailB);
        sharingDialog.addView(twitterB);
        sharingDialog.addView(hideB);

        // The panel is returned without being added to where; the caller must add it, or show and
        // hide will not find its id.
        return sharingDialog;
    }

    /**
     * True for any non-empty key; it checks only that a key is present, not that it is accepted
     * anywhere.
     */
    public static boolean isApropriateFacebookKey() {
        String key = AppConstants.facebookApiKey;
        return key != null && key.length() > 0;
    }

}
