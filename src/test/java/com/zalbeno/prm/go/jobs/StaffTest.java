/*
 * Reaches a location's staff screen from a Practices search. Each page of the pager is read as its
 * staff list's item count followed by the list's texts. Sorting these strings fixes the order of
 * the pages whatever order the pager holds them in: the 2-person page of other staff comes first
 * and the 3-provider page second. Tapping a provider from the staff screen then opens its detail.
 */
package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.host.Host;
import com.zalbeno.prm.go.ui.ActivityProviderDetail;
import com.zalbeno.prm.go.ui.ActivityStaff;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The staff of a location, providers apart from other staff. */
public class StaffTest extends AppTest {

    @Test
    public void aLocationsStaffIsSplitByTypeAndOpens() {
        signIn();
        drawer(R.string.drawer_practices);
        search("heart");
        clickListRow(this.<ListView>view(R.id.provider_list), "Lakeside Heart Institute");
        tap("All locations");
        tap("Staff");
        assertTrue(top() instanceof ActivityStaff);
        ViewPager pager = view(R.id.provider_pager);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i).findViewById(R.id.staff_list);
            // For example "2 [Practice Manager, Linda Morales, ...]": the count first, so sorting
            // orders the pages by size.
            tabs.add(list.getAdapter().getItemCount() + " " + Host.texts(list));
        }
        Collections.sort(tabs);
        // 34 is exactly the length of the expected prefix, so only the start of the page's texts
        // is compared.
        assertEquals("2 [Practice Manager, Linda Morales", tabs.get(0).substring(0, 34));
        assertTrue(tabs.get(1), tabs.get(1).startsWith("3 [Julia Bennett, NP") && tabs.get(1).contains("Dr. Ann Lee") && tabs.get(1).contains("Dr. Robert Nguyen"));
        tap("Dr. Ann Lee");
        assertTrue(top() instanceof ActivityProviderDetail);
        // The detail shows the name without the "Dr." that the staff row carries.
        assertEquals("Ann Lee", this.<TextView>view(R.id.prm_detail_name).getText().toString());
    }
}
