/*
 * Local server: SMS templates (see LocalServer). Public templates (userId "0") come from data.json
 * "smsModels" and can only be read; each account adds, edits and deletes its own. The scan-in
 * (SmsRoutes) renders a template through render().
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.ConcurrentSkipListMap;

public class TemplateRoutes {

	private final LocalServer s;
	/** smsModelId -> {smsModelId, userId, templateName, modelContent}, in id order */
	public final ConcurrentSkipListMap<Integer, JSONObject> models = new ConcurrentSkipListMap<Integer, JSONObject>();

	TemplateRoutes(final LocalServer s) throws Exception {
		this.s = s;
		JSONArray seed = s.data.optJSONArray("smsModels");
		for (int i = 0; seed != null && i < seed.length(); i++) {
			JSONObject m = new JSONObject(seed.getJSONObject(i).toString());
			models.put(m.getInt("smsModelId"), m);
		}
		// {}: the public templates and the account's own
		s.route("user/smsmodel/userall.htm", req -> {
			String userId = s.user(req).getString("userId");
			JSONArray list = new JSONArray();
			for (JSONObject m : models.values())
				if (m.getString("userId").equals("0") || m.getString("userId").equals(userId))
					list.put(m);
			return LocalServer.ok(list);
		});
		// {templateName, modelContent}
		s.route("user/smsmodel/add.htm", req -> {
			String userId = s.user(req).getString("userId");
			String name = req.body.optString("templateName");
			String content = req.body.optString("modelContent");
			if (name.isEmpty() || content.isEmpty())
				return LocalServer.fail("模版内容或模版名称不能为空");
			synchronized (models) {
				int id = models.isEmpty() ? 1 : models.lastKey() + 1;
				JSONObject m = new JSONObject();
				m.put("smsModelId", String.valueOf(id));
				m.put("userId", userId);
				m.put("templateName", name);
				m.put("modelContent", content);
				models.put(id, m);
			}
			return LocalServer.ok(null);
		});
		// {smsModelId, userId, templateName, modelContent}
		s.route("user/smsmodel/update.htm", req -> {
			JSONObject m = own(req);
			if (m == null)
				return LocalServer.fail("模版不存在或无法编辑");
			String name = req.body.optString("templateName");
			String content = req.body.optString("modelContent");
			if (name.isEmpty() || content.isEmpty())
				return LocalServer.fail("模版内容或模版名称不能为空");
			m.put("templateName", name);
			m.put("modelContent", content);
			return LocalServer.ok(null);
		});
		// {smsModelId}
		s.route("user/smsmodel/del.htm", req -> {
			JSONObject m = own(req);
			if (m == null)
				return LocalServer.fail("模版不存在或无法删除");
			models.remove(m.getInt("smsModelId"));
			return LocalServer.ok(null);
		});
	}

	/** The account's own template named by the request's smsModelId, or null. */
	private JSONObject own(LocalServer.Request req) {
		JSONObject m = find(s.user(req), req.body.optString("smsModelId"));
		return m != null && !m.optString("userId").equals("0") ? m : null;
	}

	/** The template with this id if the account may use it (public or its own), else null. */
	public JSONObject find(JSONObject account, String smsModelId) {
		JSONObject m;
		try {
			m = models.get(Integer.parseInt(smsModelId));
		} catch (NumberFormatException e) {
			return null;
		}
		return m != null && (m.optString("userId").equals("0") || m.optString("userId").equals(account.optString("userId"))) ? m : null;
	}

	/**
	 * The SMS text of a template for one parcel: <运单号> becomes the waybill, <货位号> the position,
	 * <快递品牌> the courier's name. Null if the account can't use the template.
	 */
	public String render(JSONObject account, String smsModelId, String waybillNumber, String position, String expressCompanyId) {
		JSONObject m = find(account, smsModelId);
		JSONObject courier = s.notice.courier(expressCompanyId);
		return m == null ? null : m.optString("modelContent").replace("<运单号>", waybillNumber).replace("<货位号>", position)
				.replace("<快递品牌>", courier == null ? "" : courier.optString("name"));
	}
}
