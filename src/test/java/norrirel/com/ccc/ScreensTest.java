/*
 * Checks the two tab activities, PlayActivity and IndicatorLayout. Both tab activities must show
 * the same title and three numbered tabs, with a pager kept in step with the tab bar in both
 * directions. PlayActivity must open with a content view, and IndicatorLayout must mark exactly
 * one dot, judged by the drawable resource each dot was built from.
 */
package norrirel.com.ccc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import norrirel.com.ccc.activity.Main1Activity;
import norrirel.com.ccc.activity.MainActivity;
import norrirel.com.ccc.activity.PlayActivity;
import norrirel.com.ccc.widget.IndicatorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Shared by MainActivity and Main1Activity, which must lay out and behave alike.
     */
    private void assertTabScreen(Activity activity) {
        assertEquals("列表", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tl_tab);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("标题" + (i + 1), tabs.getTabAt(i).getText().toString());
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
        // Selecting tab 2 must move the pager to page 2.
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        // And moving the pager to page 1 must select tab 1, so the link works both ways.
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void tabScreenShowsTitleAndSwapsPages() {
        assertTabScreen(Robolectric.setupActivity(MainActivity.class));
        assertTabScreen(Robolectric.setupActivity(Main1Activity.class));
    }

    @Test
    public void playScreenOpens() {
        assertNotNull(Robolectric.setupActivity(PlayActivity.class).findViewById(android.R.id.content));
    }

    @Test
    public void indicatorSelectsOneDot() {
        IndicatorLayout indicator = new IndicatorLayout(RuntimeEnvironment.getApplication());
        // create(3) adds three dots, with dot 0 selected at first.
        indicator.create(3);
        assertEquals(3, indicator.getChildCount());
        assertDots(indicator, 0);
        indicator.setCurrent(2);
        assertDots(indicator, 2);
    }

    private void assertDots(IndicatorLayout indicator, int selected) {
        for (int i = 0; i < 3; i++) {
            int expected = i == selected ? R.drawable.ic_play_page_indicator_selected : R.drawable.ic_play_page_indicator_unselected;
            ImageView dot = (ImageView) indicator.getChildAt(i);
            // ShadowDrawable reports the resource id a drawable was inflated from, which tells a
            // selected dot from an unselected one.
            assertEquals(expected, shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }
}
