/*
 * Checks the date parameters that DueDateFilterItem adds for each type, against today's date from
 * Joda LocalDate in ISO form.
 */
package com.zalbeno.prm.go.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbeno.prm.go.filter.activities.DueDateFilterItem;

import org.joda.time.LocalDate;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class DueDateFilterItemTest {

    /**
     * Builds an item of the given type and returns only what appendToMap writes into a fresh map.
     */
    private static Map<String, String> params(int type) {
        Map<String, String> map = new HashMap<>();
        DueDateFilterItem.build("label", type).appendToMap(map);
        return map;
    }

    @Test
    public void nextSevenDaysIsARangeFromToday() {
        Map<String, String> map = params(DueDateFilterItem.Types.NEXT_SEVEN);
        assertEquals(LocalDate.now().toString(), map.get("startDueDate"));
        assertEquals(LocalDate.now().plusDays(7).toString(), map.get("endDueDate"));
        // A range uses startDueDate and endDueDate, not the single-day dueDate key.
        assertFalse(map.containsKey("dueDate"));
    }

    @Test
    public void overdueHasOnlyAnUpperBoundOfYesterday() {
        Map<String, String> map = params(DueDateFilterItem.Types.OVERDUE);
        assertEquals(1, map.size());
        assertEquals(LocalDate.now().minusDays(1).toString(), map.get("endDueDate"));
    }

    @Test
    public void tomorrowIsOneExactDayAndUnknownTypesAddNothing() {
        assertEquals(LocalDate.now().plusDays(1).toString(),
                params(DueDateFilterItem.Types.TOMORROW).get("dueDate"));
        // An unrecognized type such as 12345 writes no keys.
        assertTrue(params(12345).isEmpty());
    }
}
