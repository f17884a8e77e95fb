/*
 * Submits one Feedback item to the server in a background Intent service and posts the created
 * Feedback, or a failure, to the event bus under the caller's tag. The Builder checks its inputs
 * and sends the item as a parcelable extra. performOperation reads the item into mFeedback, and
 * then makeRequest sends it and checks the response status and body.
 */
package com.zalbeno.prm.go.api.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.FeedbackCreatedEvent;
import com.zalbeno.prm.go.model.activities.Feedback;
import com.koushikdutta.ion.Response;

import timber.log.Timber;

public class SubmitFeedbackService extends BaseApiIntentService
{
    public static final String TAG = "SendPrmActivityService";

    private Feedback mFeedback;

    public SubmitFeedbackService() {
        super(TAG);
        Timber.tag(TAG);
    }


    @Override
    protected void performOperation(Intent intent)
    {
        // Must be read before makeRequest, which sends mFeedback.
        mFeedback = intent.getParcelableExtra("feedback");

        try
        {
            makeRequest();
        }
        catch(ApiException e)
        {
            // No-auth exceptions are dropped silently, neither posted nor logged; others have
            // their error JSON serialized before they are posted.
            if (!e.isNoAuthEvent()) {
                e.serializeJsonForError();
                ApiFailureEvent.build()
                               .exception(e)
                               .group(mCallingTag)
                               .post();
                Timber.e(e, "API Exception occurred.");
            }
        }

    }

    private void makeRequest() throws ApiException
    {
        Response<String> response = ZalbenoApi.getFeedbackFromServer(this, mFeedback, mCallingTag);

        // A null response posts no event at all.
        if (response != null) {

            // Handle Status Code
            int statusCode = response.getHeaders().code();
            // Only 200 and 201 count as success; for example, 204 posts a failure with that code
            // and skips the body.
            if (statusCode != 200 && statusCode != 201) {
                ApiFailureEvent.build()
                               .responseCode(statusCode)
                               .group(mCallingTag)
                               .post();
                return;
            }

            // Get Raw JSON String
            String json = response.getResult();
            // An empty or null body is reported as failure FAILURE_RESPONSE_NULL.
            if (TextUtils.isEmpty(json)) {
                ApiFailureEvent.build()
                               .failureResult(ApiFailureEvent.FAILURE_RESPONSE_NULL)
                               .group(mCallingTag)
                               .post();
                return;
            }

            // The parsed result is posted as created without a null check.
            Feedback feedback = ApiSerializationProvider.serializeFeedback(json);
            BusProvider.post(new FeedbackCreatedEvent(mCallingTag, feedback));
        }
    }

    public static class Builder extends ServiceBuilder
    {
        private Feedback feedback;

        public Builder feedback(Feedback fb) {
            this.feedback = fb;
            return this;
        }

        @Override
        public void start(Context context)
        {
            // Runs first, so a missing tag or Feedback throws IllegalStateException before any
            // Intent is built or the service is started.
            validateRequest();

            Intent i = new Intent(context, SubmitFeedbackService.class);
            addDefaultDataToIntent(i, callingTag);
            // performOperation reads none of these params; only the feedback extra drives the
            // request.
            addParamsToIntent(i);
            i.putExtra("feedback", feedback);
            context.startService(i);
        }

        private void validateRequest() {
            if (TextUtils.isEmpty(callingTag)) {
                throw new IllegalStateException("You must set a calling tag/group.");
            }
            if (feedback == null) {
                throw new IllegalStateException("You must set a Feedback item to submit feedback.");
            }
        }
    }
}
