/*
 * Parses error bodies with ApiSerializationProvider and checks which message reaches the user. The
 * first two tests parse literal JSON. The third signs in, requests an unknown provider and shows
 * the resulting ApiFailureEvent, then checks that an error with no message yields nothing to show.
 */
package com.zalbeno.prm.go.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.host.OffMain;

import org.junit.Test;

/** Error JSON: object, array or other text; which message the user is shown. */
public class ApiErrorTest extends AppTest {

    private static ApiError parse(String json) {
        return ApiSerializationProvider.serializeApiError(json);
    }

    @Test
    public void anErrorIsAnObjectOrTheFirstOfAnArrayAndOtherTextIsNone() {
        assertEquals("Subject is required", parse("{\"errorCode\":\"INVALID_FIELD\",\"message\":\"Subject is required\"}").getMessage());
        assertEquals("first", parse("[{\"message\":\"first\"},{\"message\":\"second\"}]").getMessage());
        // A body that is not JSON, such as an HTML gateway page, parses to null instead of
        // throwing.
        assertNull(parse("<html>502 Bad Gateway</html>"));
    }

    @Test
    public void theResponseMessageWinsOverTheMessage() {
        // When both fields are present, getMessage returns responseMessage.
        assertEquals("Shown", parse("{\"message\":\"raw\",\"responseMessage\":\"Shown\"}").getMessage());
    }

    @Test
    public void theServersMessageIsShownAndAnErrorWithoutOneShowsNothing() throws Exception {
        Activity home = signIn();
        final String url = ZalbenoUrlProvider.constructProviderByIdUrl(home, "nobody");
        try {
            OffMain.call(host, () -> ZalbenoApi.getJsonFromServer(home, url, "error"));
            fail("an unknown provider must fail");
        } catch (ApiException e) {
            assertEquals(404, e.getResponseCode());
            // The failure event built from the exception is shown, and settle lets its text reach
            // the screen for the check below.
            ApiFailureEvent.build().exception(e).build().attemptToShowFromErrorList(home).show();
        }
        host.settle();
        assertTrue(texts().toString(), texts().contains("Provider nobody was not found"));

        ApiException silent = new ApiException.Builder(home).apiError(parse("{\"errorCode\":\"UNKNOWN\"}")).build();
        // An error carrying only an errorCode has no message, so attemptToShowFromErrorList
        // returns null and nothing is shown.
        assertNull(ApiFailureEvent.build().exception(silent).build().attemptToShowFromErrorList(home));
    }
}
