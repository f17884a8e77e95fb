/*
 * Builds PRM REST URLs with ZalbenoUrlProvider and compares them to literal strings. Each URL
 * starts with the instance URL from preferences, or DEBUG_INSTANCE_URL when none is stored. Then
 * come the PRM path and a version segment that is v1 unless useV2 is called. replaceOldVersion
 * turns a built v1 URL back into v2.
 */
package com.zalbeno.prm.go.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalbeno.prm.go.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** URL building: instance URL, prefix, the v2 to v1 swap, query encoding. */
@RunWith(RobolectricTestRunner.class)
public class ZalbenoUrlProviderTest {

    /**
     * Path between the instance URL and the version segment in every expected URL.
     */
    private static final String PRM = "/services/apexrest/HC4M/mobile/prm/";
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void urlsAreV1UnderTheStoredInstanceUnlessUseV2() {
        PreferenceUtils.setInstanceUrl(app, "http://prm.test");
        assertEquals("http://prm.test" + PRM + "v1/Providers/pr001/Locations",
                ZalbenoUrlProvider.constructLocationsByProviderIdUrl(app, "pr001"));
        assertEquals("http://prm.test" + PRM + "v2/Issues/myIssues",
                ZalbenoUrlProvider.build().useV2().issues().path("myIssues").build(app));
    }

    @Test
    public void withoutAStoredInstanceTheDebugInstanceIsUsed() {
        // This test stores no instance URL, so the builder falls back to DEBUG_INSTANCE_URL.
        assertEquals(ZalbenoUrlProvider.DEBUG_INSTANCE_URL + PRM + "v1/Practices",
                ZalbenoUrlProvider.build().practices().build(app));
    }

    @Test
    public void queryValuesAreFormEncodedAndASemicolonListStaysOneValue() {
        PreferenceUtils.setInstanceUrl(app, "http://prm.test");
        String url = ZalbenoUrlProvider.build().provider().query("heart & lung")
                .addParams(Collections.singletonMap("specialtyIds", "sp01;sp02")).build(app);
        // The query is compared as a set of pairs, so parameter order is not asserted. A space
        // becomes +, & becomes %26 and ; becomes %3B, so sp01;sp02 stays a single specialtyIds
        // value.
        assertEquals("http://prm.test" + PRM + "v1/Providers", url.substring(0, url.indexOf('?')));
        assertEquals(new HashSet<>(Arrays.asList("q=heart+%26+lung", "specialtyIds=sp01%3Bsp02")),
                new HashSet<>(Arrays.asList(url.substring(url.indexOf('?') + 1).split("&"))));
    }

    @Test
    public void aV2InTheQueryIsLeftAsTyped() {
        PreferenceUtils.setInstanceUrl(app, "http://prm.test");
        // Only the version in the path is switched; the query text "v2" is left untouched.
        assertEquals("http://prm.test" + PRM + "v1/Providers?q=v2",
                ZalbenoUrlProvider.build().provider().query("v2").build(app));
    }

    @Test
    public void replaceOldVersionTurnsABuiltUrlBackToV2() {
        PreferenceUtils.setInstanceUrl(app, "http://prm.test");
        assertEquals("http://prm.test" + PRM + "v2/Tasks/t1",
                ZalbenoUrlProvider.replaceOldVersion(ZalbenoUrlProvider.constructTasksUrl(app, "t1")));
    }
}
