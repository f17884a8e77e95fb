/*
 * Runs every request this app makes to its REST backend through Ion, either blocking or as an Rx
 * Observable. A Builder collects the URL, Ion group, HTTP method, body and headers, and the built
 * instance runs the request through makeRequestForResponse (blocking) or makeApiRequest (Rx). Each
 * static helper builds a URL with ZalbenoUrlProvider, or takes one as given, and hands it to one
 * of those two paths, creating a fresh instance every time. Both paths treat a 401 the same way:
 * while logged in, they refresh the token through the Salesforce ClientManager and retry, and if
 * no token comes back they post an AuthorizationFailureEvent to the bus. The blocking path also
 * reports paging on the bus, posting a MoreContentAvailableEvent for 200 and 206 responses.
 * Per-request state such as the current user and the refresh flag lives on the instance, so an
 * instance should not be shared between requests.
 */
package com.zalbeno.prm.go.api;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.api.gson.CustomActivityCloseApiResponse;
import com.zalbeno.prm.go.api.gson.CustomActivityDeleteApiResponse;
import com.zalbeno.prm.go.api.gson.ProviderLocationApiResponse;
import com.zalbeno.prm.go.api.gson.ProviderScoreApiResponse;
import com.zalbeno.prm.go.api.gson.ReferenceDataApiResponse;
import com.zalbeno.prm.go.api.gson.serialize.CustomActivityCloseSerializer;
import com.zalbeno.prm.go.api.gson.serialize.CustomActivityDeletePrmSerializer;
import com.zalbeno.prm.go.api.gson.serialize.IPrmApiSerializer;
import com.zalbeno.prm.go.api.gson.serialize.PrmEmailSerializer;
import com.zalbeno.prm.go.api.gson.serialize.ProviderLocationPostSerializer;
import com.zalbeno.prm.go.api.gson.serialize.ProviderLocationPrmSerializer;
import com.zalbeno.prm.go.api.gson.serialize.ProviderScoreSerializer;
import com.zalbeno.prm.go.api.gson.serialize.ReferencePrmSerializer;
import com.zalbeno.prm.go.api.rx.IgnoreException;
import com.zalbeno.prm.go.api.rx.OnSubscribeIon;
import com.zalbeno.prm.go.api.rx.RxSupport;
import com.zalbeno.prm.go.bus.AuthorizationFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.MoreContentAvailableEvent;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.ProviderLocation;
import com.zalbeno.prm.go.model.Territory;
import com.zalbeno.prm.go.model.activities.Feedback;
import com.zalbeno.prm.go.model.activities.PrmActivityType;
import com.zalbeno.prm.go.model.activities.PrmEmail;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.utils.PreferenceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.ion.HeadersResponse;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.salesforce.androidsdk.accounts.UserAccount;
import com.salesforce.androidsdk.accounts.UserAccountManager;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.ClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Handles ION Async network calls to Zalbeno
 */
public class ZalbenoApi {
  @SuppressWarnings("unused")
  private static final String TAG = "EvPRM API Request";
  private static final int BACKOFF_MILLIS = 1000;
  private static final long BACKOFF_INIT = BACKOFF_MILLIS * 2;
  private static Random sRandom;
  private static final int MAX_RETRY_ATTEMPTS = 5;
  private String httpMethod;
  private Context context;
  private String url;
  private String group;
  private String params;
  /**
   * Set from UserAccountManager at the start of each blocking request and again in each Rx error
   * handler. generateNewAuthToken reads it, so it must be assigned before that call. A null user
   * means no refresh is attempted.
   */
  private UserAccount currentUser;
  /**
   * Replaced by a new ClientManager on every refresh attempt and read only by generateNewAuthToken
   * right after it is built.
   */
  private ClientManager clientManager;
  /**
   * The same map object the Builder filled, timezone entry included. On the blocking path it is
   * applied only when an HTTP method is set; on the Rx path it is always handed to OnSubscribeIon.
   */
  private Map<String, String> headers;
  /**
   * Set as soon as generateNewAuthToken asks for a token, whether or not one comes back. The
   * blocking path checks it to allow at most one refresh per instance. The Rx path never reads it.
   */
  private boolean authTokenRefreshed;
  //Variables used for backoff.
  private long backoff;
  private int retryAttempts;
  public static boolean shouldBeNull;

  /**
   * Takes the builder's references as they are. The headers map is shared, not copied, so calling
   * addHeader on the same builder after build() also changes this instance's headers.
   */
  private ZalbenoApi(Builder builder) {
    this.httpMethod = builder.httpMethod;
    this.context = builder.context;
    this.url = builder.url;
    this.group = builder.group;
    this.params = builder.params;
    this.headers = builder.headers;
  }

  public static Builder create() {
    return new Builder();
  }

  /**
   * Takes care of properly setting the event when the HTTP status code is 206
   * (more data available for request).
   *
   * @param headerResponse The ION headerResponse headers.
   */
  private void handlePartialContent(HeadersResponse headerResponse) {
    // Reads the server's "next" header. A missing or empty value posts nothing, so listeners only
    // hear about more pages when there is a follow-up URL. The event is tagged with this request's
    // group.
    Headers headers = headerResponse.getHeaders();
    if (headers != null) {
      String nextUrl = headers.get("next");
      if (!TextUtils.isEmpty(nextUrl)) {
        BusProvider.post(new MoreContentAvailableEvent(nextUrl, group));
      }
    }
  }

