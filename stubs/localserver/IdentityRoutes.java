/*
 * Local server: identity area (see LocalServer): schools, the head's store lookup, the manager's
 * and the staff member's submissions, credential photos and the audit info. Verification codes
 * are sent by user/code/send.htm (AccountRoutes, through the SMS gateway stand-in) with codeType
 * "manageraudit" (partner outlet's manager) or "prefectinfo" (the head, for a staff member).
 * A submission puts the account under review (verifyStatus 1) and writes the store's fields on the
 * account: storeId, storeCode, storeName, location, expressCompanyId, expressCompanyName.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IdentityRoutes {

	/** stores by storeId: storeId, storeCode, storeName, location, expressCompanyId, headPhone, colleges[ids], staff[phones] */
	public final Map<String, JSONObject> stores = new ConcurrentHashMap<String, JSONObject>();
	/** credential photos: userId + "_" + type -> JPEG bytes */
	public final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();
	private final LocalServer s;

	IdentityRoutes(final LocalServer s) throws Exception {
		this.s = s;
		JSONArray seed = s.data.getJSONObject("identity").getJSONArray("stores");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject store = new JSONObject(seed.getJSONObject(i).toString());
			store.put("staff", new JSONArray());
			stores.put(store.getString("storeId"), store);
			JSONObject head = s.users.get(store.getString("headPhone"));
			if (head != null && !head.has("storeId"))
				link(head, store);
		}
		s.route("college/list.htm", req -> {
			JSONArray list = new JSONArray();
			JSONArray cities = s.data.getJSONObject("identity").getJSONArray("cities");
			for (int i = 0; i < cities.length(); i++) {
				JSONArray schools = cities.getJSONObject(i).getJSONArray("schools");
				for (int j = 0; j < schools.length(); j++) {
					JSONObject c = schools.getJSONObject(j);
					list.put(new JSONObject().put("COLLEGE_NAME", c.getString("name")).put("COLLEGE_GCODE", c.getString("id"))
							.put("COUNTYNAME", c.getString("county")).put("CITYNAME", cities.getJSONObject(i).getString("name")));
				}
			}
			return new JSONObject().put("res", 0).put("remark", "").put("datalist", list);
		});
		// {realName, phone: the head's phone, code}: the head's store, for a staff member
		s.route("store/exp/getstorebyphone.htm", req -> {
			String phone = req.body.optString("phone");
			if (!s.account.checkCode(phone, "prefectinfo", req.body.optString("code")))
				return LocalServer.fail("验证码错误");
			JSONObject store = storeOfHead(phone);
			if (store == null)
				return LocalServer.fail("该手机号不是站点负责人");
			JSONArray colleges = new JSONArray();
			for (JSONObject c : colleges(store))
				colleges.put(new JSONObject().put("collegeId", c.getString("id")).put("collegeName", c.getString("name")));
			return LocalServer.ok(new JSONObject().put("storeId", store.getString("storeId")).put("storeCode", store.getString("storeCode"))
					.put("storeName", store.getString("storeName")).put("expressName", courierName(store.getString("expressCompanyId")))
					.put("collegeList", colleges));
		});
		// {realName, headPhone, code}: the account joins the head's store as staff
		s.route("user/exp/empprefectinfo.htm", req -> {
			JSONObject u = s.user(req);
			String headPhone = req.body.optString("headPhone");
			if (req.body.optString("realName").isEmpty())
				return LocalServer.fail("请输入姓名");
			if (headPhone.equals(u.getString("phone")))
				return LocalServer.fail("禁止以负责人身份认证员工");
			if (!s.account.checkCode(headPhone, "prefectinfo", req.body.optString("code")))
				return LocalServer.fail("验证码错误");
			JSONObject store = storeOfHead(headPhone);
			if (store == null)
				return LocalServer.fail("该手机号不是站点负责人");
			store.getJSONArray("staff").put(u.getString("phone"));
			u.put("realName", req.body.optString("realName"));
			u.put("beSupervisor", 0);
			submitted(u, store);
			return message("资料已提交，请等待负责人审核");
		});
		// the manager's site, campuses and either the real name (identityNumber, photos uploaded before)
		// or, for a partner outlet, the manager's phone and the code sent to it
		s.route("user/exp/headprefectinfo.htm", req -> {
			JSONObject u = s.user(req);
			JSONObject b = req.body;
			String storeCode = b.optString("storeCode");
			JSONArray ids = b.optJSONArray("collegeList");
			if (storeCode.length() < 3 || storeCode.length() > 10)
				return LocalServer.fail("站点编码长度在3-10位之间");
			if (b.optString("storeName").isEmpty() || b.optString("location").isEmpty())
				return LocalServer.fail("请录入完整数据");
			if (courierName(b.optString("expressCompanyId")) == null)
				return LocalServer.fail("请选择快递公司");
			if (ids == null || ids.length() < 1 || ids.length() > 10)
				return LocalServer.fail("校区数量应为1-10个");
			for (int i = 0; i < ids.length(); i++)
				if (college(ids.getString(i)) == null)
					return LocalServer.fail("校区不存在");
			JSONObject store = storeOfHead(u.getString("phone"));
			for (JSONObject other : stores.values())
				if (other != store && other.getString("storeCode").equals(storeCode))
					return LocalServer.fail("站点编码已被使用");
			if (b.has("managerPhone")) {
				if (!s.account.checkCode(b.optString("managerPhone"), "manageraudit", b.optString("managerCode")))
					return LocalServer.fail("验证码错误");
			} else {
				if (b.optString("realName").isEmpty())
					return LocalServer.fail("请输入姓名");
				if (!b.optString("identityNumber").matches("^\\d{17}[0-9Xx]$"))
					return LocalServer.fail("身份证号不合法");
				if (!photos.containsKey(u.getString("userId") + "_1") || !photos.containsKey(u.getString("userId") + "_2"))
					return LocalServer.fail("请上传本人照片和身份证照片");
				u.put("realName", b.optString("realName"));
				u.put("identityNumber", b.optString("identityNumber"));
			}
			synchronized (stores) {
				if (store == null) {
					store = new JSONObject().put("storeId", String.valueOf(stores.size() + 1)).put("headPhone", u.getString("phone"))
							.put("staff", new JSONArray());
					stores.put(store.getString("storeId"), store);
				}
			}
			store.put("storeCode", storeCode).put("storeName", b.optString("storeName")).put("location", b.optString("location"))
					.put("expressCompanyId", b.optString("expressCompanyId")).put("colleges", ids)
					.put("managerPhone", b.optString("managerPhone"));
			u.put("beSupervisor", 1);
			submitted(u, store);
			return message("资料已提交，审核结果将以短信通知");
		});
		// {type: "1" self, "2" ID front, fileName, file: URL-encoded Base64 JPEG, sourceId}
		s.route("user/exp/uploadcredentials.htm", req -> {
			JSONObject u = s.user(req);
			String type = req.body.optString("type");
			if (!type.equals("1") && !type.equals("2"))
				return LocalServer.fail("照片类型错误");
			byte[] bytes;
			try {
				bytes = Base64.getDecoder().decode(URLDecoder.decode(req.body.optString("file"), "UTF-8"));
			} catch (IllegalArgumentException e) {
				bytes = new byte[0];
			}
			if (bytes.length == 0)
				return LocalServer.fail("图片上传失败");
			photos.put(u.getString("userId") + "_" + type, bytes);
			JSONObject o = LocalServer.ok(new JSONObject().put("url", photoUrl(u, type)));
			o.put("message", "上传成功");
			return o;
		});
		s.routePrefix("identity/photo/", req -> {
			byte[] bytes = photos.get(req.path.substring("identity/photo/".length()).replace(".jpg", ""));
			return bytes == null ? LocalServer.fail("照片不存在") : new LocalServer.Raw(bytes, "image/jpeg");
		});
		// {userId}: what the account submitted last, and the audit's verdict per field (fN "-1" = rejected)
		s.route("user/exp/getauditinfo.htm", req -> {
			JSONObject u = s.user(req);
			JSONObject d = new JSONObject();
			d.put("realName", u.optString("realName")).put("identityNumber", u.optString("identityNumber"));
			d.put("auditResultInfo", u.optJSONObject("auditResultInfo") == null ? new JSONObject() : u.getJSONObject("auditResultInfo"));
			JSONArray photoList = new JSONArray();
			for (String type : new String[] { "1", "2" })
				if (photos.containsKey(u.getString("userId") + "_" + type))
					photoList.put(new JSONObject().put("url", photoUrl(u, type)).put("type", Integer.parseInt(type)));
			d.put("photoList", photoList);
			JSONArray collegeList = new JSONArray();
			JSONObject store = stores.get(u.optString("storeId"));
			if (store != null) {
				d.put("storeCode", store.getString("storeCode")).put("storeName", store.getString("storeName"))
						.put("location", store.getString("location")).put("expressCompanyId", store.getString("expressCompanyId"))
						.put("expressCompanyName", courierName(store.getString("expressCompanyId")));
				for (JSONObject c : colleges(store))
					collegeList.put(new JSONObject().put("collegeId", Integer.parseInt(c.getString("id"))).put("fullName", c.getString("name"))
							.put("countyName", c.getString("county")));
			}
			d.put("collegeList", collegeList);
			return LocalServer.ok(d);
		});
	}

	/**
	 * The audit rejects the account's submission (as the back office would): verifyStatus 3 and
	 * the fields named ("f1" name, "f2" ID number, "f3" courier, "f4" site code, "f5" site name,
	 * "f6" address, "f7" self photo, "f8" ID photo) marked "-1".
	 */
	public void reject(String phone, String... fields) throws Exception {
		JSONObject info = new JSONObject();
		for (int i = 1; i <= 9; i++)
			info.put("f" + i, "1");
		for (String f : fields)
			info.put(f, "-1");
		JSONObject u = s.users.get(phone);
		u.put("auditResultInfo", info);
		u.put("verifyStatus", 3);
	}

	/** The store whose head has this phone, or null. */
	public JSONObject storeOfHead(String phone) {
		for (JSONObject store : stores.values())
			if (store.optString("headPhone").equals(phone))
				return store;
		return null;
	}

	private void submitted(JSONObject u, JSONObject store) throws Exception {
		link(u, store);
		u.put("verifyStatus", 1);
		u.remove("auditResultInfo");
	}

	private void link(JSONObject u, JSONObject store) throws Exception {
		u.put("storeId", store.getString("storeId")).put("storeCode", store.getString("storeCode"))
				.put("storeName", store.getString("storeName")).put("location", store.getString("location"))
				.put("expressCompanyId", store.getString("expressCompanyId"))
				.put("expressCompanyName", courierName(store.getString("expressCompanyId")));
		// the store's campuses are the account's pick-up points
		JSONArray axps = new JSONArray();
		for (JSONObject c : colleges(store))
			axps.put(new JSONObject().put("stoAxpId", store.getString("storeId") + "_" + c.getString("id"))
					.put("stoAxpName", store.getString("storeName")).put("collegeId", c.getString("id")).put("collegeName", c.getString("name")));
		u.put("axps", axps);
	}

	private static JSONObject message(String message) throws Exception {
		JSONObject o = LocalServer.ok(null);
		o.put("message", message);
		return o;
	}

	private String photoUrl(JSONObject u, String type) throws Exception {
		return s.baseUrl() + "identity/photo/" + u.getString("userId") + "_" + type + ".jpg";
	}

	private String courierName(String id) throws Exception {
		JSONArray couriers = s.data.getJSONArray("couriers");
		for (int i = 0; i < couriers.length(); i++)
			if (couriers.getJSONObject(i).getString("id").equals(id))
				return couriers.getJSONObject(i).getString("name");
		return null;
	}

	/** the school with this id, with its county, or null */
	private JSONObject college(String id) throws Exception {
		JSONArray cities = s.data.getJSONObject("identity").getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			JSONArray schools = cities.getJSONObject(i).getJSONArray("schools");
			for (int j = 0; j < schools.length(); j++)
				if (schools.getJSONObject(j).getString("id").equals(id))
					return schools.getJSONObject(j);
		}
		return null;
	}

	private java.util.List<JSONObject> colleges(JSONObject store) throws Exception {
		java.util.List<JSONObject> out = new java.util.ArrayList<JSONObject>();
		JSONArray ids = store.getJSONArray("colleges");
		for (int i = 0; i < ids.length(); i++)
			out.add(college(ids.getString(i)));
		return out;
	}
}
