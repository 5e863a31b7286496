package com.ellavex.KingBoxing19717.sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ellavex.KingBoxing19717.model.Globals;

/**
 * Runs the Twitter OAuth login in the browser, then returns to the activity stored in Sharing. It
 * reports the outcome through the static flags authorizing and failed.
 */
public class TwitterActivity extends Activity {
    public static boolean authorizing = false;
    public static boolean failed = false;
    /**
     * onNewIntent accepts only URIs that start with this prefix.
     */
    public static String CALLBACK_URL = "callback://tweeter";
    private int browserLaunched = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        browserLaunched = 0;
        authorizing = false;
        failed = false;
        // A stored token means login is already done, so the browser is skipped. CLEAR_TOP with
        // SINGLE_TOP resumes the existing instance of the current activity as it was.
        // Sharing.setCurrentActivity must have been called.
        if (Sharing.consumer.getToken() != null && !Sharing.consumer.getToken().equals("")) {
            authorizing = true;
            startActivity(new Intent(this, Sharing.getCurrentActivity().getClass()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else {
            try {
                final String authUrl = Sharing.provider.retrieveRequestToken(Sharing.consumer,
                        CALLBACK_URL);
                // Counts to 1 here. The first onResume raises it to 2, and a later resume with no
                // callback sees 2 and finishes.
                browserLaunched += 1;
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(authUrl)));
            } catch (Exception e) {
                e.printStackTrace();
                failed();
            }
        }
    }

    /**
     * Resets the flags, discards any half-finished request token by replacing the consumer, and
     * closes the activity.
     */
    private void failed() {
        failed = true;
        authorizing = false;
        Sharing.createConsumer();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a second resume without a callback means the user came back from the browser
        if (browserLaunched == 2) {
            authorizing = false;
            Sharing.createConsumer();
            finish();
        } else {
            browserLaunched += 1;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reset so the onResume that follows this callback counts from 0 and does not finish the
        // activity.
        browserLaunched = 0;
        final Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
            String verifier = uri.getQueryParameter("oauth_verifier");
            try {
                // this will populate token and token_secret in consumer
                Sharing.provider.retrieveAccessToken(Sharing.consumer, verifier);
                Sharing.createTwitter();
                // Tells the returning activity that login succeeded.
                authorizing = true;
                Intent returnIntent = new Intent(this,
                        Sharing.getCurrentActivity().getClass()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Hands the returning activity its extras from Globals.lastActivityBundle.
                startActivity(returnIntent.putExtras(Globals.lastActivityBundle));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                failed();
            }
        }
        // Reached only for intents that are not the callback, or after a failed token exchange.
        super.onNewIntent(intent);
    }


}
