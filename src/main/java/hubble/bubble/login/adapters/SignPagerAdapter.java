/*
 * Supplies the login pager's pages: position 0 is always a new sign-up fragment, and every other
 * position shares the single tmpFragment slot. That slot holds a sign-in fragment until
 * goToSmsCheckPhase swaps in an SMS check fragment and notifies the pager, so that getItemPosition
 * drops the stale page. Page count and titles come from the sections list.
 */
package hubble.bubble.login.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import hubble.bubble.login.fragments.SignInFragment;
import hubble.bubble.login.fragments.SignUpFragment;
import hubble.bubble.login.fragments.SmsCheckFragment;

import java.util.ArrayList;

public class SignPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager mFragmentManager;
    private ArrayList<String> mSections;
    public Fragment tmpFragment;

    public SignPagerAdapter(final FragmentManager fm, ArrayList<String> sections) {
        super(fm);
        mFragmentManager = fm;
        mSections = sections;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // Each request for page 0 overwrites the shared slot, so the next request for another
            // position finds a SignUpFragment and builds a fresh SignInFragment.
            tmpFragment = SignUpFragment.newInstance();
        } else {
            // A slot already holding a sign-in or SMS page is returned unchanged, which keeps the
            // SMS page once installed.
            if (tmpFragment == null || tmpFragment instanceof SignUpFragment) {
                tmpFragment = SignInFragment.newInstance();
            }
        }
        return tmpFragment;
    }

    public void goToSmsCheckPhase(int position) {
        // getItem(1) yields the slot's current page, which is removed before the slot is replaced;
        // notifyDataSetChanged then makes the pager call getItemPosition.
        mFragmentManager.beginTransaction().remove(getItem(1)).commit();
        tmpFragment = SmsCheckFragment.newInstance();
        notifyDataSetChanged();
    }

    // The second page is recreated when it switches between sign-in and SMS check
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof SignInFragment && getItem(1) instanceof SmsCheckFragment ||
                object instanceof SmsCheckFragment && getItem(1) instanceof SignInFragment) {
            return android.support.v4.view.PagerAdapter.POSITION_NONE;
        } else {
            return android.support.v4.view.PagerAdapter.POSITION_UNCHANGED;
        }
    }

    @Override
    public int getCount() {
        return mSections.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mSections.get(position);
    }
}
