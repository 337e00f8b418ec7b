/*
 * Counts the user's devices by application type and shows one page per non-empty category in a
 * cyclic auto-scrolling pager, drawn over a circular wave animation. doCount walks each user's
 * master device, plus the RF sub-devices of gateways, and fills the counters mSecurityCnt,
 * mTempCtrlCnt, mLightingCnt and mOtherDevCnt. refreshUI then copies those counters into the four
 * PagerHolders and rebuilds mPagers in a fixed order. It recreates the adapter only when the set
 * of shown categories changes. A touch released inside the circle opens device pairing when there
 * are no devices, or otherwise the device list for the page that onPageSelected last recorded.
 */
package com.galmevo.deviceslist.statistic;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import com.ixnezo.viewpager.AutoScrollViewPager;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.galmevo.airplug.NewScanDevActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class DevStatisticNewFragment extends BaseStatisticFragment implements ViewPager.OnPageChangeListener{
	/**
	 * These flags are bit positions in mPagerFlag and slots in the arrays that refreshUI compares.
	 * FLAG_MAX (5) sizes those arrays, so a new category needs its flag declared before FLAG_MAX.
	 */
	private static final int FLAG_TEMP_CTRL = 0;
	private static final int FLAG_SECURITY = FLAG_TEMP_CTRL + 1;
	private static final int FLAG_LIGHTING = FLAG_SECURITY + 1;
	private static final int FLAG_OTHER_DEV = FLAG_LIGHTING + 1;
	private static final int FLAG_NO_DEV = FLAG_OTHER_DEV + 1;
	private static final int FLAG_MAX = FLAG_NO_DEV + 1;
	
	/**
	 * ViewPager raises an offscreen limit below 1 to 1, so this 0 keeps the default of one
	 * neighbouring page.
	 */
	private static final int PAGER_CACHE = 0;
	/**
	 * Milliseconds between automatic page turns, also used as the delay before auto-scroll starts
	 * after a rebuild.
	 */
	private static final int SCROLL_SPACE = 3000;
	private static final int SCROLL_START_DELAY = 3000;
	private static final int SCROLL_FACTORY = 10;
	
	private int mCenterX;
	private int mCenterY;
	private int mCircleRaduis;
	
	private CircleWaveView mWaveAnim;
	private AutoScrollViewPager mAutoScrollPager;
	private CyclicStatAdapter mPagerAdapter;
	
	private PagerHolder mTempCtrlPager;
	private PagerHolder mSecurityPager;
	private PagerHolder mLightingPager;
	private PagerHolder mOtherDevPager;
	private PagerHolder mCurShowData;
	private List<PagerHolder> mPagers = new ArrayList<PagerHolder>();
	private BitSet mPagerFlag;
	
	private Animation mArrowAboveAnim;
	private Animation mArrowBelowAnim;
	private ImageView mIvArrowAbove;
	private ImageView mIvArrowBelow;
	/**
	 * Reposts itself every 2000 ms, so the two arrow fades replay at that interval once
	 * initSubView first posts it.
	 */
	private Runnable mArrowAnimRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mIvArrowAbove.startAnimation(mArrowAboveAnim);
			mIvArrowBelow.startAnimation(mArrowBelowAnim);
			mIvArrowAbove.postDelayed(this, 2000);
		}
	};
	
	/**
	 * Stores the wave view's centre in screen coordinates for the hit test in onMaskTouch. It runs
	 * 20 ms after initSubView so the view has a laid-out width and height; until then the centre
	 * stays at 0,0.
	 */
	private Runnable mGetSizeRunnable = new Runnable()
	{
		@Override
		public void run() {
			int[] location = new int[]{0, 0};
			mWaveAnim.getLocationOnScreen(location);
			mCenterX = location[0] + mWaveAnim.getWidth() / 2;
			mCenterY = location[1] + mWaveAnim.getHeight() / 2;
		}
	};
	
	/**
	 * Holds one category page's labels and counts; isEmpty marks the placeholder page shown when
	 * no category has devices.
	 */
	public class PagerHolder
	{
		boolean isEmpty = false;
		String mTypeDesc;
		String mFormat;
		String mFormatMore;
		String mTotalFormat;
		String mNoDevTips;
		StatData mData = new StatData();
		
		public PagerHolder(String typeDesc, String format, String formatMore)
		{
			mTypeDesc = typeDesc;
			mFormat = format;
			mFormatMore = formatMore;
			mTotalFormat = getString(R.string.dev_stat_total_format);
			mNoDevTips = getString(R.string.dev_statistic_no_dev);
		}
		
		public String getFormat()
		{
			// Picks the plural text only for more than one working device: working 1 gives
			// mFormat, working 2 gives mFormatMore.
			return ((mData.working > 1) ? mFormatMore : mFormat);
		}
		
		public boolean hasDev()
		{
			// A holder is listed by updateData only when this is true, that is, when its total is
			// at least 1.
			return (mData != null && mData.total > 0);
		}
		
		public void setEmpty()
		{
			isEmpty = true;
		}
		
		public void updateData(StatData data)
		{
			// A null argument leaves the previous counts in place; otherwise the values are copied
			// into this holder's own StatData.
			if(data != null)
			{
				mData.update(data);
			}
		}
	}

	public static DevStatisticNewFragment createNewInstance()
	{
		DevStatisticNewFragment f = new DevStatisticNewFragment();
		return f;
	}
	
	@Override
	protected int setContentView() {
		return R.layout.fragment_dev_statistic_new;
	}
	
	@Override
	protected void initData() {
		super.initData();
		// All four category bits start set, matching the four pages added below, so the first
		// refreshUI compares against that starting state.
		mPagerFlag = new BitSet();
		mPagerFlag.clear();
		mTempCtrlPager = new PagerHolder(getString(R.string.dev_stat_type_temp_ctrl),
				getString(R.string.dev_stat_temp_ctrl_format), getString(R.string.dev_stat_temp_ctrl_format));
		mSecurityPager = new PagerHolder(getString(R.string.dev_stat_type_security),
				getString(R.string.dev_stat_security_format), getString(R.string.dev_statistic_security_format_more));
		mLightingPager = new PagerHolder(getString(R.string.dev_stat_type_lighting),
				getString(R.string.dev_stat_lighting_format), getString(R.string.dev_stat_lighting_format));
		mOtherDevPager = new PagerHolder(getString(R.string.dev_stat_type_other_dev),
				getString(R.string.dev_stat_other_dev_format), getString(R.string.dev_stat_other_dev_format));
		
		mPagers.add(mTempCtrlPager);
		mPagers.add(mSecurityPager);
		mPagers.add(mLightingPager);
		mPagers.add(mOtherDevPager);
		
		mPagerFlag.set(FLAG_TEMP_CTRL);
		mPagerFlag.set(FLAG_SECURITY);
		mPagerFlag.set(FLAG_LIGHTING);
		mPagerFlag.set(FLAG_OTHER_DEV);
	}
	
	@Override
	protected void initSubView() {
		mCircleRaduis = (int)getResources().getDimensionPixelSize(R.dimen.main_dev_list_statistic_wave_circle_r);
		mWaveAnim = (CircleWaveView) findViewById(R.id.cwv_circle_wave);
		
		mAutoScrollPager = (AutoScrollViewPager) findViewById(R.id.cwv_dev_statistic_auto_scroll_pager);
		// The three settings below come from the constants above: page cache size, scroll speed
		// factor and turn interval.
		mAutoScrollPager.setOffscreenPageLimit(PAGER_CACHE);
		mAutoScrollPager.setAutoScrollDurationFactor(SCROLL_FACTORY);
		mAutoScrollPager.setInterval(SCROLL_SPACE);
		mAutoScrollPager.setSlideBorderMode(1);
		
		// With cycling on, page positions can run past the list size, which is why onPageSelected
		// takes the position modulo the page count.
		mAutoScrollPager.setCycle(true);
		
		mAutoScrollPager.setPageTransformer(true, new AlphaPageTransformer());
		mAutoScrollPager.setOnPageChangeListener(this);
		
		mIvArrowAbove = (ImageView) findViewById(R.id.iv_anim_arrow_up);
		mIvArrowBelow = (ImageView) findViewById(R.id.iv_anim_arrow_down);
		
		mIvArrowAbove.setColorFilter(getResources().getColor(R.color.white));
		mIvArrowBelow.setColorFilter(getResources().getColor(R.color.white));
		
		mArrowAboveAnim = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_above_alpha_anim);
		mArrowBelowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_below_alpha_anim);
		mIvArrowAbove.startAnimation(mArrowAboveAnim);
		mIvArrowBelow.startAnimation(mArrowBelowAnim);
		mIvArrowAbove.postDelayed(mArrowAnimRunnable, 2000);
		// The centre is measured after a short delay because the sizes are zero before layout.
		mWaveAnim.postDelayed(mGetSizeRunnable, 20);
	}
	
	/**
	 * Stops the wave animation while the fragment is covered and restarts it when it is shown
	 * again.
	 */
	public void onCovered(boolean isCovered) {
		if(isCovered)
			mWaveAnim.stopWaveAnim();
		else
			mWaveAnim.startWaveAnim();
	}
	
	/**
	 * Returns true on ACTION_DOWN so the rest of the gesture keeps arriving. Later events return
	 * true only for ACTION_UP inside the circle, which triggers onCircleClick. For example, with
	 * centre (540,800) and radius 200, an UP at (640,900) gives dR ≈ 141, which is within 200, so
	 * it counts as a click.
	 */
	public boolean onMaskTouch(MotionEvent event, int maskX, int maskY) {
		if(event.getAction() != MotionEvent.ACTION_DOWN)
		{
			int dX = Math.abs(maskX - mCenterX);
			int dY = Math.abs(maskY - mCenterY);
			double dR = Math.sqrt(dX * dX + dY * dY);
			//在圆内且松开事件才处理
			if(event.getAction() == MotionEvent.ACTION_UP && dR <= mCircleRaduis)
			{
				onCircleClick();
			}
			else
			{
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	protected void doCount() {
		ArrayList<UserInfo> allUserInfo = UserManager.sharedUserManager().getAllUserInfo();
		// The counters are cleared first so repeated counts do not add onto the previous run.
		mSecurityCnt.reset();
		mTempCtrlCnt.reset();
		mLightingCnt.reset();
		mOtherDevCnt.reset();
		for(UserInfo userInfo: allUserInfo)
		{
			DevInfo devInfo = userInfo.getMasterDeviceInfo();
			if(devInfo == null)
				continue;
			// Devices whose type has no class are skipped entirely, and so are any RF children
			// they have.
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			if(dev == null)
				continue;
			//主设备，直接统计
			count(dev, devInfo);
			if(dev instanceof RFGWDev)
			{
				//网关设备，处理其下的RF子设备
				UserInfo[] rfusers = DevInfo.buildRFSlaveVirtualUserInfos(userInfo);
				if(rfusers == null)
					continue;
				for(UserInfo rfUser: rfusers)
				{
					DevInfo subDevInfo = rfUser.getMasterDeviceInfo();
					if(subDevInfo == null)
						continue;
					WuDev subDev = ShareData.getDevTypeCallback().getDevTypeClass(subDevInfo);
					if(subDev == null)
						continue;
					// Only sub-devices with a status accepted by slaveBelongsGateway are counted.
					if(!slaveBelongsGateway(subDevInfo.obj_status))
						continue;
					count(subDev, subDevInfo);
				}
			}
		}
		
		mLastRefreshTime = System.currentTimeMillis();
	}
	
	//按设备应用类型统计：1安防、2温控、3照明、4其他
	private void count(WuDev dev, DevInfo devInfo)
	{
		if(dev == null || devInfo == null)
			return;
		// Application types are 1 security, 2 temperature control, 3 lighting and 4 other; any
		// other value is not counted. What counts as working differs by type: online and in
		// defence, online and open, merely online, or online and running.
		int appliType = dev.getAppliType();
		if(appliType == 1)
		{
			mSecurityCnt.addTotal(devInfo.sn);
			if(devInfo.isDevOnline() && dev.isDevDefence(devInfo))
			{
				mSecurityCnt.addWorking(devInfo.sn);
			}
		}
		else if(appliType == 2)
		{
			mTempCtrlCnt.addTotal(devInfo.sn);
			if(devInfo.isDevOnline() && dev.isDevOpen(devInfo))
			{
				mTempCtrlCnt.addWorking(devInfo.sn);
			}
		}
		else if(appliType == 3)
		{
			mLightingCnt.addTotal(devInfo.sn);
			if(devInfo.isDevOnline())
			{
				mLightingCnt.addWorking(devInfo.sn);
			}
		}
		else if(appliType == 4)
		{
			mOtherDevCnt.addTotal(devInfo.sn);
			if(devInfo.isDevOnline() && dev.isDevRunning(devInfo))
			{
				mOtherDevCnt.addWorking(devInfo.sn);
			}
		}
	}

	private void onCircleClick() {
		if(mCurShowData != null)
		{
			// The placeholder page leads to device pairing, and a real category page leads to the
			// list of its device serial numbers.
			if(mCurShowData.isEmpty)
			{
				// The newer scan screen is used only when linkage is enabled and a new S3 gateway
				// is present.
				if(Config.getInstance(getContext()).is_support_linkage && DevUtils.hasNewS3GwDev()){//支持联动，使用新UI模块配网
					Bundle bundle = new Bundle();
					bundle.putInt("handle", 0);
					UIHelper.showPage(getContext(), NewScanDevActivity.class, bundle);
				}else{//不支持联动，使用旧版模块
					UIHelper.showSmartConfigPage(getActivity(), 0);
				}
			}
			else
			{
				if(mCurShowData.mData != null && mCurShowData.mData.allSns != null)
					UIHelper.showCommDevListPage(getActivity(), mCurShowData.mTypeDesc, mCurShowData.mData.allSns);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int selPage) {
		// Maps the cyclic position back into the list; with 3 pages, position 7 gives 7 % 3 = 1,
		// the second page.
		mCurShowData = mPagers.get(selPage % mPagers.size());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mAutoScrollPager.stopAutoScroll();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll resumes only when there is more than one page to rotate through.
		if(isAttached() && mPagers.size() > 1)
			mAutoScrollPager.startAutoScroll();
	}
	
	@Override
	protected void refreshUI() {
		if(!isAttached())
			return;
		
		// Records which categories were shown before updateData rewrites the flags. The clear
		// below is needed because updateData only sets bits.
		int[] oldPagerCnt = new int[FLAG_MAX];
		for(int i = 0; i < FLAG_MAX; i++)
		{
			oldPagerCnt[i] = (mPagerFlag.get(i) ? 1 : 0);
		}
		
		mPagerFlag.clear();
		
		updateData();
		
		int[] curPagerCnt = new int[FLAG_MAX];
		for(int i = 0; i < FLAG_MAX; i++)
		{
			curPagerCnt[i] = (mPagerFlag.get(i) ? 1 : 0);
		}
		
		//第一次加载、换了社区、页面组成改变，则重建adapter
		if(mPagerAdapter == null || isChangeCommunity || isPagerDataChanged(oldPagerCnt, curPagerCnt))
		{
			mPagerAdapter = null;
			mPagerAdapter = new CyclicStatAdapter(getContext(), mPagers);
			mAutoScrollPager.setAdapter(mPagerAdapter);
			if(mPagers.size() > 1)
				mAutoScrollPager.startAutoScroll(SCROLL_START_DELAY);
		}
		else
		{
			mPagerAdapter.notifyDataSetChanged();
		}
		
		// With one page, onPageSelected may never fire, so the selection is set here directly and
		// scrolling is stopped.
		if(mPagers.size() == 1)
		{
			mCurShowData = mPagers.get(0);
			mAutoScrollPager.stopAutoScroll();
		}
	}

	/**
	 * @return 是否有改变
	 */
	private boolean isPagerDataChanged(int[] oldPagerCnt, int[] curPagerCnt) {
		boolean isChange = false;
		// Stops at the first slot whose presence differs between the two snapshots.
		for(int i = 0; i < FLAG_MAX; i++)
		{
			if(oldPagerCnt[i] != curPagerCnt[i])
			{
				isChange = true;
				break;
			}
		}
		return isChange;
	}

	private void updateData() {
		mSecurityPager.updateData(mSecurityCnt);
		mTempCtrlPager.updateData(mTempCtrlCnt);
		mLightingPager.updateData(mLightingCnt);
		mOtherDevPager.updateData(mOtherDevCnt);
		
		// The page list is emptied and rebuilt in place, in the order temperature control,
		// security, lighting, other. The adapter is notified right after the list is emptied.
		mPagers.clear();
		if(mPagerAdapter != null)
			mPagerAdapter.notifyDataSetChanged();
		
		//按温控、安防、照明、其他顺序显示，没有设备的丢弃
		if(mTempCtrlPager.hasDev())
		{
			mPagers.add(mTempCtrlPager);
			mPagerFlag.set(FLAG_TEMP_CTRL);
		}
		
		if(mSecurityPager.hasDev())
		{
			mPagers.add(mSecurityPager);
			mPagerFlag.set(FLAG_SECURITY);
		}
		
		if(mLightingPager.hasDev())
		{
			mPagers.add(mLightingPager);
			mPagerFlag.set(FLAG_LIGHTING);
		}
		
		if(mOtherDevPager.hasDev())
		{
			mPagers.add(mOtherDevPager);
			mPagerFlag.set(FLAG_OTHER_DEV);
		}
		
		// When no category has devices, a single placeholder page with empty labels is shown,
		// marked by FLAG_NO_DEV.
		if(mPagers.isEmpty())
		{
			PagerHolder noDevPager = new PagerHolder("", "", "");
			noDevPager.setEmpty();
			mPagers.add(noDevPager);
			mPagerFlag.set(FLAG_NO_DEV);
		}
	}
	
	/**
	 * Only status values 2, 3 and 6 count as attached; doCount skips RF sub-devices with any other
	 * status.
	 */
	public boolean slaveBelongsGateway(int devStatus)
    {
        return devStatus == 2
                || devStatus == 3
                || devStatus == 6;
    }
}
