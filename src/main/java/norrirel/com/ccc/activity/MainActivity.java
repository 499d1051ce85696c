/*
 * Shows a titled screen with three tabs, each backed by its own fragment, that the user can switch
 * between by tapping or swiping. onCreate binds the views, then initData fills a title list and a
 * fragment list in matching order. initData passes both lists to TabAdapter and links the tab
 * strip to the pager.
 */
package norrirel.com.ccc.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import norrirel.com.ccc.R;
import norrirel.com.ccc.adapter.TabAdapter;
import norrirel.com.ccc.fragment.FirstFragment;
import norrirel.com.ccc.fragment.SecondFragment;
import norrirel.com.ccc.fragment.ThirdFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
    private TabLayout mTabTitle;
    private ViewPager mVpLive;
    private List<String> tabIndicators;
    private List<Fragment> tabFragments;
    TextView tv_title;
    private List<String> list_Title;
    private List<Fragment> list_fragment;
    FirstFragment firstFragment;
    SecondFragment secondFragment;
    ThirdFragment thirdFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabTitle = (TabLayout) findViewById(R.id.tl_tab);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mVpLive = (ViewPager) findViewById(R.id.vp_content);
        initData();
        initListener();
    }

    private void initData() {
        tv_title.setText("列表");
        getIntent();
        list_Title = new ArrayList<>();
        // Titles and fragments are added in the same order, so position 0 pairs the first title
        // with FirstFragment.
        list_Title.add("标题1");
        list_Title.add("标题2");
        list_Title.add("标题3");


        list_fragment = new ArrayList<>();
        firstFragment = new FirstFragment();
        secondFragment = new SecondFragment();
        thirdFragment = new ThirdFragment();
        list_fragment.add(firstFragment);
        list_fragment.add(secondFragment);
        list_fragment.add(thirdFragment);
        TabAdapter allLivePagerAdapter = new TabAdapter(getSupportFragmentManager(), list_fragment, list_Title);
        mVpLive.setAdapter(allLivePagerAdapter);
        // With three pages, no page is more than two away from another. A limit of 3 therefore
        // keeps all three fragments alive once they are created.
        mVpLive.setOffscreenPageLimit(3);
        mTabTitle.setTabMode(TabLayout.MODE_FIXED);//固定宽度
        // Builds the tabs from the pager adapter's page titles and keeps the selected tab and the
        // current page in sync in both directions.
        mTabTitle.setupWithViewPager(mVpLive);//此方法就是让tablayout和ViewPager联动

    }

    private void initListener() {
    }
}
