/*
 * Local server: crowd area (see LocalServer). Crowd orders of each account (a courier station hands
 * parcels to crowd couriers): state 0 created, 1 taken (being grabbed), 2 delivering, 3 completed;
 * each state has its own time. addOrder puts an order on the server (tests, demo).
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CrowdRoutes {

	/** the key the app's encryption.AES encrypts the credentials with */
	private static final String KEY = "zbclient.crowd16";
	private static final String[] TIMES = { "createTime", "grabTime", "pickupTime", "signedTime" };

	private final List<JSONObject> orders = new ArrayList<JSONObject>();

	CrowdRoutes(final LocalServer s) {
		// one state's orders of the logged-in account whose state time lies in [startSubmitTime, endSubmitTime]
		// (an empty bound is open), of the taker winnerNickname / winnerPhone when given
		String[] paths = { "querycreatepacketorder", "querytakingpacketorder", "querydeliveryingpacketorder",
				"querycompletepacketorder" };
		for (int i = 0; i < paths.length; i++) {
			final int state = i;
			s.route("order/packet/" + paths[i] + ".htm", req -> {
				String phone = s.user(req).getString("phone");
				JSONArray list = new JSONArray();
				synchronized (orders) {
					for (JSONObject o : orders) {
						if (o.getString("phone").equals(phone) && o.getInt("state") == state
								&& within(o.optString(TIMES[state]), req.body) && winner(o, req.body))
							list.put(o);
					}
				}
				JSONObject d = new JSONObject();
				d.put("list", list);
				d.put("total", list.length());
				return LocalServer.ok(d);
			});
		}
		// the account's completed (complete true) or not completed orders whose time (that of their state)
		// lies in [startSubmitTime, endSubmitTime] (an empty bound is open), newest first: page currentPage
		// (from 1) of pageSize, each with the count of its day
		s.route("order/packet/querypacketorderlist.htm", req -> {
			String phone = s.user(req).getString("phone");
			List<JSONObject> found = new ArrayList<JSONObject>();
			synchronized (orders) {
				for (JSONObject o : orders)
					if (o.getString("phone").equals(phone) && (o.getInt("state") == 3) == req.body.optBoolean("complete")
							&& within(time(o), req.body))
						found.add(o);
			}
			found.sort((a, b) -> time(b).compareTo(time(a)));
			Map<String, Integer> days = new HashMap<String, Integer>();
			for (JSONObject o : found)
				days.merge(time(o).substring(0, 10), 1, Integer::sum);
			int size = req.body.optInt("pageSize", 20);
			int first = Math.max(0, (req.body.optInt("currentPage", 1) - 1) * size);
			JSONArray list = new JSONArray();
			for (int i = first; i < found.size() && i < first + size; i++) {
				JSONObject o = found.get(i);
				JSONObject r = new JSONObject();
				r.put("winnerNickname", o.getString("winnerNickname"));
				r.put("expressName", o.getString("expressName"));
				r.put("waybillNo", o.getString("waybillNo"));
				r.put("time", time(o));
				r.put("state", o.getInt("state"));
				r.put("dayCount", days.get(time(o).substring(0, 10)));
				list.put(r);
			}
			JSONObject d = new JSONObject();
			d.put("list", list);
			d.put("total", found.size());
			return LocalServer.ok(d);
		});
		// the people who took the account's orders: name, phone, orders taken (states 1 to 3) and signed (3)
		s.route("order/packet/querypacketorderwinner.htm", req -> {
			String phone = s.user(req).getString("phone");
			Map<String, JSONObject> winners = new LinkedHashMap<String, JSONObject>();
			synchronized (orders) {
				for (JSONObject o : orders) {
					if (!o.getString("phone").equals(phone) || o.getInt("state") == 0)
						continue;
					String key = o.getString("winnerNickname") + "\n" + o.getString("winnerPhone");
					JSONObject w = winners.get(key);
					if (w == null) {
						w = new JSONObject();
						w.put("winnerNickname", o.getString("winnerNickname"));
						w.put("winnerPhone", o.getString("winnerPhone"));
						w.put("takeCount", 0);
						w.put("signCount", 0);
						winners.put(key, w);
					}
					w.put("takeCount", w.getInt("takeCount") + 1);
					if (o.getInt("state") == 3)
						w.put("signCount", w.getInt("signCount") + 1);
				}
			}
			JSONObject d = new JSONObject();
			d.put("list", new JSONArray(winners.values()));
			return LocalServer.ok(d);
		});
		// the sorting scan's upload {list: [{waybillNo, pickupTime}]}: those of the account's taken orders
		// (state 1) go to delivering (2) with that pickup time
		s.route("order/packet/sortingpacketorder.htm", req -> {
			String phone = s.user(req).getString("phone");
			JSONArray list = req.body.optJSONArray("list");
			synchronized (orders) {
				for (int i = 0; list != null && i < list.length(); i++)
					for (JSONObject o : orders)
						if (o.getString("phone").equals(phone) && o.getInt("state") == 1
								&& o.getString("waybillNo").equals(list.getJSONObject(i).optString("waybillNo"))) {
							o.put("state", 2);
							o.put("pickupTime", list.getJSONObject(i).optString("pickupTime"));
						}
			}
			return LocalServer.ok(null);
		});
		// {userName, accountPwd} AES-encrypted: the account's open and completed order counts
		s.route("order/packet/querypacketordercount.htm", req -> {
			JSONObject u;
			try {
				u = s.users.get(decrypt(req.body.optString("userName")));
				if (u == null || !u.getString("password").equals(decrypt(req.body.optString("accountPwd"))))
					return LocalServer.fail("账号或密码错误");
			} catch (Exception e) {
				return LocalServer.fail("账号或密码错误");
			}
			int open = 0, finished = 0;
			synchronized (orders) {
				for (JSONObject o : orders)
					if (o.getString("phone").equals(u.getString("phone"))) {
						if (o.getInt("state") == 3)
							finished++;
						else
							open++;
					}
			}
			JSONObject d = new JSONObject();
			d.put("crowdNumber", open);
			d.put("finishNumber", finished);
			return LocalServer.ok(d);
		});
	}

	/** addOrder with no taker phone */
	public JSONObject addOrder(String phone, String waybillNo, String expressName, int state, String time,
			String winner) throws Exception {
		return addOrder(phone, waybillNo, expressName, state, time, winner, "");
	}

	/**
	 * Adds a crowd order of the account phone that has reached state (0 to 3) at time
	 * ("yyyy-MM-dd HH:mm:ss"; every state time up to state is set to it); winner is the courier
	 * who took it (states 1 to 3), winnerPhone that courier's phone.
	 */
	public JSONObject addOrder(String phone, String waybillNo, String expressName, int state, String time,
			String winner, String winnerPhone) throws Exception {
		JSONObject o = new JSONObject();
		o.put("phone", phone);
		o.put("waybillNo", waybillNo);
		o.put("expressName", expressName);
		o.put("state", state);
		for (int i = 0; i <= state; i++)
			o.put(TIMES[i], time);
		o.put("winnerNickname", state > 0 ? winner : "");
		o.put("winnerPhone", state > 0 ? winnerPhone : "");
		synchronized (orders) {
			orders.add(o);
		}
		return o;
	}

	/** the time of the order's state */
	private static String time(JSONObject o) {
		return o.optString(TIMES[o.optInt("state")]);
	}

	/** time lies in the body's [startSubmitTime, endSubmitTime]; an empty bound is open */
	private static boolean within(String time, JSONObject body) {
		String from = body.optString("startSubmitTime"), to = body.optString("endSubmitTime");
		return time.compareTo(from) >= 0 && (to.isEmpty() || time.compareTo(to) <= 0);
	}

	/** the order's taker is the body's winnerNickname and winnerPhone, where given */
	private static boolean winner(JSONObject o, JSONObject body) {
		String name = body.optString("winnerNickname"), phone = body.optString("winnerPhone");
		return (name.isEmpty() || name.equals(o.optString("winnerNickname")))
				&& (phone.isEmpty() || phone.equals(o.optString("winnerPhone")));
	}

	private static String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}
}
