/*
 * Local server: queries (see LocalServer). The parcel query and the SMS record query over the account's
 * parcels, and the tracking answer of the courier aggregator (a form-encoded POST at track/query.htm,
 * Constant.FastFreighTtailAfterURL), built from the parcel's own events: scanned in, notified, signed.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.SmsRoutes.Parcel;

public class QueryRoutes {

	private final LocalServer s;

	QueryRoutes(final LocalServer s) {
		this.s = s;
		// {keyWord}: the account's parcels with this waybill or phone
		s.route("waybill/query/getfastfreightselect.htm", req -> {
			JSONArray rows = new JSONArray();
			for (Parcel p : find(s.user(req), req.body.optString("keyWord"))) {
				JSONObject c = courier("id", p.courierId);
				rows.put(new JSONObject().put("wayBillNo", p.waybill).put("phone", p.phone).put("position", p.position)
						.put("scanTime", p.scanTime).put("signTime", p.signTime).put("signState", p.signed ? "已签收" : "未签收")
						.put("signType", p.signType).put("expressCompanyName", c == null ? "" : c.getString("name")));
			}
			return LocalServer.ok(rows);
		});
		// {keyWord}: the SMS sent for those parcels, newest first
		s.route("waybill/query/smsrecord.htm", req -> {
			List<JSONObject> sent = new ArrayList<JSONObject>();
			for (Parcel p : find(s.user(req), req.body.optString("keyWord")))
				sent.addAll(p.sms);
			sent.sort((a, b) -> b.optString("submitTime").compareTo(a.optString("submitTime")));
			return LocalServer.ok(new JSONArray(sent));
		});
		// form: METHODTYPE=Bill/PostInfo, bill_code, command_gcode (the courier's gcode), sign, uid, source;
		// answers {res: 1, datalist: [{state_desc, state_time}] newest first} or {res: 0, remark}
		s.route("track/query.htm", req -> {
			JSONObject c = courier("gcode", req.body.optString("command_gcode"));
			List<String[]> events = new ArrayList<String[]>();
			for (Parcel p : s.notice.parcels) {
				if (c == null || p.virtual || !p.waybill.equals(req.body.optString("bill_code"))
						|| !p.courierId.equals(c.getString("id")))
					continue;
				events.add(new String[] { p.scanTime, "快件已到达站点，货位号" + p.position });
				for (JSONObject m : p.sms)
					events.add(new String[] { m.getString("submitTime"), "已发送到件通知短信至" + p.phone });
				if (p.signed)
					events.add(new String[] { p.signTime, "快件已签收（" + p.signType + "）" });
			}
			if (events.isEmpty())
				return new JSONObject().put("res", 0).put("remark", "暂无该运单的物流信息");
			// newest first; of two events at the same second the later one stays first
			Collections.reverse(events);
			events.sort((a, b) -> b[0].compareTo(a[0]));
			JSONArray list = new JSONArray();
			for (String[] e : events)
				list.put(new JSONObject().put("state_time", e[0]).put("state_desc", e[1]));
			return new JSONObject().put("res", 1).put("remark", "").put("datalist", list);
		});
	}

	/** Records a parcel the account scanned in, without its notice. */
	public Parcel addParcel(JSONObject account, String waybill, String phone, String courierId, String position, String scanTime) {
		Parcel p = new Parcel();
		p.owner = account.optString("phone");
		p.waybill = waybill;
		p.phone = phone;
		p.courierId = courierId;
		p.position = position;
		p.scanTime = scanTime;
		s.notice.parcels.add(p);
		return p;
	}

	/** the account's parcels whose phone or real waybill is the keyword, newest first */
	private List<Parcel> find(JSONObject user, String keyWord) {
		List<Parcel> found = new ArrayList<Parcel>();
		for (Parcel p : s.notice.parcels)
			if (p.owner.equals(user.optString("phone")) && (p.phone.equals(keyWord) || !p.virtual && p.waybill.equals(keyWord)))
				found.add(p);
		found.sort((a, b) -> b.scanTime.compareTo(a.scanTime));
		return found;
	}

	/** the courier of data.json whose key has this value, or null */
	private JSONObject courier(String key, String value) {
		JSONArray all = s.data.optJSONArray("couriers");
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optString(key).equals(value))
				return all.optJSONObject(i);
		return null;
	}
}
