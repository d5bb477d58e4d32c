/*
 * Runs a three-step reward request against the server from ServerConfig. requestInit posts the
 * reward key to /api/v1/request/init; initCallback reads that reply and posts a hashed,
 * Base64-wrapped body to /api/v1/request/start; startCallback does the same for
 * /api/v1/request/reward; rewardCallback passes the returned reward key to listener.onRequest.
 * Every POST goes through HttpTask, and every reply passes through parseResponse, which ends the
 * chain on any non-zero code. The one shared instance holds the API key, listener and ad-id info
 * that init sets, so init must run before requestInit.
 */
package com.evrazo.aos_zena2d_sdk;

import callback.AdResponseCallback;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.evrazo.aos_zena2d_sdk.listener.IListenerApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

class ApiClient {
    /**
     * Created on the first getInstance call and reused after that, so apiKey, listener and
     * adIdInfo carry over between requests.
     */
    private static ApiClient instance;
    /**
     * Set only by fetchAdId's callbacks. It stays null before the lookup finishes and after a
     * failed lookup, and getAdId treats null as having no ad id.
     */
    private AdvertisingIdHelper.AdvertisingIdInfo adIdInfo;
    private String apiKey;
    private IListenerApi listener;

    /**
     * Reports "no adid" and returns null when the id is unknown or limit-ad-tracking is on.
     * Callers stop on an empty result, so the error has already been reported by the time they
     * return.
     */
    private String getAdId() {
        if(adIdInfo == null || adIdInfo.isLimitAdTrackingEnabled()) {
            listener.onError("no adid", "");
            return null;
        } else {
            return adIdInfo.getId();
        }
    }

    /**
     * Appends apiKey to the message before hashing. BigInteger(1, ...) reads the digest as a
     * positive number, which would drop leading zero bytes; %064x pads back to 64 hex digits, so a
     * digest starting 0x00 0x1f still gives a string starting "001f".
     */
    private String sha256(String message, String apiKey) throws NoSuchAlgorithmException{
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update((message+apiKey).getBytes());
        return String.format("%064x", new BigInteger(1, digest.digest()));
    }

    /**
     * Builds the hash salt from the last three characters of each input. For apiKey "abcdef",
     * rewardKey "rk123" and uuid "u-xyz" the result is "def123xyz". Each input must be non-null
     * and at least three characters long, or substring throws.
     */
    private String buildSaltSuffix(String apiKey, String rewardKey, String uuid) {
        return apiKey.substring(apiKey.length() - 3) + rewardKey.substring(rewardKey.length() - 3) + uuid.substring(uuid.length() - 3);
    }

