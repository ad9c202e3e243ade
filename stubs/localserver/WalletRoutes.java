/*
 * Local server: wallet area (see LocalServer): activation and the trade password (SMS code),
 * balance and ledger, withdrawals, bills of a day, SMS price and remaining count, and payment
 * orders (QR order, charge of a scanned payer code, order query).
 *
 * Behind the orders stands a stand-in for the payment gateway: it never takes money by itself, so
 * every order stays unpaid until a test calls markPaid(outTradeNo).
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class WalletRoutes {

	/** One account's wallet. */
	public static class Wallet {
		public int activeState;
		public long balance;
		public String payPwd = "";
		/** the last trade-password SMS code sent */
		public String code;
	}

	/** SMS credits: price yuan buy 100 * smsCnt messages */
	public volatile int smsPrice = 10;
	public volatile int smsCnt = 5;

	public final Map<String, Wallet> wallets = new ConcurrentHashMap<String, Wallet>();
	/** ledger entries: detailId, phone, optAmount, payType (1 top-up, 2 withdrawal, 3 collection), createTime, number, account, state */
	public final List<JSONObject> bills = new CopyOnWriteArrayList<JSONObject>();
	/** payment orders by out_trade_no */
	public final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();

	private final LocalServer s;
	private final SecureRandom random = new SecureRandom();
	private final AtomicLong seq = new AtomicLong(1);

	WalletRoutes(final LocalServer s) throws Exception {
		this.s = s;
		JSONObject seed = s.data.optJSONObject("wallets");
		for (java.util.Iterator<String> it = seed == null ? null : seed.keys(); it != null && it.hasNext();) {
			String phone = it.next();
			Wallet w = new Wallet();
			w.balance = seed.getJSONObject(phone).optLong("balance");
			wallets.put(phone, w);
		}

		s.route("wallet/userinfo.htm", req -> {
			JSONObject u = s.user(req);
			Wallet w = wallet(u);
			JSONObject d = new JSONObject();
			d.put("activeState", w.activeState);
			d.put("balance", w.balance);
			d.put("state", w.activeState);
			int times = 0;
			for (JSONObject b : bills)
				if (b.getString("phone").equals(u.getString("phone")) && b.getInt("payType") == 2
						&& b.getString("createTime").startsWith(today()))
					times++;
			d.put("times", times);
			d.put("userName", u.optString("realName"));
			d.put("verifyStatus", u.optInt("verifyStatus"));
			return LocalServer.ok(d);
		});
		s.route("wallet/isactive.htm", req -> {
			JSONObject d = new JSONObject();
			d.put("activeState", wallet(s.user(req)).activeState);
			return LocalServer.ok(d);
		});
		// {phone}: the trade-password code goes to the account's own phone
		s.route("wallet/code/send.htm", req -> {
			JSONObject u = s.user(req);
			if (!u.getString("phone").equals(req.body.optString("phone")))
				return res(1, "请输入本账号绑定的手机号");
			Wallet w = wallet(u);
			w.code = String.format("%06d", random.nextInt(1000000));
			s.sms.send(u.getString("phone"), "您的交易密码验证码是" + w.code + "，请勿泄露给他人。");
			return res(0, "验证码已发送");
		});
		// {code, idNo, payPwd, macCode}: sets the trade password, which activates the wallet
		s.route("wallet/setpwd.htm", req -> {
			Wallet w = wallet(s.user(req));
			if (w.code == null || !w.code.equals(req.body.optString("code")))
				return res(1, "验证码错误");
			if (!req.body.optString("idNo").matches("^\\d{17}[0-9Xx]$"))
				return res(2, "身份证号码不正确");
			if (!req.body.optString("payPwd").matches("^\\d{6}$"))
				return res(3, "交易密码须为6位数字");
			w.payPwd = req.body.getString("payPwd");
			w.activeState = 1;
			return res(0, "设置成功");
		});
		// {oldPwd, newPwd}
		s.route("wallet/updatepwd.htm", req -> {
			Wallet w = wallet(s.user(req));
			if (w.payPwd.isEmpty())
				return res(1, "请先设置交易密码");
			if (!w.payPwd.equals(req.body.optString("oldPwd")))
				return res(2, "原交易密码错误");
			if (!req.body.optString("newPwd").matches("^\\d{6}$"))
				return res(3, "交易密码须为6位数字");
			w.payPwd = req.body.getString("newPwd");
			return res(0, "修改成功");
		});
		// {amount (fen)}: the sum leaves the balance at once; the transfer itself stays pending
		s.route("pay/withdraw.htm", req -> {
			JSONObject u = s.user(req);
			Wallet w = wallet(u);
			long amount = req.body.optLong("amount");
			JSONObject o;
			synchronized (w) {
				if (w.activeState == 0)
					return res(0, "钱包未激活");
				if (amount <= 0)
					return res(0, "提现金额不正确");
				if (amount > w.balance)
					return res(0, "余额不足");
				w.balance -= amount;
				o = bill(u.getString("phone"), amount, 2, newTradeNo(), "微信(" + u.getString("phone") + ")", "处理中");
			}
			JSONObject r = res(1, "提现申请已提交");
			r.put("partner_trade_no", o.getString("number"));
			return r;
		});
		// {from, to (yyyy-MM-dd, from may be empty), currentPage, pageSize, payType (0 = all)}
		s.route("wallet/billrecord.htm", req -> {
			String phone = s.user(req).getString("phone");
			String from = req.body.optString("from");
			String to = req.body.optString("to");
			int type = req.body.optInt("payType");
			int page = Math.max(1, req.body.optInt("currentPage", 1));
			int size = Math.max(1, req.body.optInt("pageSize", 20));
			List<JSONObject> found = new ArrayList<JSONObject>();
			long income = 0, expense = 0;
			for (int i = bills.size() - 1; i >= 0; i--) {
				JSONObject b = bills.get(i);
				String day = b.getString("createTime").substring(0, 10);
				if (!b.getString("phone").equals(phone) || day.compareTo(from) < 0 || day.compareTo(to) > 0
						|| (type != 0 && b.getInt("payType") != type))
					continue;
				found.add(b);
				if (b.getInt("payType") == 2)
					expense += b.getLong("optAmount");
				else
					income += b.getLong("optAmount");
			}
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i < found.size() && i < page * size; i++)
				list.put(found.get(i));
			JSONObject d = new JSONObject();
			d.put("income", income);
			d.put("expense", expense);
			d.put("billlist", list);
			return LocalServer.ok(d);
		});
		// {detailId}
		s.route("wallet/billdetail.htm", req -> {
			String phone = s.user(req).getString("phone");
			for (JSONObject b : bills)
				if (b.getLong("detailId") == req.body.optLong("detailId") && b.getString("phone").equals(phone))
					return LocalServer.ok(b);
			return LocalServer.fail("账单不存在");
		});
		s.route("sms/price.htm", req -> {
			s.user(req);
			JSONObject p = new JSONObject();
			p.put("price", String.valueOf(smsPrice));
			p.put("smsCnt", String.valueOf(smsCnt));
			JSONObject r = res(0, "");
			r.put("datalist", new JSONArray().put(p));
			return r;
		});
		s.route("sms/remain.htm", req -> {
			JSONObject c = new JSONObject();
			c.put("remaning_sms", String.valueOf(s.user(req).optInt("smsCount")));
			JSONObject r = res(1, "");
			r.put("datalist", new JSONArray().put(c));
			return r;
		});
		// {total_fee, tradeType (collect | topup)}: a QR ("native") order
		s.route("pay/nativeorder.htm", req -> {
			JSONObject u = s.user(req);
			long fee = req.body.optLong("total_fee");
			if (fee <= 0)
				return payAnswer(res(0, "金额不正确"), null);
			JSONObject o = order(u, fee, "topup".equals(req.body.optString("tradeType")) ? 1 : 3, "");
			// The code_url has WeChat Pay's QR link form but is only random text here, not one
			// issued by WeChat Pay for a real order, so scanning it pays nothing; the order
			// settles only through markPaid.
			o.put("code_url", "weixin://wxpay/bizpayurl?pr=" + Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
			return payAnswer(res(1, "下单成功"), o);
		});
		// {total_fee, auth_code}: a charge of the payer's code; asked again, it answers the order's state
		s.route("pay/micropay.htm", req -> {
			JSONObject u = s.user(req);
			String code = req.body.optString("auth_code");
			if (!code.matches("^1[0-5]\\d{16}$"))
				return payAnswer(res(0, "付款码无效，请重新扫码"), null);
			JSONObject o = null;
			for (JSONObject x : orders.values())
				if (code.equals(x.getString("auth_code")))
					o = x;
			if (o == null) {
				long fee = req.body.optLong("total_fee");
				if (fee <= 0)
					return payAnswer(res(0, "金额不正确"), null);
				o = order(u, fee, 3, code);
			}
			if (o.getBoolean("paid"))
				return payAnswer(res(1, "支付成功"), o);
			JSONObject r = payAnswer(res(0, "等待付款方确认支付，确认后请重新扫码"), o);
			r.put("result_code", "USERPAYING");
			return r;
		});
		// {out_trade_no}
		s.route("pay/orderquery.htm", req -> {
			JSONObject o = orders.get(req.body.optString("out_trade_no"));
			if (o == null || !o.getString("phone").equals(s.user(req).getString("phone")))
				return res(0, "订单不存在");
			if (!o.getBoolean("paid"))
				return res(2, "订单未支付");
			JSONObject r = res(1, "支付成功");
			r.put("out_trade_no", o.getString("out_trade_no"));
			r.put("cash_fee", o.getLong("total_fee"));
			r.put("pay_type", o.getString("pay_type"));
			r.put("time_end", o.getString("time_end"));
			return r;
		});
	}

	/** The payment gateway's answer for an order: marks it paid and credits the payee's wallet. */
	public void markPaid(String outTradeNo) throws Exception {
		JSONObject o = orders.get(outTradeNo);
		synchronized (o) {
			if (o.getBoolean("paid"))
				return;
			o.put("paid", true);
			o.put("time_end", now());
		}
		Wallet w = wallets.computeIfAbsent(o.getString("phone"), p -> new Wallet());
		synchronized (w) {
			w.balance += o.getLong("total_fee");
		}
		bill(o.getString("phone"), o.getLong("total_fee"), o.getInt("payType"), outTradeNo, o.getString("pay_type"), "完成");
	}

	public Wallet wallet(JSONObject user) throws Exception {
		return wallets.computeIfAbsent(user.getString("phone"), p -> new Wallet());
	}

	private JSONObject order(JSONObject u, long fee, int payType, String authCode) throws Exception {
		JSONObject o = new JSONObject();
		o.put("out_trade_no", newTradeNo());
		o.put("prepay_id", "wx" + Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
		o.put("phone", u.getString("phone"));
		o.put("total_fee", fee);
		o.put("payType", payType);
		o.put("auth_code", authCode);
		o.put("pay_type", "微信支付");
		o.put("code_url", "");
		o.put("paid", false);
		o.put("time_end", "");
		orders.put(o.getString("out_trade_no"), o);
		return o;
	}

	private static JSONObject payAnswer(JSONObject r, JSONObject o) throws Exception {
		r.put("result_code", r.getInt("res") == 1 ? "SUCCESS" : "FAIL");
		r.put("pay_type", o == null ? "" : o.getString("pay_type"));
		r.put("out_trade_no", o == null ? "" : o.getString("out_trade_no"));
		r.put("prepay_id", o == null ? "" : o.getString("prepay_id"));
		r.put("code_url", o == null ? "" : o.getString("code_url"));
		return r;
	}

	private JSONObject bill(String phone, long amount, int payType, String number, String account, String state) throws Exception {
		JSONObject b = new JSONObject();
		b.put("detailId", seq.getAndIncrement());
		b.put("phone", phone);
		b.put("optAmount", amount);
		b.put("payType", payType);
		b.put("createTime", now());
		b.put("number", number);
		b.put("account", account);
		b.put("state", state);
		b.put("balance", wallets.get(phone).balance);
		bills.add(b);
		return b;
	}

	private String newTradeNo() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + String.format("%06d", seq.getAndIncrement());
	}

	private static JSONObject res(int res, String remark) throws Exception {
		JSONObject o = new JSONObject();
		o.put("res", res);
		o.put("remark", remark);
		return o;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	private static String today() {
		return now().substring(0, 10);
	}
}
