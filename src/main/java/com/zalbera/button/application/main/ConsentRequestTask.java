/*
 * Sends consent records to a remote HTTP server and applies the server's reply to stored
 * preferences and ad startup. startConsentRequest takes a command name followed by its arguments
 * and runs sendConsentRequest as a background task. On completion it passes the reply, with the
 * original arguments, to onPostResult. Each of the three commands "check_consent", "add_consent"
 * and "remove_consent" posts a form-encoded body to its own path under serverAddress. setPrefs
 * then writes "consent_status" to the activity's preferences and may start the ad controller or
 * show the consent dialog; a null reply, from a network failure or an unknown command, changes
 * nothing.
 */
package com.zalbera.button.application.main;

import android.os.AsyncTask;

import com.async.tasks.SafeTaskRunner;
import com.zalbera.button.application.legal.ConsentDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class ConsentRequestTask extends AsyncTask {
    /**
     * Held for the callback so setPrefs can reach the activity's preferences, ad controller,
     * premium flag and advertising id.
     */
    private Main_Activity activity;

    public ConsentRequestTask(Main_Activity activity) {
        this.activity = activity;
    }

    /**
     * command is data[0] from the original request and consentStatus is the server's reply text.
     * For "check_consent", any reply other than "unassigned" is taken as consent already on
     * record: status 1 is saved and ads start unless premium is unlocked. An "unassigned" reply
     * opens the consent dialog with the activity's advertising id, skipped while the activity is
     * finishing so no dialog goes onto a closing window. An unrecognized command matches no case
     * and does nothing.
     */
    private static void setPrefs(Main_Activity activity, String command, String consentStatus) {
        switch (command) {
            case "check_consent":
                if (!consentStatus.equals("unassigned")) {
                    activity.prefsEditor.putInt("consent_status", 1);
                    activity.prefsEditor.apply();

                    if (!activity.premiumUnlocked) {
                        activity.adController.start();
                    }
                } else { // If consentStatus is "unassigned"...
                    if (!activity.isFinishing()) {
                        ConsentDialog consentDialog = new ConsentDialog();
                        consentDialog.show(activity, activity.advertisingId);
                    }
                }

                break;
            case "add_consent":
                activity.prefsEditor.putInt("consent_status", 1);
                activity.prefsEditor.apply();

                if (!activity.premiumUnlocked) {
                    activity.adController.start();
                }

                break;
            case "remove_consent":
                // Status 0 is saved on removal, and ads start here without the premium check that
                // the other two cases make.
                activity.prefsEditor.putInt("consent_status", 0);
                activity.prefsEditor.apply();
                activity.adController.start();
                break;
        }
    }

    private void onPostResult(String[] data, Object reply) {
        // reply is null when sendConsentRequest failed or got an unknown command; activity is
        // checked too, since this runs only after the background work ends.
        if (reply != null && activity != null) {
            setPrefs(activity, data[0], (String) reply);
        }
    }

    /**
     * The consent server's address, one setting for all three requests: the consent.server system
     * property where a run points it elsewhere.
     */
    private static String serverAddress() {
        return System.getProperty("consent.server", "https://consent-server.example");
    }

    /**
     * data[0] picks the endpoint and fixes the layout of the rest. "check_consent" and
     * "remove_consent" read only data[1], the advertising id. "add_consent" reads data[1] through
     * data[9] in the order consent, advertising id, fingerprint, API level, manufacturer, model,
     * IP, app id and build. Returns the reply body, or null on an unknown command or on a
     * MalformedURLException or IOException, which are logged and fall through to the final return.
     */
    private static String sendConsentRequest(String[] data) {
        String activityAction = data[0];
        URL u;

        String payload;
        String result;

        switch (activityAction) {
            case "check_consent":
                try {
                    u = new URL(serverAddress() + "/check_consent.php");
                    String aId = data[1];
                    HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    // Each key and value is URL-encoded and joined as key=value pairs with '&',
                    // the application/x-www-form-urlencoded layout; for example an id "a b" is
                    // sent as advertising_id=a+b.
                    payload = URLEncoder.encode("secure_key_check", "UTF-8") + "=" + URLEncoder.encode("YOUR_SECURE_KEY", "UTF-8") + "&" +
                            URLEncoder.encode("advertising_id", "UTF-8") + "=" + URLEncoder.encode(aId, "UTF-8");

                    writer.write(payload);
                    writer.flush();
                    writer.close();
                    os.close();

                    InputStream is = urlConnection.getInputStream();
                    // readLine strips line breaks and the lines are appended with no separator, so
                    // a reply of "ok" and "x" on two lines becomes "okx"; setPrefs compares this
                    // joined text.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1));
                    String line;
                    StringBuilder resultBuilder = new StringBuilder();

                    while ((line = reader.readLine()) != null) {
                        resultBuilder.append(line);
                    }

                    reader.close();
                    is.close();
                    urlConnection.disconnect();
                    result = resultBuilder.toString();
                    return result;
                } catch (MalformedURLException mue) {
                    mue.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                break;

            case "add_consent":
                try {
                    u = new URL(serverAddress() + "/add_consent.php");
                    String consent = data[1];
                    String aId = data[2];
                    String deviceFingerprint = data[3];
                    String apiLevel = data[4];
                    String deviceManufacturer = data[5];
                    String deviceModel = data[6];
                    String deviceIp = data[7];
                    String appId = data[8];
                    String appBuild = data[9];

                    HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    payload = URLEncoder.encode("secure_key_check", "UTF-8") + "=" + URLEncoder.encode("YOUR_SECURE_KEY", "UTF-8") + "&" +
                            URLEncoder.encode("consent_status", "UTF-8") + "=" + URLEncoder.encode(consent, "UTF-8") + "&" +
                            URLEncoder.encode("advertising_id", "UTF-8") + "=" + URLEncoder.encode(aId, "UTF-8") + "&" +
                            URLEncoder.encode("android_fingerprint", "UTF-8") + "=" + URLEncoder.encode(deviceFingerprint, "UTF-8") + "&" +
                            URLEncoder.encode("android_api_level", "UTF-8") + "=" + URLEncoder.encode(apiLevel, "UTF-8") + "&" +
                            URLEncoder.encode("device_manufacturer", "UTF-8") + "=" + URLEncoder.encode(deviceManufacturer, "UTF-8") + "&" +
                            URLEncoder.encode("device_model", "UTF-8") + "=" + URLEncoder.encode(deviceModel, "UTF-8") + "&" +
                            URLEncoder.encode("device_ip", "UTF-8") + "=" + URLEncoder.encode(deviceIp, "UTF-8") + "&" +
                            URLEncoder.encode("app_id", "UTF-8") + "=" + URLEncoder.encode(appId, "UTF-8") + "&" +
                            URLEncoder.encode("app_build", "UTF-8") + "=" + URLEncoder.encode(appBuild, "UTF-8");

                    writer.write(payload);
                    writer.flush();
                    writer.close();
                    os.close();

                    InputStream is = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1));
                    String line;
                    StringBuilder resultBuilder = new StringBuilder();

                    while ((line = reader.readLine()) != null) {
                        resultBuilder.append(line);
                    }

                    reader.close();
                    is.close();
                    urlConnection.disconnect();
                    result = resultBuilder.toString();
                    return result;
                } catch (MalformedURLException mue) {
                    mue.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                break;

            case "remove_consent":
                try {
                    u = new URL(serverAddress() + "/remove_consent.php");
                    String aId = data[1];
                    HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    payload = URLEncoder.encode("secure_key_check", "UTF-8") + "=" + URLEncoder.encode("YOUR_SECURE_KEY", "UTF-8") + "&" +
                            URLEncoder.encode("advertising_id", "UTF-8") + "=" + URLEncoder.encode(aId, "UTF-8");

                    writer.write(payload);
                    writer.flush();
                    writer.close();
                    os.close();

                    InputStream is = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1));
                    String line;
                    StringBuilder resultBuilder = new StringBuilder();

                    while ((line = reader.readLine()) != null) {
                        resultBuilder.append(line);
                    }

                    reader.close();
                    is.close();
                    urlConnection.disconnect();
                    result = resultBuilder.toString();
                    return result;
                } catch (MalformedURLException mue) {
                    mue.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                break;
        }

        return null;
    }

    /**
     * Always returns null; the reply reaches onPostResult through the task callback, not through
     * this return value. Both lambdas capture args, so onPostResult can read the command back from
     * args[0].
     */
    public final String startConsentRequest(String... args) {
        SafeTaskRunner.TaskBuilder taskBuilder = new SafeTaskRunner.TaskBuilder<>();
        taskBuilder.background = () -> sendConsentRequest(args);
        taskBuilder.callback = (reply) -> onPostResult(args, reply);
        taskBuilder.build().execute();

        return null;
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        // As an AsyncTask entry point this only schedules another background task through
        // startConsentRequest, so its own result is always null and the consent work completes
        // later, outside this AsyncTask.
        return this.startConsentRequest((String[]) objects);
    }
}
