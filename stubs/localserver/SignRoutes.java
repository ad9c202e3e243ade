/*
 * Local server: sign-for (see LocalServer). Looks up the parcels scanned in (SmsRoutes.parcels) that
 * wait at the account's station, by waybill or by the receiver's phone; the sign itself
 * (waybill/sign.htm) is recorded on the parcel by SmsRoutes.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignRoutes {

	SignRoutes(final LocalServer s) {
		// {searchParame}: the account's parcels not yet signed whose waybill or phone it is
		s.route("waybill/query/getsignfordata.htm", req -> {
			JSONObject u = s.user(req);
			String key = req.body.optString("searchParame");
			JSONArray list = new JSONArray();
			for (SmsRoutes.Parcel p : s.notice.parcels) {
				if (!p.owner.equals(u.optString("phone")) || p.signed || p.virtual || !(key.equals(p.waybill) || key.equals(p.phone)))
					continue;
				JSONObject o = new JSONObject();
				o.put("searchParame", key);
				o.put("waybillNo", p.waybill);
				o.put("phone", p.phone);
				o.put("position", p.position);
				o.put("scanTime", p.scanTime);
				o.put("beSigned", "0");
				o.put("expresCompanyId", p.courierId);
				o.put("fullName", s.notice.courier(p.courierId).optString("name"));
				list.put(o);
			}
			return LocalServer.ok(list);
		});
	}
}