  /**
   * Uses our URL Provider to build the ION request, runs it and returns the ION Response.
   *
   * @return the ION Response
   */
  public Response<String> makeRequestForResponse() throws ApiException {
    // Token choice: the token saved in preferences is only the fallback, and the current account's
    // token replaces it whenever an account exists.
    currentUser = UserAccountManager.getInstance().getCurrentUser();
    String authToken = PreferenceUtils.getAuthToken(context);
    if (currentUser != null) {
      authToken = currentUser.getAuthToken();
    }

    try {

      Response<String> response;
      Timber.d("%s: Making request. URL: %s", TAG, url);
      // With a method set, the method-aware request builder is used and the body and headers map
      // are added. Without one, the other buildIonRequest overload is used, and neither params nor
      // any header, timezone included, reaches the request.
      if (!TextUtils.isEmpty(httpMethod)) {
        Builders.Any.B ionRequest = ZalbenoUrlProvider.buildIonRequest(context, url, httpMethod, authToken);
        if (!TextUtils.isEmpty(params)) {
          ionRequest.setStringBody(params);
        }
        if (headers != null) {
          Set<Map.Entry<String, String>> headerSet = headers.entrySet();
          for (Map.Entry<String, String> entry : headerSet) {
            ionRequest.addHeader(entry.getKey(), entry.getValue());
          }
        }
        // get() blocks the calling thread until Ion finishes, so this belongs on a background
        // thread. A timeout, an interruption or a cancelled request arrives as one of the
        // exceptions caught at the bottom.
        response = ionRequest.group(group).asString().withResponse().get();
      }
      else {
        response = ZalbenoUrlProvider.buildIonRequest(context, url, authToken).group(group).asString().withResponse().get();
      }

      if (response == null) {
        Timber.d("%s: API Response was null.", TAG);
        // The code after this branch dereferences response, so this branch relies on
        // throwException leaving the method by throwing.
        new ApiException.Builder(context)
            .url(url)
            .httpMethod(httpMethod)
            .authToken(authToken)
            .message("Response object was null")
            .throwException();
      }

      int responseCode = response.getHeaders().code();
      Timber.d("%s: Url: %s; Response code: %d", TAG, url, responseCode);

      String json = response.getResult();
      Timber.d("%s: Url: %s; Json result: %s", TAG, url, json);
      // A 401 while logged out is rethrown wrapping a CancellationException, so callers can tell a
      // logout from an auth failure. Otherwise the token is refreshed and, on success, the whole
      // method runs again. That rerun re-reads the current user and token at the top. A 401 on
      // that rerun is reported as an auth failure, as the token is refreshed only once.
      if (responseCode == 401) { //Received 401
        if (PreferenceUtils.isLoggedOut(context)) {
          new ApiException.Builder(context)
              .delegateException(new CancellationException())
              .apiResponse(response)
              .url(url)
              .throwException();
        }
        Timber.d("%s: Unauthorized.", TAG);
        boolean generatedNewToken = !authTokenRefreshed && generateNewAuthToken();
        if (generatedNewToken) {
          return makeRequestForResponse();
        }
        else {
          // The bus event is posted before the exception is thrown, so listeners learn of the auth
          // failure even if the caller catches and ignores the ApiException.
          BusProvider.post(new AuthorizationFailureEvent(true));
          new ApiException.Builder(context)
              .message("no_auth")
              .apiResponse(response)
              .authToken(authToken)
              .throwException();
        }

      }
      else if (responseCode >= 200 && responseCode < 300) { //2xx responses
        // Example: a 206 with a next header posts that URL, a 200 posts an empty URL to signal
        // that no page follows, and any other 2xx such as 204 posts nothing but is still returned
        // as success.
        if (responseCode == 206) { //HTTP Status Code 206 Partial Content
          handlePartialContent(response.getHeaders());
        }
        else if (responseCode == 200) { //Successful request without partial content
          BusProvider.post(new MoreContentAvailableEvent("", group));
        }
        // A 2xx with no body is still returned, so makeRequest can hand a null string to its
        // caller in this case.
        if (json == null) {
          Timber.d("%s: RESPONSE CODE == 200 but JSON WAS NULL!", TAG);
        }
        return response;
      }
      else {
        // Stays null when the error body is missing or is not parseable JSON. The exception below
        // is still thrown with the status code and the raw response, so callers can always read
        // the code.
        ApiError error = null;

        try {
          error = ApiSerializationProvider.serializeApiError(json);
        }
        catch (JsonParseException e) {
          Timber.e(e, "Error parsing JSON error. JSON: %s", json);
        }

        new ApiException.Builder(context)
            .responseCode(responseCode)
            .authToken(authToken)
            .apiResponse(response)
            .apiError(error)
            .throwException();
      }
    }
    catch (InterruptedException | ExecutionException | CancellationException e) {
      // Ion reports a timeout as an ExecutionException whose cause is a TimeoutException. That
      // case only gets its own log line and is then wrapped like the other failures.
      if (e instanceof ExecutionException && e.getCause() != null && e.getCause() instanceof TimeoutException) {
        Timber.d("%s TimeoutException occurred for URL: %s; HTTP Method", TAG, url, httpMethod);
      }

      // Interruption, execution failure and cancellation all reach callers as ApiException, with
      // the original exception attached as the delegate.
      new ApiException.Builder(context)
          .authToken(authToken)
          .url(url)
          .httpMethod(httpMethod)
          .delegateException(e)
          .throwException();
    }
    catch (OutOfMemoryError e) {
      this.currentUser = null;
      this.context = null;
      this.url = null;
      this.group = null;
      this.httpMethod = null;
      this.params = null;
      this.headers = null;
      currentUser = null;
      clientManager = null;
      Timber.d("OOM occurred.");
      new ApiException.Builder(context)
          .authToken(authToken)
          .url(url)
          .httpMethod(httpMethod)
          .message("OOM Occurred.")
          .throwException();
    }

    // Reached only if one of the throwException calls above returns normally, so callers of this
    // method must handle a null result, as makeRequest does.
    Timber.d("Somehow, the API got to the return statement.");
    return null;
  }

