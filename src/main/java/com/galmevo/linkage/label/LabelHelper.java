/*
 * Builds the two-level device lists used by the label screens and answers label and device-state
 * queries against LinkageManager's current community. The filter methods gather a DevInfo list
 * (from the whole community, from selected SNs, or from the caller) and pass it to
 * handleDevToGroup, which fills a group list and a child list that share the same indexes. RF
 * slaves that belong to a gateway are turned into standalone DevInfo objects by
 * buildVirturalRFSlave, so they can be listed and counted like master devices. The counting
 * methods look up each SN first as a master and then as a slave. isDevOpen decides what "open"
 * means from the device type's application type.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LabelHelper {
	private static LabelHelper sInstance = null;
	
	private LabelHelper() {
	}
	
	/**
	 * The instance is created lazily under the class lock, and a second null check inside the lock
	 * makes concurrent first callers share one instance.
	 */
	public static LabelHelper getInstance() {
		if (sInstance == null) {
			synchronized (LabelHelper.class) {
				if (sInstance == null) {
					sInstance = new LabelHelper();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Clears both output lists. It then makes one group entry per WuGroup and one child entry per
	 * device, so groupList.get(k) and childList.get(k) always describe the same group. The first
	 * device seen in a group sets that group's name, icon and isOpen. Group entries also add up
	 * totalDevNum, onlineDevNum and openDevNum over their children. Always returns true.
	 */
	private boolean handleDevToGroup(Context context, List<DevInfo> devs, 
									List<Long> sns, List<DevLabelItem> groupList, 
									List<List<DevLabelItem>> childList,
									boolean filterRFSub) {
		
		groupList.clear();
		childList.clear();
		// dealedGroup keeps groups in the order they were added to groupList, so indexOf on it
		// gives a group's position in both output lists.
		List<WuGroup> dealedGroup = new ArrayList<WuGroup>();
		// SNs already handled. A device whose SN repeats is skipped, and this includes a virtual
		// slave appended further down.
		Set<Long> recvSn = new HashSet<Long>();
		// devs.size() is read on every pass, so virtual slaves appended during the loop are
		// processed in this same loop.
		for (int i = 0; i < devs.size(); ++i) {
			DevInfo dev = devs.get(i);
			if (dev != null && recvSn.contains(dev.sn)) {
				continue;
			}
			recvSn.add(dev.sn);
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (wuDev != null) {
				if (!wuDev.isSupportGroup()) {
					// A type that can't be grouped skips the device and also its RF slave
					// expansion below. A null type class skips only the grouping part.
					continue;
				}
				WuGroup wuGroup = wuDev.getDevGroup();
				if(!dealedGroup.contains(wuGroup)) {
					dealedGroup.add(wuGroup);
					DevLabelItem groupItem = new DevLabelItem();
					groupItem.devIsChild = false;
					int nameRid = wuDev.getGroupNameRid();
					if (nameRid > 0) {
						groupItem.devName = context.getString(nameRid);
					} else {
						// The fallback name is the SN of the first device that created this group.
						groupItem.devName = dev.sn+"";
					}
					groupItem.devIcon = wuDev.getGroupIconRid();
					groupItem.devAttr = getGroupSlideAttr(wuDev.getDevGroup());
					groupItem.devIconColor = context.getResources().getColor(R.color.main_color);
					groupItem.isOpen =  wuDev.isDevOpen(dev);
					groupItem.wuDev = wuDev;
					groupItem.devInfo = dev;
					groupList.add(groupItem);
				}
				// Example: devices of groups X, Y, X give dealedGroup [X, Y]. The third device
				// gets index 0 and joins the first child list.
				int index = dealedGroup.indexOf(wuDev.getDevGroup());
				
				// A new group was just added at index equal to childList.size(), so a matching
				// child list is added here. Groups that already exist have one already.
				if (index >= childList.size()) {
					childList.add(new ArrayList<DevLabelItem>());
				}
				DevLabelItem item = groupList.get(index);
				// For security devices, the open count counts armed devices, not switched-on ones.
				if (wuDev.getAppliType() == WuDev.APPLI_TYPE_SECURITY) {// 处理布撤防
					if (wuDev.isDevDefence(dev)) {
						item.openDevNum += 1;
					}
				} else if (wuDev.isDevOpen(dev)) {
					item.openDevNum += 1;
				}
				if (dev.isDevAllOnline()) {
					item.onlineDevNum += 1;
				}
				item.totalDevNum += 1;
					List<DevLabelItem> childs = childList.get(index);
					DevLabelItem childItem = new DevLabelItem();
					childItem.devIsChild = true;
					childItem.devName = wuDev.getDevListItemTitle(context, dev).toString();
					childItem.sn = dev.sn;
					childItem.handle = dev.handle;
					childItem.subType = dev.sub_type;
					childItem.extType = dev.ext_type;
					childItem.devExistLabel = existSnInCurCommunity(dev.sn);
					// Selection comes only from sns. A null sns leaves every child unselected.
					childItem.selected = sns == null ? false : sns.contains(dev.sn);
					childItem.devIconColor = DevLabelItem.getMainIconColor(context, childItem, dev, true);
					childItem.devIcon = wuDev.getDevIconRid();
					childItem.devIcon = wuDev.getDevBigIconNewRid(dev);
					childItem.devAttr = wuDev.getDevAttribute();
					childItem.isOpen = wuDev.isDevOpen(dev);
					childItem.devDesc = wuDev.getDevDescText(context, dev);
					childItem.wuDev = wuDev;
					childItem.devInfo = dev;
					childs.add(childItem);
			}
			// 尝试将RF子设备虚拟为网关设备添加进列表中
			if (filterRFSub && dev.objs != null && dev.objs.length > 0) {
				for (Obj obj: dev.objs) {
					if (obj != null && obj instanceof Slave) {
						Slave slave = (Slave) obj;
						if (slave.slaveBelongsGateway()) {
							devs.add(buildVirturalRFSlave(slave));
						}
					}
				}
			}
		}
		return true;
	}// ~ handleDevToGroup
	/**
	 * 生成虚拟的网关RF子设备的设备
	 * @param slave
	 * @return
	 */
	public DevInfo buildVirturalRFSlave(Slave slave) {
		DevInfo virtualDev = new DevInfo();
		// Master state is taken from slave.dev_info when present, otherwise from a lookup by
		// masterDevHandle.
		DevInfo masterInfo = slave.dev_info != null ? slave.dev_info : MyUtils.getDevByHandle(slave.masterDevHandle, false);
		if (masterInfo != null) {
			virtualDev.is_login = masterInfo.is_login;
			virtualDev.main_handle = masterInfo.handle;
			virtualDev.display_stat = masterInfo.display_stat;
			virtualDev.is_online = masterInfo.is_online;
		} else {
			// When no master is found, the virtual device is marked logged in but offline.
			virtualDev.is_login = true;
			virtualDev.is_online = false;
		}
		virtualDev.sub_type = slave.dev_type;
		virtualDev.ext_type = slave.ext_type;
		virtualDev.handle = slave.handle;
		virtualDev.is_slave = true;
		virtualDev.sn = slave.sn;
		virtualDev.obj_status = slave.status;
		virtualDev.status_valid = slave.status_valid;
		if (TextUtils.isEmpty(slave.name)) {
			// 设备名为空，使用SN填充
			virtualDev.nickname = String.valueOf(slave.sn);
		} else {
			virtualDev.nickname = slave.name;
		}
		virtualDev.has_recv_flag_pkt = slave.has_recv_flag_pkt;
		virtualDev.is_support_la = slave.is_support_la;
		return virtualDev;
	}
	/**
	 * 判断当前小区是否有创建标签
	 * @return true, 存在标签；false, 无标签
	 */
	public boolean existLabelInCurCommunitity() {
		List<LnkgLabelExport> curLabels = LinkageManager.getInstance().getCurCommunityLabels();
		if (curLabels == null || curLabels.isEmpty()) {
			return false;
		}
		// 小区存在标签
		return true;
	}
	/**
	 * 判断当前设备当前小区内是否存在标签
	 * @param sn 设备sn
	 * @return
	 */
	public boolean existSnInCurCommunity(long sn) {
		return LinkageManager.getInstance().isHaveLabel(sn);
	}
	/**
	 * 确定当前设备是否包含在指定标签中
	 * @param sn 设备sn
	 * @param label 标签实体
	 * @return true; false, 无标签
	 */
	public boolean existSnInLabel(long sn, LnkgLabelExport label) {
		// A missing label or missing member list counts as not containing the SN.
		if (label == null || label.devMembers == null) {
			return false;
		}
		return label.devMembers.contains(sn);
	}
	/**
	 * 将当前所属小区的所有设备（包含RF子设备被虚拟成网关子设备（即类似于扩展面板的样式））过滤成树结构（网关设备在上，子设备在下；并将三级列表数据汇总成二级列表数据）<br>
	 * @param groupList 汇总条目
	 * @param childList 汇总子条目
	 * @return
	 */
	public boolean filterCurCommunityDevToGroup(Context context, List<DevLabelItem> groupList, List<List<DevLabelItem>> childList, List<Long> sns) {
		if (groupList == null || childList == null || sns == null) {
			return false;
		}
		List<DevInfo> originDev = LinkageManager.getInstance().getCurCommunityDevs();
		if (originDev == null || originDev.isEmpty()) {
			return false;
		}
		// handleDevToGroup adds virtual RF slaves to the list it receives, so the list from
		// getCurCommunityDevs is copied here and only the copy grows.
		Log.Activity.i("zzzz getCurCommunityDevs size = "+ originDev.size());
		List<DevInfo> dealDevs = new ArrayList<DevInfo>();
		dealDevs.addAll(originDev);
		handleDevToGroup(context, dealDevs, sns, groupList, childList, true);
		return true;
	}
	/**
	 * 将当前标签中的所有设备（包含RF子设备被虚拟成网关子设备（即类似于扩展面板的样式））过滤成树结构（网关设备在上，子设备在下；并将三级列表数据汇总成二级列表数据）<br>
	 * @param groupList 汇总条目
	 * @param childList 汇总子条目
	 * @param localSns 本地选中的sn列表
	 * @return
	 */
	public boolean filterCurLabelDevToGroup(Context context, List<DevLabelItem> groupList, List<List<DevLabelItem>> childList, List<Long> localSns) {
		if (groupList == null || childList == null || localSns == null) {
			return false;
		}
		List<DevInfo> originDev = getAllDevInfoBySns(localSns);
		if (originDev == null || originDev.isEmpty()) {
			return false;
		}
		// RF expansion is off because getAllDevInfoBySns has already made virtual devices from the
		// selected slaves. The null sns leaves every child unselected.
		handleDevToGroup(context, originDev, null, groupList, childList, false);
		return true;
	}
	/**
	 *将指定特定设备进行过滤成树结构（网关设备在上，子设备在下；并将三级列表数据汇总成二级列表数据）<br>
	 * @param groupList 汇总条目
	 * @param childList 汇总子条目
	 * @param originDev 指定的设备集合
	 * @param sns 选中的sn列表
	 * @return
	 */
	public boolean filterSpecialDevToGroup(Context context, List<DevLabelItem> groupList, List<List<DevLabelItem>> childList, List<DevInfo> originDev, List<Long> sns) {
		if (groupList == null || childList == null || originDev == null) {
			return false;
		}
		// The caller's list is used as given. RF expansion is off, so nothing is added to it.
		handleDevToGroup(context, originDev, sns, groupList, childList, false);
		return true;
	}
	/**
	 * 根据所选sn选出所有设备
	 * @param sns
	 * @return
	 */
	public List<DevInfo> getAllDevInfoBySns(List<Long> sns) {
		// Returns null rather than an empty list when there are no SNs. filterCurLabelDevToGroup
		// treats both cases as failure.
		if (sns == null || sns.isEmpty()) {
			return null;
		}
		List<DevInfo> devs = new ArrayList<DevInfo>();
		for (Long sn: sns) {
			// A master match wins. An SN is looked up as a slave only when no master matches, and
			// slaves that don't belong to a gateway are left out.
			DevInfo dev = LinkageManager.getInstance().findMasterInCurCommunity(sn);
			if (dev != null) {
				devs.add(dev);
				continue;
			}
			Slave slave = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
			if (slave == null) {
				continue;
			}
			if (slave.slaveBelongsGateway()) {
				devs.add(buildVirturalRFSlave(slave));
			}
		}
		return devs;
	}
	/**
	 * 获取特定ID的标签实体
	 * @param labelId 标签id
	 * @return 不存在返回null
	 */
	public LnkgLabelExport getCurCommunityLabelById(short labelId) {
		List<LnkgLabelExport> curLabels = LinkageManager.getInstance().getCurCommunityLabels();
		if (curLabels == null || curLabels.isEmpty()) {
			return null;
		}
		for (LnkgLabelExport label : curLabels) {
			if (label.id == labelId) {
				return label;
			}
		}
		return null;
	}
	/**
	 * 获取特定名称的标签实体
	 * @param labelName 标签名称
	 * @return 不存在返回null
	 */
	public LnkgLabelExport getCurCommunityLabelByName(String labelName) {
		if (TextUtils.isEmpty(labelName)) {
			return null;
		}
		List<LnkgLabelExport> curLabels = LinkageManager.getInstance().getCurCommunityLabels();
		if (curLabels == null || curLabels.isEmpty()) {
			return null;
		}
		for (LnkgLabelExport label : curLabels) {
			if (labelName.equals(label.name)) {
				return label;
			}
		}
		return null;
	}
	
	/**
	 * 获取设备列表在线数和开启数
	 * @param sns SN列表
	 * @return [0]-在线数     [1]-开启数
	 */
	public int[] getDevOnlineAndOpenNum(List<Long> sns) {
		int[] pair = {0, 0};

		if (sns != null && !sns.isEmpty()) {
			for (long sn : sns) {
				DevInfo dev = LinkageManager.getInstance().findMasterInCurCommunity(sn);
				// A master is counted only when fully online, and only online devices are tested
				// for open, so pair[1] never exceeds pair[0]. A master that is found but not fully
				// online falls through to the slave lookup. Example: the SNs of an online, open
				// plug and an offline sensor give {1, 1}.
				if (dev != null && dev.isDevAllOnline()) {
					pair[0]++;
					if (isDevOpen(dev)) {
						pair[1]++;
					}
					continue;
				}

                Slave slave = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
                if (slave != null && slave.isSlaveAllOnline()) {
                    pair[0]++;
                    if (isDevOpen(buildVirturalRFSlave(slave))) {
                    	pair[1]++;
                    }
                }
			}// ~ for
		}

		return pair;
	}
	
	/**
	 * 获取设备的在线数
	 * @param sns SN列表
	 * @return 在线设备数
	 */
	public int getDevOnlineNum(List<Long> sns) { 
        int count = 0;
        // sns is iterated with no null check, so it must not be null. Online here means
        // dev.is_online, or a slave status equal to 2. These checks differ from the ones in
        // getDevOnlineAndOpenNum.
        for (long sn : sns) {
            DevInfo dev = LinkageManager.getInstance().findMasterInCurCommunity(sn);
            if (dev != null && dev.is_online) {
                count++;
                continue;
            }

            Slave slave = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
            if (slave != null && slave.status == 2) {
                count++;
                continue;
            }
        }

		return count;
	}
	
	/**
	 * 获取设备的开启数<br>
	 * 其中温控器的判断条件是是否制热或者制冷
	 * @param sns SN列表
	 * @return 开启的设备数
	 */
	public int getDevOpenNum(List<Long> sns) {
		int count = 0;
		
		if (sns != null && !sns.isEmpty()) {
			for (long sn : sns) {
				
				DevInfo dev = LinkageManager.getInstance().findMasterInCurCommunity(sn);
				// Uses isDevOnline rather than isDevAllOnline. An offline master is never tested
				// for open.
				if (dev != null && dev.isDevOnline()) {
					if (isDevOpen(dev)) {
						count++;
					}
					continue;
				}

                Slave slave = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
				if (slave != null && slave.status == 2) {
				    // Slave openness is judged through a virtual DevInfo, so the same type rules
				    // in isDevOpen apply to slaves.
				    if (isDevOpen(buildVirturalRFSlave(slave))) {
				    	count++;
				    }
					continue;
				} 
			}// ~ for end
		}// ~ if end

		return count;
	}
	
	/**
	 * 根据设备组获取左滑属性
	 * @param wuGroup
	 * @return 左滑属性(0.无，1有开关)
	 */
    public int getGroupSlideAttr(WuGroup wuGroup) {
        // Groups not listed below return 0.
        int attr = 0;
        switch (wuGroup) {
            case GROUP_AIRPLUG_ENH:
			case GROUP_AIRPLUG:
			case GROUP_WUNENG:
            case GROUP_AIRPLUG_MINI:
            case GROUP_ZHCURTAIN:
			case GROUP_LINKON:
			case GROUP_LEDE_LIGHT:
            case GROUP_G1:
            case GROUP_LIGHT:
			case GROUP_THERMOST:
			case GROUP_DHX:
			case GROUP_HEATING:
			case GROUP_HTC:
                attr = 1;
                break;

            case GROUP_DOORLOCK:
                attr = 4;
                break;

			case GROUP_YT_DOORLOCK:
            case GROUP_MEGNETIC:
            case GROUP_INDUCATION:
                attr = 2;
                break;
            
            case GROUP_GATEWAY:
            	attr = 3;
            	break;

            default:
                break;
        }

        return attr;
    }
    
    public int getLabelItemDrawableId(LnkgLabelExport label) {
		// An appliType outside 1 to 4 keeps the default button background.
		int rid = R.drawable.selector_label_button_bg;
		switch (label.appliType) {
		case 1: // 布防
			rid = R.drawable.selector_label_defence_bg;
			break;
		case 2: // 温度
			rid = R.drawable.selector_label_temp_bg;
			break;
		case 3: // 灯光
			rid = R.drawable.selector_label_light_bg;
			break;
		case 4: // 其他
			rid = R.drawable.selector_label_other_bg;
			break;
		default:
			break;
		}
		return rid;
	}
    
    /**
     * Chooses the meaning of open from the type class's appliType. 1 uses isDevDefence, 3 uses
     * being online, 4 uses isDevRunning, and any other value uses isDevOpen. A null device or an
     * unknown type gives false.
     */
    public boolean isDevOpen(DevInfo dev) {
    	boolean flag = false;
    	if (dev == null) {
			return flag;
		}
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if (wuDev == null) {
			return flag;
		}
		int type = wuDev.getAppliType();
		if (type == 1) {
			flag = wuDev.isDevDefence(dev);
		} else if (type == 3) {
			flag = dev.isDevOnline();
		} else if (type == 4) {
			flag = wuDev.isDevRunning(dev);
		} else {
			flag = wuDev.isDevOpen(dev);
		}
    	return flag;
    }
    
    /**
     * Moves groups with more than selectCount children to the front, keeping their original order,
     * and moves each matching child list in step. Example: child sizes [3, 1, 5] with selectCount
     * 2 become [3, 5, 1].
     */
    public void sortGroupAndChildList(List<DevLabelItem> groupList, List<List<DevLabelItem>> childList, int selectCount) {
		// Lists of different lengths are left as they are, because moving items relies on matching
		// indexes.
		if (groupList.size() != childList.size()) {
			return;
		}
		// 将子项数大于selectCount的分组移到列表前面
		int moved = 0;
		for (int i = childList.size() - 1; i >= moved; --i) {
			if (childList.get(i).size() > selectCount) {
				DevLabelItem item = groupList.remove(i);
				groupList.add(0, item);
				childList.add(0, childList.remove(i));
				moved += 1;
				// After the move, the entries before i have shifted right by one. i += 1 together
				// with the loop's --i checks the same index again, which now holds the former
				// neighbour. moved raises the lower bound so groups already moved to the front
				// aren't checked again.
				i += 1;
			}
		}
	}
}
