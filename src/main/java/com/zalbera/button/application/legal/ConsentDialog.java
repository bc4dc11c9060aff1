/*
 * Shows a consent dialog over the main activity. It links to the EULA and privacy policy tabs of
 * Legal_Activity and to the store developer page. show() stores the activity and the consent
 * source, and every click handler reads both. Agreeing dismisses the dialog. With a source, it
 * then sends an "add_consent" request carrying device and app build details. With no source, it
 * only stores consent_status 1 in the activity's preferences. Cancelling, for example with the
 * back button, finishes the activity instead.
 */
package com.zalbera.button.application.legal;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalbera.button.application.main.ConsentRequestTask;
import com.zalbera.button.application.main.Main_Activity;
import com.zalbera.button.util.ConsentUtils;
import com.mellowlemon.oof.R;

public final class ConsentDialog {
    /**
     * Assigned in show(). Handlers are attached only when it is non-null, so every handler can use
     * it.
     */
    private Main_Activity activity;
    /**
     * A null value sends onAgreeClicked down the local-only branch, with no network request.
     */
    private String consentSource;

    private void onCancelled(DialogInterface dialogInterface) {
        // This is the only way out of the dialog besides agreeing, because outside touches are
        // disabled.
        activity.finish();
    }

    private void openEula(View view) {
        Intent intent = new Intent(activity, Legal_Activity.class);
        // The "eula" value makes Legal_Activity open on its first tab.
        intent.putExtra("intent", "eula");
        activity.startActivity(intent);
    }

    private void onAgreeClicked(AlertDialog dialog, View view) {
        // dismiss() does not fire the cancel listener, so agreeing never reaches onCancelled and
        // the app stays open.
        dialog.dismiss();

        if (consentSource != null) {
            String fingerprint = Build.FINGERPRINT;
            String model = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;
            String buildVersion = String.valueOf(Build.VERSION.SDK_INT);

            PackageManager manager = activity.getPackageManager();
            // If the package lookup below fails, this empty PackageInfo remains, and the version
            // code sent is 0.
            PackageInfo info = new PackageInfo();
            try {
                info = manager.getPackageInfo(activity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            int versionCode = info.versionCode;
            // The version code and package name go into the add_consent request as strings, after
            // the consent hash. The source fills the same slot that PrivacyPolicyFragment fills
            // with an advertising id.
            String appPackageName = activity.getPackageName();

            (new ConsentRequestTask(activity)).startConsentRequest("add_consent", "1", consentSource, fingerprint, buildVersion, manufacturer, model, ConsentUtils.getConsentHash(), Integer.toString(versionCode), appPackageName);
        } else {
            // apply() writes the status to disk asynchronously. The editor comes from the
            // activity, so any other edits pending in it are written as well.
            activity.prefsEditor.putInt("consent_status", 1);
            activity.prefsEditor.apply();
        }
    }

    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(activity, Legal_Activity.class);
        intent.putExtra("intent", "pp");
        activity.startActivity(intent);
    }

    private void openAllApps(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The developer id in the store URL is the company_name_more string, appended unencoded.
        intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + activity.resources.getString(R.string.company_name_more)));
        activity.startActivity(intent);
    }

    public final void show(Main_Activity context, String source) {
        this.activity = context;
        this.consentSource = source;
        if (activity != null) {
            // getCurrentFocus() may be null. With attachToRoot false, the parent only supplies
            // layout params, so the view is inflated either way.
            View view = activity.getLayoutInflater().inflate(R.layout.consent_screen, (ViewGroup) this.activity.getCurrentFocus(), false);
            AlertDialog dialog = (new AlertDialog.Builder(activity)).create();
            // This stops only outside taps. The back button still cancels the dialog and triggers
            // onCancelled.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setView(view);

            // Dismissing the dialog without agreeing closes the app
            dialog.setOnCancelListener(this::onCancelled);
            TextView allAppsView = view.findViewById(R.id.consent_allapps);
            allAppsView.setOnClickListener(this::openAllApps);
            // The link text is built from company_name, while the URL uses the separate
            // company_name_more string.
            allAppsView.setText("See all " + activity.resources.getString(R.string.company_name) + " apps");
            allAppsView.setPaintFlags(allAppsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            TextView pleaseReadView = view.findViewById(R.id.consent_please_read);
            StringBuilder message = new StringBuilder("Please read through the following links before using this application. By presing \"I agree\", you confirm that you have read our Privacy Policy and agreed to our EULA across all of ");
            message.append(activity.resources.getString(R.string.company_name));
            message.append(" applications.");
            pleaseReadView.setText(message.toString());

            TextView titleView = view.findViewById(R.id.consent_title);
            activity.fontManager.applyFontToTextView(titleView, "indie");

            TextView privacyPolicyView = view.findViewById(R.id.consent_pp);
            privacyPolicyView.setPaintFlags(privacyPolicyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            privacyPolicyView.setOnClickListener(this::openPrivacyPolicy);

            TextView eulaView = view.findViewById(R.id.consent_eula);
            eulaView.setOnClickListener(this::openEula);

            Button agreeButton = view.findViewById(R.id.consent_i_agree);
            activity.fontManager.applyFontToButton(agreeButton, "indie");
            // The lambda captures this dialog instance, so onAgreeClicked dismisses exactly the
            // dialog that was shown.
            agreeButton.setOnClickListener((v) -> {
                this.onAgreeClicked(dialog, v);
            });

            dialog.show();
        }
    }
}
