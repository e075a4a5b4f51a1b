/*
 * Shows a login dialog that signs a user into a cloud service over HTTPS and then registers or
 * reconnects this device. Retailer and device values returned by the server go into a
 * CloudServiceParameters object, and the username and password go into private shared preferences.
 * onCreateDialog wires the views and restores saved state; when parameters and a password are
 * already stored, it logs in automatically. Each network call runs in an AsyncTask whose
 * background step calls executeRequest and whose onPostExecute updates controls and opens
 * follow-up dialogs, doing nothing while the fragment is paused. Failed logins open
 * re-enter-password or retry dialogs, whose answers come back through onFragmentResult.
 */
package com.starmicronics.cloudservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.starmicronics.cloudservices.CloudServiceParameters.ParameterKey;
import com.starmicronics.cloudservices.CommonDialogFragment.DialogBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallbackListener so the retry and re-enter-password dialogs it opens can report their
 * button presses back through onFragmentResult.
 */
public class CloudLoginDialogFragment extends DialogFragment implements CallbackListener {
    /**
     * Keys for the username and password inside the same private preferences file that every
     * credential helper below opens.
     */
    private static final String USERNAME_KEY = "username";
    private static final String PASSWORD_KEY = "password";

    private EditText userNameEditText;
    private EditText passwordEditText;
    private Button registerButton;

    private TextView retailerNameView;
    private TextView deviceNameView;
    private TextView deviceIdView;

    /**
     * Shared state: replaced in onCreateDialog by the stored values or a fresh object, merged with
     * parsed server responses by executeRequest on a background thread, and read by
     * buildDeviceRequest for the key and session it sends.
     */
    private CloudServiceParameters parameters = new CloudServiceParameters();

    /**
     * True between onResume and onPause; every onPostExecute and onFragmentResult returns early
     * when it is false, so no views or dialogs are touched while the fragment is paused.
     */
    private boolean resumed;
    /**
     * Optional external listener; onDismiss calls it before the framework's own dismiss handling.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Builds, but does not start, a task that sends a device request. isFirstTime selects the
     * first-registration outcome; notifyUpdate decides whether a successful reconnect shows a
     * message and whether the password field is re-enabled after a failed one.
     */
    private AsyncTask<Void, Void, ApiResult> createRequestTask(final ApiRequest request, final boolean isFirstTime, final boolean notifyUpdate) {
        return new AsyncTask<Void, Void, ApiResult>() {
            @Override
            protected ApiResult doInBackground(Void... params) {
                // A null request yields a null result; onPostExecute treats that as nothing sent
                // and unlocks all controls.
                if (request == null) {
                    return null;
                }
                return executeRequest(request);
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                super.onPostExecute(result);
                // While paused the result is dropped entirely, so neither parameters.save nor any
                // dialog runs for it.
                if (!resumed) {
                    return;
                }
                if (result == null) {
                    setControlsEnabled(getDialog(), true, true, true);
                    return;
                }

                DialogBuilder dialogBuilder;
                if (result.isSuccess()) {
                    deviceNameView.setText(parameters.get(CloudServiceParameters.ParameterKey.DEVICE_NAME));
                    deviceIdView.setText(parameters.get(CloudServiceParameters.ParameterKey.DEVICE_ID));
                    // After a device success only cancelling stays possible: both fields and the
                    // register button are locked.
                    setControlsEnabled(getDialog(), false, false, true);

                    // If saving fails, the error is logged and no dialog is shown; the controls
                    // stay in the locked state set just above.
                    if (!parameters.save(getActivity())) {
                        Log.e("smcloudservices", "Failed to save AllReceipts Parameters.");
                        return;
                    }

                    // First registration always shows the completion message; a reconnect started
                    // by the register button shows the update message; the automatic reconnect at
                    // dialog open shows nothing.
                    if (isFirstTime) {
                        dialogBuilder = new DialogBuilder(getActivity(), R.string.common_dialog_id).setTitle("").setMessage(getStringResource(R.string.title_complete));
                    } else if (notifyUpdate) {
                        dialogBuilder = new DialogBuilder(getActivity(), R.string.common_dialog_id).setTitle("").setMessage(getStringResource(R.string.title_complete_update_information));
                    } else {
                        return;
                    }
                } else {
                    // After a failure, the first registration unlocks both fields. A reconnect
                    // keeps the username locked and re-enables the password only if the user
                    // started it.
                    if (isFirstTime) {
                        setControlsEnabled(getDialog(), true, true, true);
                    } else {
                        setControlsEnabled(getDialog(), false, notifyUpdate, true);
                    }

                    dialogBuilder = new DialogBuilder(getActivity(), R.string.common_dialog_id).setTitle(result.getTitle()).setMessage(result.getMessage());
                }
                dialogBuilder.build().show(getFragmentManager());
            }
        };
    }

