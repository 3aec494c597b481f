/*
 * A notice panel with one tab per entry in TITLES over a ViewPager. Each page is a NoticeFragment
 * whose type is its page index. The close button sends ACTION_CLOSE to the right-hand dialog host
 * through a local broadcast.
 */
package com.app.ral.notice;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.app.devlib.base.BaseCompatFragment;
import com.app.devlib.base.RightDialogFragment;
import com.app.ral.R;

public class NoticeActivity extends BaseCompatFragment {
    /**
     * The order of this array sets each page's index and so the type it requests: index 0 for the
     * first title and 1 for the second. Its length is the page count.
     */
    private static final String[] TITLES = {"系统消息","通知"};
    private XTabLayout tabs;
    private ViewPager viewpager;
    @Override
    public int getContentView() {
        return R.layout.notice_layout;
    }

    @Override
    public void initViews() {
        tabs=getView(R.id.tabs);
        viewpager=getView(R.id.viewpager);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_CLOSE));
            }
        });
    }

    @Override
    public void initDatas() {
        // Uses the child manager because the pages are nested inside this fragment.
        viewpager.setAdapter(new FragmentAdapter(getChildFragmentManager()));
        tabs.setupWithViewPager(viewpager);
    }

    class FragmentAdapter extends FragmentStatePagerAdapter {
        public FragmentAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }
        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The page index is passed on as the notice type.
            return new NoticeFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }



        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so all pages are rebuilt.
            return POSITION_NONE;
        }
    }
}
