/*
 * Supplies the three pages of a view pager, creating the message, chat and contacts fragments when
 * the cached state pager adapter asks for one. The value passed to setScrollY decides whether each
 * new fragment gets an initial list position argument, so it must be set before the pager creates
 * a page. Page count and titles both come from TITLES.
 */
package com.example.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.example.fragment.ChatFragment;
import com.example.fragment.MessageFragment;
import com.example.fragment.UpdateContactFragment;
import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;

public class ViewPagerAdapter extends CacheFragmentStatePagerAdapter {

    /**
     * The order here must match the position branches in createItem, and the array length is the
     * page count.
     */
    private static final String[] TITLES = new String[]{ "MESSAGE","CHAT","CONTACTS" };
    /**
     * Only compared with zero, so any positive value makes new pages start at list position 1.
     */
    private int mScrollY;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setScrollY(int scrollY) {
        mScrollY = scrollY;
    }

    @Override
    protected Fragment createItem(int position) {
        // Initialize fragments.
        // Please be sure to pass scroll position to each fragments using setArguments.
        Fragment f;
        if(position == 0)
        {
            f = new MessageFragment();
            if (mScrollY > 0) {
                // Select just after the top item.
                Bundle args = new Bundle();
                // Same string as ChatFragment.ARG_INITIAL_POSITION, written out literally.
                args.putInt("ARG_INITIAL_POSITION", 1);
                f.setArguments(args);
            }
        }
        else if(position == 1)
        {
            f = new ChatFragment();
            if (mScrollY > 0) {
                // Select just after the top item.
                Bundle args = new Bundle();
                args.putInt(ChatFragment.ARG_INITIAL_POSITION, 1);
                f.setArguments(args);
            }
        }

        else
        {
            f = new UpdateContactFragment();
            if (mScrollY > 0) {
                // Select just after the top item.
                Bundle args = new Bundle();
                args.putInt("ARG_INITIAL_POSITION", 1);
                f.setArguments(args);
            }

        }
        return f;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There is no bounds check, so a position outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }

}
