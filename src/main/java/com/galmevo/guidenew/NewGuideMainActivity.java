/*
 * Shows the five guide fragments in a ViewPager with a page-indicator row. initSubView creates the
 * fragments and the list the adapter serves. onResume reads the saved page, sets the layout and
 * calls initView, which attaches the adapter, restores that page and builds the PagerPoint
 * indicator scaled from a 2560 px reference height. Selecting a page updates the indicator, hides
 * it on the last page and starts that fragment's animations. onPause saves the page index under
 * CURRENTPOSTION, and onDestroy resets it to 0.
 */
package com.galmevo.guidenew;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.PagerPoint;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class NewGuideMainActivity extends BaseActivity {
	private NewFragmentGuide1 guide1;
	private NewFragmentGuide2 guide2;
	private NewFragmentGuide3 guide3;
	private NewFragmentGuide4 guide4;
	private NewFragmentGuide5 guide5;
	private ViewPager pager;
	private PagerPoint pagerPointView;
	private RelativeLayout relGuide;

	/**
	 * Index of the selected page; restored in onResume and saved in onPause.
	 */
	private int curPage;

	private MyAdapter adapter;
	private ArrayList<Fragment> list;
	
	public static float height=2560;
	public static float width=1440;
	
	/**
	 * Indicator measurements in pixels on the 2560 px reference height.
	 */
	private static final float SIZETOBOTTOM=2409; //小圆点的Y值；
	private static final float SIZEHIGHT=15;//小圆点的大小； 不带白边的；
	private static final float WHOLESIZEHIGHT=24;//小圆点总体大小；
	private static final float ROUNDSIZEHIGHT=2;//小圆点的白边大小；

	
	public final static String CURRENTPOSTION="CurrentPostion";

	
	@Override
	protected void initSubView() {
		super.initSubView();
	   relGuide = (RelativeLayout) subFindViewById(R.id.rel_guide);		
		guide1=new NewFragmentGuide1();
		guide2=new NewFragmentGuide2();
		guide3=new NewFragmentGuide3();
		guide4=new NewFragmentGuide4();
		guide5=new NewFragmentGuide5();
		pager=(ViewPager)findViewById(R.id.middle_pager);
		list=new ArrayList<Fragment>();
		list.add(guide1);
		list.add(guide2);
		list.add(guide3);
		list.add(guide4);
		list.add(guide5);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		System.gc();

	}

	private void initView(){
		adapter=new MyAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The listener is attached only afterwards, so restoring the page here does not trigger
		// onPageSelected or start that page's animation.
		pager.setCurrentItem(curPage);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				curPage=position;
				// Of the five pages, the indicator shows on indices 0 to 3 and hides on index 4.
				if(null != pagerPointView && position != list.size() -1){
					pagerPointView.setVisibility(View.VISIBLE);
					pagerPointView.setSelectedPoint(position);
				} else {
					pagerPointView.setVisibility(View.GONE);
				}
				// Position n starts the animations of guide n + 1.
				switch(position){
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
				case 4:
					guide5.startAnims();
					break;				
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// pointY, 2409 / 2560 ≈ 0.941, is passed to setPositionY as a fraction, while the sizes
		// are scaled to pixels. On a 1920 px screen the point size is 15 / 2560 * 1920 = 11.25,
		// cast to 11.
		float pointY = SIZETOBOTTOM/height;
		float pointSize = SIZEHIGHT/height;
		float spaceSize = WHOLESIZEHIGHT/height;
		float strokeSize = ROUNDSIZEHIGHT/height;
		pagerPointView = new PagerPoint(this);
		pagerPointView.setNormalColor(getResources().getColor(R.color.transparent));
		pagerPointView.setSelectedColor(Color.parseColor("#ff99C3D4"));
		pagerPointView.setNormalStrokeColor(Color.parseColor("#ff99C3D4"));
		pagerPointView.setStrokeSize((int) (strokeSize * ScreenUtil.getScreenHeight()));
		pagerPointView.setPointSize((int)(pointSize * ScreenUtil.getScreenHeight()));
		pagerPointView.setSpaceSize((int)(spaceSize * ScreenUtil.getScreenHeight()));
		pagerPointView.setPositionY(pointY);	
		relGuide.addView(pagerPointView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The point count comes from the list, so it matches getCount.
		pagerPointView.setTotalPointNum(list.size());
		pagerPointView.setSelectedPoint(curPage);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause has already saved the page, so this overwrite makes the next launch start at
		// page 0.
		ihomePref.edit().putInt(CURRENTPOSTION, 0).commit();
		System.gc();
		pager=null;
		list.clear();
		list=null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ihomePref.edit().putInt(CURRENTPOSTION, curPage).commit();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Defaults to page 0 when nothing has been saved.
		curPage = ihomePref.getInt(CURRENTPOSTION, 0);
		// The layout is set on every resume, and initView rebuilds the adapter and the indicator
		// each time.
		setContentView(R.layout.page_new_guide);
		setTitleVisibility(false);
		initView();
	}


	/**
	 * getItem returns the same fragment instances held in the fields, so the listener's startAnims
	 * calls reach the fragments the pager shows.
	 */
	public class MyAdapter extends FragmentStatePagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override  
		public void destroyItem(ViewGroup container, int position, Object object) {  
		    // Prints the index of each page the adapter destroys to standard output.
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
			// Every page has an empty title.
			return "";
		}


	}
}