  /**
   * Returns only the body. A null Response becomes "", but a Response whose result is null yields
   * null.
   */
  public String makeRequest() throws ApiException {

    Response<String> res = makeRequestForResponse();
    return res != null ? res.getResult() : "";
  }

  /**
   * Try our best to generate a new auth token.
   *
   * @return true if we successfully generated a new auth token. False otherwise.
   */
  private boolean generateNewAuthToken() {
    // Returns false without touching authTokenRefreshed when there is no current user, so a later
    // 401 on the same instance can still try a refresh once a user exists.
    boolean generatedNewToken = false;
    if (currentUser != null) {
      String instanceUrl = url;
      String authToken = currentUser.getAuthToken();
      String refreshToken = currentUser.getRefreshToken();

      // Must run first: the token provider on the next lines is built from the clientManager field
      // that this call sets.
      buildClientManager();
      Timber.d("%s: Generating new Auth Token...", TAG);
      // The request's own url is passed as the instance URL, together with the account's current
      // access and refresh tokens.
      ClientManager.AccMgrAuthTokenProvider authTokenProvider = new ClientManager.AccMgrAuthTokenProvider(clientManager, instanceUrl, authToken, refreshToken);
      String newAuthToken = authTokenProvider.getNewAuthToken();
      Timber.d("%s: New Auth Token generated.", TAG);
      // Marked before the result is checked, so even an empty token uses up the single refresh the
      // blocking path allows.
      authTokenRefreshed = true;
      // Saved even when empty, which overwrites the previous value. A later request with no
      // current user then reads that value as its token.
      PreferenceUtils.setAuthToken(context, newAuthToken);
      // True only for a non-empty token. Null and "" both count as failure, which sends the
      // blocking path to its auth-failure branch.
      generatedNewToken = TextUtils.isEmpty(newAuthToken) ? false : true;
    }

    return generatedNewToken;
  }

  private void debugLog(String newAuthToken) {

    String oldAccountAuthToken = currentUser.getAuthToken();
    String oldAccountRefreshToken = currentUser.getRefreshToken();

    UserAccount userAccountNew = UserAccountManager.getInstance().getCurrentUser();
    String newUserAccountNewAuthToken = userAccountNew.getAuthToken();
    String newUserAccountRefreshToken = userAccountNew.getRefreshToken();

    Timber.d("%s: - %s: Refreshed AuthToken: %s", TAG, "AUTH TOKEN", newAuthToken);
    Timber.d("%s - %s: Current User Auth Token: %s", TAG, "AUTH TOKEN", oldAccountAuthToken);
    Timber.d("%s - %s: Current User Refresh Token: %s", TAG, "AUTH TOKEN", oldAccountRefreshToken);
    Timber.d("%s - %s: New User Auth Token: %s", TAG, "AUTH TOKEN", newUserAccountNewAuthToken);
    Timber.d("%s - %s: New User Refresh Token: %s", TAG, "AUTH TOKEN", newUserAccountRefreshToken);
  }

  /**
   * Builds a new ClientManager from the Salesforce SDK's account type, login options and
   * logout-on-revoke setting each time, and stores it in the field as well as returning it.
   */
  private ClientManager buildClientManager() {
    String accountType = SalesforceSDKManager.getInstance().getAccountType();
    ClientManager.LoginOptions loginOptions = SalesforceSDKManager.getInstance().getLoginOptions();
    clientManager = new ClientManager(context, accountType, loginOptions, SalesforceSDKManager.getInstance().shouldLogoutWhenTokenRevoked());
    return clientManager;
  }

  private void increaseBackoff() {

    if (sRandom == null) {
      //Doesn't need to be securely random, just needs to prevent two devices from trying to auth the same time exactly.
      sRandom = new Random();
    }

    if (backoff == 0) {
      backoff = BACKOFF_INIT + sRandom.nextInt(BACKOFF_MILLIS);
    }

    Timber.d("%s Backing off...Waiting: %d", TAG, backoff);
    SystemClock.sleep(backoff);
    backoff *= 2;
    retryAttempts++;
  }

  private void increaseBackoffNoWait() {

    if (sRandom == null) {
      //Doesn't need to be securely random, just needs to prevent two devices from trying to auth the same time exactly.
      sRandom = new Random();
    }

    if (backoff == 0) {
      backoff = BACKOFF_INIT + sRandom.nextInt(BACKOFF_MILLIS);
    }

    backoff *= 2;
    retryAttempts++;
  }

  /**
   * Fetches a list of Providers
   */
  public static String getProvidersJson(Context context, String url, String concurrencyGroup) throws ApiException {
    // A blocking GET of a URL the caller builds. No method is set, so the method-less request path
    // is used and the timezone header is not sent.
    return ZalbenoApi.create()
        .url(url)
        .group(concurrencyGroup)
        .context(context)
        .build().makeRequest();
  }

