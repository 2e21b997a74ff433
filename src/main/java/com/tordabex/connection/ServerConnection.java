/*
 * Sends requests to a store's connector endpoint and turns each reply into the ErrorInfo held in
 * response, which the public entry points requestModule and fetchVersionResponse return. A request
 * gets auth parameters (a session key or a credentials hash), goes out through Ion or through
 * Retrofit/OkHttp as chosen by dispatchRequest, and comes back through handleResponseWithParams,
 * applyStatusCode and parseResponse, which map HTTP status and body text to numeric error ids.
 * Instance flags (asyncSucceeded, getTried, altPathTried, protocolFallbackDone and the
 * per-protocol allowed flags) persist across calls and drive the retries: another HTTP method, the
 * other transport, a lower TLS version, or the alternate connector path. setStoreConfig must come
 * before any request, and several steps change storeConfig (sessionKey, sslProtocol, useIon) and
 * persist it through StoreDao.
 */
package com.tordabex.connection;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.FutureBuilder;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.koushikdutta.ion.builder.RequestBuilder;
import com.koushikdutta.ion.builder.UrlEncodedBuilder;

import com.tordabex.MainApp;
import com.tordabex.database.StoreDao;
import com.tordabex.notification.PushNotifications;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.util.AppHelper;
import com.tordabex.util.ConnectionErrorHandler;
import com.tordabex.util.FileUtils;
import com.tordabex.util.ResponseParser;
import com.google.android.gms.security.ProviderInstaller;

import timber.log.Timber;

import okhttp3.ResponseBody;

import retrofit2.Call;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request methods block the calling thread until Ion's future or Retrofit's execute returns, and
 * all retry state lives in plain fields with no synchronization, so one instance serves one
 * request flow at a time.
 */
public class ServerConnection {

    /**
     * Target store settings; every request path reads it, and fallbacks rewrite its sslProtocol,
     * useIon, httpMethod and sessionKey in place.
     */
    private ConnectionConfig storeConfig;
    /**
     * When non-empty it overrides storeConfig.getHttpMethod() in both transports and also stops
     * handleResponseWithParams from switching methods; the Ion timeout path writes it itself.
     */
    private String httpMethod;
    /**
     * Read only for MULTIPART requests, where it is iterated without a null check, so it has to be
     * set before such a request.
     */
    private Map<String, File> uploadFiles;
    // The TLS retry never falls back to plain http by itself; "no SSL" is only the user's choice.
    public boolean allowNoSsl = false;
    /**
     * Application context used for preferences, Ion's shared client, the DAO and device info.
     */
    Context context = MainApp.getInstance().getApplicationContext();
    /**
     * When false, fetchVersionResponse and requestModule skip ConnectionErrorHandler for ordinary
     * errors; the no-network branch of requestModule reports regardless.
     */
    private boolean statsEnabled = true;
    private boolean secureRequest = false;
    /**
     * Enables stepping down through TLS versions after handshake, connect, protocol or timeout
     * failures in sendRetrofitRequest, and makes the first Ion failure reset sslProtocol to the
     * highest version for the API level.
     */
    private boolean tlsRetryEnabled = false;
    /**
     * Default request parameters used by requestModule through executeRequest and handleResponse.
     */
    private QueryParams params = new QueryParams();
    /**
     * Set only by retryRequest when dispatch yields null, which happens only without a
     * storeConfig; requestModuleVersion then stops early.
     */
    private boolean noResponse = false;
    Activity activity;
    /**
     * Marks that a POST (or multipart) attempt was made; Retrofit sets it before executing, Ion
     * only after its future returns.
     */
    private boolean asyncSucceeded = false;
    /**
     * Marks that a GET (or multipart) attempt was made; once both flags are true, a 4xx/5xx status
     * or non-JSON body triggers togglePathPrefix.
     */
    private boolean getTried = false;
    /**
     * Limits the connector path toggle to one switch per instance.
     */
    private boolean altPathTried = false;
    /**
     * These five flags are cleared one by one as protocols fail or are ruled out for the API
     * level; the retry always picks the highest version still allowed.
     */
    private boolean sslv3Allowed = true;
    private boolean tlsv1Allowed = true;
    private boolean tlsv11Allowed = true;
    private boolean tlsv12Allowed = true;
    private boolean tlsv13Allowed = true;
    /**
     * One-way switch: once true, dispatchRequest inverts the useIon mapping so the next attempt
     * goes through the other transport, and no further transport switch happens.
     */
    private boolean protocolFallbackDone = false;
    /**
     * Last Retrofit POST or GET call, kept so cancel() can abort it; multipart calls are not
     * stored here.
     */
    private Call<ResponseBody> currentCall;
    private boolean pendingRetry = false;
    /**
     * Cleared by disableRetry; it suppresses the method-switch retries and turns any Retrofit
     * IOException into error 1555582 without protocol fallback.
     */
    private boolean retryOnError = true;
    /**
     * Set when a protocol step-down retry ran, so the end of sendRetrofitRequest persists the
     * protocol that finally produced errorId 0.
     */
    private boolean sslErrorHandled = false;


    /**
     * Encoded copy of params that sendRetrofitRequest rebuilds each call; for GET and MULTIPART
     * the URL's own query pairs are merged into it.
     */
    private Map<String, String> formParams = new HashMap<>();
    /**
     * Shared result that every helper writes into; public methods return this same object.
     */
    private ErrorInfo response = new ErrorInfo();

    public ServerConnection() {

    }

    /**
     * The activity is handed to ConnectionErrorHandler when errors are reported.
     */
    public ServerConnection(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only when an active network exists, is available and is connected or connecting; a
     * missing ConnectivityManager counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnectedOrConnecting();

        return isConnected;
    }

