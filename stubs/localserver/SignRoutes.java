/*
 * Local server: sign-for (see LocalServer). Looks parcels up by waybill or phone and records the
 * signs (self, other, photo with the uploaded picture) on them.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignRoutes {

	private static final String[] SIGN_LABELS = { "", "图片签收", "本人签收", "他人签收" };

	private final LocalServer s;
	/** parcels: {userId, waybillNumber, phone, expressCompanyId, position, scanTime, beSigned, signType, signTime} */
	public final List<JSONObject> parcels = new CopyOnWriteArrayList<JSONObject>();
	/** signs: {userId, waybillNumber, expressCompanyId, signType (1 photo, 2 self, 3 other), signer, signTime, fileName} */
	public final List<JSONObject> signs = new CopyOnWriteArrayList<JSONObject>();
	/** uploaded sign photos: fileName -> JPEG */
	public final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();

	SignRoutes(final LocalServer s) {
		this.s = s;
		// {searchParame}: the account's parcels not yet signed whose waybill or phone is the keyword
		s.route("waybill/query/getsignfordata.htm", req -> {
			String userId = s.user(req).getString("userId");
			String key = req.body.optString("searchParame");
			JSONArray list = new JSONArray();
			for (JSONObject p : parcels) {
				if (!p.getString("userId").equals(userId) || p.getString("beSigned").equals("1")
						|| !(key.equals(p.getString("waybillNumber")) || key.equals(p.getString("phone"))))
					continue;
				JSONObject o = new JSONObject();
				o.put("searchParame", key);
				o.put("waybillNo", p.getString("waybillNumber"));
				o.put("phone", p.getString("phone"));
				o.put("position", p.getString("position"));
				o.put("scanTime", p.getString("scanTime"));
				o.put("beSigned", p.getString("beSigned"));
				o.put("expresCompanyId", p.getString("expressCompanyId"));
				o.put("fullName", s.template.courierName(p.getString("expressCompanyId")));
				list.put(o);
			}
			return LocalServer.ok(list);
		});
		// {waybillNumber, expressCompanyId, signer, signType, sourceId, fileName, file (Base64 JPEG), scanTime, signTime}
		s.route("waybill/sign.htm", req -> {
			String userId = s.user(req).getString("userId");
			String waybill = req.body.optString("waybillNumber");
			String courier = req.body.optString("expressCompanyId");
			int type = req.body.optInt("signType");
			if (type < 1 || type > 3)
				return LocalServer.fail("签收方式错误");
			JSONObject parcel = null;
			for (JSONObject p : parcels)
				if (p.getString("userId").equals(userId) && p.getString("waybillNumber").equals(waybill)
						&& p.getString("expressCompanyId").equals(courier))
					parcel = p;
			if (parcel == null)
				return LocalServer.fail("未找到该运单");
			synchronized (parcel) {
				if (parcel.getString("beSigned").equals("1"))
					return LocalServer.fail("该运单已签收");
				String time = now();
				JSONObject sign = new JSONObject();
				sign.put("userId", userId);
				sign.put("waybillNumber", waybill);
				sign.put("expressCompanyId", courier);
				sign.put("signType", type);
				sign.put("signer", req.body.optString("signer"));
				sign.put("signTime", time);
				sign.put("fileName", "");
				if (type == 1 && !req.body.optString("file").isEmpty()) {
					photos.put(req.body.optString("fileName"), Base64.getDecoder().decode(req.body.getString("file")));
					sign.put("fileName", req.body.optString("fileName"));
				}
				signs.add(sign);
				parcel.put("beSigned", "1");
				parcel.put("signType", SIGN_LABELS[type]);
				parcel.put("signTime", time);
			}
			JSONObject o = LocalServer.ok(null);
			o.put("message", "签收成功");
			return o;
		});
	}

	/** Records a parcel that has reached the account's station, not yet signed. */
	public JSONObject addParcel(JSONObject account, String waybillNumber, String phone, String expressCompanyId, String position) {
		JSONObject p = new JSONObject();
		p.put("userId", account.getString("userId"));
		p.put("waybillNumber", waybillNumber);
		p.put("phone", phone);
		p.put("expressCompanyId", expressCompanyId);
		p.put("position", position);
		p.put("scanTime", now());
		p.put("beSigned", "0");
		p.put("signType", "");
		p.put("signTime", "");
		parcels.add(p);
		return p;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