  /**
   * URL shape: provider, then providerId, then Scores, followed by any query pairs from queryMap.
   * The request itself goes through getJsonFromServer.
   */
  public static String getProviderScoreJson(@NonNull Context context, @NonNull String providerId, @Nullable Map<String, String> queryMap, @NonNull String concurrencyGroup) throws ApiException {
    final String providerScoresUrl = ZalbenoUrlProvider.build()
        .provider()
        .path(providerId)
        .path("Scores")
        .addParams(queryMap)
        .build(context);

    return ZalbenoApi.getJsonFromServer(context, providerScoresUrl, concurrencyGroup);
  }

  /**
   * Fetches the most recently viewed Providers from the server.
   */
  public static String getProvidersRecent(@NonNull Context context, int recentsCount, @NonNull String concurrencyGroup) throws ApiException {
    // recentsCount becomes the page size, so it limits how many recent providers the server
    // returns in one response.
    String url = ZalbenoUrlProvider
        .build()
        .provider()
        .recents()
        .pageSize(recentsCount)
        .build(context);

    return ZalbenoApi.create()
        .url(url)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();

  }

  /**
   * Fetches all of the Locations for the supplied Provider Id
   *
   * @param context             an Android context.
   * @param providerId          the Id of the SF Provider object.
   * @param concurrencyGroup    The App-wide concurrency group.
   * @return                    a String (JSON).
   */
  public static String getLocationsForProviderJson(@NonNull Context context, String providerId, @NonNull String concurrencyGroup) throws ApiException {
    // The locations URL comes from a ZalbenoUrlProvider helper rather than from the fluent path
    // builder used elsewhere in this class.
    String url = ZalbenoUrlProvider.constructLocationsByProviderIdUrl(context, providerId);

    return ZalbenoApi
        .create()
        .url(url)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  public static String getIssueJson(@NonNull Context context, String objectId, @NonNull String concurrencyGroup) throws ApiException {
    String url = ZalbenoUrlProvider.constructIssuesUrl(context, objectId);

    return ZalbenoApi
        .create()
        .url(url)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  /**
   * Fetches the Issues for the supplied provider id
   *
   * @param context                an Android context.
   * @param providerId             the Id of the Provider object (in SF).
   * @param concurrencyGroup       The app-wide concurrency group.
   * @return                       a String JSON with the results.
   */
  public static String getIssuesForProviderJson(Context context, String providerId, String concurrencyGroup) throws ApiException {
    final String urlAddendum = "Issues";

    String url = ZalbenoUrlProvider.build()
        .provider()
        .path(providerId)
        .path(urlAddendum)
        .build(context);

    return ZalbenoApi
        .create()
        .url(url)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  /**
   * Paging is entirely up to the caller. offset and pageSize go into the URL exactly as given,
   * together with the query text.
   */
  public static String getIssuesForQuery(@NonNull Context context, @NonNull String query, int offset, int pageSize, @NonNull String group) throws ApiException {
    String url = ZalbenoUrlProvider
        .build()
        .issues()
        .query(query)
        .pageSize(pageSize)
        .offset(offset)
        .build(context);

    return ZalbenoApi
        .create()
        .url(url)
        .group(group)
        .context(context)
        .build()
        .makeRequest();
  }

  /**
   * Sends the feedback as a JSON POST body with an explicit Content-Type. It returns the whole Ion
   * Response rather than the body, so the caller can read the status code.
   */
  public static Response<String> getFeedbackFromServer(@NonNull Context context, @NonNull Feedback feedback, @NonNull String concurrencyGroup) throws ApiException {
    return ZalbenoApi.create()
        .url(ZalbenoUrlProvider.build().feedback().build(context))
        .group(concurrencyGroup)
        .httpMethod("POST")
        .context(context)
        .params(feedback.convertToJson())
        .addHeader("Content-Type", "application/json")
        .build()
        .makeRequestForResponse();
  }

  public static String getIssuesForUserJson(Context context, String concurrencyGroup) throws ApiException {
    // The fixed path segment myIssues selects the signed-in user's issues; the user comes from the
    // auth token, not from a parameter.
    String url = ZalbenoUrlProvider.build().issues().path("myIssues").build(context);
    return ZalbenoApi
        .create()
        .url(url).group(concurrencyGroup).context(context).build().makeRequest();
  }

  /**
   * Like getIssueJson, but the URL comes from the tasks helper in ZalbenoUrlProvider.
   */
  public static String getTasksJson(@NonNull Context context, String objectId, @NonNull String concurrencyGroup) throws ApiException {
    String url = ZalbenoUrlProvider.constructTasksUrl(context, objectId);

    return ZalbenoApi
        .create()
        .url(url)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  public static String getTasksForProviderJson(Context context, String providerId, String concurrencyGroup) throws ApiException {
    final String urlAddendum = "Tasks";

    String url = ZalbenoUrlProvider.build()
        .provider()
        .path(providerId)
        .path(urlAddendum)
        .build(context);

    return ZalbenoApi
        .create()
        .url(url)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  /**
   * Same paging contract as getIssuesForQuery: query, pageSize and offset go into the tasks URL
   * unchanged.
   */
  public static String getTasksForQuery(@NonNull Context context, @NonNull String query, int offset, int pageSize, @NonNull String group) throws ApiException {
    String url = ZalbenoUrlProvider
        .build()
        .tasks()
        .query(query)
        .pageSize(pageSize)
        .offset(offset)
        .build(context);

    return ZalbenoApi
        .create()
        .url(url)
        .group(group)
        .context(context)
        .build()
        .makeRequest();
  }

  public static String getTasksForUserJson(Context context, String concurrencyGroup) throws ApiException {
    String url = ZalbenoUrlProvider.build().tasks().path("myTasks").build(context);
    return ZalbenoApi
        .create()
        .url(url).group(concurrencyGroup).context(context).build().makeRequest();
  }

  /**
   * URL shape: provider, then providerId, then Specialties. It is a blocking GET like the other
   * provider sub-resource helpers.
   */
  public static String getSpecialtiesForProviderJson(@NonNull Context context, @NonNull String providerId, @NonNull String concurrencyGroup) throws ApiException {
    final String urlAddendum = "Specialties";

    String url = ZalbenoUrlProvider
        .build()
        .provider()
        .path(providerId)
        .path(urlAddendum)
        .build(context);

    return ZalbenoApi
        .create()
        .url(url)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  /**
   * Looks up one specialty by id under the specialties path rather than under a provider.
   */
  public static String getSpecialtyDetailJson(@NonNull Context context, @NonNull String objectId, @NonNull String concurrencyGroup) throws ApiException {
    String url = ZalbenoUrlProvider
        .build()
        .specialties()
        .path(objectId)
        .build(context);

    return ZalbenoApi
        .create()
        .url(url)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  public static String getAreasOfExpertiseForProviderJson(@NonNull Context context, @NonNull String providerId, @NonNull String concurrencyGroup) throws ApiException {
    final String urlAddendum = "AreasOfExpertise";

    String url = ZalbenoUrlProvider.build()
        .provider()
        .path(providerId)
        .path(urlAddendum)
        .build(context);

    return ZalbenoApi
        .create()
        .url(url)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  /**
   * Takes a fully built URL, so callers can pass a paging "next" URL or a URL they assembled
   * themselves.
   */
  public static String getAreasOfExpertiseJson(@NonNull Context context, @NonNull String url, @NonNull String concurrencyGroup) throws ApiException {
    return ZalbenoApi
        .create()
        .url(url)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  public static String getTerritoriesJson(@NonNull Context context, String objectId, @NonNull String concurrencyGroup) throws ApiException {
    // If objectId is null or empty, the URL stays "" and the request is still made with that empty
    // URL.
    String url = "";

    if (!TextUtils.isEmpty(objectId)) {
      url = ZalbenoUrlProvider.build()
          .territories()
          .path(objectId)
          .build(context);
    }

    return ZalbenoApi
        .create()
        .url(url).group(concurrencyGroup).context(context).build().makeRequest();
  }

  public static String getPracticesJson(@NonNull Context context, @NonNull String url, @NonNull String concurrencyGroup) throws ApiException {
    return ZalbenoApi
        .create()
        .url(url)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  public static String getPracticesForProviderJson(Context context, String providerId, String concurrencyGroup) throws ApiException {
    String url = ZalbenoUrlProvider.constructPracticesByProviderIdUrl(context, providerId);

    return ZalbenoApi
        .create()
        .url(url)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  /**
   * URL shape: provider, then objectId, then ServiceLines, plus any query pairs, fetched through
   * getJsonFromServer.
   */
  public static String getServiceLinesForProviderJson(@NonNull Context context, @NonNull String objectId, @Nullable Map<String, String> queryMap, @NonNull String concurrencyGroup) throws ApiException {
    final String pathString = "ServiceLines";

    String url = ZalbenoUrlProvider.build()
        .provider()
        .path(objectId)
        .path(pathString)
        .addParams(queryMap)
        .build(context);

    return ZalbenoApi.getJsonFromServer(context, url, concurrencyGroup);
  }

  /**
   * URL shape: serviceLines, then serviceLineId, then SubServiceLines, plus any query pairs.
   */
  public static String getSubServiceLinesForServiceLineJson(@NonNull Context context, @NonNull String serviceLineId, @Nullable Map<String, String> queryMap, @NonNull String concurrencyGroup) throws ApiException {
    String url = ZalbenoUrlProvider.build()
        .serviceLines()
        .path(serviceLineId)
        .path("SubServiceLines")
        .addParams(queryMap)
        .build(context);
    return ZalbenoApi.getJsonFromServer(context, url, concurrencyGroup);
  }

  /**
   * Gets the JSON from the server for the provided parameters.
   */
  public static String getJsonFromServer(@NonNull Context context, @NonNull String url, @NonNull String concurrencyGroup) throws ApiException {
    return ZalbenoApi
        .create()
        .url(url)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  /**
   * Sends jsonParams with whatever method the caller names. Unlike the Rx put, patch and post
   * helpers, it adds no Content-Type header, so only the Builder's timezone header goes with it.
   */
  public static String sendJsonToServer(@NonNull Context context, @NonNull String urlString, @NonNull String httpMethod, @NonNull String jsonParams, @NonNull String concurrencyGroup) throws ApiException {
    return ZalbenoApi
        .create()
        .url(urlString)
        .httpMethod(httpMethod)
        .params(jsonParams)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  /**
   * POST with no body; everything the server needs must already be in urlString.
   */
  public static String postJsonToServer(@NonNull Context context, @NonNull String urlString, @NonNull String concurrencyGroup) throws ApiException {
    return ZalbenoApi
        .create()
        .url(urlString)
        .httpMethod("POST")
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  /**
   * PUT with no body, used when the URL alone carries the change.
   */
  public static String putJsonToServer(@NonNull Context context, @NonNull String urlString, @NonNull String concurrencyGroup) throws ApiException {
    return ZalbenoApi
        .create()
        .url(urlString)
        .httpMethod("PUT")
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  /**
   * Blocking DELETE; the result is the response body string, which may be empty.
   */
  public static String deleteJson(@NonNull Context context, @NonNull String url, @NonNull String concurrencyGroup) throws ApiException {
    return ZalbenoApi
        .create()
        .url(url)
        .httpMethod("DELETE")
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeRequest();
  }

  /**
   * Makes Rx ION requests.
   * <p/>
   */
  public static <T extends BaseApiResponse> Observable<T> getJsonFromServerRx(Context context, String requestUrl, String appTag, IPrmApiSerializer<T> serializer) {
    // Rx GET. No method is set, so OnSubscribeIon receives a null httpMethod, and the serializer
    // turns the body into T.
    ZalbenoApi api = ZalbenoApi.create()
        .url(requestUrl)
        .context(context)
        .group(appTag)
        .build();
    return api.makeApiRequest(new RxSupport<T>(), serializer);
  }

  /**
   * Makes Rx ION requests.
   * <p/>
   */
  public static <T extends BaseApiResponse> Observable<T> deleteJsonFromServerRx(Context context, String requestUrl, String appTag, IPrmApiSerializer<T> serializer) {
    // Rx DELETE with no body; a 401 is handled by performRequest like the other Rx calls.
    ZalbenoApi api = ZalbenoApi.create()
        .url(requestUrl)
        .context(context)
        .httpMethod("DELETE")
        .group(appTag)
        .build();
    return api.makeApiRequest(new RxSupport<T>(), serializer);
  }

  /**
   * Makes Rx ION requests.
   * <p/>
   */
  public static <T extends BaseApiResponse> Observable<T> putJsonFromServerRx(@NonNull Context context, @NonNull String requestUrl, @NonNull String appTag, @NonNull String body, @NonNull IPrmApiSerializer<T> serializer) {
    // Rx PUT. The body is sent as JSON, with the Content-Type header added next to the timezone
    // header.
    ZalbenoApi api = ZalbenoApi.create()
        .url(requestUrl)
        .context(context)
        .httpMethod("PUT")
        .group(appTag)
        .params(body)
        .addHeader("Content-Type", "application/json")
        .build();
    return api.makeApiRequest(new RxSupport<T>(), serializer);
  }

  /**
   * Makes Rx ION requests.
   * <p/>
   */
  public static <T extends BaseApiResponse> Observable<T> patchJsonFromServerRx(@NonNull Context context, @NonNull String requestUrl, @NonNull String appTag, @NonNull String body, @NonNull IPrmApiSerializer<T> serializer) {
    // Same as the PUT helper but with PATCH; closeActivities uses it.
    ZalbenoApi api = ZalbenoApi.create()
        .url(requestUrl)
        .context(context)
        .httpMethod("PATCH")
        .group(appTag)
        .params(body)
        .addHeader("Content-Type", "application/json")
        .build();
    return api.makeApiRequest(new RxSupport<T>(), serializer);
  }

  /**
   * Makes Rx ION requests.
   * <p/>
   */
  public static <T extends BaseApiResponse> Observable<T> postJsonFromServerRx(@NonNull Context context, @NonNull String requestUrl, @NonNull String appTag, @NonNull String body, @NonNull IPrmApiSerializer<T> serializer) {
    // Same as the PUT helper but with POST; the territory and email posts use it.
    ZalbenoApi api = ZalbenoApi.create()
        .url(requestUrl)
        .context(context)
        .httpMethod("POST")
        .group(appTag)
        .params(body)
        .addHeader("Content-Type", "application/json")
        .build();
    return api.makeApiRequest(new RxSupport<T>(), serializer);
  }

  /**
   * Uses the ION helper classes in {@link com.zalbeno.prm.go.api.rx.OnSubscribeIon} and {@link com.zalbeno.prm.go.api.rx.RxSupport} to make a request to the server
   */
  public <T extends BaseApiResponse> Observable<T> makeApiRequest(RxSupport<T> rxSupport, IPrmApiSerializer serializer) {
    // Hands this instance's method, URL, body and headers to OnSubscribeIon. The Ion group is not
    // passed, so the group set on the builder has no effect on this path.
    final OnSubscribeIon.Builder requestBuilder = new OnSubscribeIon.Builder()
        .httpMethod(httpMethod)
        .context(context)
        .url(url)
        .bodyParameters(params)
        .setHeaders(headers)
        .auth(true);

    Observable<T> source = rxSupport.create(requestBuilder, serializer);
    // The request and any retry run on the IO scheduler, and subscribers receive the result, or
    // the error, on the Android main thread.
    return performRequest(source).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

  }

  /**
   * Checks for a 401, and if present, will generate a new AuthToken.
   */
  private <T extends BaseApiResponse> Observable<T> performRequest(final Observable<T> source) {
    // Inspects an error from the source once and decides whether to retry, swallow or rethrow it.
    return source.onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
      @Override
      public Observable<? extends T> call(Throwable throwable) {
        // Any failure other than ApiException is replaced with IgnoreException, so subscribers
        // never see the original throwable.
        if (!(throwable instanceof ApiException)) {
          throw new IgnoreException();
        }

        // Refreshed here because generateNewAuthToken reads currentUser, and this handler can run
        // without a blocking request having set it.
        currentUser = UserAccountManager.getInstance().getCurrentUser();
        ApiException apiException = (ApiException) throwable;
        switch (apiException.getResponseCode()) {
          case 401:
            if (PreferenceUtils.isLoggedOut(context)) {
              // Unlike the blocking path, a 401 while logged out ends the stream with a plain
              // CancellationException rather than one wrapped in ApiException.
              throw new CancellationException();
            }
            Timber.d("%s: Unauthorized.", TAG);
            // This path does not check authTokenRefreshed, so each 401 that reaches this handler
            // tries a refresh.
            boolean generatedNewToken = generateNewAuthToken();
            if (generatedNewToken) {
              // Resumes with the unwrapped source, which is subscribed again. That copy has no
              // error handler attached, so a second failure, including another 401, reaches the
              // subscriber unchanged.
              return source;
            }
            else {
              BusProvider.post(new AuthorizationFailureEvent(true));
              throw new IgnoreException();
            }
          // A 500 and every other code are rethrown unchanged, so subscribers get the ApiException
          // with its response code.
          case 500:
            throw apiException;
          default:
            throw apiException;
        }
      }
    });
  }

  public static Observable<CustomActivityDeleteApiResponse> deleteActivities(@NonNull ArrayList<IPrmCustomActivity> activitiesToDelete, @NonNull String basePath, @NonNull String concurrencyGroup, @NonNull Context context) {
    // Example: activities with ids a1, b2 and c3 produce the ids value "a1;b2;c3", with no
    // trailing separator. An empty list gives an empty ids value.
    final Map<String, String> paramsMap = new HashMap<>();
    String params = "";
    final int size = activitiesToDelete.size();
    for (int i = 0; i < size; i++) {
      IPrmCustomActivity item = activitiesToDelete.get(i);
      params += item.getId();

      //Add a semicolon. The last item in array doesn't get one.
      if (i + 1 < size) {
        params += ";";
      }
    }
    paramsMap.put("ids", params.trim());

    // The ids travel in the query string on a V2 URL under basePath, since the DELETE request
    // carries no body.
    final String url = ZalbenoUrlProvider.build()
        .useV2()
        .basePath(basePath)
        .addParams(paramsMap)
        .build(context);

    return deleteJsonFromServerRx(context, url, concurrencyGroup, new CustomActivityDeletePrmSerializer());
  }

  public static Observable<CustomActivityCloseApiResponse> closeActivities(@NonNull ArrayList<IPrmCustomActivity> activitiesToClose, @NonNull String basePath, @NonNull String concurrencyGroup, @NonNull Context context) {
    // Builds the PATCH body as an object with a data array of ids, for example
    // {"data":["a1","b2"]}; an empty list sends an empty array.
    final JsonObject jsonParent = new JsonObject();
    final JsonArray arr = new JsonArray();

    for (IPrmCustomActivity prmActivity : activitiesToClose) {
      arr.add(new JsonPrimitive(prmActivity.getId()));
    }

    jsonParent.add("data", arr);

    final String json = jsonParent.toString();

    final String url = ZalbenoUrlProvider.build()
        .useV2()
        .basePath(basePath)
        .build(context);

    return patchJsonFromServerRx(context, url, concurrencyGroup, json, new CustomActivityCloseSerializer());
  }

  public static Observable<ReferenceDataApiResponse> fetchReferenceData(@Nullable String objectName, @Nullable String sort, @Nullable String query, @NonNull String concurrencyGroup, @NonNull Context context) {

    // All three filters are optional; ZalbenoUrlProvider decides how null values shape the
    // reference-data URL.
    final String url = ZalbenoUrlProvider.constructReferenceDataUrl(context, objectName, sort, query);
    return ZalbenoApi.create()
        .url(url)
        .context(context)
        .group(concurrencyGroup)
        .build()
        .makeApiRequest(new RxSupport<ReferenceDataApiResponse>(), new ReferencePrmSerializer());
  }

  public static Observable<ArrayList<ProviderLocation>> fetchProviderLocations(@NonNull Context context, @NonNull Territory territory, @Nullable Map<String, String> queryMap, @NonNull String concurrencyGroup) {
    final String url = ZalbenoUrlProvider.constructProviderLocationsForTerritoryUrl(context, territory, queryMap);
    // Maps the parsed response down to its location list. A null response becomes a null list
    // instead of an error, so subscribers must allow null.
    return ZalbenoApi.create()
        .url(url)
        .context(context)
        .group(concurrencyGroup)
        .build()
        .makeApiRequest(new RxSupport<ProviderLocationApiResponse>(), new ProviderLocationPrmSerializer())
        .map(new Func1<ProviderLocationApiResponse, ArrayList<ProviderLocation>>() {
          @Override
          public ArrayList<ProviderLocation> call(ProviderLocationApiResponse providerLocationApiResponse) {
            return providerLocationApiResponse != null ? providerLocationApiResponse.getProviderLocations() : null;
          }
        });
  }

  public static Observable<ArrayList<ProviderLocation>> fetchProviderLocations(@NonNull Context context, @NonNull Provider provider, @NonNull Territory territory, @NonNull String concurrencyGroup) {
    // Overload scoped to one provider: provider, then providerId, then Locations, filtered by the
    // territory id as a query parameter.
    final String url = ZalbenoUrlProvider
        .build()
        .provider()
        .path(provider.getId())
        .path("Locations")
        .addToParams("territoryId", territory.getId())
        .build(context);

    return ZalbenoApi.create()
        .url(url)
        .context(context)
        .group(concurrencyGroup)
        .build()
        .makeApiRequest(new RxSupport<ProviderLocationApiResponse>(), new ProviderLocationPrmSerializer())
        .map(new Func1<ProviderLocationApiResponse, ArrayList<ProviderLocation>>() {
          @Override
          public ArrayList<ProviderLocation> call(ProviderLocationApiResponse providerLocationApiResponse) {
            return providerLocationApiResponse != null ? providerLocationApiResponse.getProviderLocations() : null;
          }
        });
  }

  public static Observable<CustomActivityCloseApiResponse> postProviderToTerritory(@NonNull Context context, @NonNull JsonObject postParams, @NonNull Territory territory,
                                                                                   @NonNull String concurrencyGroup) {
    // URL shape: territories, then territoryId, then Providers. postParams is serialized with
    // toString and posted as the JSON body.
    final String url = ZalbenoUrlProvider
        .build()
        .territories()
        .path(territory.getId())
        .path("Providers")
        .build(context);
    return postJsonFromServerRx(context, url, concurrencyGroup, postParams.toString(), new ProviderLocationPostSerializer());
  }

  /**
   * Fetches a URL exactly as given with a GET, for example a "next" paging URL, and parses it with
   * the caller's serializer.
   */
  public static <T extends BaseApiResponse> Observable<T> createNextObservable(@NonNull String nextUrl, @NonNull String concurrencyGroup, @NonNull IPrmApiSerializer<T> serializer,
                                                                               @NonNull Context context) {
    return ZalbenoApi.create()
        .url(nextUrl)
        .group(concurrencyGroup)
        .context(context)
        .build()
        .makeApiRequest(new RxSupport<T>(), serializer);
  }

  /**
   * Rx counterpart of getProviderScoreJson with no query pairs; the response is parsed by
   * ProviderScoreSerializer.
   */
  public static Observable<ProviderScoreApiResponse> fetchProviderScores(@NonNull String providerId, @NonNull String concurrencyGroup, @NonNull Context context) {
    final String providerScoresUrl = ZalbenoUrlProvider.build()
        .provider()
        .path(providerId)
        .path("Scores")
        .build(context);
    return ZalbenoApi
        .create()
        .url(providerScoresUrl)
        .context(context)
        .group(concurrencyGroup)
        .build()
        .makeApiRequest(new RxSupport<ProviderScoreApiResponse>(), new ProviderScoreSerializer());
  }

  public static Observable<PrmEmail> fetchProviderEmailData(@NonNull IPrmCustomActivity prmActivity, @NonNull String concurrencyGroup, @NonNull Context context) {
    // V2 URL for one activity's email notification, with objectType taken from the activity's type
    // through PrmActivityType.stringByValue.
    final String url = ZalbenoUrlProvider.build()
        .useV2()
        .path(prmActivity.getId())
        .basePath("EmailNotification")
        .addToParams("objectType", PrmActivityType.stringByValue(prmActivity.getPrmActivityType()))
        .build(context);

    return ZalbenoApi
        .create()
        .url(url)
        .context(context)
        .group(concurrencyGroup)
        .build()
        .makeApiRequest(new RxSupport<PrmEmail>(), new PrmEmailSerializer());
  }

  public static Observable<PrmEmail> postProviderEmailData(@NonNull IPrmCustomActivity prmActivity, @NonNull JsonObject postParams, @NonNull String concurrencyGroup, @NonNull Context context) {
    final String url = ZalbenoUrlProvider.build()
        .useV2()
        .path(prmActivity.getId())
        .basePath("EmailNotification")
        .addToParams("objectType", PrmActivityType.stringByValue(prmActivity.getPrmActivityType()))
        .build(context);

    // Posts to the same URL that fetchProviderEmailData reads, and parses the reply into a
    // PrmEmail the same way.
    return postJsonFromServerRx(context, url, concurrencyGroup, postParams.toString(), new PrmEmailSerializer());
  }

  /**
   * Collects the settings for one request. Apart from the constructor's headers map, nothing is
   * defaulted, and build() checks nothing, so a missing context or URL shows up only when the
   * request runs.
   */
  public static final class Builder {
    //Required fields.
    private Context context;
    private String url;
    private String group;

    //optional fields.
    private Map<String, String> headers;
    private String httpMethod;
    private String params;

    public Builder() {
      headers = new HashMap<>();
      // Every request starts with a timezone header holding the device's default zone ID, such as
      // Europe/Paris, so server-side dates can follow the device's zone.
      headers.put("timezone", TimeZone.getDefault().getID());
    }

    public Builder httpMethod(final String httpMethod) {
      this.httpMethod = httpMethod;
      return this;
    }

    public Builder params(final String params) {
      this.params = params;
      return this;
    }

    public Builder context(final Context context) {
      this.context = context;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    /**
     * The ION concurrency control group.
     */
    public Builder group(String group) {
      this.group = group;
      return this;
    }

    /**
     * Keys are unique, so adding timezone again, or any key a second time, replaces the earlier
     * value.
     */
    public Builder addHeader(String key, String value) {
      if (headers == null) {
        headers = new HashMap<>();
      }

      headers.put(key, value);
      return this;
    }

    public ZalbenoApi build() {
      return new ZalbenoApi(this);
    }
  }
}
