/*
 * Privacy policy tab. It loads the policy URL in a WebView with a consent switch beside it.
 * onCreate reads the stored consent_status from the "prefs" preferences. The switch is set from
 * that value once the page finishes loading. A background check then shows the switch if
 * ConsentUtils.isConsentRequired returns true. When the user flips the switch by hand, the new
 * status is stored and a task fetches consent info. The task's callback then sends a
 * "remove_consent" or an "add_consent" request keyed by the advertising id. The host activity must
 * be known by onCreate, because later steps read it.
 */
package com.zalbera.button.application.legal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.async.tasks.SafeTaskRunner;
import com.zalbera.button.application.main.ConsentRequestTask;
import com.zalbera.button.util.ConsentInfoFetcher;
import com.zalbera.button.util.ConsentUtils;
import com.mellowlemon.oof.R;

public final class PrivacyPolicyFragment extends Fragment {
    private Switch consentSwitch;
    /**
     * A value of -1 means nothing is stored. Neither case in onPageFinished matches it, so the
     * switch keeps its layout default.
     */
    private int consentStatus = -1;
    private Legal_Activity activity;
    /**
     * Read in onCreate, which runs before onCreateView loads it into the WebView.
     */
    private String policyUrl;
    /**
     * One editor serves the whole fragment lifetime. Each toggle writes through it and applies it.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Returns null on any failure. sendRemoveConsent then falls back to
     * ConsentUtils.getAdvertisingId.
     */
    private ConsentInfoFetcher.ConsentInfo getRevokeInfo() {
        try {
            return ConsentInfoFetcher.fetchConsentInfo(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void onConsentToggled(CompoundButton compoundButton, boolean checked) {
        // Only react to toggles made by the user, not to setChecked() calls
        if (consentSwitch.isPressed()) {
            SafeTaskRunner.TaskBuilder task;

            if (!checked) {
                // The status is stored regardless of whether the request later succeeds. apply()
                // at the end of this block persists it.
                prefsEditor.putInt("consent_status", 0);

                task = new SafeTaskRunner.TaskBuilder<>();
                task.background = this::getRevokeInfo;
                // This can be static because the remove request needs only the id, not the
                // fragment or its activity.
                task.callback = PrivacyPolicyFragment::sendRemoveConsent;
            } else {
                prefsEditor.putInt("consent_status", 1);

                task = new SafeTaskRunner.TaskBuilder<>();
                task.background = this::getGrantInfo;
                task.callback = this::sendAddConsent;
            }

            // The task's background result reaches the callback as an Object, which is why both
            // callbacks cast it to ConsentInfo.
            task.build().execute();
            prefsEditor.apply();
        }
    }

    private static void sendRemoveConsent(Object o) {
        ConsentInfoFetcher.ConsentInfo consentInfo = (ConsentInfoFetcher.ConsentInfo) o;
        // Falls back to ConsentUtils.getAdvertisingId when the fetch failed and returned null.
        String consentId = (consentInfo != null) ? consentInfo.advertisingId : ConsentUtils.getAdvertisingId();
        // If neither the fetch nor the fallback gives an id, an empty id is sent rather than null.
        if (consentId == null) {
            consentId = "";
        }
        (new ConsentRequestTask(null)).startConsentRequest("remove_consent", consentId);
    }

    /**
     * Same fetch as getRevokeInfo. A null result makes sendAddConsent fall back to
     * ConsentUtils.getAdvertisingId.
     */
    private ConsentInfoFetcher.ConsentInfo getGrantInfo() {
        try {
            return ConsentInfoFetcher.fetchConsentInfo(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void sendAddConsent(Object o) {
        ConsentInfoFetcher.ConsentInfo consentInfo = (ConsentInfoFetcher.ConsentInfo) o;
        String consentId = (consentInfo != null) ? consentInfo.advertisingId : ConsentUtils.getAdvertisingId();
        if (consentId == null) {
            consentId = "";
        }

        // Sends the same device and build fields as ConsentDialog, but puts the advertising id
        // where the dialog puts its consent source.
        String fingerprint = Build.FINGERPRINT;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String buildVersion = String.valueOf(Build.VERSION.SDK_INT);

        PackageManager manager = activity.getPackageManager();
        // Left in place if the lookup fails, so the version code sent is 0.
        PackageInfo info = new PackageInfo();
        try {
            info = manager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int versionCode = info.versionCode;
        String appPackageName = activity.getPackageName();

        (new ConsentRequestTask(null)).startConsentRequest("add_consent", "1", consentId, fingerprint, buildVersion, manufacturer, model, ConsentUtils.getConsentHash(), Integer.toString(versionCode), appPackageName);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // Hosts of any other type leave this null, and onCreate then tries getActivity().
        if (context instanceof Legal_Activity) {
            this.activity = (Legal_Activity) context;
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (activity == null) {
            // The cast expects a Legal_Activity host, because later code uses this field as one.
            activity = (Legal_Activity) getActivity();
        }

        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The -1 default marks a status that was never stored.
        consentStatus = prefs.getInt("consent_status", -1);
        policyUrl = getResources().getString(R.string.privacy_policy_url);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_policy, container, false);
        consentSwitch = view.findViewById(R.id.pp_switch);

        WebView webView = view.findViewById(R.id.webView);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The URL was resolved in onCreate, which always runs before onCreateView.
        webView.loadUrl(policyUrl);

        webView.setWebViewClient(new WebViewClient() {
            private Boolean checkConsentRequired() {
                // The result can be null, and showSwitchIfRequired treats null the same as false.
                return ConsentUtils.isConsentRequired(activity);
            }

            private void showSwitchIfRequired(Object o) {
                // Nothing here hides the switch again, so once shown it stays visible. An unknown
                // country (null) leaves it hidden.
                if (Boolean.TRUE.equals(o)) {
                    consentSwitch.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                // setChecked fires onConsentToggled, but its isPressed guard ignores the call, so
                // restoring the state sends no request.
                switch (consentStatus) {
                    case 0:
                        consentSwitch.setChecked(false);
                        break;
                    case 1:
                        consentSwitch.setChecked(true);
                        break;
                }

                // onPageFinished can run once per finished load, so the consent-required check may
                // run more than once. Once the switch is visible it stays visible.
                SafeTaskRunner.TaskBuilder task = new SafeTaskRunner.TaskBuilder<>();
                task.background = this::checkConsentRequired;
                task.callback = this::showSwitchIfRequired;
                task.build().execute();
            }
        });

        // Attached after the switch exists. It only acts on presses made by the user, not on the
        // later setChecked calls from onPageFinished.
        consentSwitch.setOnCheckedChangeListener(this::onConsentToggled);
        return view;
    }
}
