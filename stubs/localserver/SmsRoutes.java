/*
 * Local server: arrival notices (see LocalServer). A store scans parcels in (scanin), the server
 * renders the store's SMS template for each and sends it through the SMS gateway stand-in, spending
 * the account's smsCount; the day's notices are listed by status (getwaybillInfobystore), resent
 * with edits (scanagain) and signed for (sign).
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsRoutes {

	/** SMS states of a parcel */
	public static final String WAITING = "0", SENT = "1", DELIVERED = "2", FAILED = "-1";

	/** One parcel scanned in at a store, with the arrival SMS sent for it. */
	public static class Parcel {
		/** phone of the account that scanned it in */
		public String owner;
		/** the client's row id (cacheId): a row sent again is not taken twice */
		public String cacheId;
		/** the waybill number; scanned in without one, a number of the server's ("V...") */
		public String waybill;
		public boolean virtual;
		public String phone;
		public String courierId;
		public String position;
		/** yyyy-MM-dd HH:mm:ss: the day it is listed under */
		public String scanTime;
		/** WAITING, SENT, DELIVERED or FAILED */
		public String status = WAITING;
		/** SMS sent for it */
		public int smsSent;
		public String templateId;
		public String templateName;
		/** each SMS sent: {content, submitTime} */
		public final List<JSONObject> sms = new CopyOnWriteArrayList<JSONObject>();
		public boolean signed;
		/** 图片签收, 本人签收 or 他人签收 */
		public String signType = "";
		public String signer = "";
		public String signTime = "";
		/** Base64 photo of a photo sign */
		public String signPhoto = "";
	}

	public final List<Parcel> parcels = new CopyOnWriteArrayList<Parcel>();
	/**
	 * The SMS gateway stand-in's delivery report by phone: SENT (no report yet) or FAILED. A phone not
	 * named here is reported delivered. Only a test's own call fills it.
	 */
	public final Map<String, String> receipts = new ConcurrentHashMap<String, String>();
	private int m_nVirtual = 0;
	private final LocalServer s;

	SmsRoutes(final LocalServer s) throws Exception {
		this.s = s;

		// {scanList:[{scanTime, phone, expressCompanyId, cacheId, smsModelId, waybillNumber, position}]}
		s.route("waybill/0510/scanin.htm", req -> scan(s.user(req), req.body, false));
		// the same, plus beVirtual: a notice sent again, edited or not (cacheId is new each time)
		s.route("waybill/0510/scanagain.htm", req -> scan(s.user(req), req.body, true));
		// {startSubmitTime, endSubmitTime, keyWord?, status?, pageInfo:{currentPage, pageSize}}
		s.route("waybill/query/getwaybillInfobystore.htm", req -> {
			JSONObject u = s.user(req);
			String keyWord = req.body.optString("keyWord", "");
			String status = req.body.optString("status", "");
			JSONObject page = req.body.optJSONObject("pageInfo");
			int current = page == null ? 1 : Math.max(1, page.optInt("currentPage", 1));
			int size = page == null ? 10 : Math.max(1, page.optInt("pageSize", 10));
			List<Parcel> day = day(u, req.body), found = new ArrayList<Parcel>();
			for (Parcel p : day)
				if (matches(p, keyWord, status))
					found.add(p);
			found.sort((a, b) -> b.scanTime.compareTo(a.scanTime));
			JSONArray rows = new JSONArray();
			for (int i = (current - 1) * size; i < found.size() && i < current * size; i++)
				rows.put(row(found.get(i)));
			JSONObject d = counts(day);
			d.put("wayBillInfo", rows);
			return LocalServer.ok(d);
		});
		// {startSubmitTime, endSubmitTime}: the day's counts
		s.route("waybill/query/getwaybillsumbystore.htm", req -> LocalServer.ok(counts(day(s.user(req), req.body))));
		// {waybillNumber, expressCompanyId, signer, signTime, signType (1 photo, 2 self, 3 other), file, ...}
		s.route("waybill/sign.htm", req -> {
			JSONObject u = s.user(req);
			String waybill = req.body.optString("waybillNumber");
			synchronized (this) {
				Parcel p = find(u, req.body.optString("expressCompanyId"), waybill);
				if (p == null || p.virtual)
					return LocalServer.fail("没有找到运单" + waybill);
				if (p.signed)
					return LocalServer.fail("运单" + waybill + "已签收");
				int type = req.body.optInt("signType");
				p.signType = type == 1 ? "图片签收" : type == 3 ? "他人签收" : "本人签收";
				p.signer = req.body.optString("signer");
				p.signTime = req.body.optString("signTime");
				p.signPhoto = req.body.optString("file");
				p.signed = true;
			}
			JSONObject o = LocalServer.ok(null);
			o.put("message", "签收成功");
			return o;
		});
	}

	/** The courier of data.json with this id, or null. */
	public JSONObject courier(String id) {
		JSONArray all = s.data.optJSONArray("couriers");
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optString("id").equals(id))
				return all.optJSONObject(i);
		return null;
	}

	/** The newest parcel of the account with this courier and waybill, or null. */
	public Parcel find(JSONObject user, String courierId, String waybill) {
		Parcel found = null;
		for (Parcel p : parcels)
			if (p.owner.equals(user.optString("phone")) && p.courierId.equals(courierId) && p.waybill.equals(waybill)
					&& (found == null || p.scanTime.compareTo(found.scanTime) >= 0))
				found = p;
		return found;
	}

	private synchronized JSONObject scan(JSONObject u, JSONObject body, boolean again) throws Exception {
		JSONArray list = body.optJSONArray("scanList");
		if (list == null || list.length() == 0)
			return LocalServer.fail("没有需要上传的数据");
		List<JSONObject> todo = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject e = list.getJSONObject(i);
			if (!e.optString("phone").matches("^1[3-9]\\d{9}$"))
				return LocalServer.fail("手机号格式不对：" + e.optString("phone"));
			if (courier(e.optString("expressCompanyId")) == null)
				return LocalServer.fail("请选择快递公司");
			if (s.template.find(u, e.optString("smsModelId")) == null)
				return LocalServer.fail("短信模版不存在，请重新选择");
			if (byCacheId(u, e.optString("cacheId")) == null)
				todo.add(e);
		}
		int left = u.optInt("smsCount");
		if (left < todo.size()) {
			JSONObject o = LocalServer.fail("短信余额不足");
			o.put("code", "09001");
			return o;
		}
		for (JSONObject e : todo) {
			String waybill = e.optString("waybillNumber");
			Parcel p = again && !waybill.isEmpty() ? find(u, e.optString("expressCompanyId"), waybill) : null;
			if (p == null) {
				p = new Parcel();
				p.owner = u.optString("phone");
				p.courierId = e.optString("expressCompanyId");
				p.virtual = waybill.isEmpty();
				p.waybill = p.virtual ? "V" + System.currentTimeMillis() + (++m_nVirtual) : waybill;
				parcels.add(p);
			}
			p.cacheId = e.optString("cacheId");
			p.phone = e.optString("phone");
			p.position = e.optString("position");
			p.scanTime = e.optString("scanTime");
			JSONObject t = s.template.find(u, e.optString("smsModelId"));
			p.templateId = t.optString("smsModelId");
			p.templateName = t.getString("templateName");
			String text = s.template.render(u, p.templateId, p.virtual ? "" : p.waybill, p.position, p.courierId);
			s.sms.send(p.phone, text);
			p.sms.add(new JSONObject().put("content", text).put("submitTime", now()));
			p.smsSent++;
			p.status = receipts.getOrDefault(p.phone, DELIVERED);
			u.put("smsCount", --left);
		}
		return LocalServer.ok(new JSONObject().put("smsCount", left));
	}

	private Parcel byCacheId(JSONObject u, String cacheId) {
		for (Parcel p : parcels)
			if (p.owner.equals(u.optString("phone")) && cacheId.equals(p.cacheId))
				return p;
		return null;
	}

	/** the account's parcels scanned between startSubmitTime and endSubmitTime */
	private List<Parcel> day(JSONObject u, JSONObject body) {
		String start = body.optString("startSubmitTime"), end = body.optString("endSubmitTime");
		List<Parcel> out = new ArrayList<Parcel>();
		for (Parcel p : parcels)
			if (p.owner.equals(u.optString("phone")) && p.scanTime.compareTo(start) >= 0 && p.scanTime.compareTo(end) <= 0)
				out.add(p);
		return out;
	}

	/** status "3" is waiting or sent; the keyword is part of the phone or of a real waybill */
	private static boolean matches(Parcel p, String keyWord, String status) {
		if (status.equals("3") ? !(p.status.equals(WAITING) || p.status.equals(SENT)) : !status.isEmpty() && !status.equals(p.status))
			return false;
		return keyWord.isEmpty() || p.phone.contains(keyWord) || (!p.virtual && p.waybill.contains(keyWord));
	}

	private static JSONObject counts(List<Parcel> day) throws Exception {
		int[] n = new int[4];
		for (Parcel p : day)
			n[p.status.equals(WAITING) ? 0 : p.status.equals(SENT) ? 1 : p.status.equals(DELIVERED) ? 2 : 3]++;
		JSONObject d = new JSONObject();
		d.put("allCount", day.size());
		d.put("sendingCount", n[0]);
		d.put("sentCount", n[1]);
		d.put("sucessCount", n[2]);
		d.put("failCount", n[3]);
		return d;
	}

	private JSONObject row(Parcel p) throws Exception {
		JSONObject c = courier(p.courierId);
		JSONObject o = new JSONObject();
		o.put("waybillNo", p.waybill);
		o.put("beVirtual", p.virtual ? 1 : 0);
		o.put("expressCompanyId", p.courierId);
		o.put("expressCompanylogoUrl", c == null ? "" : c.getString("url"));
		o.put("phone", p.phone);
		o.put("position", p.position);
		o.put("scanTime", p.scanTime);
		o.put("status", p.status);
		o.put("smsCount", String.valueOf(p.smsSent));
		o.put("smsModelId", p.templateId);
		o.put("smsModelName", p.templateName);
		o.put("beSigned", p.signed ? "1" : "0");
		o.put("signType", p.signType);
		return o;
	}

	private static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}
}