    /**
     * Matching is by lowercase suffix only, so "photo.JPG" or "scan.webp" yields an empty type
     * string.
     */
    private static String getImageMimeType(String filepath) {
        if (filepath.endsWith(".jpg") || filepath.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (filepath.endsWith(".png")) {
            return "image/png";
        } else if (filepath.endsWith(".gif")) {
            return "image/gif";
        }
        return "";
    }

    /**
     * For connectionType 1 the action is forced to test_config and no key is sent; otherwise the
     * hash function depends on whether the action is get_version, and the stored session key is
     * added. The reply's module_version, session_key and cart_version are written to storeConfig
     * and persisted.
     */
    private void requestModuleVersion(String action) {
        // These defaults are stored when the reply lacks the field, so a reply without session_key
        // clears the saved session key and sets versionCode to 0.
        int module_version = 0;
        String session_key = "";

        Timber.i("Get module version");

        if ((storeConfig == null) || (storeConfig.host.isEmpty())) {
            Timber.w("getModuleVersion: connection == null or store_url isEmpty");
            return;
        }

        // Clears fields left by an earlier request so a stale JSON object or error id cannot be
        // read below.
        response.clear();

        // A local parameter set, so the field params prepared for requestModule is left untouched.
        QueryParams params = new QueryParams();

        if (storeConfig.connectionType == 1) {
            params.put("hash", ResponseParser.hashCredentials(storeConfig.userKey + storeConfig.secret));
            action = "test_config";
        } else {
            if (action.equals("get_version")) {
                params.put("hash", ResponseParser.hashForVersionCheck(storeConfig.userKey + storeConfig.secret));
            } else {
                params.put("hash", ResponseParser.hashCredentials(storeConfig.userKey + storeConfig.secret));
            }
            params.put("key", storeConfig.sessionKey);
        }
        params.put("call_function", action);
        params.put("device_unique_id", ResponseParser.getDeviceUniqueId(context));
        params.put("device_name", ResponseParser.getDeviceName());
        params.put("account_email", ResponseParser.getAccountEmail(context));
        params.put("registration_id", PushNotifications.Companion.getStoredToken());

        // Goes through dispatchRequest directly, so a version check can also trigger transport or
        // protocol fallback and persist useIon.
        RequestResult result = dispatchRequest(params);
        handleResponseWithParams(result, params);

        if (noResponse) {
            return;
        }

        // 1555555 is what parseResponse sets for an auth_error reply; the call repeats once as
        // test_config, which has no such branch, so the recursion ends there.
        if (action.equals("get_version") && (response.errorId == 1555555 || response.errorId == 1555575)) {
            requestModuleVersion("test_config");
            return;
        }

        // 1555580 comes from a user_disabled reply; the stored session is left as it was.
        if (action.equals("get_version") && (response.errorId == 1555580)) {
            return;
        }

        if (response.jsonObject == null) {
            return;
        }

        try {

            if (response.jsonObject.has("module_version")) {
                // Strips a revision marker before parsing: "$Revision: 12 $" loses the dollar
                // signs, then "Revision:", and trims to "12"; a "null" or empty value is passed to
                // parseRevision unchanged.
                String tempo = response.jsonObject.getString("module_version");
                if (tempo != null && !tempo.equals("null") && !tempo.isEmpty()) {
                    tempo = tempo.replace("$", "");
                    tempo = tempo.replace("Revision:", "").trim();
                }
                module_version = com.tordabex.ModuleVersionChecker.parseRevision(tempo);
            }
            if (response.jsonObject.has("session_key")) {
                session_key = response.jsonObject.getString("session_key");
            }
            if (response.jsonObject.has("cart_version")) {
                storeConfig.setAppVersion(response.jsonObject.getString("cart_version"));
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        // Assigned even when the reply lacked these keys, so the defaults above take effect.
        storeConfig.versionCode = module_version;
        storeConfig.sessionKey = session_key;

        StoreDao dao = new StoreDao(context);
        dao.updateSession(storeConfig);
    }

    /**
     * Builds a fresh OkHttp client per request with 60 second timeouts and the platform's default
     * trust manager; any exception is logged and null is returned.
     */
    private okhttp3.OkHttpClient buildHttpClient() {
        PreferenceController preferenceController = new PreferenceController(context);
        // Per-connection preference; the legacy values SSL and SSLv2 are rewritten to SSLv3 in the
        // preference store, while the client itself uses storeConfig.sslProtocol.
        String sslProtocol = preferenceController.getString("ssl_protocol" + storeConfig.connectionId);

        switch (sslProtocol) {
            case "SSL":
            case "SSLv2":
                preferenceController.setString("ssl_protocol" + storeConfig.connectionId, "SSLv3");
                break;
        }

        okhttp3.OkHttpClient client = null;

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // Exactly one X509TrustManager is required because OkHttp's sslSocketFactory overload
            // takes a single trust manager; anything else throws into the catch below and yields a
            // null client.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                String msg = "Unexpected default trust managers:" + Arrays.toString(trustManagers);
                Timber.e(msg);
                throw new IllegalStateException(msg);
            }

            okhttp3.OkHttpClient.Builder configBuilder = new okhttp3.OkHttpClient.Builder();
            configBuilder.readTimeout(60L, TimeUnit.SECONDS);
            configBuilder.writeTimeout(60L, TimeUnit.SECONDS);
            configBuilder.connectTimeout(60L, TimeUnit.SECONDS);

            if (!storeConfig.sslProtocol.equals("no SSL")) {
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                // "Auto" is resolved and written back into storeConfig, so later attempts and the
                // protocol log see a concrete version: below API 21 it becomes TLSv1.2, otherwise
                // TLSv1.3.
                if (storeConfig.sslProtocol.equals("Auto")){
                    if (Build.VERSION.SDK_INT < 21) {
                        storeConfig.sslProtocol = "TLSv1.2";
                    } else {
                        storeConfig.sslProtocol = "TLSv1.3";
                    }
                }
                // The trust managers and protocol name go to TlsSocketFactory, which the client
                // uses for TLS connections.
                configBuilder.sslSocketFactory(new TlsSocketFactory(trustManagers, storeConfig.sslProtocol), trustManager);
                client = configBuilder.build();
            } else  {
                client = configBuilder.build();
            }

        } catch (Exception e){
            Timber.e(e);
        }

        return client;
    }

    private RequestResult executeRequest() {
        return dispatchRequest(params);
    }

    /**
     * Configures Ion's process-wide default client, so the SSL context set here applies to every
     * later Ion request, not only this one. A name SSLContext cannot resolve, such as "no SSL",
     * throws and is only logged, leaving Ion's previous context in place.
     */
    private void installSslContext() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (storeConfig.sslProtocol.equals("Auto")){
                if (Build.VERSION.SDK_INT < 21) {
                    storeConfig.sslProtocol = "TLSv1.2";
                } else {
                    storeConfig.sslProtocol = "TLSv1.3";
                }
            }
            SSLContext sslContext = SSLContext.getInstance(storeConfig.sslProtocol);
            sslContext.init( null, trustManagers, null);
            // Runs after the context is built; a failure here also lands in the catch, before
            // Ion's middleware is touched.
            ProviderInstaller.installIfNeeded(context);
            Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().setSSLContext(sslContext);
            Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().setTrustManagers(trustManagers);
            Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * Also refreshes formParams so both views of the parameters match.
     */
    public void setParams(QueryParams params) {
        this.params = params;
        formParams = params.toEncodedMap();
    }

    public ServerConnection setStatsEnabled(boolean statsEnabled) {
        this.statsEnabled = statsEnabled;
        return this;
    }

    /**
     * Replaces the result object but keeps all retry flags, so methods and protocols already ruled
     * out stay ruled out.
     */
    public void resetWithParams(final QueryParams params) {
        response = new ErrorInfo();
        this.params = params;
    }

    /**
     * A non-empty value pins the method: handleResponseWithParams only switches methods while this
     * is empty.
     */
    public void setHttpMethod(String s) {
        this.httpMethod = s;
    }

    /**
     * Normally useIon 1 selects Ion and 0 selects Retrofit; after protocolFallbackDone the choice
     * flips. Example: useIon 0 and a 500 reply in Retrofit sets the flag, so this sends via Ion.
     * Each transport persists useIon for itself when it finishes, so the next instance starts with
     * the one used last.
     */
    private RequestResult dispatchRequest(QueryParams params) {
        if (protocolFallbackDone) {
            if (storeConfig.useIon == 1) {
                return sendRetrofitRequest(params, storeConfig.getFullUrl());
            } else {
                return sendIonRequest(params, storeConfig.getFullUrl());
            }
        } else {
            if (storeConfig.useIon == 1) {
                return sendIonRequest(params, storeConfig.getFullUrl());
            } else {
                return sendRetrofitRequest(params, storeConfig.getFullUrl());
            }
        }
    }

    /**
     * Runs the get_version handshake and attaches storeConfig to the result even when the request
     * was skipped.
     */
    public ErrorInfo fetchVersionResponse() {
        requestModuleVersion("get_version");
        if (response.hasError() && statsEnabled) {
            ConnectionErrorHandler handler = new ConnectionErrorHandler(context, activity);
            handler.handleResponse(response);
        }
        response.connection = storeConfig;
        return this.response;
    }

    /**
     * Main entry: checks connectivity and host, adds auth parameters, sends, and on a bad session
     * key drops it and resends with the hash. A successful JSON reply updates and persists session
     * key, module version and cart version, then the parameters are rebuilt with the new key and,
     * when a session key came back, the request is sent again with it.
     */
    public ErrorInfo requestModule() {

        // Offline is reported to ConnectionErrorHandler even when statsEnabled is false.
        if (!isNetworkAvailable(context)) {
            this.response.errorId = 1555550;
            response.connection = this.storeConfig;
            new ConnectionErrorHandler(context, activity).handleResponse(response);
            return this.response;
        }

        if (storeConfig == null) {
            return this.response;
        }

        if (!this.response.hasError()) {
            if (storeConfig.host == null || storeConfig.host.equals("") || storeConfig.host.equals("http://")) {
                this.response.errorId = 1555551;
                response.connection = this.storeConfig;
                return this.response;
            }
        }
        params = buildParams(params);

        handleResponse(executeRequest());

        // 1555577 is set by parseResponse for bad_session_key; the key is cleared before
        // buildParams runs again so the retry authenticates afresh.
        if (response.hasError() && (response.errorId == 1555577)) {
            response.clear();
            storeConfig.sessionKey = null;
            params = buildParams(params);
            handleResponse(executeRequest());
        }

        if ((response.jsonObject != null) && (!response.hasError())) {
            try {
                if (response.jsonObject.has("session_key")) {
                    this.storeConfig.sessionKey = response.jsonObject.getString("session_key");
                }
                if (response.jsonObject.has("module_version")) {
                    // Read with getInt here, so a non-integer value throws, is logged, and leaves
                    // cart_version unread.
                    this.storeConfig.versionCode = response.jsonObject.getInt("module_version");
                }
                if (response.jsonObject.has("cart_version")) {
                    storeConfig.setAppVersion(response.jsonObject.getString("cart_version"));
                }
            } catch (JSONException e) {
                Timber.e(e);
            }

            StoreDao dao = new StoreDao(context);
            dao.updateSession(storeConfig);

            response.clear();
            params = buildParams(params);

            if (response.jsonObject.has("session_key")) {
                handleResponse(executeRequest());
            }
        }

        response.connection = this.storeConfig;
        if (response.hasError()) {
            // Both auth error ids clear and persist the session key so the next request
            // authenticates from scratch.
            if (response.errorId == 1555555 || response.errorId == 1555575) {
                this.storeConfig.sessionKey = "";
                StoreDao dao = new StoreDao(context);
                dao.updateSession(this.storeConfig);
            }

            if (statsEnabled) {
                ConnectionErrorHandler handler = new ConnectionErrorHandler(context, activity);
                handler.handleResponse(response);
            }
        }

        return this.response;
    }

    /**
     * Example: "[1]" and "{}" give true, while "abc" or an empty string fail both parsers and give
     * false.
     */
    public static boolean isJsonOrArray(String str) {
        if (str == null) {
            return false;
        }
        try {
            new JSONObject(str);
        } catch (JSONException ex) {
            try {
                new JSONArray(str);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    public void setActivity(Activity context) {
        this.activity = context;
    }

    public void setStoreConfig(ConnectionConfig storeConfig) {
        this.storeConfig = storeConfig;
    }

    /**
     * Sends through Ion's shared client after reinstalling the SSL context. Timeouts switch the
     * HTTP method; other failures switch once to the other transport; the useIon flag is then
     * persisted as 1.
     */
    private RequestResult sendIonRequest(QueryParams params, String url) {
        if (this.storeConfig == null) {
            return null;
        }
        String method;
        Response<String> ionResponse = null;
        if (!TextUtils.isEmpty(httpMethod)) {
            method = httpMethod;
        } else {
            method = storeConfig.getHttpMethod();
        }

        // Only used for GET, appended after "&" because the connector URL already carries a query
        // (connectorPath contains "?mob=1").
        String query = params.toString();
        Timber.i("Request url (ION): " + url);
        Timber.i("HTTP request method (ION): " + method);

        try {
            installSslContext();
            switch (method) {
                case "POST":
                    LoadBuilder<Builders.Any.B> postLoader = Ion.with(context);
                    postLoader.load("POST", url);
                    RequestBuilder postRequest = (Builders.Any.B) postLoader;
                    postRequest.setTimeout(60000);
                    UrlEncodedBuilder postRequestInterface = (Builders.Any.B) postRequest;
                    postRequestInterface.setBodyParameters(params.getParams());
                    ionResponse = ((FutureBuilder) postRequestInterface).asString().withResponse().get();
                    // The flag is set only after get() returns, so a POST that times out is not
                    // marked as tried.
                    asyncSucceeded = true;
                    break;
                case "GET":
                    LoadBuilder getLoader = Ion.with(context);
                    getLoader.load("GET", url + "&" + query);
                    RequestBuilder getRequest = (Builders.Any.B) getLoader;
                    getRequest.setTimeout(60000);
                    ionResponse = ((Builders.Any.B) getRequest).asString().withResponse().get();
                    getTried = true;
                    break;
                case "MULTIPART":
                    LoadBuilder<Builders.Any.B> multipartLoader = Ion.with(context);
                    multipartLoader.load(url);
                    RequestBuilder multipartRequest = (Builders.Any.B) multipartLoader;
                    multipartRequest.setTimeout(60000);
                    Builders.Any.B multipartRequestInterface = (Builders.Any.B) multipartRequest;
                    // Only the first value of each parameter is sent as a multipart field.
                    for (Map.Entry<String, List<String>> entry : params.getParams().entrySet()) {
                        multipartRequestInterface.setMultipartParameter(entry.getKey(), entry.getValue().get(0));
                    }
                    for (Map.Entry<String, File> entry : uploadFiles.entrySet()) {
                        // Missing files are skipped silently; the type comes from
                        // getImageMimeType, so non-image files get an empty type.
                        if (entry.getValue().exists()) {
                            multipartRequestInterface.setMultipartFile(entry.getKey(), getImageMimeType(entry.getValue().getName()), entry.getValue());
                        }
                    }
                    ionResponse = multipartRequestInterface.asString().withResponse().get();
                    getTried = true;
                    asyncSucceeded = true;
                    break;
            }
        } catch (InterruptedException | ExecutionException t) {
            Timber.e("ION - t.getCause(): " + (t.getCause() != null ? t.getCause() : "null"));
            // Because the tried flags are set only after a successful get(), a timed-out request
            // leaves them false, and with neither set httpMethod ends as GET since it is assigned
            // last.
            if (t.getCause() instanceof TimeoutException || ("java.util.concurrent.TimeoutException (ION)".equals(t.getMessage()) && (!asyncSucceeded || !getTried))) {
                if (!asyncSucceeded) {
                    httpMethod = "POST";
                }
                if (!getTried) {
                    httpMethod = "GET";
                }
                return dispatchRequest(params);
            } else {
                // The first non-timeout failure flips protocolFallbackDone, which sends the next
                // attempt through Retrofit; with TLS retry enabled sslProtocol is first reset to
                // the highest version for the API level.
                if (!protocolFallbackDone) {
                    protocolFallbackDone = true;
                    if (tlsRetryEnabled) {
                        if (Build.VERSION.SDK_INT < 21) {
                            storeConfig.sslProtocol = "TLSv1.2";
                        } else {
                            storeConfig.sslProtocol = "TLSv1.3";
                        }
                    }
                    return dispatchRequest(params);
                }
                // Reached on a second failure; the message later makes handleResponseWithParams
                // treat the reply as answered.
                if (t.getMessage() != null) {
                    response.message = t.getMessage();
                }
            }
        }
        RequestResult result = new RequestResult();
        if (ionResponse != null) {
            result.setBody(ionResponse.getResult());
            result.setError(ionResponse.getException());
            result.setResponse(ionResponse.getHeaders());
        } else {
            // Status 0 stands for no HTTP reply, so applyStatusCode takes none of its status
            // branches.
            result.setResponse(new com.koushikdutta.ion.HeadersResponse(0, null, null));
        }
        // An error id of 400 or more already in response triggers one switch to the other
        // transport, with the id reset first.
        if (response.errorId >= 400 && !protocolFallbackDone){
            response.errorId = 0;
            protocolFallbackDone = true;
            return dispatchRequest(params);
        }
        // Remembers that Ion answered so the next connection starts with it.
        if (storeConfig.useIon == 0) {
            storeConfig.useIon = 1;
            new StoreDao(context).updateUseIon(this.storeConfig);
        }
        return result;
    }

    public void setUploadFiles(Map<String, File> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public ServerConnection setSecureRequest(boolean secureRequest) {
        this.secureRequest = secureRequest;
        return this;
    }

    /**
     * Sends through Retrofit/OkHttp, splitting the URL into base and path. On IOException it
     * either steps down TLS versions or switches transport; at the end it persists a recovered
     * protocol and useIon 0.
     */
    private RequestResult sendRetrofitRequest(QueryParams params, String url) {
        if (this.storeConfig == null) {
            return null;
        }

        // Resets the shared result; recursive retries below also pass through here.
        response.clear();
        formParams = params.toEncodedMap();

        String method;
        if (!TextUtils.isEmpty(httpMethod)) {
            method = httpMethod;
        } else {
            method = this.storeConfig.getHttpMethod();
        }

        RequestResult result = new RequestResult();
        ConnectionApi api;
        String baseUrl;
        String path;

        Map<String, String> getParams = new HashMap<>();

        try {
            URL urlObject = new URL(url);
            baseUrl = urlObject.getProtocol() + "://" + urlObject.getHost();
            if (urlObject.getPort() != -1) {
                baseUrl += ":" + urlObject.getPort();
            }
            path = url.split("\\?")[0].replace(baseUrl, "").substring(1);
            String query = url.split("\\?")[1];
            String[] queryParams = query.split("&");

            for (String param : queryParams) {
                int equalPosition = param.indexOf("=");
                // For POST the URL's own query stays in the query string while formParams become
                // the body; for other methods the pairs join formParams.
                if (method.equals("POST")) {
                    getParams.put(param.substring(0, equalPosition), param.substring(equalPosition + 1));
                } else {
                    formParams.put(param.substring(0, equalPosition), param.substring(equalPosition + 1));
                }
            }

            // A null client from buildHttpClient makes Retrofit's builder throw, landing in the
            // same catch with 1555584.
            okhttp3.OkHttpClient client = buildHttpClient();
            retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
            builder.client(client);
            builder.baseUrl(baseUrl);
            builder.addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create());
            api = builder.build().create(ConnectionApi.class);

        } catch (Exception e) {
            e.printStackTrace();
            result.setResponse(new com.koushikdutta.ion.HeadersResponse(0, null, null));
            response.errorId = 1555584;
            Timber.e(e);
            return result;
        }

        // Builds a log-only rendering of the parameters; | and spaces are percent-encoded for
        // readability, and the maps actually sent are unchanged.
        StringBuilder postQueryLine = new StringBuilder();
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : formParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value != null) {
                value = value.replace("|", "%7C").replace(" ", "%20");
            } else {
                value = "";
            }
            // credentials are kept out of the log
            if ("key".equals(key) || "hash".equals(key)) {
                value = "***";
            }
            if (!isFirst) {
                postQueryLine.append("&");
            }
            postQueryLine.append(key).append("=").append(value);
            isFirst = false;
        }

        StringBuilder getQueryLine = new StringBuilder();

        for (Map.Entry<String, String> entry : getParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value != null) {
                value = value.replace("|", "%7C").replace(" ", "%20");
            } else {
                value = "";
            }
            // The same masking applies to the query-string pairs; each pair ends with "&", so the
            // two log parts join directly.
            if ("key".equals(key) || "hash".equals(key)) {
                value = "***";
            }
            getQueryLine.append(key).append("=").append(value).append("&");
        }
        Timber.i("Request url (retrofit): " + baseUrl + "/" + path + "?" + getQueryLine.toString() + postQueryLine.toString());
        Timber.i("Request method (retrofit): " + method);
        Timber.i("Request protocol (retrofit): " + this.storeConfig.sslProtocol);

        try {
            switch (method) {
                case "POST":
                    // Marked before executing, unlike Ion, so a POST that throws still counts as
                    // tried.
                    asyncSucceeded = true;
                    currentCall = api.postForm(path, getParams, formParams);
                    // This local Retrofit response shadows the field, which is why the ErrorInfo
                    // is reached as this.response in these branches.
                    retrofit2.Response response = currentCall.execute();
                    // Retrofit leaves body() null for non-2xx replies, so the HTTP code becomes
                    // errorId; for example a 500 sets 500, which triggers the one-time transport
                    // switch further down.
                    if (response.body() != null) {
                        result.setBody(((ResponseBody) response.body()).string());
                        result.setResponse(new com.koushikdutta.ion.HeadersResponse(response.code(), response.message(), null));
                        Timber.i("Response POST (retrofit): " + result.getBody());
                    } else {
                        result.setResponse(new com.koushikdutta.ion.HeadersResponse(response.code(), response.message(), null));
                        this.response.errorId = response.code();
                        Timber.w("Response POST ERROR (retrofit): " + response.message());
                    }
                    break;
                case "GET":
                    getTried = true;
                    // GET sends formParams, including the merged URL query pairs, through api.get.
                    currentCall = api.get(path, formParams);
                    response = currentCall.execute();
                    if (response.body() != null) {
                        result.setResponse(new com.koushikdutta.ion.HeadersResponse(response.code(), response.message(), null));
                        result.setBody(((ResponseBody)response.body()).string());
                        Timber.i("Response GET (retrofit): " + result.getBody());

                    } else {
                        result.setResponse(new com.koushikdutta.ion.HeadersResponse(response.code(), response.message(), null));
                        this.response.errorId = response.code();
                        Timber.w("Response GET ERROR (retrofit): " + response.message());
                    }
                    break;
                case "MULTIPART":
                    getTried = true;
                    asyncSucceeded = true;
                    List<File> files = new ArrayList<>();
                    String name = "";
                    // Every file part uses the key of the last existing file as its form name.
                    for (Map.Entry<String, File> entry : uploadFiles.entrySet()) {
                        if (entry.getValue().exists()) {
                            files.add(entry.getValue());
                            name = entry.getKey();
                        }
                    }
                    // Slots whose file has no detectable MIME type stay null in the array.
                    okhttp3.MultipartBody.Part[] fileParts = new okhttp3.MultipartBody.Part[files.size()];
                    if (!files.isEmpty()) {
                        for (int i = 0, fileCount = files.size(); i < fileCount; i++) {
                            File file = files.get(i);
                            String mimeType = FileUtils.getMimeType(file);
                            if (mimeType != null) {
                                okhttp3.MediaType type = okhttp3.MediaType.parse(mimeType);
                                okhttp3.RequestBody requestFile = okhttp3.RequestBody.create(type, file);
                                fileParts[i] = okhttp3.MultipartBody.Part.createFormData(name, files.get(i).getName(), requestFile);
                            }
                        }
                    }
                    // Not stored in currentCall, so cancel() cannot abort an upload.
                    Call<ResponseBody> multipartCall = api.postMultipart(path, formParams, fileParts);
                    try {
                        response = multipartCall.execute();
                        Timber.i("Response file upload is successful (retrofit): " + response.isSuccessful());
                        String responseBody;
                        if (response.body() != null) {
                            responseBody = ((ResponseBody)response.body()).string();
                            result.setBody(responseBody);
                            result.setResponse(new com.koushikdutta.ion.HeadersResponse(response.code(), response.message(), null));
                            Timber.i("Response MULTIPART (retrofit): " + result.getBody());
                        } else  {
                            result.setResponse(new com.koushikdutta.ion.HeadersResponse(response.code(), response.message(), null));
                            this.response.errorId = response.code();
                            Timber.i("Response MULTIPART ERROR (retrofit): " + response.message());
                        }
                    } catch (IOException | IllegalStateException e) {
                        Timber.e(e);
                    }

                    break;
            }
        } catch (IOException e) {
            // With retries disabled any transport failure is reported as 1555582 at once.
            if (!retryOnError) {
                result.setResponse(new com.koushikdutta.ion.HeadersResponse(0, null, null));
                this.response.errorId = 1555582;
                return result;
            }
            // When every protocol has been ruled out and no transport switch has happened, the
            // highest version for the API level is restored and the other transport is tried.
            if (!(sslv3Allowed || tlsv1Allowed || tlsv11Allowed || tlsv12Allowed || tlsv13Allowed) && !protocolFallbackDone) {
                protocolFallbackDone = true;
                if (Build.VERSION.SDK_INT < 21) {
                    storeConfig.sslProtocol = "TLSv1.2";
                } else {
                    storeConfig.sslProtocol = "TLSv1.3";
                }

                return dispatchRequest(params);
            } else {
                Timber.e("Response error: " + e.getClass());
                // Protocol stepping covers only these exception types and only with
                // tlsRetryEnabled. API 26 and later also drop SSLv3, and below 21 TLSv1.3. Example
                // on API 30: TLSv1.3 fails, then TLSv1.2, TLSv1.1 and TLSv1 are tried in turn,
                // then "no SSL" only if allowNoSsl. Each recursion clears one flag, so the chain
                // ends.
                if ((e instanceof SSLHandshakeException || e instanceof SSLPeerUnverifiedException
                        || e instanceof ConnectException || e instanceof ProtocolException
                        || e instanceof SocketTimeoutException) && tlsRetryEnabled) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        sslv3Allowed = false;
                    }
                    if (Build.VERSION.SDK_INT < 21) {
                        tlsv13Allowed = false;
                    }
                    sslErrorHandled = true;
                    // Stays as the result when no protocol is left to try; being 400 or more it
                    // then triggers the transport switch below.
                    this.response.errorId = 1555583;
                    // the protocol that just failed is not tried again
                    switch (storeConfig.sslProtocol) {
                        case "SSLv3":
                            sslv3Allowed = false;
                            break;
                        case "TLSv1":
                            tlsv1Allowed = false;
                            break;
                        case "TLSv1.1":
                            tlsv11Allowed = false;
                            break;
                        case "TLSv1.2":
                            tlsv12Allowed = false;
                            break;
                        case "TLSv1.3":
                            tlsv13Allowed = false;
                            break;
                        case "no SSL":
                            allowNoSsl = false;
                            break;
                    }
                    // The retry calls sendRetrofitRequest directly, keeping the same transport for
                    // every protocol step.
                    if (tlsv13Allowed) {
                        storeConfig.sslProtocol = "TLSv1.3";
                        return sendRetrofitRequest(params, storeConfig.getFullUrl());
                    } else if (tlsv12Allowed) {
                        storeConfig.sslProtocol = "TLSv1.2";
                        return sendRetrofitRequest(params, storeConfig.getFullUrl());
                    } else if (tlsv11Allowed) {
                        storeConfig.sslProtocol = "TLSv1.1";
                        return sendRetrofitRequest(params, storeConfig.getFullUrl());
                    } else if (tlsv1Allowed) {
                        storeConfig.sslProtocol = "TLSv1";
                        return sendRetrofitRequest(params, storeConfig.getFullUrl());
                    } else if (sslv3Allowed) {
                        storeConfig.sslProtocol = "SSLv3";
                        return sendRetrofitRequest(params, storeConfig.getFullUrl());
                    } else if (allowNoSsl) {
                        storeConfig.sslProtocol = "no SSL";
                        return sendRetrofitRequest(params, storeConfig.getFullUrl());
                    }
                } else {
                    // Other I/O failures, or any failure with TLS retry off, are reported as
                    // 1555582 with status 0.
                    result.setResponse(new com.koushikdutta.ion.HeadersResponse(0, null, null));
                    this.response.errorId = 1555582;
                }
            }
        }
        // One transport switch per instance for HTTP errors or the exhausted-protocol id.
        if (response.errorId >= 400 && !protocolFallbackDone){
            response.errorId = 0;
            protocolFallbackDone = true;
            return dispatchRequest(params);
        }
        // Within a recursive step-down, the call that ends with errorId 0 stores the working
        // protocol for this connection id.
        if (sslErrorHandled) {
            sslErrorHandled = false;
            if (response.errorId == 0) {
                StoreDao dao = new StoreDao(this.context);
                dao.updateSslProtocol(storeConfig.connectionId, storeConfig.sslProtocol);
            }
        }
        // Remembers that Retrofit answered so the next connection starts with it.
        if (storeConfig.useIon == 1) {
            storeConfig.useIon = 0;
            new StoreDao(context).updateUseIon(this.storeConfig);
        }
        return result;
    }

    /**
     * Needed where the caller wants a single attempt: method retries, protocol steps and transport
     * switches stop.
     */
    public void disableRetry() {
        retryOnError = false;
    }

    /**
     * Resends with the currently chosen method and interprets the reply as status 200, so only its
     * body and error are examined, not its HTTP code.
     */
    private RequestResult retryRequest(QueryParams params) {

        // start from a fresh response object before sending the request again
        response = new ErrorInfo();

        RequestResult result = dispatchRequest(params);
        if (result == null) {
            noResponse = true;
            return null;
        }
        applyStatusCode(200, result.getBody(), result.getError());
        return result;
    }

    /**
     * Swaps MainApp.connectorPath between the two connector forms; the field is static, so later
     * requests from anywhere use the new path. It then reruns requestModule, which overwrites
     * response while the caller's handling is still on the stack.
     */
    private void togglePathPrefix() {

        if (MainApp.connectorPath == "mobassistantconnector/index?mob=1") {
            MainApp.connectorPath = "index.php/mobassistantconnector/index?mob=1";

        } else {
            MainApp.connectorPath = "mobassistantconnector/index?mob=1";

        }
        altPathTried = true;
        requestModule();

    }

    /**
     * Maps the cleaned body to an error id: keywords are taken from a plain string, the first
     * element of an array, or the "0" key of an object. Example: ["auth_error"] yields 1555555.
     */
    private void parseResponse(String body) {
        boolean hasModuleResponse = false;
        String serverResponse;

        serverResponse = ResponseParser.cleanResponse(body);

        if (serverResponse.isEmpty()) {
            response.errorId = 1555553;
            return;
        }

        try {
            // The cleaned text is kept in title even when parsing fails.
            this.response.title = serverResponse;
            String firstChar = String.valueOf(serverResponse.charAt(0));

            if (firstChar.equals("[")) {
                JSONArray array = new JSONArray(serverResponse);
                // An empty array throws here; the catch logs it and returns with no error id and
                // no parsed JSON stored.
                serverResponse = array.get(0).toString();
                response.jsonArray = array;
                response.jsonObject = null;

            } else if (firstChar.equals("{")) {
                JSONObject obj = new JSONObject(serverResponse);
                if (obj.has("0")) {
                    serverResponse = obj.get("0").toString();
                }
                response.jsonObject = obj;
                response.jsonArray = null;
                hasModuleResponse = obj.has("module_response");

            } else {
                // Non-JSON text triggers the path toggle only after both POST and GET were tried;
                // otherwise the text is matched as a keyword.
                if (!altPathTried && asyncSucceeded && getTried) {
                    togglePathPrefix();
                    return;
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
            return;
        }
        if (serverResponse.equals("module_disabled")) {
            response.errorId = 1555567;
            return;
        }
        if (serverResponse.equals("old_module")) {
            response.errorId = 1555572;
            return;
        }

        if (serverResponse.equals("old_bridge")) {

            // The same old_bridge reply maps to different ids depending on connectionType.
            response.errorId = storeConfig.connectionType == 0 ? 1555572 : 1555554;
            return;
        }

        if (serverResponse.equals("auth_error")) {
            response.errorId = 1555555;
            return;
        }

        if (serverResponse.equals("service_auth_error")) {
            response.errorId = 1555564;
            return;
        }

        if (serverResponse.equals("connection_error")) {
            response.errorId = 1555556;
            return;
        }

        if (serverResponse.equals("unknown_cart_error")) {
            response.errorId = 1555557;
            return;
        }

        // A bad session key may also arrive as a key inside a JSON object.
        if (serverResponse.equals("bad_session_key") ||
                (response.jsonObject != null && response.jsonObject.has("bad_session_key"))) {
            response.errorId = 1555577;
            return;
        }

        if (serverResponse.equals("action_forbidden")) {
            response.errorId = 1555578;
            return;
        }

        if (serverResponse.equals("user_disabled")) {
            response.errorId = 1555580;
            return;
        }

        // A reply without module_response becomes 1555581, which makes handleResponseWithParams
        // retry another method. Old modules are let through: with maxVersion 10 and versionCode 3
        // the second condition holds, so no error is set. A [""] reply is exempt.
        if (!hasModuleResponse && !"[\"\"]".equals(this.response.title)) {
            if (MainApp.maxVersion > storeConfig.versionCode && (ResponseParser.compareVersions(storeConfig.getAppVersion(), "1.9") <= 0 || 4 > storeConfig.versionCode)) {
                return;
            }

            response.errorId = 1555581;
        }
    }

    /**
     * Must be set before sending, since both transports read it on failure.
     */
    public void setTlsRetry(boolean b) {
        this.tlsRetryEnabled = b;
    }

    /**
     * Mutates and returns the given object, creating one when null. Exactly one of key and hash is
     * present afterwards: the session key when storeConfig has one, otherwise the auth hash. Needs
     * a non-null storeConfig.
     */
    public QueryParams buildParams(QueryParams params) {
        if (params == null) {
            params = new QueryParams();
        }

        if (storeConfig.hasSessionKey()) {
            params.put("key", storeConfig.sessionKey);
            params.remove("hash");
        } else {
            params.put("hash", storeConfig.getAuthHash());
            params.remove("key");
        }

        params.put(AppHelper.getGroupIdKey(storeConfig), ResponseParser.toParamValue(storeConfig.storeGroupId));
        params.put("currency_code", storeConfig.currency);
        params.put("app_ver_code", "" + ResponseParser.getAppVersionCode(context));

        return params;
    }

    /**
     * Uses the field params, so retries triggered here resend what requestModule prepared.
     */
    private void handleResponse(RequestResult result) {

        handleResponseWithParams(result, params);

    }

    /**
     * A null result leaves response untouched. When nothing usable was parsed, or 1555581 was set,
     * and retries are allowed, POST is tried if not yet tried and the status was not 405, else GET
     * if not yet tried, each only without a pinned method. Any exception, including missing
     * headers, becomes 1555576.
     */
    private void handleResponseWithParams(RequestResult result, QueryParams params) {
        if (result == null) {
            return;
        }
        try {
            applyStatusCode(result.getResponse().code(), result.getBody(), result.getError());
            if (((response.message == null && response.jsonArray == null && response.jsonObject == null)
                    || 1555581 == response.errorId) && retryOnError) {
                if (!asyncSucceeded && 405 != result.getResponse().code()) {
                    if (TextUtils.isEmpty(httpMethod)) {
                        // Changes the method on storeConfig itself, so the retried dispatch and
                        // later requests use it.
                        storeConfig.setHttpMethod("POST");
                        result = retryRequest(params);
                    }
                } else if (!getTried && TextUtils.isEmpty(httpMethod)) {
                    storeConfig.setHttpMethod("GET");
                    result = retryRequest(params);
                }
                if (result == null) {
                    return;
                }
            }
            // Details and code come from the final result, which after a retry is the retried one.
            response.setDetails(result.getResponse().message());
            response.setErrorCode(result.getResponse().code());
        } catch (Exception e) {
            response.errorId = 1555576;

            Timber.e(e);
        }

        Timber.i("mServerResponseResult.jObj: " + (response.jsonObject != null ? response.jsonObject.toString() : "null"));
        Timber.i("mServerResponseResult.jArr: " + (response.jsonArray != null ? response.jsonArray.toString() : "null"));
        Timber.i("mServerResponseResult.str: " + (response.title != null ? response.title : "null"));
        Timber.i("mServerResponseResult.errorStr: " + (response.message != null ? response.message : "null"));
        Timber.i("mServerResponseResult.errorCode: " + response.errorId);
        Timber.i("mServerResponseResult.errorMessage: " + response.getDetails());
    }

    /**
     * Status checks come before the body: 4xx/5xx with both methods tried toggles the path once;
     * 404 maps to 1555573 for connectionType 0, else 1555574. A body-derived error wins over the
     * fallbacks below. Example: status 200, null body and no exception give 1555552.
     */
    private void applyStatusCode(int statusCode, final String body, final Exception error) {

        if (statusCode >= 400 && !altPathTried && asyncSucceeded && getTried) {
            togglePathPrefix();
            return;
        }

        if (statusCode == 404) {

            if (storeConfig.connectionType == 0) {
                response.errorId = 1555573;

            } else {
                response.errorId = 1555574;
            }
            return;
        }
        if (body != null) {
            parseResponse(body);
        }
        if (response.errorId != 0) {
            return;
        }
        if (error != null) {
            // A transport exception leaves errorId at 0 and only records the message.
            response.message = error.getMessage();
        } else if ((body != null) && (body.isEmpty())) {
            response.errorId = 1555553;
        } else if (body == null) {
            response.errorId = 1555552;

        }
    }

    /**
     * Aborts only a Retrofit POST or GET stored in currentCall; Ion requests and uploads are
     * unaffected.
     */
    public void cancel() {
        if (currentCall != null) {
            currentCall.cancel();
        }
    }
}
