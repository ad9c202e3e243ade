/*
 * Local server: profile area (see LocalServer): the profile (store, couriers, pick-up points,
 * verify status), packet mode, feedback, logout.
 *
 * The profile is read from the account: storeId, storeCode, storeName, location,
 * expressCompanyId (ids of data.couriers, comma-joined), axps [{stoAxpId, stoAxpName, collegeId,
 * collegeName}], verifyStatus. The identity area sets them when a store is submitted; data.json's
 * "profiles" (phone -> fields) gives the demo account its store.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProfileRoutes {

	/** feedback received: {phone, content, time} */
	public final List<JSONObject> feedbacks = new CopyOnWriteArrayList<JSONObject>();

	ProfileRoutes(final LocalServer s) throws Exception {
		JSONObject profiles = s.data.optJSONObject("profiles");
		for (Iterator<String> it = profiles == null ? null : profiles.keys(); it != null && it.hasNext();) {
			String phone = it.next();
			JSONObject p = profiles.getJSONObject(phone), u = s.users.get(phone);
			for (Iterator<String> k = p.keys(); u != null && k.hasNext();) {
				String key = k.next();
				u.put(key, p.get(key));
			}
		}
		s.route("user/getuserinfo.htm", req -> {
			JSONObject u = s.user(req);
			JSONObject d = new JSONObject();
			d.put("userId", u.optString("userId"));
			d.put("realName", u.optString("realName"));
			d.put("phone", u.getString("phone"));
			d.put("icon", u.optString("icon"));
			d.put("beSupervisor", u.optInt("beSupervisor"));
			d.put("userType", u.optInt("beSupervisor") == 1 ? "manager" : "staff");
			d.put("location", u.optString("location"));
			d.put("storeId", u.optString("storeId"));
			d.put("storeCode", u.optString("storeCode"));
			d.put("storeName", u.optString("storeName"));
			d.put("type", u.optString("isCustomer", "0"));
			d.put("verifyStatus", u.optInt("verifyStatus"));
			d.put("smsCount", u.optInt("smsCount"));
			JSONArray axps = u.optJSONArray("axps");
			d.put("axps", axps == null ? new JSONArray() : axps);
			JSONArray ecs = new JSONArray(), couriers = s.data.getJSONArray("couriers");
			for (String id : u.optString("expressCompanyId").split(","))
				for (int i = 0; i < couriers.length(); i++)
					if (couriers.getJSONObject(i).getString("id").equals(id.trim()))
						ecs.put(new JSONObject().put("expressCompanyId", id.trim())
								.put("expressCompanyName", couriers.getJSONObject(i).getString("name")));
			d.put("ecs", ecs);
			return LocalServer.ok(d);
		});
		// {packetModeSelf: 0|1}; only an account with the packet-mode right may switch it
		s.route("user/updatepacketmodeself.htm", req -> {
			JSONObject u = s.user(req);
			if (u.optInt("packetModeMgr") != 1)
				return LocalServer.fail("您没有开通主叫显示权限");
			int opt = req.body.optInt("packetModeSelf", -1);
			if (opt != 0 && opt != 1)
				return LocalServer.fail("参数错误");
			u.put("packetModeSelf", opt);
			JSONObject o = LocalServer.ok(null);
			o.put("message", opt == 1 ? "主叫显示已开启" : "主叫显示已关闭");
			return o;
		});
		// {content}
		s.route("user/feedback.htm", req -> {
			JSONObject u = s.user(req);
			String content = req.body.optString("content").trim();
			if (content.isEmpty())
				return LocalServer.fail("反馈内容不能为空");
			feedbacks.add(new JSONObject().put("phone", u.getString("phone")).put("content", content)
					.put("time", System.currentTimeMillis()));
			JSONObject o = LocalServer.ok(null);
			o.put("message", "感谢您的反馈");
			return o;
		});
		// ends the session: the token is refused afterwards (code "100")
		s.route("user/loginout.htm", req -> {
			s.user(req);
			s.sessions.remove(req.token);
			JSONObject o = LocalServer.ok(null);
			o.put("message", "退出成功");
			return o;
		});
	}
}
