/*
 * Local server: version check, APK download, courier list, crash reports (see LocalServer).
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppRoutes {

	/** the version code offered to clients; the app installed here is version 1 */
	public volatile int versionCode = 1;
	public volatile String versionName = "1.0";
	/** the package offered for download */
	public volatile byte[] apk = "ZBClient package placeholder".getBytes(StandardCharsets.UTF_8);
	public final List<JSONObject> crashLogs = new CopyOnWriteArrayList<JSONObject>();

	AppRoutes(final LocalServer s) {
		s.route("app/version.htm", req -> {
			JSONObject o = new JSONObject();
			o.put("res", "1");
			o.put("remark", "");
			o.put("new_ver", String.valueOf(versionCode));
			o.put("vername", versionName);
			o.put("url", s.baseUrl() + "download/Update/ZBClient_" + versionName + ".apk");
			return o;
		});
		s.routePrefix("download/update/", req -> new LocalServer.Raw(apk, "application/vnd.android.package-archive"));
		// couriers changed after the client's newest modify_time
		s.route("express/list.htm", req -> {
			String since = req.body.optString("modifyTime", "");
			JSONArray all = s.data.getJSONArray("couriers"), out = new JSONArray();
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getString("modify_time").compareTo(since) > 0)
					out.put(all.getJSONObject(i));
			return LocalServer.ok(out);
		});
		s.route("app/crashlog.htm", req -> {
			crashLogs.add(req.body);
			return LocalServer.ok(null);
		});
	}
}
