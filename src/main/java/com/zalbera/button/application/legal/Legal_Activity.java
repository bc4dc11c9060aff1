/*
 * Hosts three legal tabs, in the order EULA, privacy policy and licenses, in a ViewPager linked to
 * a TabLayout. The theme comes from ThemeSelector.currentTheme. An optional "intent" string extra
 * picks the opening tab: "eula" gives tab 0 and "pp" gives tab 1. Any other value, or no extras at
 * all, leaves the pager on its first page. The toolbar's home button simply finishes the activity.
 */
package com.zalbera.button.application.legal;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalbera.button.application.main.ThemeSelector;
import com.google.android.material.tabs.TabLayout;
import com.mellowlemon.oof.R;

import java.util.ArrayList;
import java.util.List;

public class Legal_Activity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it. A value of 0
        // selects the light theme and any other value selects black.
        setTheme(ThemeSelector.currentTheme == 0 ? R.style.AppThemeLight : R.style.AppThemeBlack);
        setContentView(R.layout.legal_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        ViewPager viewPager = findViewById(R.id.viewpager);
        // A limit of 3 is more than the two neighbours three pages need, so every tab's fragment
        // stays alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of these calls fixes the tab indices. The "eula" and "pp" cases below depend
        // on EULA at 0 and the privacy policy at 1.
        adapter.addFragment(new EulaFragment(), "EULA");
        adapter.addFragment(new PrivacyPolicyFragment(), getResources().getString(R.string.privacy_policy_text));
        adapter.addFragment(new LicensesFragment(), getResources().getString(R.string.licenses));
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tab labels come from TabPagerAdapter.getPageTitle, that is, the titles passed to
        // addFragment.
        tabLayout.setupWithViewPager(viewPager);

        // Optional extra selecting the tab to open first
        String intent = null;
        if (getIntent().getExtras() != null) {
            // getExtras() is checked for null above, because an intent started without extras
            // returns null here.
            intent = getIntent().getExtras().getString("intent");
        }

        if (intent != null) {
            if (intent.equals("eula")) {
                viewPager.setCurrentItem(0);
            } else if (intent.equals("pp")) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate ends this activity, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps two parallel lists, where index i of each describes page i. addFragment appends to
     * both to keep them aligned. Every page is added before setAdapter, so no change notification
     * is needed.
     */
    final class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns the stored instance rather than creating a new one. Each page therefore
            // always shows the fragment added for it.
            return fragments.get(position);
        }

        final void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
