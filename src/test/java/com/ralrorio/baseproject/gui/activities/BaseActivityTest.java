/*
 * Robolectric tests of the activity's page stack. Revisiting a page trims every page above it, and
 * goBack pops one page until only the first is left. After finish_section, the next section change
 * finishes the activity instead of leaving it open.
 */
package com.ralrorio.baseproject.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnoto.interpretar.biblia.AppHost;
import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Collects page names from the bottom of the stack to the top.
     */
    private static List<String> names(BaseActivity activity) {
        List<String> names = new ArrayList<>();
        for (Page page : activity.pageStack) names.add(page.getName());
        return names;
    }

    @Test
    public void revisitingAPageCutsTheStackBackToIt() {
        BaseActivity activity = (BaseActivity) AppHost.launch(null);
        for (String name : new String[]{"a", "b", "c"}) activity.updatePageStack(Page.getPage(name, activity));
        assertEquals("[main, a, b, c]", names(activity).toString());

        // Revisiting a trims b and c; revisiting main then leaves only main.
        activity.updatePageStack(Page.getPage("a", activity));
        assertEquals("[main, a]", names(activity).toString());
        activity.updatePageStack(Page.getPage("main", activity));
        assertEquals("[main]", names(activity).toString());
    }

    @Test
    public void backWalksThePageStack() {
        BaseActivity activity = (BaseActivity) AppHost.launch(null);
        // Puts a second page on the stack by hand and points the current fragment at it, so goBack
        // has a page to return to.
        Page other = Page.getPage("other", activity);
        activity.pageStack.add(other);
        activity.currentFragment.page = other;

        assertTrue(activity.goBack());
        AppHost.idle();
        assertEquals("main", activity.getPage().getName());
        assertEquals("[main]", names(activity).toString());
        // With only main left, goBack reports false.
        assertFalse(activity.goBack());
    }

    @Test
    public void finishSectionFinishesTheActivityOnTheNextSectionChange() {
        String prevent = "{\"function\":\"prevent\"}";
        String gotoMain = "{\"function\":\"goto\",\"page\":\"main\"}";
        // The activity is launched with a prevent chain and given a second main entry. Going to
        // main then starts a new Main_wrapperActivity rather than finishing this one.
        BaseActivity kept = (BaseActivity) AppHost.launch(prevent);
        kept.pageStack.add(Page.getPage("main", kept));
        new Event(gotoMain, kept, kept).execute(null);
        assertFalse(kept.isFinishing());
        assertEquals(Main_wrapperActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        BaseActivity finished = (BaseActivity) AppHost.launch(prevent);
        finished.pageStack.add(Page.getPage("main", finished));
        // With finish_section run first, the same goto finishes the activity.
        new Event("[{\"function\":\"finish_section\"}," + gotoMain + "]", finished, finished).execute(null);
        assertTrue(finished.isFinishing());
    }
}
