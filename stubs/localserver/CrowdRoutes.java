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
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CrowdRoutes {

	/** the key the app's encryption.AES encrypts the credentials with */
	private static final String KEY = "zbclient.crowd16";
	private static final String[] TIMES = { "createTime", "grabTime", "pickupTime", "signedTime" };

	private final List<JSONObject> orders = new ArrayList<JSONObject>();

	CrowdRoutes(final LocalServer s) {
		// one state's orders of the logged-in account whose state time lies in [startSubmitTime, endSubmitTime]
		String[] paths = { "querycreatepacketorder", "querytakingpacketorder", "querydeliveryingpacketorder",
				"querycompletepacketorder" };
		for (int i = 0; i < paths.length; i++) {
			final int state = i;
			s.route("order/packet/" + paths[i] + ".htm", req -> {
				String phone = s.user(req).getString("phone");
				String from = req.body.optString("startSubmitTime");
				String to = req.body.optString("endSubmitTime");
				JSONArray list = new JSONArray();
				synchronized (orders) {
					for (JSONObject o : orders) {
						String time = o.optString(TIMES[state]);
						if (o.getString("phone").equals(phone) && o.getInt("state") == state
								&& time.compareTo(from) >= 0 && time.compareTo(to) <= 0)
							list.put(o);
					}
				}
				JSONObject d = new JSONObject();
				d.put("list", list);
				d.put("total", list.length());
				return LocalServer.ok(d);
			});
		}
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

	/**
	 * Adds a crowd order of the account phone that has reached state (0 to 3) at time
	 * ("yyyy-MM-dd HH:mm:ss"; every state time up to state is set to it); winner is the courier
	 * who took it (states 1 to 3).
	 */
	public JSONObject addOrder(String phone, String waybillNo, String expressName, int state, String time,
			String winner) throws Exception {
		JSONObject o = new JSONObject();
		o.put("phone", phone);
		o.put("waybillNo", waybillNo);
		o.put("expressName", expressName);
		o.put("state", state);
		for (int i = 0; i <= state; i++)
			o.put(TIMES[i], time);
		o.put("winnerNickname", state > 0 ? winner : "");
		synchronized (orders) {
			orders.add(o);
		}
		return o;
	}

	private static String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}
}
