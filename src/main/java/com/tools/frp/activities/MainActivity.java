/*
 * Sets up the main screen as tabs bound to a ViewPager, with MainPagerAdapter supplying the pages.
 * setupWithViewPager runs before the adapter is set; the TabLayout takes its tabs from the adapter
 * once it is in place.
 */
package com.tools.frp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tools.frp.R;

import pager.MainPagerAdapter;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        setSupportActionBar(findViewById(R.id.toolbar));

        TabLayout tabLayout = findViewById(R.id.mTabLayout);
        ViewPager mainViewPage = findViewById(R.id.mViewPager);
        tabLayout.setupWithViewPager(mainViewPage);
        mainViewPage.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
    }
}
