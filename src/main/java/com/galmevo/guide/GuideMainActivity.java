/*
 * Hosts the four guide pages in a full-screen ViewPager and moves a dot indicator as pages change.
 * initSubView creates the fragments and keeps them in list for the adapter. It also records the
 * dot width as the step size, and on each page selection it slides the dot and calls that page's
 * startAnims. onDestroy clears the list and drops the pager.
 */
package com.galmevo.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class GuideMainActivity extends BaseActivity {
	private ViewPager pager;
	private MyAdapter adapter;
	private ArrayList<Fragment> list;
	/**
	 * offset is the dot width in pixels, refreshed before each draw. curPos is the last selected
	 * page and the start point of the next dot slide.
	 */
	private int offset,curPos = 0;
	private ImageView curDot; 
	
	
	/**
	 * Serves the fragments stored in list, so getItem returns the same instance for a position
	 * each time rather than creating a new one.
	 */
	public class MyAdapter extends FragmentStatePagerAdapter{
		
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			System.out.println("---position: "+position);
			super.destroyItem(container, position, object);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
		
	}
	
	private void moveCursorTo(int posTo){
		// Slides from the old page's x to the new one's. For example, with offset 20, a move from
		// page 1 to page 3 runs from 20 to 60 px over 300 ms; setFillAfter keeps the dot at the
		// end point.
		TranslateAnimation animation = new TranslateAnimation(offset*curPos,
				offset*posTo, 0 ,0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		curDot.startAnimation(animation);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		final FragmentGuide1 guide1 = new FragmentGuide1();
		final FragmentGuide2 guide2 = new FragmentGuide2();
		final FragmentGuide3 guide3 = new FragmentGuide3();
		final FragmentGuide4 guide4 = new FragmentGuide4();
		pager = (ViewPager) findViewById(R.id.middle_pager);
		curDot = (ImageView) findViewById(R.id.cur_dot);
		
		list = new ArrayList<Fragment>();
		list.add(guide1);
		list.add(guide2);
		list.add(guide3);
		list.add(guide4);

		adapter = new MyAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// offset stays 0 until the first pre-draw, so a slide before then leaves the dot in place;
		// returning true lets the draw go ahead.
		curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				offset = curDot.getWidth();
				return true;
			}
		});
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Must run before curPos is updated, since moveCursorTo reads curPos as the
				// starting position.
				moveCursorTo(position);
				curPos = position;
				// The captured fragments are the same objects held in list, so this starts the
				// animation of the page now shown; any position outside 0 to 3 does nothing.
				switch (position) {
				case 0:
					guide1.startAnims();
					break;
				case 1:
					guide2.startAnims();
					break;
				case 2:
					guide3.startAnims();
					break;
				case 3:
					guide4.startAnims();
					break;
				default:
					break;
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag is set on the window before setContentView inflates the layout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		System.gc();
		setContentView(R.layout.page_guide);
		setTitleVisibility(false);
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		System.gc();
		pager = null;
		list.clear();
		list = null;
	}
}