    /**
     * rewardKey and requestId come from the previous step's reply, so they are carried forward
     * from init to start to reward.
     */
    private String buildEncodedBody(String uuid, JSONObject jsonObject) {
        String rewardKey = ViewUtils.getJsonString(jsonObject, "rewardKey");
        String requestId = ViewUtils.getJsonString(jsonObject, "requestId");
        String apiKey = buildSaltSuffix(this.apiKey, rewardKey, uuid);

        JSONObject requestBody = new JSONObject();
        ViewUtils.put(requestBody, "rewardKey", rewardKey);
        ViewUtils.put(requestBody, "requestId", requestId);
        ViewUtils.put(requestBody, "platform", PlatformUtils.getPlatform(1));

        // Device info is read fresh from Zena2d on each call, and the radio version is added under
        // "BAND" before the info is nested as "device".
        JSONObject deviceInfo = ViewUtils.parseJson(Zena2d.getInstance().getDeviceInfo());
        ViewUtils.put(deviceInfo, "BAND", Zena2d.getInstance().getRadioVersion());
        try {
            requestBody.put("device", deviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The hash is taken over the body before "encrypted" is added. If SHA-256 is unavailable,
        // the body is sent without that field.
        try {
            String encodedEncrypted = sha256(requestBody.toString(), apiKey);
            ViewUtils.put(requestBody, "encrypted", encodedEncrypted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The whole body, hash included, is Base64-encoded without line breaks and wrapped as
        // {"encoded": ...}. This is the same shape that unwrapResponse accepts on replies.
        String encodedBase64 = Base64.encodeToString(requestBody.toString().getBytes(), Base64.NO_WRAP);
        JSONObject encodedBody = new JSONObject();
        ViewUtils.put(encodedBody, "encoded", encodedBase64);

        return encodedBody.toString();
    }

    /**
     * Returns the parsed reply only when its code is 0. Every other case calls listener.onError
     * and returns null, and callers take null as the end of the chain.
     */
    private JSONObject parseResponse(String response) {
        if(null == response) {
            listener.onError("RESPONSE_ERROR", "null");
            return null;
        } else {
            JSONObject json = ViewUtils.parseJson(response);

            String message = ViewUtils.getJsonString(json, "message");
            int code;
            // A missing or non-numeric code is caught and becomes -1. That value matches no case,
            // so the server's own message is reported.
            try {
                code = json.getInt("code");
            } catch (Exception e) {
                e.printStackTrace();
                code = -1;
            }
            // Known codes replace the server message with a fixed name; unlisted codes reach
            // onError with the message as sent. The cases that return early report in the same way
            // as those that break.
            switch(code) {
                case 0:
                    return json;
                case 10003:
                    message = "NOT_FOUND_APP";
                    break;
                case 10004:
                    message = "NOT_FOUND_APP_REWARD";
                    break;
                case 10005:
                    message = "NOT_FOUND_REQUEST_INIT";
                    break;
                case 10006:
                    message = "NOT_FOUND_REQUEST_START";
                    break;
                case 20006:
                    message = "INVALID_APIKEY";
                    listener.onError(message, "");
                    return null;
                case 20007:
                    message = "INVALID_USERID";
                    listener.onError(message, "");
                    return null;
                case 30005:
                    message = "BLACK_USER_ID";
                    listener.onError(message, "");
                    return null;
                case 30006:
                    message = "MAX_USER_ID";
                    listener.onError(message, "");
                    return null;
                case 99998:
                    message = "DB_ERROR";
                    break;
                case 99999:
                    message = "UNKNOWN";
                    break;
            }
            listener.onError(message, "");
            return null;
        }
    }

    /**
     * Posts one body to one URL with the ad id and API key as headers. The reply text goes to
     * callback.onSuccess; if an exception is thrown, a message goes to callback.onError instead.
     */
    private class HttpTask extends BackgroundTask<String, String> {
        private String userId;
        private String apiKey;
        private String url;
        private AdResponseCallback callback;
        /**
         * Set by handleError so that onPostExecute skips onSuccess once an error has been
         * reported.
         */
        private boolean failed = false;

        private HttpTask(String adId, String apiKey, String url, AdResponseCallback callback) {
            this.userId = adId;
            this.apiKey = apiKey;
            this.url = url;
            this.callback = callback;
        }

        /**
         * Reports with code -1 and no tag. The message starts with the exception type.
         */
        private void handleError(Exception e, String message) {
            e.printStackTrace();
            failed = true;
            callback.onError(-1, null, message);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(final String data) {
            String result = null;
            HttpURLConnection connection = null;
            OutputStream os = null;
            InputStream is = null;
            BufferedReader br = null;

            try {
                URL url = new URL(this.url);
                connection = (HttpURLConnection) url.openConnection();
                // Connecting and reading each wait up to 20 seconds; running past either limit
                // surfaces as the SocketTimeoutException caught below.
                connection.setReadTimeout(20000);
                connection.setConnectTimeout(20000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("USER_ID", userId);
                connection.setRequestProperty("API_KEY", apiKey);

                byte[] postData = data.getBytes(StandardCharsets.UTF_8);

                os = connection.getOutputStream();
                os.write(postData);
                os.close();

                int responseCode = connection.getResponseCode();
                // Any 2xx code reads the normal stream and other codes read the error stream, so a
                // server error body still reaches the callback and parseResponse. If there is no
                // error body, getErrorStream can return null, and the resulting
                // NullPointerException falls to the generic catch.
                if(HttpURLConnection.HTTP_OK <= responseCode && HttpURLConnection.HTTP_MULT_CHOICE > responseCode) {
                    is = connection.getInputStream();
                } else {
                    is = connection.getErrorStream();
                }
                br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                result = sb.toString();
            } catch (ConnectException e) {
                handleError(e, "ConnectException : " + e.getLocalizedMessage());
            } catch (SocketTimeoutException e) {
                handleError(e, "SocketTimeoutException : " + e.getLocalizedMessage());
            } catch (IOException e) {
                handleError(e, "IOException : " + e.getLocalizedMessage());
            } catch (Exception e) {
                handleError(e, "Exception : " +e.getLocalizedMessage());
            } finally {
                // Disconnect runs whether or not the request succeeded.
                if(connection != null) connection.disconnect();
                try {
                    if(os != null)  os.close();
                    if(br != null) br.close();
                } catch (IOException e) {
                    handleError(e, "IOException");
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            // On error the result is null; returning here keeps an error from being followed by a
            // success call.
            if(failed) return;
            // Code and tag are fixed at -1 and null; the callbacks use only the response text.
            callback.onSuccess(-1, null, result);
        }
    }
    /**
     * Responses may come wrapped as {"encoded": base64}. Without that field, the raw response is
     * given back as it came.
     */
    private String unwrapResponse(String response) {
        String encodedBase64 = ViewUtils.getJsonString(ViewUtils.parseJson(response), "encoded");
        if(encodedBase64 == null) return response;
        byte[] decodedBytes = Base64.decode(encodedBase64, Base64.DEFAULT);
        return new String(decodedBytes);
    }

    /**
     * Last step: the reply is unwrapped and checked, and its rewardKey goes to listener.onRequest
     * with an empty second argument.
     */
    private AdResponseCallback rewardCallback    = new AdResponseCallback() {
        @Override
        public void onSuccess(int code, String tag, String response) {
            JSONObject jsonObject = parseResponse(unwrapResponse(response));
            if(jsonObject == null) return;
            String rewardKey = ViewUtils.getJsonString(jsonObject, "rewardKey");
            listener.onRequest(rewardKey, "");
        }

        @Override
        public void onError(int code, String tag, String failMessage) {
            listener.onError(failMessage, "");
        }
    };

    /**
     * Second step: unlike initCallback, it unwraps an {"encoded": ...} reply before parsing. It
     * then forwards the reply's uuid, rewardKey and requestId to /api/v1/request/reward.
     */
    private AdResponseCallback startCallback     = new AdResponseCallback() {
        @Override
        public void onSuccess(int code, String tag, String response) {
            JSONObject jsonObject = parseResponse(unwrapResponse(response));
            if(jsonObject == null) return;
            String baseUrl = ServerConfig.getBaseUrl();
            // An empty base URL ends the chain here without any listener call.
            if(TextUtils.isEmpty(baseUrl)) {
                return;
            }
            String uuid = ViewUtils.getJsonString(jsonObject, "uuid");
            // The body is built before the ad id and API key are checked. If either is missing,
            // the body is dropped and getAdId or getApiKey has already reported the problem.
            String encodedEncrypted = buildEncodedBody(uuid, jsonObject);
            String userId = getAdId();
            if(TextUtils.isEmpty(userId)) return;
            String apiKey = getApiKey();
            if(apiKey == null) return;
            new HttpTask(userId, apiKey, baseUrl + "/api/v1/request/reward", rewardCallback)
                    .execute(encodedEncrypted);
        }

        @Override
        public void onError(int code, String tag, String failMessage) {
            listener.onError(failMessage, "");
        }
    };

    /**
     * First step: the init reply is parsed as plain JSON without unwrapping, and its uuid salts
     * the body posted to /api/v1/request/start.
     */
    private AdResponseCallback initCallback      = new AdResponseCallback() {
        @Override
        public void onSuccess(int code, String tag, String response) {
            JSONObject jsonObject = parseResponse(response);
            if(jsonObject == null) return;
            String baseUrl = ServerConfig.getBaseUrl();
            if(TextUtils.isEmpty(baseUrl)) {
                return;
            }
            String uuid = ViewUtils.getJsonString(jsonObject, "uuid");
            String encodedEncrypted = buildEncodedBody(uuid, jsonObject);
            String userId = getAdId();
            if(TextUtils.isEmpty(userId)) return;
            String apiKey = getApiKey();
            if(apiKey == null) return;
            new HttpTask(userId, apiKey, baseUrl + "/api/v1/request/start", startCallback)
                    .execute(encodedEncrypted);
        }

        @Override
        public void onError(int code, String tag, String failMessage) {
            listener.onError(failMessage, "");
        }
    };

    /**
     * Both outcomes end in notifyInit. A failure clears any id left from an earlier init.
     */
    private void fetchAdId(Activity activity) {
        AdvertisingIdHelper.fetchAdvertisingId(activity, new AdvertisingIdHelper.AdvertisingIdListener() {
            @Override
            public void onAdvertisingIdClientFinish(final AdvertisingIdHelper.AdvertisingIdInfo idInfo) {
                adIdInfo = idInfo;
                notifyInit();
            }

            @Override
            public void onAdvertisingIdClientFail(final Exception exception) {
                adIdInfo = null;
                notifyInit();
            }
        });
    }

    /**
     * Reports "no apikey" and returns null when the key is null or empty.
     */
    private String getApiKey() {
        if(TextUtils.isEmpty(apiKey)) {
            listener.onError("no apikey", "");
            return null;
        } else {
            return apiKey;
        }
    }

    static ApiClient getInstance() {
        if(instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private ApiClient() {

    }

    /**
     * Goes through getAdId, so a missing id produces both onError("no adid") and onInit(false, "no
     * adid").
     */
    private void notifyInit() {
        if(TextUtils.isEmpty(getAdId())) {
            listener.onInit(false, "no adid");
        } else {
            listener.onInit(true, "SUCCESS");
        }
    }

    /**
     * Stores the key and listener before starting the ad-id lookup, because notifyInit calls the
     * listener when the lookup finishes. Calling init again replaces both and starts a new lookup.
     */
    void init(Activity activity, String apiKey, IListenerApi listener) {
        this.apiKey = apiKey;
        SdkHolder.getInstance().register(listener);
        this.listener = listener;
        fetchAdId(activity);
    }

    /**
     * Only logs if init has not set a listener. The init body is plain JSON {"rewardKey": ...},
     * not hashed or wrapped like the later steps. Checks run in order: reward key, then ad id,
     * then API key, and only the first failure is reported. An empty base URL reports nothing.
     */
    void requestInit(String rewardKey) {
        if(this.listener == null) {
            Log.e("zena2d", "check call zena2d.initApi : no Request apiListener");
            return;
        }

        if(TextUtils.isEmpty(rewardKey)) {
            listener.onError("no rewardKey", "");
            return;
        }

        String userId = getAdId();
        if(TextUtils.isEmpty(userId)) return;
        String apiKey = getApiKey();
        if(apiKey == null) return;

        String baseUrl = ServerConfig.getBaseUrl();
        if(TextUtils.isEmpty(baseUrl)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        ViewUtils.put(jsonObject, "rewardKey", rewardKey);

        String data = jsonObject.toString();
        new HttpTask(userId, apiKey, baseUrl + "/api/v1/request/init", initCallback)
                .execute(data);
    }
}
