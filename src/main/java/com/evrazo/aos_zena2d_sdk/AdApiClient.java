/*
 * Builds JSON request bodies for install, action, coordinate, event, user-event and eth calls and
 * posts them on background threads through PostTask, whose result or failure text goes to
 * SdkHolder.notifyResult with the request id, tag and callback type. buildParams supplies the
 * shared id fields. Each report method adds its own fields with ViewUtils.put and picks its path
 * from ServerConfig. downloadFile runs DownloadTask, which resumes into a .tmp file, renames it on
 * success, registers it with FileCacheManager and hands it to the file callback for its type. The
 * client is a lazily created singleton.
 */
package com.evrazo.aos_zena2d_sdk;

import callback.AdFileCallback;

import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdApiClient {
    private static AdApiClient instance;
    /**
     * Creates the shared client on the first call and returns that same object on later calls.
     */
    public static AdApiClient getInstance(){
        if(instance == null)
            instance = new AdApiClient();
        return instance;
    }

    /**
     * Null arguments are left out of the JSON rather than written as null, so callers pass null
     * for fields a request does not carry; e.g. reportAction passes null for serverUrl and its
     * body holds only ADID, MedID and BidID. On a fresh object, accumulate stores each key as a
     * plain value.
     */
    private JSONObject buildParams(String adid, String medid, String bidid, String serverUrl){
        //서버로 보낼 params json 생성
        JSONObject json = new JSONObject();
        try{
            if(adid != null)
                json.accumulate("ADID", adid);
            if(medid != null)
                json.accumulate("MedID", medid);
            if(bidid != null)
                json.accumulate("BidID", bidid);
            if(serverUrl != null)
                json.accumulate("URL", serverUrl);
        } catch(JSONException e){
            // A JSON failure is only printed, and the object built so far is still returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Radio version, then a marker and one letter per active state in the fixed order e, s, r, b,
     * m. With the keyboard used and paused this gives version + "❌" + "er". With no state set, the
     * radio version is returned unchanged.
     */
    private String getBandString() {
        String band = Zena2d.getInstance().getRadioVersion();
        StringBuilder sb = new StringBuilder();
        if(Zena2d.getInstance().isKeyboardUsed()){
            sb.append("e");
        }
        if(Zena2d.getInstance().isRooted()){
            sb.append("s");
        }
        if(Zena2d.getInstance().isPaused()){
            sb.append("r");
        }
        if(Zena2d.getInstance().isBusyBoxFound()){
            sb.append("b");
        }
        if(Zena2d.getInstance().isInPipOrMultiWindow()){
            sb.append("m");
        }
        if(sb.length() > 0){
            band += "❌";
            band += sb;
        }
        return band;
    }

    //서버에 설치보고.
    void reportInstall(int requestId, String adId, String medId, SdkHolder.RequestType callback) {
        // The install body starts from ADID and MedID only, then adds the product name for the
        // request id, install time, band string, platform, base64 device info, app version, the
        // fixed SDK version and the default locale's country code.
        JSONObject json = buildParams(adId, medId, null, null);
        ViewUtils.put(json, "Product", ProductType.getProductName(requestId));
        ViewUtils.put(json, "InstallTime", Zena2d.getInstance().getInstallTime());
        ViewUtils.put(json, "Band", getBandString());
        ViewUtils.put(json, "Platform", PlatformUtils.getPlatform(1));
        ViewUtils.put(json, "DeviceInfo", Zena2d.getInstance().getDeviceInfoBase64());
        ViewUtils.put(json, "AppVersion", Zena2d.getInstance().getAppInfo());
        ViewUtils.put(json, "SDKVersion", "1.3.9");
        ViewUtils.put(json, "Country", Locale.getDefault().getCountry());
        String params = json.toString();
        PostTask postTask = new PostTask(requestId, medId, ServerConfig.getServerUrl() + ServerConfig.getInstallPath(), callback);
        postTask.execute(params);
    }

    //서버에 액션보고
    void reportAction(int requestId, String adId, String medId, String bidId, SdkHolder.RequestType callback){
        // Sends only the three id fields, and medId doubles as the tag passed back through
        // notifyResult.
        JSONObject json = buildParams(adId, medId, bidId, null);
        String params = json.toString();
        PostTask postTask = new PostTask(requestId, medId, ServerConfig.getServerUrl() + ServerConfig.getActionPath(), callback);
        postTask.execute(params);
    }

    /**
     * Same id fields as reportAction plus the Coord string, posted to the coord path.
     */
    void reportCoord(int requestId, String adId, String medId, String bidId, String coord, SdkHolder.RequestType callback){
        JSONObject json = buildParams(adId, medId, bidId, null);
        ViewUtils.put(json, "Coord", coord);
        String params = json.toString();
        PostTask postTask = new PostTask(requestId, medId, ServerConfig.getServerUrl() + ServerConfig.getCoordPath(), callback);
        postTask.execute(params);
    }

    /**
     * Differs from reportCoord by also sending serverUrl as the URL field and posting to the
     * coord-url path.
     */
    void reportCoordWithUrl(int requestId, String adId, String medId, String bidId, String serverUrl, String coord, SdkHolder.RequestType callback){
        JSONObject json = buildParams(adId, medId, bidId, serverUrl);
        ViewUtils.put(json, "Coord", coord);
        String params = json.toString();
        PostTask postTask = new PostTask(requestId, medId, ServerConfig.getServerUrl() + ServerConfig.getCoordUrlPath(), callback);
        postTask.execute(params);
    }

    /**
     * Carries only ADID and uses the fixed request id -2 with a null tag, the same pair the eth
     * calls use.
     */
    void reportUserEvent(String adId, SdkHolder.RequestType callback){
        JSONObject json = buildParams(adId, null, null, null);
        String params = json.toString();
        PostTask postTask = new PostTask(-2, null, ServerConfig.getServerUrl() + ServerConfig.getUserEventPath(), callback);
        postTask.execute(params);
    }

    /**
     * serverUrl is the remote source and fullPath the local destination without the .tmp suffix;
     * view and position are only carried through to the file callback.
     */
    void downloadFile(String serverUrl, String fullPath, SdkHolder.FileType fileType, View view, int position){
        DownloadTask task = new DownloadTask(fileType, view, position, serverUrl);
        task.execute(fullPath);
    }

    /**
     * The cancelled flag is set only by onError and makes onPostExecute skip the rename and
     * callback, so a failed download leaves its partial .tmp file in place, and a later call for
     * the same path resumes from its length.
     */
    class DownloadTask extends BackgroundTask<String, File> {
        private boolean cancelled = false;
        private SdkHolder.FileType fileType;
        private int position;
        private View view;
        private String url;

        DownloadTask(SdkHolder.FileType fileType, View view, int position, String url){
            this.fileType = fileType;
            this.view = view;
            this.position = position;
            this.url = url;
        }

        /**
         * Passes the exception message and position to the callback registered for fileType, then
         * drops the view reference.
         */
        private void onError(Exception e) {
            cancelled = true;
            if(fileType != null){
                AdFileCallback fileCallback = SdkHolder.getInstance().getFileCallback(fileType);
                if(fileCallback != null){
                    fileCallback.onFileError(e.getMessage(), position);
                }
            }
            view = null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected File doInBackground(String param) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            // Data is written to path + ".tmp", so a partial file never appears under the final
            // name.
            File file = new File(param + ".tmp");
            try {
                URL url = new URL(this.url);
                inputStream = url.openStream();
                // Skips as many bytes of the remote stream as the .tmp file already holds, then
                // appends from there; e.g. a 3000-byte leftover skips the first 3000 bytes of the
                // response.
                inputStream.skip(file.length());
                fileOutputStream = new FileOutputStream(file, true);

                byte[] buffer = new byte[8192];
                int len;
                // Copies in 8192-byte chunks until read returns no more bytes.
                while ((len = inputStream.read(buffer)) > 0) {
                    // fileOutputStream으로 읽어온 데이터를 파일로 씁니다.
                    if (cancelled) break;
                    fileOutputStream.write(buffer, 0, len);
                }
                fileOutputStream.flush(); // stream의 남은 데이터 기록.
            }
            catch(Exception e){
                onError(e);
            }
            finally {
                // Both streams are closed whether or not the copy failed, and a close failure is
                // reported like a download failure.
                try{
                    if(fileOutputStream != null){
                        fileOutputStream.close();
                    }
                    if(inputStream != null){
                        inputStream.close();
                    }
                }
                catch(IOException e1){
                    onError(e1);
                }
            }
            // The File is returned even after an error, so onPostExecute tells failures apart by
            // the cancelled flag, not by null.
            return file;
        }

        @Override
        protected void onPostExecute(File arg) {
            if(cancelled) return;
            if(arg != null) {
                // Strips the trailing ".tmp", e.g. cache/Zena2d/a.mp4.tmp becomes
                // cache/Zena2d/a.mp4.
                File rename = new File(arg.getPath().substring(0, arg.getPath().length() - ".tmp".length()));
                arg.renameTo(rename);
                // The renamed file is registered with FileCacheManager before the callback
                // receives it.
                FileCacheManager.getInstance().addFile(rename);
                if(fileType != null){
                    AdFileCallback fileCallback = SdkHolder.getInstance().getFileCallback(fileType);
                    if(fileCallback != null) {
                        fileCallback.onFileReady(rename, view, position);
                    }
                }
                view = null;
            }
        }
    }

    //send post data to url in the background.
    class PostTask extends BackgroundTask<String, String> {
        /**
         * Set by onError so that onPostExecute does not send a second result for the same request.
         */
        private boolean cancelled = false;
        private int requestId;
        private String tag;
        private String url;
        private SdkHolder.RequestType callback;

        PostTask(int requestId, String tag, String url, SdkHolder.RequestType callback){
            this.requestId = requestId;
            this.tag = tag;
            this.url = url;
            this.callback = callback;
        }

        /**
         * Sends the failure text through notifyResult at once; because cancelled has just become
         * true, the last argument is false here, while onPostExecute passes true.
         */
        private void onError(Exception e, String localizedMessage){
            e.printStackTrace();
            cancelled = true;
            SdkHolder.getInstance().notifyResult(callback, requestId, tag, localizedMessage, !cancelled);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String arg) {
            String responseString = null;
            HttpURLConnection uc = null;
            OutputStream os = null;
            BufferedReader bufferedReader = null;
            try {
                uc = (HttpURLConnection)new URL(url).openConnection(); //url의 URLConnection 참조값 얻기
                // Connecting and reading each wait at most 20 seconds before a
                // SocketTimeoutException.
                uc.setReadTimeout(20_000);
                uc.setConnectTimeout(20_000);

                uc.setDoOutput(true);   //outpust stream 사용
                uc.setDoInput(true);    //input stream 사용
                uc.setRequestProperty("Content-Type", "application/json");   //요청정보의 content type 명시

                byte[] outputInBytes = arg.getBytes(StandardCharsets.UTF_8);
                os = uc.getOutputStream();  //출력 stream 참조값 얻기

                os.write(outputInBytes);
                os.close();                 //출력 stream close

                // The status code itself is ignored; an error status surfaces when getInputStream
                // throws an IOException, which leads to onError.
                uc.getResponseCode();    //http status code 요청

                // HTTP body의 내용을 읽음.
                InputStream inputStream = uc.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                StringBuilder sb = new StringBuilder();
                // readLine drops line breaks, so a multi-line response is joined into one string.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                bufferedReader.close();
                responseString = sb.toString();
            } catch (ConnectException e) {
                // Each handler puts the exception type in front of the message sent to
                // notifyResult; ConnectException and SocketTimeoutException must be caught before
                // IOException, which they extend.
                onError(e, "ConnectException : " + e.getLocalizedMessage());
            } catch (SocketTimeoutException e) {
                onError(e, "SocketTimeoutException : " + e.getLocalizedMessage());
            } catch (IOException e) {
                onError(e, "IOException : " + e.getLocalizedMessage());
            }
            catch(Exception e){
                onError(e, "Exception : " + e.getLocalizedMessage());
            }
            finally {
                // A close failure after a successful read also calls onError, which sets
                // cancelled, so a failure report replaces the success report.
                try{
                    if(uc != null) uc.disconnect();
                    if(os != null) os.close();
                    if(bufferedReader != null) bufferedReader.close();
                }
                catch(IOException e) {
                    onError(e, "IOException");
                }
            }
            // Null after any failure.
            return responseString;
        }

        @Override
        protected void onPostExecute(String arg) {
            if(cancelled) return;
            SdkHolder.getInstance().notifyResult(callback, requestId, tag, arg, !cancelled);
        }
    }

    /**
     * Returns false without sending when the eth base URL is empty; otherwise true means only that
     * the post was started, not that it succeeded.
     */
    public boolean putEthAddress(String adId, String ethAddr, SdkHolder.RequestType callback){
        String baseUrl = ServerConfig.getEthBaseUrl();
        if("".equals(baseUrl)) return false;
        JSONObject json = new JSONObject();
        ViewUtils.put(json, "ADID", adId);
        ViewUtils.put(json, "Platform", PlatformUtils.getPlatform(1));
        ViewUtils.put(json, "Address", ethAddr);
        String params = json.toString();
        PostTask postTask = new PostTask(-2, null, baseUrl + "/ad-eth-putaddress", callback);
        postTask.execute(params);
        return true;
    }

    /**
     * Same body as reportAction, posted to the event path instead.
     */
    void reportEvent(int requestId, String adId, String medId, String bidId, SdkHolder.RequestType callback){
        JSONObject json = buildParams(adId, medId, bidId, null);
        String params = json.toString();
        PostTask postTask = new PostTask(requestId, medId, ServerConfig.getServerUrl() + ServerConfig.getEventPath(), callback);
        postTask.execute(params);
    }

    /**
     * Sends only ADID, with the same empty-base-URL guard and return meaning as putEthAddress.
     */
    public boolean getMyEthInfo(String adId, SdkHolder.RequestType callback){
        String baseUrl = ServerConfig.getEthBaseUrl();
        if("".equals(baseUrl)) return false;
        JSONObject json = new JSONObject();
        ViewUtils.put(json, "ADID", adId);
        String params = json.toString();
        PostTask postTask = new PostTask(-2, null, baseUrl + "/ad-eth-getmyinfo", callback);
        postTask.execute(params);
        return true;
    }

    /**
     * value is sent unchanged as the string field Ether.
     */
    public boolean withdrawEth(String adId, String value, SdkHolder.RequestType callback){
        String baseUrl = ServerConfig.getEthBaseUrl();
        if("".equals(baseUrl)) return false;
        JSONObject json = new JSONObject();
        ViewUtils.put(json, "ADID", adId);
        ViewUtils.put(json, "Ether", value);
        String params = json.toString();
        PostTask postTask = new PostTask(-2, null, baseUrl + "/ad-eth-withdraw", callback);
        postTask.execute(params);
        return true;
    }
}
