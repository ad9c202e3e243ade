/*
 * Local server: accounts and sessions (see LocalServer).
 */
package localserver;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountRoutes {

	private final SecureRandom random = new SecureRandom();
	/** verification codes sent: codeType + ":" + phone -> code */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();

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
		// {phone, codeType}: a 6-digit code, sent by SMS (the gateway stand-in logs it)
		s.route("user/code/send.htm", req -> {
			String phone = req.body.optString("phone");
			String type = req.body.optString("codeType");
			if (!phone.matches("^1[3-9]\\d{9}$"))
				return LocalServer.fail("手机号不合法");
			if (type.equals("register") && s.users.containsKey(phone))
				return LocalServer.fail("该手机号已注册");
			if (type.equals("resetpwd") && !s.users.containsKey(phone))
				return LocalServer.fail("该手机号未注册");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(type + ":" + phone, code);
			s.sms.send(phone, "您的验证码是" + code + "，请勿泄露给他人。");
			JSONObject o = LocalServer.ok(null);
			o.put("message", "验证码已发送");
			return o;
		});
		// {phone, code, accountPwd}: a new account, not yet verified
		s.route("user/register.htm", req -> {
			String phone = req.body.optString("phone");
			String pwd = req.body.optString("accountPwd");
			if (s.users.containsKey(phone))
				return LocalServer.fail("该手机号已注册");
			if (!checkCode(phone, "register", req.body.optString("code")))
				return LocalServer.fail("验证码错误");
			if (pwd.length() < 6)
				return LocalServer.fail("密码不能小于6位");
			JSONObject u = new JSONObject();
			synchronized (s.users) {
				if (s.users.containsKey(phone))
					return LocalServer.fail("该手机号已注册");
				int id = 0;
				for (JSONObject a : s.users.values())
					id = Math.max(id, a.optInt("userId"));
				id++;
				u.put("phone", phone);
				u.put("password", pwd);
				u.put("userId", String.valueOf(id));
				u.put("userNo", String.valueOf(10000 + id));
				u.put("realName", "");
				u.put("verifyStatus", 0);
				u.put("beSupervisor", 0);
				u.put("packetModeSelf", 0);
				u.put("packetModeMgr", 0);
				u.put("smsCount", 0);
				u.put("firstLogin", 0);
				s.users.put(phone, u);
			}
			codes.remove("register:" + phone);
			JSONObject o = LocalServer.ok(null);
			o.put("message", "注册成功");
			return o;
		});
		// {phone, code, accountPwd}: a forgotten password set anew
		s.route("user/resetpwd.htm", req -> {
			String phone = req.body.optString("phone");
			JSONObject u = s.users.get(phone);
			if (u == null)
				return LocalServer.fail("该手机号未注册");
			if (!checkCode(phone, "resetpwd", req.body.optString("code")))
				return LocalServer.fail("验证码错误");
			if (req.body.optString("accountPwd").length() < 6)
				return LocalServer.fail("密码不能小于6位");
			u.put("password", req.body.optString("accountPwd"));
			codes.remove("resetpwd:" + phone);
			JSONObject o = LocalServer.ok(null);
			o.put("message", "密码重置成功");
			return o;
		});
		// {oldPwd, newPwd}, logged in
		s.route("user/updatepwd.htm", req -> {
			JSONObject u = s.user(req);
			if (!u.getString("password").equals(req.body.optString("oldPwd")))
				return LocalServer.fail("原密码错误");
			if (req.body.optString("newPwd").length() < 6)
				return LocalServer.fail("密码不能小于6位");
			u.put("password", req.body.optString("newPwd"));
			JSONObject o = LocalServer.ok(null);
			o.put("message", "密码修改成功");
			return o;
		});
	}

	/** Whether code is the last one sent to the phone for codeType; the code stays valid. */
	public boolean checkCode(String phone, String codeType, String code) {
		String sent = codes.get(codeType + ":" + phone);
		return sent != null && sent.equals(code);
	}
}
