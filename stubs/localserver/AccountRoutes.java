/*
 * Local server: accounts and sessions (see LocalServer).
 */
package localserver;

import org.json.JSONObject;

public class AccountRoutes {

	AccountRoutes(final LocalServer s) {
		s.route("user/login.htm", req -> {
			JSONObject u = s.users.get(req.body.optString("userName"));
			if (u == null)
				return LocalServer.fail("账号不存在");
			if (!u.getString("password").equals(req.body.optString("accountPwd")))
				return LocalServer.fail("账号或密码错误");
			u.put("clientId", req.body.optString("clientId"));
			JSONObject d = new JSONObject(u.toString());
			d.remove("password");
			d.put("token", s.newSession(u.getString("phone")));
			return LocalServer.ok(d);
		});
	}
}
