package com.zalbera.button.application.main;

import android.os.Build;

import com.async.tasks.SafeTaskRunner;
import com.zalbera.button.application.legal.ConsentDialog;
import com.zalbera.button.util.ConsentInfoFetcher;
import com.zalbera.button.util.ConsentUtils;

/**
 * Decides whether consent must be asked for before ads start.
 */
final class ConsentFlow {
    private final Main_Activity activity;
    private final int consentStatus;
    private String advertisingId;

    ConsentFlow(Main_Activity activity, int consentStatus) {
        this.activity = activity;
        this.consentStatus = consentStatus;
    }

    /**
     * required is the result of checkConsentRequired. True fetches the advertising id and checks
     * with the server, false starts ads directly, and null shows the consent dialog.
     */
    private void onConsentChecked(Object required) {
        if (required != null) {
            if ((Boolean) required) {
                SafeTaskRunner.TaskBuilder taskBuilder = new SafeTaskRunner.TaskBuilder<>();
                taskBuilder.background = this::fetchConsentInfo;
                taskBuilder.callback = this::onConsentInfoFetched;
                SafeTaskRunner task = taskBuilder.build();
                task.execute();
            } else {
                activity.adController.start();
            }
        } else {
            new ConsentDialog().show(activity, null);
        }
    }

    private ConsentInfoFetcher.ConsentInfo fetchConsentInfo() {
        try {
            return ConsentInfoFetcher.fetchConsentInfo(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void onConsentInfoFetched(Object consentInfo) {
        // Falls back to ConsentUtils.getAdvertisingId when fetchConsentInfo caught an error and
        // returned null.
        advertisingId = (consentInfo != null) ? ((ConsentInfoFetcher.ConsentInfo) consentInfo).advertisingId : ConsentUtils.getAdvertisingId();

        ConsentRequestTask consentRequestTask = new ConsentRequestTask(activity);
        consentRequestTask.startConsentRequest("check_consent", advertisingId);

        activity.advertisingId = advertisingId;
    }

    private Boolean checkConsentRequired() {
        return ConsentUtils.isConsentRequired(activity);
    }

    final void requestConsent() {
        // Only a consentStatus of -1 (none stored) runs the check; any other starts ads at once.
        if (consentStatus == -1) {
            // Check if consent is required at all. Below API 19 (KitKat) the check is skipped and
            // the dialog is shown directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                SafeTaskRunner.TaskBuilder taskBuilder = new SafeTaskRunner.TaskBuilder<>();
                taskBuilder.background = this::checkConsentRequired;
                taskBuilder.callback = this::onConsentChecked;
                SafeTaskRunner task = taskBuilder.build();
                task.execute();
            } else {
                new ConsentDialog().show(activity, null);
            }
        } else {
            activity.adController.start();
        }
    }
}
