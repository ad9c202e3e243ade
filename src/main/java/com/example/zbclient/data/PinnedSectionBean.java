/*
 * Flattens a list of purchase records into the rows of a sectioned list, where each row is either
 * a SECTION header or an ITEM record. getData groups records under a header whose time is the
 * record time passed through CommandTools.exchangeStringDate, then emits each header followed by
 * its records. type and messages are fixed at construction; the two position fields are plain
 * mutable slots that this class stores but never computes.
 */
package com.example.zbclient.data;

import com.example.zbclient.util.CommandTools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PinnedSectionBean {
	final public static int ITEM = 0;
	final public static int SECTION = 1;

	final public int type;
	final public PurchaseRecordsInfo messages;
	public int sectionPosition;
	public int listPosition;

	public int getSectionPosition() {
		return sectionPosition;
	}

	public void setSectionPosition(int sectionPosition) {
		this.sectionPosition = sectionPosition;
	}

	public PurchaseRecordsInfo getMessages() {
		return messages;
	}

	public int getListPosition() {
		return listPosition;
	}

	public void setListPosition(int listPosition) {
		this.listPosition = listPosition;
	}

	public int getType() {
		return type;
	}

	public PinnedSectionBean(int type, PurchaseRecordsInfo messages) {
		this.type = type;
		this.messages = messages;
	}

	public PinnedSectionBean(int type, PurchaseRecordsInfo messages,
			int sectionPosition, int listPosition) {
		this.type = type;
		this.messages = messages;
		this.sectionPosition = sectionPosition;
		this.listPosition = listPosition;
	}

	@Override
	public String toString() {
		// For a header this is the converted group label; for an item built by getData it is the
		// time getData already rewrote.
		return messages.getTime();
	}

	/**
	 * 按时间分类
	 * 
	 * @return
	 */
	public static ArrayList<PinnedSectionBean> getData(
			List<PurchaseRecordsInfo> warnDetail) {
		ArrayList<PinnedSectionBean> beans = new ArrayList<PinnedSectionBean>();
		Map<PurchaseRecordsInfo, List<PurchaseRecordsInfo>> listMap = new LinkedHashMap<PurchaseRecordsInfo, List<PurchaseRecordsInfo>>();// 把集合分组后放在这个map里
		PurchaseRecordsInfo sectionKey = new PurchaseRecordsInfo();// 储存分组后标签的实体类
		// 通过时间对集合进行 分组
		for (int i = 0; i < warnDetail.size(); i++) {
			try {
				String months = CommandTools.exchangeStringDate(warnDetail
						.get(i).getTime());

				// A new key object is made only when the converted value differs from the current
				// key's; the first record reuses the initial empty key, and consecutive records
				// with the same value share one key and so one list.
				if (sectionKey.getTime() != null && !"".equals(sectionKey.getTime())) {
					if (!months.equals(sectionKey.getTime().toString())) {
						sectionKey = new PurchaseRecordsInfo();
					}
				}
				sectionKey.setTime(months);
				sectionKey.setMoney("300");

				List<PurchaseRecordsInfo> listinfo = listMap.get(sectionKey);
				if (listinfo == null) {
					listinfo = new ArrayList<PurchaseRecordsInfo>();
				}
				String times = warnDetail.get(i).getTime();
				String money = warnDetail.get(i).getMoney();
				times = CommandTools.exchangeStringTime(times);
				// Rewrites the caller's record in place with exchangeStringTime, so the passed
				// list is changed too.
				warnDetail.get(i).setTime(times);
				warnDetail.get(i).setMoney(money);
				listinfo.add(warnDetail.get(i));
				listMap.put(sectionKey, listinfo);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		// 输入数据到 bean
		for (Iterator<Map.Entry<PurchaseRecordsInfo, List<PurchaseRecordsInfo>>> it = listMap
				.entrySet().iterator(); it.hasNext();) {
			// Sections come out in the order their first records came in, the input's time order.
			Map.Entry<PurchaseRecordsInfo, List<PurchaseRecordsInfo>> entry = it
					.next();
			PurchaseRecordsInfo key = entry.getKey();
			beans.add(new PinnedSectionBean(PinnedSectionBean.SECTION, key));
			for (PurchaseRecordsInfo record : entry.getValue()) {

				beans.add(new PinnedSectionBean(PinnedSectionBean.ITEM, record));
			}
		}
		return beans;

	}

}
