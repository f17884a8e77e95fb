package com.zalbeno.prm.go.api.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.PrmActivityApiEvent;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class SendPrmCustomActivityService extends BaseApiIntentService {
	
    public static final String TAG = "SendPrmActivityService";

	/** HTTP Method to be used, passed in by the {@link Builder}. */
	private String mHttpMethod;
	/** IPrmActivity to be created/edited. */
	private IPrmCustomActivity mPrmActivity;

    private ArrayList<IPrmCustomActivity> mPrmActivities;
	/** URL path for the activity's type. */
	private String mUrlPath;

    private PrmActivityHost mPrmActivityHost;

	public SendPrmCustomActivityService() {
        super(SendPrmCustomActivityService.TAG);
        Timber.tag(SendPrmCustomActivityService.TAG);
    }

	@Override protected void performOperation( Intent intent ) {
		// Only TYPE_PATCH and TYPE_DELETE send anything. Any other type, including the default 1,
		// stops after the extras are read.
		final int type = intent.getIntExtra("type", 1);

		mHttpMethod = intent.getStringExtra("http_method");
		mPrmActivity = intent.getParcelableExtra("prm_activity");
        mPrmActivities = intent.getParcelableArrayListExtra("prm_activities");
        mPrmActivityHost = intent.getParcelableExtra("prm_activity_host");

        // The URL path comes from the single "prm_activity" extra's type, or from the first
        // activity of the list when no single activity was set.
        IPrmCustomActivity typeSource = mPrmActivity != null ? mPrmActivity
                : (mPrmActivities != null && !mPrmActivities.isEmpty() ? mPrmActivities.get(0) : null);
        mUrlPath = typeSource != null
                ? PrmActivityUtils.getUrlPathByType(typeSource.getPrmActivityType(),true) : null;

        try {
            switch (type) {
                case Builder.TYPE_PATCH: {
                    makePatchRequest();
                    break;
                }
                case Builder.TYPE_DELETE: {
                    makeDeleteRequest();
                    break;
                }

                default: {
                    // Do nothing
                }
            }
        } catch ( ApiException exception ) {
            // No-auth failures are neither posted nor logged here.
            if ( !exception.isNoAuthEvent() ) {
                ApiFailureEvent.build().exception(exception).group(mCallingTag).post();
                Timber.e(exception, "API Exception occurred.");
            }
        }
    }
	
	private void makePatchRequest() throws ApiException {
        String params = getPatchJsonParameters();

        // PATCH sends the ids in the JSON body, built by getPatchJsonParameters.
        String url = ZalbenoUrlProvider.build().basePath(mUrlPath).useV2().build(getApplicationContext());

        makeRequest(url, params, false);
    }

    private void makeDeleteRequest() throws ApiException {
        Map<String, String> getParams = getDeleteGetParameters();

        // DELETE carries the ids only as URL params. The body is empty, so makeRequest sets no
        // params.
        String url = ZalbenoUrlProvider.build().useV2().addParams(getParams).basePath(mUrlPath).build(getApplicationContext());

        makeRequest(url, "", false);
    }

    /**
	 * When doing a DELETE API call, the parameters should be added to the URL
	 * as ?ids=1123;123. This method builds that param list.
	 * @return Map holding the "ids" param in the format of 1123;123
	 */
	private Map<String, String> getDeleteGetParameters() {
	    // For example, activities with ids 1123 and 123 give "ids" = "1123;123". A null list gives
	    // an empty map, and an empty list gives "ids" = "".
	    Map<String, String> getParams = new HashMap<>();
	    
	    if ( mPrmActivities != null ) {
	        int size = mPrmActivities.size();
	        String params = "";
	        for ( int i = 0; i < size; i++ ) {
	            IPrmCustomActivity activity = mPrmActivities.get(i);
	            params += activity.getId();
	            if ( i + 1 < size ) {
	                params += ";";
	            }
	        }
	        getParams.put("ids", params.trim());
	    }
	    return getParams;
	}

	/**
	 * Builds the JSON string in the format of:
	 * <pre>{@code {
	 *     "data": [
	 *         2280329
	 *     ]
	 * }</pre>
	 */
	private String getPatchJsonParameters() {
		JsonObject outerObject = new JsonObject();
		
		JsonArray arr = new JsonArray();

        // The list takes priority over the single activity. When neither is set the result is "",
        // which makeRequest treats as no body.
        if ( mPrmActivities != null && mPrmActivities.size() != 0 ) {
	        for ( IPrmCustomActivity prmActivity : mPrmActivities ) {
                    arr.add(new JsonPrimitive(prmActivity.getId()));
	        }
	    } else if ( mPrmActivity != null ) {
            arr.add(new JsonPrimitive(mPrmActivity.getId()));
        } else {
            return "";
        }

        outerObject.add("data", arr);
		return outerObject.toString();
	}

	/**
	 * Make the API request with the set HTTP method.
	 * @param url The URL to call.
	 * @param params JSON body; left out when empty. When doing a DELETE, the ids are
	 * added to the URL instead (see {@link #getDeleteGetParameters()}).
	 * @param dataReturned If any data is returned from the server after the API call is made.
	 */
	private void makeRequest( String url, String params, boolean dataReturned ) throws ApiException {
	    ZalbenoApi.Builder apiBuilder = ZalbenoApi.create().httpMethod(mHttpMethod)
	                                                .url(url)
	                                                .context(getApplicationContext())
	                                                .addHeader("Content-Type", "application/json");

	    if ( !TextUtils.isEmpty(params) ) {
	    	apiBuilder.params(params);
		}

        final Response<String> response = apiBuilder.build().makeRequestForResponse();

        if ( response != null ) {
	        // Only 200 and 201 count as success. Any other code is posted as an ApiFailureEvent
	        // carrying that code, and a null response posts nothing.
	        final int responseCode = response.getHeaders().code();
            
	        if ( responseCode == 200 || responseCode == 201 ) {
                // Both callers pass false, so success posts the activities that were sent, not the
                // server's reply.
                if ( !dataReturned ) {
                    BusProvider.post(new PrmActivityApiEvent(mCallingTag,
                            mPrmActivities));
                } else {
                    final String json = response.getResult();
                    if (!TextUtils.isEmpty(json)) {
                        PrmActivityApiEvent event;

                        // A host with multiple owners expects a JSON array back, and any other
                        // host expects a single object.
                        if (mPrmActivityHost != null && mPrmActivityHost.hasMultipleOwners()) {
                            ArrayList<IPrmCustomActivity> activities = ApiSerializationProvider.serializeCustomActivities(json);
                            event = new PrmActivityApiEvent(mCallingTag, activities);
                        } else {
                            IPrmCustomActivity activity = ApiSerializationProvider.serializeCustomActivity(json);
                            event = new PrmActivityApiEvent(mCallingTag, activity);
                        }
						BusProvider.post(event);
                    } else {
                        ApiFailureEvent.build().failureResult(ApiFailureEvent.FAILURE_RESPONSE_NULL).group
                                (mCallingTag).post();
                    }
                }
	        } else {
	            ApiFailureEvent.build().responseCode(responseCode).group(mCallingTag).post();
	        }
	    }
	}
	
	public static class Builder extends ServiceBuilder {
	    /** Type set along with a PrmActivityHost. */
		private static final int TYPE_OBJECT = 1092;
	
		/** Type to make a DELETE request given a list of PrmActivities. */
		private static final int TYPE_DELETE = 10920;

        /** Type to make a PATCH request given a list of PrmActivities. */
        private static final int TYPE_PATCH = 10919;
	
		/** The HTTP Method to be used. */
		private String httpMethod;
		
		/** IPrmActivity to be created or edited. */
		private IPrmCustomActivity prmActivity;

        private ArrayList<IPrmCustomActivity> prmActivities;

        private PrmActivityHost prmActivityHost;

		public Builder prmActivity( IPrmCustomActivity prmActivity ) {
			this.prmActivity = prmActivity;
			return this;
		}
		
		/** Sets the HTTP method to POST. */
		public Builder create() {
			httpMethod = "POST";
			return this;
		}

		/**
		 * Sets up a DELETE request for the given activities.
		 */
		public Builder delete() {
			httpMethod = "DELETE";
            // delete() and patch() set both the method and the type, while create() and edit() set
            // only the method.
            type = TYPE_DELETE;
			return this;
		}

        public Builder patch() {
            httpMethod = "PATCH";
            type = TYPE_PATCH;
            return this;
        }

        public Builder prmActivities(ArrayList<IPrmCustomActivity> prmActivities) {
            this.prmActivities = prmActivities;
            return this;
        }

		public Builder edit() {
			httpMethod = "PUT";
			return this;
		}

		public Builder prmActivityHost(PrmActivityHost prmActivityHost) {
			this.prmActivityHost = prmActivityHost;
			// Calling this after delete() or patch() keeps their type and HTTP method.
			if ( type != TYPE_DELETE && type != TYPE_PATCH ) {
				type = TYPE_OBJECT;
			}
			return this;
		}
		
		@Override public void start( Context context ) {
			validateRequest();
			
			Intent intent = new Intent(context, SendPrmCustomActivityService.class);
			
			BaseApiIntentService.addDefaultDataToIntent(intent, callingTag);
			addParamsToIntent(intent);
			
			intent.putExtra("http_method", httpMethod);
			intent.putExtra("prm_activity", prmActivity);
			intent.putExtra("prm_activity_host", prmActivityHost);
            intent.putExtra("prm_activities", prmActivities);
			
			context.startService(intent);
		}
		
		/**
		 * Requires a calling tag, at least one activity (single or list) and an HTTP method, and
		 * throws IllegalStateException before any intent is built.
		 */
		private void validateRequest() {
			if ( TextUtils.isEmpty(callingTag) ) {
				throw new IllegalStateException("You must set a calling tag/group.");
			}

            if ( prmActivity == null && prmActivities == null ) {
                throw new IllegalStateException("You must set at least one PrmActivity " +
                        "when using SendPrmActivityService.");
            }
			
			if ( TextUtils.isEmpty(httpMethod) ) {
				throw new IllegalStateException("You must set a HttpMethod by calling either " +
										"\"create()\" or \"edit()\"");
			}
		}
	}
}
