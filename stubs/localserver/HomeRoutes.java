/*
 * Local server: home area, the users' messages (see LocalServer).
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeRoutes {

	/** messages {phone, time "yyyy-MM-dd HH:mm:ss", type, state, money "0.00"}; the demo account's from data.json */
	public final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();

	HomeRoutes(final LocalServer s) throws Exception {
		JSONArray seed = s.data.optJSONArray("messages");
		for (int i = 0; seed != null && i < seed.length(); i++)
			messages.add(new JSONObject(seed.getJSONObject(i).toString()));
		// the logged-in user's messages, newest first
		s.route("user/message/list.htm", req -> {
			String phone = s.user(req).getString("phone");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject m : messages)
				if (m.optString("phone").equals(phone))
					mine.add(m);
			mine.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
			return LocalServer.ok(new JSONArray(mine));
		});
	}
}
