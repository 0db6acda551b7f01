/*
 * Supplies the six pages of the quickstart tutorial in a fixed order, creating a new fragment for
 * a position only when FragmentPagerAdapter has none stored for it yet.
 */
package com.welderia.airscan.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welderia.airscan.quickstart.AdjustTutorialFragment;
import com.welderia.airscan.quickstart.CropTutorialFragment;
import com.welderia.airscan.quickstart.OrganizeTutorialFragment;
import com.welderia.airscan.quickstart.ScanningTutorialFragment;
import com.welderia.airscan.quickstart.ShareTutorialFragment;
import com.welderia.airscan.quickstart.SimpleStepTutorialFragment;
import com.welderia.airscan.util.L;

/**
 * Quickstart tutorial main adapter
 */
public class QuickstartPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must equal the number of cases in getItem, because the pager asks for positions 0 to COUNT -
     * 1.
     */
    private static final int COUNT = 6;

    public QuickstartPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int parameter) {
        L.d("get item");
        switch (parameter) {
            case 0:
                return new SimpleStepTutorialFragment();
            case 1:
                return new ScanningTutorialFragment();
            case 2:
                return new CropTutorialFragment();
            case 3:
                return new AdjustTutorialFragment();
            case 4:
                return new OrganizeTutorialFragment();
            case 5:
                return new ShareTutorialFragment();
            default:
                // Any position outside 0 to 5 fails here, which can only be reached if COUNT grows
                // without a matching case.
                throw new IllegalArgumentException("Some fragments are not defined");
        }
    }

    @Override
    public int getCount() {
        return COUNT;
    }

}
