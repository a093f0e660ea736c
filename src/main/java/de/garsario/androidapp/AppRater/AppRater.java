/*
 * Decides on each launch whether to show a rate-this-app prompt and handles the user's answer.
 * app_launched counts launches and records the first-launch time in the "apprater"
 * SharedPreferences. Once both the launch and the day thresholds are met, it calls showRateDialog
 * with the still-uncommitted editor. The dialog's click handlers reuse that editor to store
 * "dontshowagain", which stops all later counting, or raise the static mLater, which pushes the
 * day threshold out by one day. mFragmentActivity is static shared state, so app_launched must run
 * before showRateDialog.
 */
package de.garsario.androidapp.AppRater;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.R;

public class AppRater {
    private final static String APP_PNAME = "de.garsario.androidapp";
    private final static int DAYS_UNTIL_PROMPT = 7;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * Extra days added to DAYS_UNTIL_PROMPT. It is kept only in memory, so it starts at 0 again
     * whenever the class is loaded anew.
     */
    private static int mLater = 0;
    private static LayoutInflater inflater;
    private static Dialog dialog;
    /**
     * Set by app_launched. showRateDialog uses it for the inflater, the dialog builder and error
     * logging, so showRateDialog needs app_launched to have run first.
     */
    private static FragmentActivity mFragmentActivity;

    /**
     * Call this method at any launcher activity.
     */
    public static void app_launched (FragmentActivity fragmentActivity) {
        mFragmentActivity = fragmentActivity;
        SharedPreferences prefs = fragmentActivity.getSharedPreferences ("apprater", 0);

        // Once the user has rated or declined, launches are no longer counted and no prompt
        // appears.
        if (prefs.getBoolean ("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit ();

        // Increment launch counter
        long launch_count = prefs.getLong ("launch_count", 0) + 1;
        editor.putLong ("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong ("date_firstlaunch", 0);
        // 0 is the stored default and means no first launch was recorded yet, so this launch
        // becomes the reference time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis ();
            editor.putLong ("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The offset is computed in int milliseconds. With mLater 0 it is 7 * 86,400,000 =
            // 604,800,000, which is seven days after the first launch, and each postpone adds
            // 86,400,000. Example: the 7th launch on day 3 shows nothing, and the 8th launch on
            // day 8 shows the dialog.
            if (System.currentTimeMillis () >= date_firstLaunch + ((DAYS_UNTIL_PROMPT + mLater) * 24 * 60 * 60 * 1000)) {
                showRateDialog (mFragmentActivity, editor);
            }
        }

        // This commit runs after showRateDialog returns. The dialog does not block, so the new
        // count and the first-launch date are saved before the user answers. A later commit from a
        // click handler writes through the same editor.
        editor.commit ();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        try {
            inflater = (LayoutInflater) mFragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View promptView = inflater.inflate(R.layout.rater_app_dialog, null);

            final AlertDialog.Builder builder = new AlertDialog.Builder(mFragmentActivity);
            builder.setView(promptView);

            dialog = builder.create();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.container_dropshadow_transparent);
            dialog.show();

            TextView textView = (TextView) promptView.findViewById(R.id.bewerten);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the app's store page. If no app handles the market scheme, the
                        // error is logged and the dialog still closes.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                    } catch (ActivityNotFoundException ex) {
                        Helper.errorLogging(ex, "AppRater/showRateDialog", mFragmentActivity);
                    }
                    // Marking the prompt as done makes app_launched return early on every later
                    // launch.
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    dialog.dismiss();
                }
            });

            LinearLayout linearLayout = (LinearLayout) promptView.findViewById(R.id.LinearLayoutBewerten);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                    } catch (ActivityNotFoundException ex) {
                        Helper.errorLogging(ex, "AppRater/showRateDialog", mFragmentActivity);
                    }
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    // This view both rates and postpones: besides setting dontshowagain, it also
                    // raises mLater.
                    mLater++;
                    dialog.dismiss();
                }
            });

            TextView tw_bewertenSpaeter_ul = (TextView) promptView.findViewById(R.id.bewertenSpaeter);
            tw_bewertenSpaeter_ul.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only postpones. Nothing is saved, so the prompt reappears on a later launch
                    // once seven plus mLater days have passed since the first launch.
                    mLater++;
                    dialog.dismiss();
                }
            });

            TextView tw_bewertenNein_ul = (TextView) promptView.findViewById(R.id.bewertenNein);
            tw_bewertenNein_ul.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {
            // Any failure while building or wiring the dialog, such as a missing view id, is
            // logged instead of crashing the launching activity.
            Helper.errorLogging(ex, "AppRater/showRateDialog",mFragmentActivity);
        }
    }
}