    /**
     * Returns an empty string when the fragment is detached, because executeRequest calls this
     * from a background thread that may finish after the activity is gone.
     */
    private String getStringResource(int id) {
        if (getActivity() == null) {
            return "";
        }
        return getActivity().getString(id);
    }

    /**
     * The register button is enabled when either field is enabled, and disabling the password
     * field also clears its hint. Example: (false, true, true) locks the username, enables the
     * password and register button, and lets the dialog be cancelled.
     */
    private void setControlsEnabled(Dialog dialog, boolean enabledUsernameEditText, boolean enabledPasswordEditText, boolean cancelable) {
        userNameEditText.setEnabled(enabledUsernameEditText);
        passwordEditText.setEnabled(enabledPasswordEditText);
        if (!enabledPasswordEditText) {
            passwordEditText.setHint("");
        }
        registerButton.setEnabled(enabledUsernameEditText || enabledPasswordEditText);
        dialog.setCancelable(cancelable);
    }

    /**
     * Runs on a background thread and turns one ApiRequest into an ApiResult. On success it also
     * merges the parsed values into parameters. statusCode stays -1 when a failure happens before
     * any response code is read.
     */
    private ApiResult executeRequest(ApiRequest request) {
        HttpURLConnection connection = null;
        int statusCode = -1;
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();

            connection.setRequestMethod(request.getMethod().toString());
            for (Map.Entry<String, String> header: request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setDoInput(true);
            // Chunk length 0 selects the default chunk size. A 10-second connect timeout is set,
            // but no read timeout is set here.
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0);
            connection.setConnectTimeout(10000);
            connection.connect();

            // The body is written only when the request carries one, after the connection is open.
            if (request.getBody() != null) {
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(request.getBody().toString().getBytes("UTF-8"));
                outputStream.flush();
                outputStream.close();
            }

            // If the second read also throws, the IOException handler below returns a result
            // titled "Error" that carries the exception's message.
            try {
                statusCode = connection.getResponseCode();
            } catch (IOException e) {
                // Read the status code a second time when the first attempt fails
                statusCode = connection.getResponseCode();
            }
            // Any code other than 200 counts as failure. Connect requests report invalid login
            // data, and every other operation asks the user to try again. The code is kept in the
            // result so that login() can tell a 4xx answer apart.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                Log.e("smcloudservices", "Status Code: " + statusCode);
                String title = getStringResource(R.string.title_failed_to_communicate_service);
                String message;
                if (request.getOperation() == ApiRequest.RequestOperation.Connect) {
                    message = getStringResource(R.string.message_invalid_login_data);
                } else {
                    message = getStringResource(R.string.message_try_again);
                }
                return new ApiResult(false, statusCode, title, message);
            }

            inputStreamReader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            reader = new BufferedReader(inputStreamReader);

            String string;
            // Lines are joined without separators; JSON parsing does not need the dropped line
            // breaks.
            String body = "";
            while ((string = reader.readLine()) != null) {
                body += string;
            }

