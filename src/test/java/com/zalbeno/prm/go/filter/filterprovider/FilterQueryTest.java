/*
 * Checks how filter providers turn picklist selections into query parameters. A shared Describes
 * body holding status, type and priority picklists is parsed through
 * DescribesApiResponse.Deserializer for a given type path. Its items feed a status filter and the
 * per-type unbundling of PrmDescribesUtils. Other tests cover plain search params and the zip code
 * filter. Each test compares the map a provider fills against an expected map.
 */
package com.zalbeno.prm.go.filter.filterprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.zalbeno.prm.go.api.QueryParamUtils;
import com.zalbeno.prm.go.api.gson.DescribesApiResponse;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.filter.activities.PrmActivityFilterProvider;
import com.zalbeno.prm.go.filter.filterprovider.territory.StringFilterItem;
import com.zalbeno.prm.go.model.activities.DescribesItem;
import com.zalbeno.prm.go.utils.PrmDescribesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Filters and the query parameters they send. */
@RunWith(RobolectricTestRunner.class)
public class FilterQueryTest {

    /**
     * Three picklists: status with Open, Completed and Waiting, and type and priority with one
     * value each. The assertions rely on Completed being the second status item.
     */
    private static final String PICKLISTS = "{"
            + "\"status\":[{\"value\":\"Open\",\"label\":\"Open\"},{\"value\":\"Completed\",\"label\":\"Completed\"},"
            + "{\"value\":\"Waiting\",\"label\":\"Waiting\"}],"
            + "\"type\":[{\"value\":\"Billing\",\"label\":\"Billing\"}],"
            + "\"priority\":[{\"value\":\"High\",\"label\":\"High\"}]}";

    /** The Describes answer for a type, read as PrmActivityDescribesFetchService reads it. */
    private static Map<String, ArrayList<DescribesItem>> describes(String path) {
        // The body nests the picklists under the lowercased path, so "Task" produces
        // {"task":{...}}. The deserializer is given the same path so it can find them.
        return new GsonBuilder().registerTypeAdapter(DescribesApiResponse.class, new DescribesApiResponse.Deserializer(path))
                .create().fromJson("{\"" + path.toLowerCase() + "\":" + PICKLISTS + "}", DescribesApiResponse.class).getData();
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        // Reads the arguments as key, value pairs; an odd count would index past the end of the
        // array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> query(FilterProvider provider) {
        Map<String, String> map = new HashMap<>();
        provider.addSelectedValuesToMap(map);
        return map;
    }

    @Test
    public void completedIsSentAsIsClosedInsteadOfAsAStatus() {
        PrmActivityFilterProvider status = new PrmActivityFilterProvider();
        status.setKey("status");
        // Selecting all three statuses sends Open and Waiting joined by ; and turns Completed into
        // isClosed=true.
        status.addSelectedItems(new ArrayList<FilterItem>(describes("Task").get("status")));
        assertEquals(map("status", "Open;Waiting", "isClosed", "true"), query(status));

        // subList(1, 2) is just Completed. With true the earlier selection is gone, leaving only
        // isClosed.
        status.addSelectedItems(new ArrayList<FilterItem>(describes("Task").get("status").subList(1, 2)), true);
        assertEquals(map("isClosed", "true"), query(status));
    }

    @Test
    public void issueDescribesBecomePriorityStatusAndTypeFiltersAndTaskOnesOnePerPicklist() {
        ArrayList<FilterProvider> issue = new ArrayList<>();
        // For type 3 the providers come out ordered priority, status, type. For 2, each of the
        // three picklists becomes one provider, and for 0 none do.
        PrmDescribesUtils.unbundleDescribesMap(describes("Issue"), issue, 3);
        assertEquals(Arrays.asList("priority", "status", "type"),
                Arrays.asList(issue.get(0).getKey(), issue.get(1).getKey(), issue.get(2).getKey()));
        assertEquals("Completed", issue.get(1).getAllValues().get(1).getFilterString());

        ArrayList<FilterProvider> task = new ArrayList<>();
        PrmDescribesUtils.unbundleDescribesMap(describes("Task"), task, 2);
        assertEquals(3, task.size());
        ArrayList<FilterProvider> call = new ArrayList<>();
        PrmDescribesUtils.unbundleDescribesMap(describes("Call"), call, 0);
        assertTrue(call.isEmpty());
    }

    @Test
    public void searchParamsLeaveOutWhatIsEmptyOrUnset() {
        // Only q and the joined specialty ids appear: -1, 0 and the empty list add no keys.
        assertEquals(map("q", "heart", "specialtyIds", "sp01;sp07"), QueryParamUtils.buildQueryParams("heart", -1, 0,
                new ArrayList<>(Arrays.asList("sp01", "sp07")), new ArrayList<String>()));
    }

    @Test
    public void aZipCodeFilterKeepsOnlyTheLatestZip() {
        ZipCodeFilterProvider zip = ZipCodeFilterProvider.newInstance();
        zip.addSelectedItem(new StringFilterItem("10001"));
        // Adding a second zip replaces the first instead of joining them.
        zip.addSelectedItem(new StringFilterItem("10002"));
        assertEquals(map("zipCode", "10002"), query(zip));
    }
}
