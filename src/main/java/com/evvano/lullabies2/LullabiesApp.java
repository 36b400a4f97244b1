/*
 * Sets up process-wide state when the app starts, and offers static helpers that open the Play
 * Store page, share a link to it and compose feedback mail. Every helper sends its intent through
 * ContentUtils.startActivity, so a device with no app for the intent gets no reaction.
 */
package com.evvano.lullabies2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evvano.lullabies.core.LullabyTrackList;
import com.evvano.lullabies.core.RemoteConfigBehavior;
import com.evvano.lullabies2.util.ContentUtils;
import com.google.firebase.FirebaseApp;

public class LullabiesApp extends Application {
    private PreferenceRepository preferenceRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences live in one private file named "lullabies", exposed through
        // getPreferenceRepository.
        preferenceRepository = new PreferenceRepository(getSharedPreferences("lullabies", MODE_PRIVATE));
        // The track list is built once per process from the titles array, so
        // LullabyTrackList.getInstance returns it after this point.
        LullabyTrackList.init(this, getResources().getStringArray(R.array.track_titles),
                getString(R.string.track_artist));
        FirebaseApp.initializeApp(this);
        RemoteConfigBehavior.init();
    }

    public PreferenceRepository getPreferenceRepository() {
        return preferenceRepository;
    }

    private static String storePageUrl(Context context) {
        // The browser link and the shared text both use this URL, keyed by the app's own package
        // name.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static void viewPlayStorePage(Context context) {
        ContentUtils.openBrowser(context, storePageUrl(context));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, storePageUrl(context)));
        ContentUtils.startActivity(context, intent);
    }

    public static void submitFeedback(Context context) {
        // The address comes from remote config, and a mailto URI with ACTION_SENDTO offers only
        // mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + RemoteConfigBehavior.getFeedbackEmail()))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject));
        ContentUtils.startActivity(context, intent);
    }
}