            JSONObject object = new JSONObject(body);
            // A 200 reply carrying an "error" key is still a failure, but its status code stays
            // 200, so login() shows the generic failure dialog instead of the re-enter-password
            // one.
            if (object.has("error")) {
                Log.e("smcloudservices", body);

                String title = getStringResource(R.string.title_failed_to_communicate_service);
                String message = getStringResource(R.string.message_invalid_login_data);
                return new ApiResult(false, statusCode, title, message);
            }

            Map<ParameterKey, String> result;
            // Login replies carry retailer fields, while both device operations share one reply
            // format. The default branch throws an exception that the handlers below do not catch.
            switch (request.getOperation()) {
                case Login:
                    result = parseLoginResponse(body);
                    break;
                case Connect:
                case CreateAndConnect:
                    result = parseDeviceResponse(body);
                    break;
                default:
                    throw new UnsupportedOperationException("Unexpected operation [" + request.getOperation().toString() + "]");
            }
            // putAll overwrites only the keys present in the result, so the retailer name from the
            // login reply survives a later device reply.
            parameters.putAll(result);
        } catch (IOException e) {
            Log.e("smcloudservices", e.toString());
            return new ApiResult(false, statusCode, "Error", e.getLocalizedMessage());
        } catch (JSONException e) {
            Log.e("smcloudservices", e.toString());
            String title = getStringResource(R.string.title_failed_to_communicate_service);
            String message = getStringResource(R.string.message_invalid_login_data);
            return new ApiResult(false, statusCode, title, message);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("smcloudservices", e.toString());
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    Log.e("smcloudservices", e.toString());
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Reached only for a 200 reply with no "error" key that parsed correctly; title and
        // message are null because no dialog needs them.
        return new ApiResult(true, statusCode, null, null);
    }

    /**
     * Builds a GET to the login server authority. The double-brace maps are anonymous HashMap
     * subclasses that capture id and password as they are now.
     */
    private ApiRequest buildLoginRequest(final String id, final String password) {
        return new ApiRequest(ApiRequest.RequestOperation.Login, ApiRequest.HttpMethod.GET, "https",
                getStringResource(R.string.login_server_authority),
                "/api/login",
                new HashMap<String, String>() {{
                    put("User-Agent", "StarCloud");
                }},
                null,
                new HashMap<String, String>() {{
                    put("user_name", id);
                    put("password", password);
                }});
    }

    /**
     * A reply without "result" gives an empty map, so parameters stay unchanged but the request
     * still counts as a success. optString returns an empty string for a missing field, so each of
     * the four keys is put whenever "result" exists.
     */
    private Map<ParameterKey, String> parseLoginResponse(String content) throws JSONException {
        Map<ParameterKey, String> result = new HashMap<ParameterKey, String>();
        JSONObject jsonObject = new JSONObject(content);
        if (jsonObject.has("result")) {
            JSONObject subJsonObject = jsonObject.getJSONObject("result");
            String retailerSession = subJsonObject.optString("session");
            if (retailerSession != null) {
                result.put(ParameterKey.RETAILER_SESSION, retailerSession);
            }
            String retailerName = subJsonObject.optString("name");
            if (retailerName != null) {
                result.put(ParameterKey.RETAILER_NAME, retailerName);
            }
            String retailerKey = subJsonObject.optString("key");
            if (retailerKey != null) {
                result.put(ParameterKey.RETAILER_KEY, retailerKey);
            }
            String retailerId = subJsonObject.optString("retailer_id");
            if (retailerId != null)
                result.put(ParameterKey.RETAILER_ID, retailerId);
        }
        return result;
    }

    /**
     * First registration POSTs to /devices with key and session. A reconnect POSTs to
     * /devices/connect and also sends device_id. Values are read from parameters when this is
     * built, so in login() they already include the session merged from the login reply.
     */
    private ApiRequest buildDeviceRequest(final CloudServiceParameters parameters, final boolean isFirstTime) {
        ApiRequest.RequestOperation operation;
        String path;
        if (isFirstTime) {
            operation = ApiRequest.RequestOperation.CreateAndConnect;
            path = "/devices";
        } else {
            operation = ApiRequest.RequestOperation.Connect;
            path = "/devices/connect";
        }

        return new ApiRequest(operation, ApiRequest.HttpMethod.POST, "https",
                getStringResource(R.string.connection_server_authority), path,
                new HashMap<String, String>() {{
                    put("User-Agent", "StarCloud");
                }},
                null,
                new HashMap<String, String>() {{
                    put("key", parameters.get(ParameterKey.RETAILER_KEY));
                    put("session", parameters.get(ParameterKey.RETAILER_SESSION));
                    if (!isFirstTime) {
                        put("device_id", parameters.get(ParameterKey.DEVICE_ID));
                    }
                }});
    }

    /**
     * Unlike parseLoginResponse, getJSONObject throws when "result" is missing, so such a reply
     * becomes a JSONException failure in executeRequest.
     */
    private Map<ParameterKey, String> parseDeviceResponse(String content) throws JSONException {
        Map<ParameterKey, String> result = new HashMap<ParameterKey, String>();
        JSONObject jsonObject = new JSONObject(content);
        JSONObject subJsonObject = jsonObject.getJSONObject("result");
        String deviceSession = subJsonObject.optString("session");
        if (deviceSession != null) {
            result.put(ParameterKey.DEVICE_SESSION, deviceSession);
        }
        String retailerId = subJsonObject.optString("retailer_id");
        if (retailerId != null) {
            result.put(ParameterKey.RETAILER_ID, retailerId);
        }
        String deviceName = subJsonObject.optString("name");
        if (deviceName != null) {
            result.put(ParameterKey.DEVICE_NAME, deviceName);
        }
        String retailerkey = subJsonObject.optString("key");
        if (retailerkey != null) {
            result.put(ParameterKey.RETAILER_KEY, retailerkey);
        }
        String deviceId = subJsonObject.optString("device_id");
        if (deviceId != null) {
            result.put(ParameterKey.DEVICE_ID, deviceId);
        }

        return result;
    }

    /**
     * Logs in with the saved username, not the field's text. login is true when the user pressed
     * register, retryAfterChangingPassword is true when the password came from a retry or re-enter
     * dialog, and both are false for the automatic login at dialog open. On success it always
     * chains a device reconnect.
     */
    private void login(final String password, final boolean login, final boolean retryAfterChangingPassword) {
        final ApiRequest request = buildLoginRequest(getSavedUsername(), password);
        AsyncTask<Void, Void, ApiResult> task = new AsyncTask<Void, Void, ApiResult>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only attempts started by the user lock the controls here; onCreateDialog already
                // locked them before the automatic login.
                if (login || retryAfterChangingPassword) {
                    setControlsEnabled(getDialog(), false, false, false);
                }
            }

            @Override
            protected ApiResult doInBackground(Void... params) {
                // Without wifi or mobile connectivity it returns a made-up failure whose code lies
                // outside 400–499, so onPostExecute shows the failure dialog rather than the
                // re-enter-password one.
                if (!isNetworkConnected()) {
                    return new ApiResult(false, 1000, "", "");
                }
                return executeRequest(request);
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                super.onPostExecute(result);
                if (!resumed) {
                    return;
                }

                if (!result.isSuccess()) {
                    // A 4xx reply opens the re-enter-password dialog, and the password entered
                    // there comes back through onFragmentResult.
                    if (result.getStatusCode() >= 400 && result.getStatusCode() < 500) {
                        ReenterPasswordDialogFragment dialog = ReenterPasswordDialogFragment.newInstance(getActivity(), R.string.reenter_password_dialog_id, retryAfterChangingPassword);
                        dialog.callbackListener = CloudLoginDialogFragment.this;
                        dialog.show(getFragmentManager(), "");
                    } else {
                        DialogBuilder dialogBuilder;
                        // After a retry, the failure dialog offers Retry and carries the same
                        // password as its result string, so onFragmentResult can call login again
                        // with it.
                        if (retryAfterChangingPassword) {
                            dialogBuilder = new DialogBuilder(getActivity(), R.string.login_failed_after_retry_dialog_id)
                                    .setTitle(getString(R.string.title_star_cloud_service))
                                    .setMessage(getString(R.string.message_failed_to_login))
                                    .setPositiveButton("Retry").setNegativeButton("Cancel").setResultString(password).setCallbackListener(CloudLoginDialogFragment.this);
                        } else {
                            dialogBuilder = new DialogBuilder(getActivity(), R.string.login_failed_before_retry_dialog_id)
                                    .setTitle(getString(R.string.title_star_cloud_service))
                                    .setMessage(getString(R.string.message_failed_to_login));
                        }
                        dialogBuilder.build().show(getFragmentManager());
                    }
                    // The username stays locked after a failure because an account is already
                    // stored; the password field reopens only for a user-started attempt.
                    setControlsEnabled(getDialog(), false, login, true);
                } else {
                    // The dialog cannot be cancelled until the device task's onPostExecute sets
                    // cancelable back to true.
                    setControlsEnabled(getDialog(), false, false, false);

                    if (retryAfterChangingPassword) {
                        new DialogBuilder(getActivity(), R.string.common_dialog_id)
                                .setTitle(getStringResource(R.string.title_star_cloud_service))
                                .setMessage(getStringResource(R.string.message_login_success_after_changing_password)).build()
                                .show(getFragmentManager());
                    }

                    // Only newly entered passwords are saved; the automatic login reuses the
                    // stored one.
                    if (login || retryAfterChangingPassword) {
                        savePassword(password);
                    }

                    retailerNameView.setText(parameters.get(CloudServiceParameters.ParameterKey.RETAILER_NAME));
                    // Reconnects the device. notifyUpdate is set from login, so only a
                    // register-button login shows the update-complete message.
                    ApiRequest deviceRequest = buildDeviceRequest(parameters, false);
                    AsyncTask<Void, Void, ApiResult> task = createRequestTask(deviceRequest, false, login);
                    task.execute();
                }
            }
        };
        task.execute();
    }

    /**
     * First-time path, used when no parameters are stored. The username is saved before the
     * request, so it persists even if the login fails; the password is saved only after success.
     */
    private void submitLogin() {
        final String id = userNameEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        saveUsername(id);

        final ApiRequest request = buildLoginRequest(id, password);
        AsyncTask<Void, Void, ApiResult> task = new AsyncTask<Void, Void, ApiResult>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setControlsEnabled(getDialog(), false, false, false);
            }

            @Override
            protected ApiResult doInBackground(Void... params) {
                return executeRequest(request);
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                super.onPostExecute(result);
                if (!resumed) {
                    return;
                }

                if (!result.isSuccess()) {
                    new DialogBuilder(getActivity(), R.string.common_dialog_id).setTitle(result.getTitle()).setMessage(result.getMessage()).build().show(getChildFragmentManager());
                    // After a failure both fields and the register button reopen so the user can
                    // correct the credentials.
                    setControlsEnabled(getDialog(), true, true, true);
                } else {
                    savePassword(password);
                    retailerNameView.setText(parameters.get(CloudServiceParameters.ParameterKey.RETAILER_NAME));
                    // On success the create-and-connect task is handed unstarted to a
                    // non-cancellable message dialog as its positive action. The negative action
                    // is a null-request task that only unlocks the inputs.
                    MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(getStringResource(R.string.title_login_success),
                            getStringResource(R.string.message_login_success), "OK");
                    ApiRequest deviceRequest = buildDeviceRequest(parameters, true);
                    AsyncTask<Void, Void, ApiResult> task = createRequestTask(deviceRequest, true, false);
                    messageDialogFragment.positiveTask = task;
                    messageDialogFragment.negativeTask = createRequestTask(null, true, false);
                    messageDialogFragment.setCancelable(false);
                    messageDialogFragment.show(getFragmentManager(), "");
                }
            }
        };

        task.execute();
    }

    /**
     * The four credential helpers call getActivity() without a null check, so they must run only
     * while the fragment is attached.
     */
    private String getSavedUsername() {
        SharedPreferences preferences = getActivity().getSharedPreferences("AllReceiptsParameters", Context.MODE_PRIVATE);
        return preferences.getString(USERNAME_KEY, "");
    }

    private void saveUsername(String username) {
        SharedPreferences preferences = getActivity().getSharedPreferences("AllReceiptsParameters", Context.MODE_PRIVATE);
        // apply() writes asynchronously; the in-memory preferences see the new value at once.
        preferences.edit().putString(USERNAME_KEY, username).apply();
    }

    /**
     * Returns an empty string when nothing is stored, which callers treat the same as no saved
     * password.
     */
    private String getSavedPassword() {
        SharedPreferences preferences = getActivity().getSharedPreferences("AllReceiptsParameters", Context.MODE_PRIVATE);
        return preferences.getString(PASSWORD_KEY, "");
    }

    private void savePassword(String password) {
        SharedPreferences preferences = getActivity().getSharedPreferences("AllReceiptsParameters", Context.MODE_PRIVATE);
        preferences.edit().putString(PASSWORD_KEY, password).apply();
    }

    /**
     * Chooses the welcome-page resource from the lowercased package name. Unmatched names fall to
     * the default, which picks the same resource as the third case.
     */
    private void openCloudServicePage() {
        int resId = 0;

        String packageName = getActivity().getPackageName().toLowerCase();
        switch (packageName) {
            case "jp.star_m.passprnt":
                resId = R.string.welcome_PassPRNT_url;
                break;
            case "com.starmicronics.starwebprnt":
            case "com.starmicronics.starwebprntpaid":
                resId = R.string.welcome_WebPRNT_url;
                break;
            case "com.StarMicronics.StarIOSDK":
                resId = R.string.welcome_StarPRNT_sdk_url;
                break;
            default:
                resId = R.string.welcome_StarPRNT_sdk_url;
                break;
        }

        Uri uri = Uri.parse(getStringResource(resId) + "1.4.1");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * A non-empty username is added as a percent-encoded login parameter; for example "a b@c"
     * becomes "?login=a%20b%40c".
     */
    private void openWebDashboard() {
        String userName = userNameEditText.getText().toString();

        String param = "";
        if (!userName.isEmpty()) {
            param = "?login=" + Uri.encode(userName);
        }

        Uri uri = Uri.parse("https://" + getStringResource(R.string.login_server_authority) + "/login" + param);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Reports connectivity only when the wifi or mobile network is CONNECTED. A missing
     * NetworkInfo counts as UNKNOWN, and other network types are not checked.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifiState = NetworkInfo.State.UNKNOWN;
        if (wifi != null) {
            wifiState = wifi.getState();
        }

        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobileState = NetworkInfo.State.UNKNOWN;
        if (mobile != null) {
            mobileState = mobile.getState();
        }

        return mobileState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTED;
    }

    /* package */ DialogInterface.OnDismissListener getDismissListener() {
        return dismissListener;
    }

    /* package */ void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Dispatches by comparing fragmentId with dialog-id string resources. Both accepted answers
     * re-run login as a retry with the returned password. Cancel presses, and any result arriving
     * while paused, are ignored.
     */
    @Override
    public void onFragmentResult(String fragmentId, Bundle result) {
        if (!resumed) {
            return;
        }

        if (getString(R.string.login_failed_after_retry_dialog_id).equals(fragmentId)) {
            if (!result.getBoolean("IsPressedPositive")) {
                return;
            }
            login(result.getString("String"), false, true);
        } else if (getString(R.string.reenter_password_dialog_id).equals(fragmentId)) {
            if (!result.getBoolean("IsPressedOk")) {
                return;
            }
            login(result.getString("Password"), false, true);
        }
    }

    /**
     * Views must be looked up before the setControlsEnabled and login calls below, because those
     * read the fields directly.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_setting, null);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Requested before the dialog is shown. The transparent window background lets the
        // inflated layout supply its own background.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        registerButton = (Button) view.findViewById(R.id.registButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stored parameters are reloaded on every click: if none exist it runs the
                // first-time submitLogin, otherwise login with the typed password and login set to
                // true.
                CloudServiceParameters loadedParameters = new CloudServiceParameters();
                loadedParameters.load(getActivity());

                if (loadedParameters.isEmpty()) {
                    submitLogin();
                } else {
                    String password = passwordEditText.getText().toString();
                    login(password, true, false);
                }
            }
        });
        userNameEditText = (EditText)view.findViewById(R.id.userNameEditText);
        userNameEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwordEditText = (EditText)view.findViewById(R.id.passwordEditText);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        TextWatcher textWatcher = new TextWatcher () {
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {}
            public void onTextChanged (CharSequence s, int start, int before, int count) {}
            public void afterTextChanged (Editable s) {
                // Disables the button when either field is empty. Otherwise it enables the button
                // unless a retailer name and a saved password both exist; in that case it leaves
                // the state set by setControlsEnabled untouched.
                if (userNameEditText.getText().toString().length() == 0 || passwordEditText.getText().toString().length() == 0) {
                    registerButton.setEnabled(false);
                } else {
                    String password = getSavedPassword();
                    if (parameters.get(ParameterKey.RETAILER_NAME) != null && password != null && !password.isEmpty()) {
                        return;
                    }
                    registerButton.setEnabled(true);
                }
            }
        };
        userNameEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);

        retailerNameView = (TextView) view.findViewById(R.id.retailerName);
        deviceNameView = (TextView) view.findViewById(R.id.deviceName);
        deviceIdView = (TextView) view.findViewById(R.id.deviceId);

        ImageButton seeWeb = (ImageButton) view.findViewById(R.id.showCloudServicePageButton);
        seeWeb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openCloudServicePage();
            }
        });

        ImageButton webLast = (ImageButton) view.findViewById(R.id.showWebDashboardButton);
        webLast.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openWebDashboard();
            }
        });

        // Three starting states: nothing stored enables everything; stored parameters without a
        // password enable only the password field and show a toast; stored parameters with a
        // password lock the inputs and start the automatic login.
        CloudServiceParameters loadedParameters = new CloudServiceParameters();
        loadedParameters.load(getActivity());
        String password = getSavedPassword();
        if (loadedParameters.isEmpty()) {
            parameters = new CloudServiceParameters();
            setControlsEnabled(dialog, true, true, true);
        } else {
            parameters = loadedParameters;
            retailerNameView.setText(loadedParameters.get(CloudServiceParameters.ParameterKey.RETAILER_NAME));
            deviceIdView.setText(parameters.get(CloudServiceParameters.ParameterKey.DEVICE_ID));
            deviceNameView.setText(parameters.get(CloudServiceParameters.ParameterKey.DEVICE_NAME));
            if (password == null || password.isEmpty()) {
                setControlsEnabled(dialog, false, true, true);
                Toast.makeText(getActivity(), getStringResource(R.string.toast_input_password), Toast.LENGTH_LONG).show();
            } else {
                setControlsEnabled(dialog, false, false, true);
                login(password, false, false);
            }
        }

        // Setting the username last fires the TextWatcher. With nothing stored and an empty
        // password field, this disables the register button that setControlsEnabled had just
        // enabled.
        String id = getSavedUsername();
        userNameEditText.setText(id);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The external listener runs first, then the framework's own dismiss handling.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Makes the dialog cancellable again, because an onPostExecute arriving while paused
        // returns early and would never restore the controls.
        setCancelable(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }
}
