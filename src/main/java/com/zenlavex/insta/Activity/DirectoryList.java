/*
 * Builds the main screen as a swipeable two-page pager with matching tabs. The first page lists
 * video folders and the second lists status videos, and the adapter creates each page's fragment
 * when it is needed.
 */
package com.zenlavex.insta.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.zenlavex.insta.Fragments.RegularVideo;
import com.zenlavex.insta.Fragments.WhatsappStatusVideo;
import com.zenlavex.insta.R;

/**
 * Main screen: one tab for the video folders, one for the WhatsApp status videos.
 */
public class DirectoryList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_list);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields the status fragment, so getCount below is what
                // keeps positions to 0 and 1.
                return position == 0 ? new RegularVideo() : new WhatsappStatusVideo();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_videos : R.string.tab_whatsapp_status);
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // The tabs take their labels from getPageTitle and stay in step with both swipes and tab
        // taps.
        tabLayout.setupWithViewPager(viewPager);
    }
}
