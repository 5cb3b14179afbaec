/*
 * Stand-in for the platform's API server that the app reaches through MyHttpRestClient
 * (/appapi2/i2.ashx?q=<method>), and for the SMS gateway behind it. It answers every method the
 * app calls from state kept in memory: users, loan products, investments, fund records,
 * recharges, withdrawals, red packets, points, messages and ads. Plain JDK.
 * Run alone: java -cp target/test-classes stubserver.ApiServer 8080
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class ApiServer {

	/** 应用内置的13家银行 (icon_bank_0..12), 顺序与应用一致 */
	private static final String[] BANKS = { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行",
			"中国光大银行", "中信银行", "兴业银行", "中国民生银行", "平安银行", "广发银行", "中国邮政储蓄银行" };
	/** 卡号开头数字, 下标同 BANKS */
	private static final String[][] CARD_BINS = { { "622202", "622208", "621226", "621225", "955880" },
			{ "622848", "622845", "622846", "95599" }, { "621661", "621790", "621785", "456351", "601382" },
			{ "621700", "622700", "622280", "436742" }, { "622260", "622262", "601428" },
			{ "622588", "622580", "621286", "621483", "410062" }, { "62266" },
			{ "622690", "622691", "622692", "622696", "622698", "621771" }, { "622908", "622909", "966666" },
			{ "622622", "622615", "622617", "415599" }, { "622155", "622156", "621626", "623058" },
			{ "622568", "621462", "685800" }, { "621799", "622188", "621098", "623218" } };

	private static final String PATH = "/appapi2/i2.ashx";
	private static final String MERCHANT_KEY = "stand-in-merchant-key";
	private static final long DAY = 24L * 3600 * 1000;
	private static final BigDecimal HUNDRED = new BigDecimal(100);
	private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8");

	private HttpServer http;
	private final Random random = new Random();
	private final SmsGateway sms = new SmsGateway();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> registrations = new HashMap<String, User>();
	private final List<Product> products = new ArrayList<Product>();
	private final List<Investment> investments = new ArrayList<Investment>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<Ad> ads = new ArrayList<Ad>();
	private final Map<String, String> devices = new HashMap<String, String>();
	private final List<String> feedback = new ArrayList<String>();
	private final Map<String, Object> about = obj("gsjj", "本平台是一家互联网金融信息服务平台，为个人投资者提供安全、透明的定期理财、债权转让和新手专享产品。",
			"kfrx", "4008000000", "qqqun", "200000001", "wxgzh", "obvilor_service", "gfwz", "http://www.obvilor.example",
			"gsdz", "浙江省温州市鹿城区示例路88号");
	private int latestVersion = 1;
	private String latestName = "1.0", latestNotes = "", mustUpdate = "0";
	private int nextId = 1;

	/** Seeds the platform's data and one demo user (demo / 123456, trade password 888888). */
	public ApiServer() {
		long t = now();
		product("1001", "dqcp", "温商宝1月期-第22期", 1, "8.00", 50000, 50000, 5, 23, t - 30 * DAY);
		product("1002", "dqcp", "温商宝1月期-第23期", 1, "8.00", 50000, 12000, 3, 6, t - 2 * DAY);
		product("1003", "dqcp", "温商宝3月期-第11期", 3, "10.00", 100000, 100000, 6, 37, t - 120 * DAY);
		product("1004", "dqcp", "温商宝3月期-第12期", 3, "10.00", 100000, 30000, 3, 11, t - 45 * DAY);
		product("1005", "dqcp", "温商宝6月期-第8期", 6, "12.00", 200000, 200000, 4, 41, t - 5 * DAY);
		product("1006", "dqcp", "温商宝12月期-第5期", 12, "13.50", 300000, 90000, 3, 18, t - 3 * DAY);
		product("2001", "zqzr", "转贷宝-债权转让-0317", 5, "11.00", 20000, 8000, 3, 4, t - DAY);
		product("2002", "zqzr", "转贷宝-债权转让-0290", 2, "10.50", 15000, 15000, 6, 7, t - 90 * DAY);
		product("3001", "xsb", "新手标-首投专享", 1, "15.00", 100000, 42000, 3, 210, t - 10 * DAY);
		product("4001", "hq", "活期宝", 0, "6.00", 10000000, 2350000, 3, 1532, t - 200 * DAY);
		ads.add(new Ad("2", "1", "http://www.obvilor.example/activity/newuser"));
		ads.add(new Ad("2", "2", "http://www.obvilor.example/activity/invite"));
		ads.add(new Ad("2", "3", ""));
		message("zxhd", "年终理财季，投资送积分", t - 15 * DAY);
		message("zxhd", "邀请好友注册，双方各得红包", t - 6 * DAY);
		message("zxhd", "新手专享：首投年化15%", t - 2 * DAY);
		message("gg", "关于调整提现手续费的公告", t - 20 * DAY);
		message("gg", "温商宝6月期第9期发标预告", t - 4 * DAY);
		message("gg", "关于系统升级维护的公告", t - DAY);
		User demo = newUser("demo", "123456", "13800138000", "", t - 60 * DAY);
		demo.payPassword = "888888";
		demo.realName = "张三";
		demo.idNo = "11010519491231002X";
		demo.card = card("6222020200112233445", BANKS[0], "杭州西湖支行", "浙江省", "杭州市");
		credit(recharge(demo, new BigDecimal("20000"), demo.realName, demo.idNo, BANKS[0], "6222020200112233445",
				t - 50 * DAY), t - 50 * DAY);
		invest(demo, findProduct("1004"), new BigDecimal("5000"), t - 40 * DAY);
	}

	public synchronized ApiServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("http://127.0.0.1:" + server.port());
	}

	// ---- for tests: seeding and reading state ----

	/** Adds a user; null payPassword/phone/realName leave that step undone. A balance comes in as a paid recharge. */
	public synchronized String addUser(String name, String password, String payPassword, String phone, String realName,
			String idNo, String balance) {
		User u = newUser(name, password, phone == null ? "" : phone, "", now());
		u.payPassword = payPassword == null ? "" : payPassword;
		if (realName != null) {
			u.realName = realName;
			u.idNo = idNo;
		}
		if (balance != null && new BigDecimal(balance).signum() > 0)
			credit(recharge(u, new BigDecimal(balance), u.realName, u.idNo, "", "", now()), now());
		return u.id;
	}

	public synchronized void setCard(String userid, String cardNo, String bank, String branch, String province, String city) {
		users.get(userid).card = card(cardNo, bank, branch, province, city);
	}

	/** The userid of a user name (e.g. after a registration through the app), or null. */
	public synchronized String userId(String name) {
		User u = findUser(name);
		return u == null ? null : u.id;
	}

	/** A key of the user object as getUserInfo sends it (also the bank keys of bdyh), or null. */
	public synchronized String userValue(String userid, String key) {
		Map<String, Object> o = userObject(users.get(userid));
		Object v = o.containsKey(key) || !o.containsKey("bdyh") ? o.get(key) : ((Map<?, ?>) o.get("bdyh")).get(key);
		return v == null ? null : v.toString();
	}

	/** The push token that reportdevicetoken tied to the user ("" before). */
	public synchronized String deviceToken(String userid) {
		return users.get(userid).deviceToken;
	}

	public synchronized String balance(String userid) {
		return money(users.get(userid).balance);
	}

	public synchronized String frozen(String userid) {
		return money(users.get(userid).frozen);
	}

	/** Adds a loan product, issued now, with no investors yet. */
	public synchronized void addProduct(String id, String type, String title, int term, String rate, long total, long sold,
			int status) {
		product(id, type, title, term, rate, total, sold, status, 0, now());
	}

	/** The amount a product still has to sell. */
	public synchronized String remaining(String productId) {
		return money(findProduct(productId).remaining());
	}

	public String lastSmsCode(String phone) {
		return sms.last(phone);
	}

	public synchronized List<String> feedback() {
		return new ArrayList<String>(feedback);
	}

	/** The latest Android build that getversionupdateinfo compares with (at start: 1, "1.0"). */
	public synchronized void setLatestVersion(int versionCode, String versionName, String notes, boolean must) {
		latestVersion = versionCode;
		latestName = versionName;
		latestNotes = notes;
		mustUpdate = must ? "1" : "0";
	}

	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Each request so far as its method and raw query, e.g. "POST q=tb" (a form body's fields are not in it). */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		String body = "";
		if ("POST".equals(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			body = buf.toString("UTF-8");
		}
		boolean found = PATH.equals(ex.getRequestURI().getPath());
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery());
		Map<String, Object> reply = found ? answer(ex.getRequestURI().getRawQuery(), body)
				: obj("status", "0", "msg", "找不到：" + ex.getRequestURI().getPath());
		byte[] out = json(reply).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(found ? 200 : 404, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized Map<String, Object> answer(String query, String body) {
		try {
			Map<String, String> p = new HashMap<String, String>();
			parseForm(query, p);
			parseForm(body, p);
			String q = s(p, "q");
			System.out.println("[api] " + q);
			repayDue(now());
			return obj("status", "1", "msg", "", "content", call(q, p));
		} catch (Refusal r) {
			return obj("status", "0", "msg", r.getMessage());
		} catch (RuntimeException | UnsupportedEncodingException e) {
			e.printStackTrace();
			return obj("status", "0", "msg", "服务器繁忙，请稍后再试！");
		}
	}

	private Map<String, Object> call(String q, Map<String, String> p) {
		switch (q) {
		case "sbzc": return sbzc(p);
		case "getversionupdateinfo": return versionInfo(p);
		case "getUserInfo": return userObject(user(p));
		case "reportdevicetoken": return reportDeviceToken(p);
		case "indexinfo": return indexInfo();
		case "getadlist": return adList(p);
		case "getbd": return fixedTerms();
		case "getxs": return rateAndInvestors("xsb", "暂无新手标！");
		case "gethq": return rateAndInvestors("hq", "暂无活期产品！");
		case "invests": return invests(p);
		case "BInfo": return objectInfo(product(p));
		case "tbxx": return tenderInfo(p);
		case "tb": return tender(p);
		case "login": return login(p);
		case "checkUser": return checkUser(p);
		case "reg": return reg(p);
		case "chkRegCode": return checkRegCode(p);
		case "fdpas": return forgotPassword(p);
		case "chkFdpasCod": return resetPassword(p);
		case "xgmm": return changePassword(p);
		case "zfset": return setPayPassword(p);
		case "sendAuthCode": return sendAuthCode(p);
		case "sjrz": return bindPhone(p);
		case "smrz": return verifyName(p);
		case "getgrzh": return account(user(p));
		case "zhzzc": return assets(user(p));
		case "lcfb": return assetsByProduct(user(p));
		case "kyye": return balances(user(p));
		case "grzh": return obj("fSjje", user(p).balance);
		case "gettzjl": return investRecords(p, false);
		case "gethqtzjl": return investRecords(p, true);
		case "zjjl": return fundRecords(p);
		case "hblb": return packets(p);
		case "jfjl": return points(p);
		case "jfqd": return signIn(user(p));
		case "zdtbszxx": return autoTenderSettings(user(p));
		case "zdtbpd": return autoTenderTerms();
		case "zdtbsz": return saveAutoTender(p);
		case "zjds": return dueRepayments(user(p));
		case "zhtx": return withdraw(p);
		case "txjl": return withdrawals(p);
		case "czjl": return recharges(p);
		case "bankName": return obj("bankName", BANKS[cardBank(s(p, "kh"))]);
		case "BindCard": return bindCard(p);
		case "checkBank": return checkBank(user(p));
		case "postPayOrd": return payOrder(p);
		case "postPayOrdNew": return payOrderNew(p);
		case "getSign": return obj("sign", md5(need(p, "signsrc", "签名内容不能为空！") + "&key=" + MERCHANT_KEY));
		case "postNoagree": return payAgreement(p);
		case "getNews": return news(p);
		case "about": return about;
		case "suggest": return suggest(p);
		default: throw new Refusal("未知的接口：" + q);
		}
	}

	// ---- start-up, device, app info ----

	private Map<String, Object> sbzc(Map<String, String> p) {
		String id = need(p, "TDID", "设备号不能为空！");
		devices.put(id, s(p, "OS") + " " + s(p, "Version") + " " + s(p, "Model") + " " + s(p, "Res") + " " + s(p, "Qdid"));
		System.out.println("[api] device " + id + ": " + devices.get(id));
		return obj();
	}

	private Map<String, Object> versionInfo(Map<String, String> p) {
		if (!"and".equals(s(p, "apptype")))
			throw new Refusal("不支持的应用类型！");
		boolean update = number(p, "version", -1) < latestVersion;
		return obj("isupdate", update ? "1" : "0", "mustupdate", update ? mustUpdate : "0", "title", "发现新版本 " + latestName,
				"content", latestNotes, "downurl", "http://download.obvilor.example/obvilor-" + latestName + ".apk");
	}

	private Map<String, Object> reportDeviceToken(Map<String, String> p) {
		user(p).deviceToken = s(p, "devicetoken");
		return obj();
	}

	private Map<String, Object> indexInfo() {
		BigDecimal all = BigDecimal.ZERO;
		for (Product x : products)
			all = all.add(x.sold);
		return obj("zcje", all.setScale(0, RoundingMode.DOWN).toPlainString());
	}

	// ---- home page and products ----

	private Map<String, Object> adList(Map<String, String> p) {
		String size = number(p, "width", 640) + "x" + number(p, "height", 260);
		List<Object> data = new ArrayList<Object>();
		for (Ad a : ads)
			if (a.slot.equals(s(p, "adid")))
				data.add(obj("PicUrl", "http://img.obvilor.example/ad/" + a.id + "_" + size + ".jpg", "LinkUrl", a.link,
						"LinkType", a.link.isEmpty() ? "0" : "1"));
		return obj("data", data);
	}

	/** The product of a type (and term, if >= 0) that the home page shows: an open one first, then the newest. */
	private Product current(String type, int term) {
		Product best = null;
		for (Product x : products) {
			if (!x.type.equals(type) || (term >= 0 && x.term != term))
				continue;
			boolean open = x.status == 3;
			if (best == null || (open && best.status != 3) || (open == (best.status == 3) && x.issued > best.issued))
				best = x;
		}
		return best;
	}

	private List<Integer> fixedTermMonths() {
		List<Integer> terms = new ArrayList<Integer>();
		for (Product x : products)
			if (x.type.equals("dqcp") && !terms.contains(x.term))
				terms.add(x.term);
		Collections.sort(terms);
		return terms;
	}

	private Map<String, Object> fixedTerms() {
		List<Object> bd = new ArrayList<Object>();
		for (int term : fixedTermMonths()) {
			Product x = current("dqcp", term);
			String next = x.status == 3 ? "" : day(now() + DAY) + " 10:00";
			bd.add(obj("qx", term, "rs", x.investors, "bid", x.id, "fTzbl", x.percent(), "sm",
					"期限" + term + "个月，按月付息，到期还本", "sj", next, "fNlx", x.rate));
		}
		return obj("bd", bd);
	}

	private Map<String, Object> rateAndInvestors(String type, String none) {
		Product x = current(type, -1);
		if (x == null)
			throw new Refusal(none);
		return obj("nll", x.rate, "rs", x.investors);
	}

	private Map<String, Object> invests(Map<String, String> p) {
		String type = s(p, "type");
		if (!type.matches("dqcp|zqzr|xsb"))
			throw new Refusal("产品类型无效！");
		List<Product> rows = new ArrayList<Product>();
		for (Product x : products)
			if (x.type.equals(type))
				rows.add(x);
		rows.sort((a, b) -> Long.compare(b.issued, a.issued));
		List<Object> items = new ArrayList<Object>();
		for (Product x : page(rows, p))
			items.add(objectInfo(x));
		return obj("invests", items);
	}

	private Map<String, Object> objectInfo(Product x) {
		return obj("id", x.id, "cTitle", x.title, "fJke", x.total, "fNlx", x.rate, "fTzbl", x.percent(), "fJkqx", x.term,
				"fShzt", x.status, "qxlx", "个月", "cChae", x.remaining(), "rs", x.investors);
	}

	private Map<String, Object> tenderInfo(Map<String, String> p) {
		User u = user(p);
		product(p);
		int usable = 0;
		for (Packet k : u.packets)
			if (k.status(now()) == 0)
				usable++;
		return obj("fSjje", u.balance, "fhbNum", usable);
	}

	private Map<String, Object> tender(Map<String, String> p) {
		User u = user(p);
		Product x = product(p);
		BigDecimal amount = amount(s(p, "amount"), "投资金额");
		if (x.status != 3)
			throw new Refusal("该标已不在投资期，无法投资！");
		if (u.payPassword.isEmpty())
			throw new Refusal("请先设置交易密码！");
		if (!u.payPassword.equals(s(p, "password")))
			throw new Refusal("交易密码错误！");
		if (x.type.equals("xsb") && u.invested)
			throw new Refusal("新手标仅限首次投资的用户购买！");
		int least = u.invested ? 50 : 10;
		if (amount.compareTo(new BigDecimal(least)) < 0)
			throw new Refusal("投资金额不能少于" + least + "元！");
		if (amount.compareTo(x.remaining()) > 0)
			throw new Refusal("投资金额不能大于当前可投资金额！");
		if (amount.compareTo(u.balance) > 0)
			throw new Refusal("可用余额不足，请先充值！");
		invest(u, x, amount, now());
		return obj();
	}

	// ---- registration, login, passwords, verification ----

	private Map<String, Object> login(Map<String, String> p) {
		User u = findUser(need(p, "userName", "请输入你的账号！"));
		if (u == null || !u.password.equals(s(p, "password")))
			throw new Refusal("用户名或密码错误！");
		return userObject(u);
	}

	private Map<String, Object> checkUser(Map<String, String> p) {
		String name = need(p, "userName", "请输入用户名！");
		if (!name.matches("[A-Za-z][A-Za-z0-9_]{3,15}"))
			throw new Refusal("用户名须以字母开头，由4-16位字母、数字或下划线组成！");
		if (findUser(name) != null)
			throw new Refusal("该用户名已被注册！");
		if (s(p, "password").length() < 6)
			throw new Refusal("密码不能少于6位！");
		return obj();
	}

	/** Holds the registration until the SMS code comes back through chkRegCode. */
	private Map<String, Object> reg(Map<String, String> p) {
		checkUser(p);
		String phone = phone(s(p, "mtel"), "手机号码输入不合法！");
		if (findUser(phone) != null)
			throw new Refusal("该手机号码已被注册！");
		String referrer = s(p, "fTjrid");
		if (!referrer.isEmpty() && findUser(referrer) == null)
			throw new Refusal("推荐人不存在！");
		User u = new User("t" + nextId++, s(p, "userName"), s(p, "password"), now());
		u.phone = phone;
		u.referrer = referrer.isEmpty() ? "" : findUser(referrer).id;
		registrations.put(u.id, u);
		sendCode(phone, "注册");
		return obj("tid", u.id);
	}

	private Map<String, Object> checkRegCode(Map<String, String> p) {
		User pending = registrations.get(s(p, "tid"));
		if (pending == null)
			throw new Refusal("注册信息已失效，请重新注册！");
		checkCode(pending.phone, s(p, "code"));
		if (findUser(pending.name) != null || findUser(pending.phone) != null)
			throw new Refusal("该用户名或手机号码已被注册！");
		registrations.remove(pending.id);
		User u = newUser(pending.name, pending.password, pending.phone, pending.referrer, now());
		return obj("userid", u.id);
	}

	private Map<String, Object> forgotPassword(Map<String, String> p) {
		User u = userByNameAndPhone(p);
		sendCode(u.phone, "找回密码");
		return obj();
	}

	private Map<String, Object> resetPassword(Map<String, String> p) {
		User u = userByNameAndPhone(p);
		String pwd = s(p, "pwd");
		if (pwd.length() < 6)
			throw new Refusal("密码不能少于6位！");
		checkCode(u.phone, s(p, "code"));
		u.password = pwd;
		return obj();
	}

	private User userByNameAndPhone(Map<String, String> p) {
		User u = findUser(need(p, "userName", "请输入用户名！"));
		if (u == null || u.phone.isEmpty() || !u.name.equals(s(p, "userName")))
			throw new Refusal("用户不存在或未绑定手机！");
		if (!u.phone.equals(s(p, "mtel")))
			throw new Refusal("手机号码与绑定的手机号码不一致！");
		return u;
	}

	private Map<String, Object> changePassword(Map<String, String> p) {
		User u = user(p);
		if (!u.password.equals(s(p, "oldPass")))
			throw new Refusal("原密码错误！");
		u.password = newPassword(p);
		return obj();
	}

	/** Sets the trade password (checked against the login password) or changes it. */
	private Map<String, Object> setPayPassword(Map<String, String> p) {
		User u = user(p);
		if (u.payPassword.isEmpty() ? !u.password.equals(s(p, "oldPass")) : !u.payPassword.equals(s(p, "oldPass")))
			throw new Refusal(u.payPassword.isEmpty() ? "初次登录密码错误！" : "原交易密码错误！");
		u.payPassword = newPassword(p);
		return obj();
	}

	private static String newPassword(Map<String, String> p) {
		String pwd = s(p, "newPass");
		if (pwd.length() < 6 || pwd.length() > 15)
			throw new Refusal("新密码须为6-15位！");
		if (!pwd.equals(s(p, "confirmPass")))
			throw new Refusal("确认密码输入不一致！");
		return pwd;
	}

	private Map<String, Object> sendAuthCode(Map<String, String> p) {
		User u = user(p);
		String phone = phone(s(p, "phone"), "手机号码不合法！");
		if (u.payPassword.isEmpty())
			throw new Refusal("请先设置支付密码！");
		if (!u.payPassword.equals(s(p, "zfmm")))
			throw new Refusal("支付密码错误！");
		User other = findUser(phone);
		if (other != null && other != u)
			throw new Refusal("该手机号码已被其他用户绑定！");
		u.bindingPhone = phone;
		sendCode(phone, "绑定手机");
		return obj();
	}

	private Map<String, Object> bindPhone(Map<String, String> p) {
		User u = user(p);
		if (u.bindingPhone.isEmpty())
			throw new Refusal("请先获取验证码！");
		checkCode(u.bindingPhone, s(p, "authenticode"));
		u.phone = u.bindingPhone;
		u.bindingPhone = "";
		return obj();
	}

	private Map<String, Object> verifyName(Map<String, String> p) {
		User u = user(p);
		if (!u.realName.isEmpty())
			throw new Refusal("你已经通过实名认证！");
		String name = need(p, "xm", "请输入你的真实姓名"), idNo = s(p, "zh").toUpperCase();
		if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}"))
			throw new Refusal("真实姓名不正确！");
		if (!idValid(idNo))
			throw new Refusal("身份证号码不正确！");
		for (User o : users.values())
			if (o.idNo.equals(idNo))
				throw new Refusal("该身份证号码已被认证！");
		u.realName = name;
		u.idNo = idNo;
		return obj();
	}

	/** 15 digits, or 17 digits and the check character of GB 11643. */
	private static boolean idValid(String id) {
		if (id.matches("[0-9]{15}"))
			return true;
		if (!id.matches("[0-9]{17}[0-9X]"))
			return false;
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (id.charAt(i) - '0') * w[i];
		return "10X98765432".charAt(sum % 11) == id.charAt(17);
	}

	private void sendCode(String phone, String purpose) {
		sms.send(phone, String.format("%06d", random.nextInt(1000000)), purpose);
	}

	private void checkCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(sms.last(phone)))
			throw new Refusal("验证码错误！");
		sms.used(phone);
	}

	// ---- account, records, red packets, points, auto-tender ----

	/** 待收: [0] principal, [1] interest still to collect; kind "wsb", "zdb", "hq", or null for all. */
	private BigDecimal[] owed(User u, String kind) {
		BigDecimal[] r = { BigDecimal.ZERO, BigDecimal.ZERO };
		for (Investment v : investments)
			if (v.user == u && (kind == null || kind.equals(v.product.kind()))) {
				if (v.product.term == 0) {
					r[0] = r[0].add(v.amount);
					r[1] = r[1].add(v.accrued(now()));
				} else if (v.paid < v.product.term) {
					r[0] = r[0].add(v.amount);
					for (int k = v.paid + 1; k <= v.product.term; k++)
						r[1] = r[1].add(v.installment(k));
				}
			}
		return r;
	}

	private BigDecimal total(User u) {
		BigDecimal[] o = owed(u, null);
		return u.balance.add(u.frozen).add(o[0]).add(o[1]);
	}

	private Map<String, Object> account(User u) {
		BigDecimal[] all = owed(u, null), hq = owed(u, "hq");
		return obj("username", u.name, "zhze", total(u), "fSjje", u.balance, "fDjje", u.frozen, "ztje", all[0], "zsy",
				u.earned.add(hq[1]), "hqzje", hq[0].add(hq[1]), "hqljsy", hq[1], "fDsje",
				all[0].add(all[1]).subtract(hq[0]).subtract(hq[1]));
	}

	private Map<String, Object> assets(User u) {
		BigDecimal[] o = owed(u, null);
		return obj("zhze", total(u), "fSjje", u.balance, "fDjje", u.frozen, "dslx", o[1], "dsbj", o[0]);
	}

	private Map<String, Object> assetsByProduct(User u) {
		BigDecimal[] wsb = owed(u, "wsb"), zdb = owed(u, "zdb");
		return obj("wsbbj", wsb[0], "wsblx", wsb[1], "zdbbj", zdb[0], "zdblx", zdb[1]);
	}

	private Map<String, Object> balances(User u) {
		return obj("fSjje", u.balance, "mfed", u.freeCash, "zhze", total(u), "fDjje", u.frozen);
	}

	private Map<String, Object> investRecords(Map<String, String> p, boolean current) {
		User u = user(p);
		List<Object> rows = new ArrayList<Object>();
		for (int i = investments.size() - 1; i >= 0; i--) {
			Investment v = investments.get(i);
			if (v.user != u || (v.product.term == 0) != current)
				continue;
			long days = (now() - v.time) / DAY;
			rows.add(current
					? obj("fBxje", v.amount.add(v.accrued(now())), "fLx", v.accrued(now()), "cXmlx", "活期", "fBdje",
							v.amount, "tDate", date(v.time), "fTs", days)
					: obj("fTze", v.amount, "mbsj", v.product.filled == 0 ? "" : date(v.product.filled), "fJkqx",
							v.product.term, "fHkcs", v.paid, "fZlx", v.interest, "hksj",
							date(due(v.time, Math.min(v.paid + 1, v.product.term))), "bid", v.product.id));
		}
		return obj("tzjl", page(rows, p));
	}

	private Map<String, Object> fundRecords(Map<String, String> p) {
		User u = user(p);
		String type = s(p, "type");
		if (!type.matches("|cz|tx|hk|qt|tb"))
			throw new Refusal("记录类型无效！");
		// newest first; of the same time, the later record first
		List<Entry> entries = new ArrayList<Entry>(u.funds);
		Collections.reverse(entries);
		entries.sort((a, b) -> Long.compare(b.time, a.time));
		List<Object> rows = new ArrayList<Object>();
		for (Entry e : entries)
			if (type.isEmpty() || type.equals(e.type))
				rows.add(obj("tips", e.tips, "tDate", date(e.time), "inout", e.in ? "1" : "0", "amount", e.amount,
						"balance", e.balance));
		return obj("zjjl", page(rows, p));
	}

	private Map<String, Object> packets(Map<String, String> p) {
		User u = user(p);
		String type = s(p, "type");
		if (!type.matches("dq|ls"))
			throw new Refusal("红包类型无效！");
		List<Object> rows = new ArrayList<Object>();
		for (Packet k : u.packets)
			if ((k.status(now()) == 0) == type.equals("dq"))
				rows.add(obj("tips1", k.name, "amount", k.amount, "tips2", "单笔投资满" + k.least.toPlainString() + "元可用",
						"beginDate", date(k.begin), "endDate", date(k.end), "status", k.status(now())));
		return obj("hblb", page(rows, p));
	}

	private Map<String, Object> points(Map<String, String> p) {
		User u = user(p);
		List<Object> rows = new ArrayList<Object>();
		for (Entry e : u.pointRows)
			rows.add(obj("cBdsm", e.tips, "tDate", date(e.time), "fJclx", e.in ? "1" : "0", "fBdjf",
					e.amount.setScale(0, RoundingMode.DOWN).toPlainString()));
		return obj("fyhjf", u.points, "state", u.signedDay.equals(day(now())) ? "1" : "0", "jfjl", page(rows, p));
	}

	/** 每日签到: 10 points, once a day. */
	private Map<String, Object> signIn(User u) {
		if (u.signedDay.equals(day(now())))
			throw new Refusal("今天已经签到过了！");
		u.signedDay = day(now());
		u.points += 10;
		u.pointRows.add(0, new Entry("qd", "每日签到", now(), new BigDecimal(10), new BigDecimal(u.points)));
		return obj();
	}

	private Map<String, Object> autoTenderSettings(User u) {
		return obj("fWsb", u.autoWsb, "fZdb", u.autoZdb, "cYf", u.autoMonths, "fJine", u.autoMax, "fZdje", u.autoKeep,
				"fZdcs", u.autoTimes, "fIskg", u.autoOn);
	}

	/** The fixed terms to tender for, with the rate now and the users queuing for each. */
	private Map<String, Object> autoTenderTerms() {
		List<Object> items = new ArrayList<Object>();
		for (int term : fixedTermMonths()) {
			int queue = 0;
			for (User u : users.values())
				if (u.autoOn.equals("1") && ("," + u.autoMonths + ",").contains("," + term + ","))
					queue++;
			items.add(obj("month", term, "tips", term + "个月", "rate", current("dqcp", term).rate, "num", queue));
		}
		return obj("items", items);
	}

	private Map<String, Object> saveAutoTender(Map<String, String> p) {
		User u = user(p);
		String wsb = s(p, "fWsb"), zdb = s(p, "fZdb"), months = s(p, "cYf"), times = s(p, "fZdcs"), on = s(p, "fIskg");
		if (!(wsb + zdb + on).matches("[01]{3}") || !times.matches("[012]"))
			throw new Refusal("自动投标设置无效！");
		BigDecimal max = amountOrZero(s(p, "fJine"), "单笔最大投资金额"), keep = amountOrZero(s(p, "fZdje"), "账户保留金额");
		for (String m : months.split(","))
			if (!m.isEmpty() && !fixedTermMonths().contains(number(m, "期限无效！")))
				throw new Refusal("期限无效！");
		if (on.equals("1") && !(wsb + zdb).contains("1"))
			throw new Refusal("请选择购买的产品！");
		if (on.equals("1") && times.equals("0"))
			throw new Refusal("请选择投标状态！");
		if (on.equals("1") && months.isEmpty())
			throw new Refusal("请选择期限！");
		u.autoWsb = wsb;
		u.autoZdb = zdb;
		u.autoMonths = months;
		u.autoMax = money(max);
		u.autoKeep = money(keep);
		u.autoTimes = times;
		u.autoOn = on;
		return obj();
	}

	/** The installments still to come, soonest first; the principal comes back with the last. */
	private Map<String, Object> dueRepayments(User u) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Investment v : investments)
			if (v.user == u)
				for (int k = v.paid + 1; k <= v.product.term; k++)
					rows.add(new Object[] { due(v.time, k), obj("cTitle", v.product.title, "fTze",
							k == v.product.term ? v.amount : BigDecimal.ZERO, "fYlixi",
							v.installment(k), "tYhksj", date(due(v.time, k))) });
		rows.sort((a, b) -> ((Long) a[0]).compareTo((Long) b[0]));
		List<Object> zjds = new ArrayList<Object>();
		for (Object[] r : rows)
			zjds.add(r[1]);
		return obj("zjds", zjds);
	}

	// ---- withdrawal, recharge, bank card ----

	/** Freezes the amount until the transfer; the fee is 0.3% of what exceeds the free allowance, at least 1.00. */
	private Map<String, Object> withdraw(Map<String, String> p) {
		User u = user(p);
		String bank = need(p, "khyh", "请选择开户银行！"), branch = need(p, "khhmc", "请输入开户行名称！");
		need(p, "shen", "请输入开户行所属地市！");
		need(p, "shi", "请输入开户行所属地市！");
		BigDecimal amount = amount(s(p, "inpJe"), "提现金额");
		if (u.payPassword.isEmpty())
			throw new Refusal("请先设置交易密码！");
		if (!u.payPassword.equals(s(p, "zfmm")))
			throw new Refusal("交易密码错误！");
		if (amount.compareTo(u.balance) > 0)
			throw new Refusal("提现金额不能大于当前余额！");
		BigDecimal charged = amount.subtract(u.freeCash).max(BigDecimal.ZERO), fee = BigDecimal.ZERO;
		if (charged.signum() > 0)
			fee = charged.multiply(new BigDecimal("0.003")).setScale(2, RoundingMode.HALF_UP).max(BigDecimal.ONE);
		if (fee.compareTo(amount) >= 0)
			throw new Refusal("提现金额不足以支付手续费！");
		u.freeCash = u.freeCash.subtract(amount.min(u.freeCash));
		fund(u, "tx", "提现冻结", amount.negate(), now());
		u.frozen = u.frozen.add(amount);
		u.withdrawals.add(0, new Withdrawal(bank + " " + branch, amount, fee, now()));
		inbox(u, "你的提现申请 " + money(amount) + "元 已提交，请等待审核", now());
		return obj();
	}

	private Map<String, Object> withdrawals(Map<String, String> p) {
		List<Object> rows = new ArrayList<Object>();
		for (Withdrawal w : user(p).withdrawals)
			rows.add(obj("bank", w.bank, "amount", w.amount, "intoAccountAmount", w.amount.subtract(w.fee), "serviceCharge",
					w.fee, "time", date(w.time), "status", "审核中"));
		return obj("txjl", page(rows, p));
	}

	private Map<String, Object> recharges(Map<String, String> p) {
		List<Object> rows = new ArrayList<Object>();
		for (Recharge r : user(p).recharges)
			rows.add(obj("status", r.paid ? "充值成功" : "待支付", "rechargeWay", "连连支付", "amount", r.amount, "time",
					date(r.time)));
		return obj("czjl", page(rows, p));
	}

	private static int cardBank(String card) {
		if (!card.matches("[0-9]{15,20}"))
			throw new Refusal("银行卡号格式不正确！");
		for (int i = 0; i < CARD_BINS.length; i++)
			for (String bin : CARD_BINS[i])
				if (card.startsWith(bin))
					return i;
		throw new Refusal("无法识别该银行卡所属银行！");
	}

	private Map<String, Object> bindCard(Map<String, String> p) {
		User u = user(p);
		if (u.card != null)
			throw new Refusal("你已绑定银行卡！");
		String cardNo = s(p, "cYhkh"), bank = need(p, "cKhyh", "请选择所属银行！");
		if (!BANKS[cardBank(cardNo)].equals(bank))
			throw new Refusal("银行卡号与所选银行不符！");
		u.card = card(cardNo, bank, need(p, "cKhhmc", "请输入开户行！"), need(p, "cShen", "请选择开户城市！"),
				need(p, "cShi", "请选择开户城市！"));
		return obj();
	}

	private Map<String, Object> checkBank(User u) {
		if (u.card == null)
			throw new Refusal("请先绑定银行卡！");
		return obj();
	}

	/** An order for the user's own name, ID and card. */
	private Map<String, Object> payOrder(Map<String, String> p) {
		User u = user(p);
		BigDecimal amount = amount(s(p, "je"), "充值金额");
		if (u.realName.isEmpty() || u.card == null)
			throw new Refusal("请先完成实名认证并绑定银行卡！");
		return orderReply(recharge(u, amount, u.realName, u.idNo, (String) u.card.get("cKhyh"), (String) u.card.get("cYhkh"),
				now()));
	}

	/** An order for the name, ID and card sent; a first trade password may come with it. */
	private Map<String, Object> payOrderNew(Map<String, String> p) {
		User u = user(p);
		BigDecimal amount = amount(s(p, "je"), "充值金额");
		String name = need(p, "xm", "请输入开户姓名！"), idNo = need(p, "sfz", "请输入开户身份证号！").toUpperCase();
		String bank = need(p, "khh", "请选择所属银行！"), card = need(p, "yhkh", "请输入银行卡号！");
		if (!idNo.equals(u.idNo) && !idValid(idNo))
			throw new Refusal("身份证号格式不正确！");
		if ((u.card == null || !card.equals(u.card.get("cYhkh"))) && !BANKS[cardBank(card)].equals(bank))
			throw new Refusal("银行卡号与所选银行不符！");
		String newPass = s(p, "inpPas1");
		if (u.payPassword.isEmpty()) {
			if (!u.password.equals(s(p, "inpPas")))
				throw new Refusal("原支付密码错误，初始密码为登录密码！");
			if (newPass.length() < 6 || newPass.length() > 15)
				throw new Refusal("支付密码须为6-15位！");
			u.payPassword = newPass;
		}
		return orderReply(recharge(u, amount, name, idNo, bank, card, now()));
	}

	private static Map<String, Object> orderReply(Recharge r) {
		return obj("ord", r.id, "tdate", date(r.time));
	}

	/** The pay app's agreement number comes after a paid order: it is kept, and the last unpaid order is credited. */
	private Map<String, Object> payAgreement(Map<String, String> p) {
		User u = user(p);
		u.noAgree = need(p, "noagree", "协议号不能为空！");
		for (Recharge r : u.recharges)
			if (!r.paid) {
				credit(r, now());
				break;
			}
		return obj();
	}

	// ---- messages, about, feedback ----

	private Map<String, Object> news(Map<String, String> p) {
		String type = s(p, "type");
		if (!type.matches("zxhd|gg|znx"))
			throw new Refusal("消息类型无效！");
		List<Message> list = messages;
		if (type.equals("znx"))
			list = s(p, "userid").isEmpty() ? new ArrayList<Message>() : user(p).inbox;
		List<Object> rows = new ArrayList<Object>();
		for (int i = list.size() - 1; i >= 0; i--)
			if (list.get(i).type.equals(type))
				rows.add(obj("id", list.get(i).id, "cTitle", list.get(i).title, "tDate", date(list.get(i).time)));
		return obj("items", page(rows, p));
	}

	private Map<String, Object> suggest(Map<String, String> p) {
		String text = need(p, "content", "输入意见与建议！");
		String who = s(p, "userid").isEmpty() ? "游客" : user(p).name;
		feedback.add(who + "：" + text);
		System.out.println("[api] feedback from " + who + " (fFrom " + s(p, "fFrom") + "): " + text);
		return obj();
	}

	// ---- state ----

	private User newUser(String name, String password, String phone, String referrer, long time) {
		User u = new User("u" + (10001 + users.size()), name, password, time);
		u.phone = phone;
		u.referrer = referrer;
		users.put(u.id, u);
		u.packets.add(new Packet("新手红包", new BigDecimal("20"), new BigDecimal("1000"), time, time + 30 * DAY));
		inbox(u, "欢迎注册，新手红包20元已放入你的账户", time);
		return u;
	}

	/** A user by name or by bound phone. */
	private User findUser(String nameOrPhone) {
		for (User u : users.values())
			if (u.name.equals(nameOrPhone) || u.phone.equals(nameOrPhone))
				return u;
		return null;
	}

	private User user(Map<String, String> p) {
		String id = s(p, "userid");
		if (id.isEmpty())
			throw new Refusal("请先登录！");
		User u = users.get(id);
		if (u == null)
			throw new Refusal("用户不存在，请重新登录！");
		return u;
	}

	private Product findProduct(String id) {
		for (Product x : products)
			if (x.id.equals(id))
				return x;
		return null;
	}

	private Product product(Map<String, String> p) {
		Product x = findProduct(s(p, "id"));
		if (x == null)
			throw new Refusal("该标不存在！");
		return x;
	}

	private void product(String id, String type, String title, int term, String rate, long total, long sold, int status,
			int investors, long issued) {
		Product x = new Product(id, type, title, term, new BigDecimal(rate), new BigDecimal(total), issued);
		x.sold = new BigDecimal(sold);
		x.status = status;
		x.investors = investors;
		x.filled = status == 3 ? 0 : issued + DAY;
		products.add(x);
	}

	private void message(String type, String title, long time) {
		messages.add(new Message("m" + nextId++, type, title, time));
	}

	private void inbox(User u, String title, long time) {
		u.inbox.add(new Message("m" + nextId++, "znx", title, time));
	}

	private Recharge recharge(User u, BigDecimal amount, String name, String idNo, String bank, String card, long time) {
		Recharge r = new Recharge("LL" + format("yyyyMMddHHmmss", time) + (1000 + nextId++), u, amount, time);
		r.name = name;
		r.idNo = idNo;
		r.bank = bank;
		r.card = card;
		u.recharges.add(0, r);
		return r;
	}

	/** A paid order: the payer's verified name and card become the user's where missing. */
	private void credit(Recharge r, long time) {
		r.paid = true;
		r.user.recharged = true;
		if (r.user.realName.isEmpty() && !r.name.isEmpty()) {
			r.user.realName = r.name;
			r.user.idNo = r.idNo;
		}
		if (r.user.card == null && !r.card.isEmpty())
			r.user.card = card(r.card, r.bank, "", "", "");
		fund(r.user, "cz", "充值", r.amount, time);
		inbox(r.user, "充值成功：" + money(r.amount) + "元已到账", time);
	}

	/** Takes the amount from the balance and the product; the best red packet that fits is paid back. */
	private void invest(User u, Product x, BigDecimal amount, long time) {
		Investment v = new Investment(u, x, amount, time);
		investments.add(v);
		x.sold = x.sold.add(amount);
		if (x.sold.compareTo(x.total) == 0) {
			x.status = 4;
			x.filled = time;
		}
		if (!x.buyers.contains(u.id)) {
			x.buyers.add(u.id);
			x.investors++;
		}
		u.invested = true;
		fund(u, "tb", "投资" + x.title, amount.negate(), time);
		Packet best = null;
		for (Packet k : u.packets)
			if (k.status(time) == 0 && k.least.compareTo(amount) <= 0 && (best == null || k.amount.compareTo(best.amount) > 0))
				best = k;
		if (best != null) {
			best.used = time;
			u.earned = u.earned.add(best.amount);
			fund(u, "qt", best.name + "返现", best.amount, time);
		}
		inbox(u, "你已成功投资" + x.title + " " + money(amount) + "元", time);
	}

	/** Pays the installments that fell due: the interest monthly, the principal with the last one. */
	private void repayDue(long now) {
		for (Investment v : investments) {
			int term = v.product.term;
			while (term > 0 && v.paid < term && due(v.time, v.paid + 1) <= now) {
				v.paid++;
				BigDecimal interest = v.installment(v.paid), sum = v.paid == term ? interest.add(v.amount) : interest;
				v.user.earned = v.user.earned.add(interest);
				v.user.freeCash = v.user.freeCash.add(sum);
				fund(v.user, "hk", v.product.title + " 第" + v.paid + "期回款", sum, due(v.time, v.paid));
			}
		}
	}

	/** Moves money in (+) or out (-) of the balance with a fund record. */
	private static void fund(User u, String type, String tips, BigDecimal change, long time) {
		u.balance = u.balance.add(change);
		u.funds.add(new Entry(type, tips, time, change, u.balance));
	}

	private static Map<String, Object> card(String cardNo, String bank, String branch, String province, String city) {
		return obj("cYhkh", cardNo, "cKhyh", bank, "cKhhmc", branch, "cShen", province, "cShi", city);
	}

	/** The user object of login and getUserInfo. */
	private Map<String, Object> userObject(User u) {
		Map<String, Object> o = obj("userid", u.id, "cuser", u.name, "avatar", "", "tjrid", u.referrer, "cname", u.realName,
				"cZjhm", u.idNo, "fsmsh", u.realName.isEmpty() ? "0" : "2", "fsjsh", u.phone.isEmpty() ? "0" : "2", "cmtel",
				u.phone, "tdate", date(u.created), "cNoagree", u.noAgree, "cZfmm", u.payPassword.isEmpty() ? "0" : "1",
				"zdtb", u.autoOn, "closeBeta", "0", "aplan", "0", "firstAplan", u.recharged ? "0" : "1", "firstInvest",
				u.invested ? "0" : "1");
		if (u.card != null)
			o.put("bdyh", u.card);
		return o;
	}

	static class User {
		final String id, name;
		final long created;
		String password, payPassword = "", phone = "", bindingPhone = "", realName = "", idNo = "", referrer = "";
		String noAgree = "", deviceToken = "", signedDay = "";
		Map<String, Object> card;
		BigDecimal balance = BigDecimal.ZERO, frozen = BigDecimal.ZERO, freeCash = BigDecimal.ZERO, earned = BigDecimal.ZERO;
		boolean recharged, invested;
		int points;
		String autoWsb = "0", autoZdb = "0", autoMonths = "", autoMax = "0.00", autoKeep = "0.00", autoTimes = "0", autoOn = "0";
		final List<Entry> funds = new ArrayList<Entry>(), pointRows = new ArrayList<Entry>();
		final List<Packet> packets = new ArrayList<Packet>();
		final List<Recharge> recharges = new ArrayList<Recharge>();
		final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
		final List<Message> inbox = new ArrayList<Message>();

		User(String id, String name, String password, long created) {
			this.id = id;
			this.name = name;
			this.password = password;
			this.created = created;
		}
	}

	static class Product {
		final String id, type, title;
		final int term;
		final BigDecimal rate, total;
		final long issued;
		final List<String> buyers = new ArrayList<String>();
		BigDecimal sold;
		int status, investors;
		long filled;

		Product(String id, String type, String title, int term, BigDecimal rate, BigDecimal total, long issued) {
			this.id = id;
			this.type = type;
			this.title = title;
			this.term = term;
			this.rate = rate;
			this.total = total;
			this.issued = issued;
		}

		BigDecimal remaining() {
			return total.subtract(sold);
		}

		String percent() {
			return money(sold.multiply(HUNDRED).divide(total, 2, RoundingMode.DOWN));
		}

		/** 温商宝 (fixed-term and new-user), 转贷宝 (debt transfer) or 活期 */
		String kind() {
			return type.equals("zqzr") ? "zdb" : type.equals("hq") ? "hq" : "wsb";
		}
	}

	static class Investment {
		final User user;
		final Product product;
		final BigDecimal amount, interest;
		final long time;
		int paid;

		Investment(User user, Product product, BigDecimal amount, long time) {
			this.user = user;
			this.product = product;
			this.amount = amount;
			this.time = time;
			interest = amount.multiply(product.rate).multiply(new BigDecimal(product.term)).divide(new BigDecimal(1200), 2,
					RoundingMode.DOWN);
		}

		/** Interest of installment k (1-based); the last one takes the rounding rest. */
		BigDecimal installment(int k) {
			BigDecimal each = interest.divide(new BigDecimal(product.term), 2, RoundingMode.DOWN);
			return k < product.term ? each : interest.subtract(each.multiply(new BigDecimal(product.term - 1)));
		}

		/** 活期: interest by the day. */
		BigDecimal accrued(long now) {
			return amount.multiply(product.rate).multiply(new BigDecimal((now - time) / DAY)).divide(new BigDecimal(36500), 2,
					RoundingMode.DOWN);
		}
	}

	/** A fund record (amount signed by in/out) or a points record. */
	static class Entry {
		final String type, tips;
		final long time;
		final boolean in;
		final BigDecimal amount, balance;

		Entry(String type, String tips, long time, BigDecimal change, BigDecimal balance) {
			this.type = type;
			this.tips = tips;
			this.time = time;
			this.in = change.signum() >= 0;
			this.amount = change.abs();
			this.balance = balance;
		}
	}

	static class Packet {
		final String name;
		final BigDecimal amount, least;
		final long begin, end;
		long used;

		Packet(String name, BigDecimal amount, BigDecimal least, long begin, long end) {
			this.name = name;
			this.amount = amount;
			this.least = least;
			this.begin = begin;
			this.end = end;
		}

		/** 0 usable, 1 used, 2 expired */
		int status(long now) {
			return used != 0 ? 1 : end < now ? 2 : 0;
		}
	}

	static class Recharge {
		final String id;
		final User user;
		final BigDecimal amount;
		final long time;
		String name, idNo, bank, card;
		boolean paid;

		Recharge(String id, User user, BigDecimal amount, long time) {
			this.id = id;
			this.user = user;
			this.amount = amount;
			this.time = time;
		}
	}

	static class Withdrawal {
		final String bank;
		final BigDecimal amount, fee;
		final long time;

		Withdrawal(String bank, BigDecimal amount, BigDecimal fee, long time) {
			this.bank = bank;
			this.amount = amount;
			this.fee = fee;
			this.time = time;
		}
	}

	static class Message {
		final String id, type, title;
		final long time;

		Message(String id, String type, String title, long time) {
			this.id = id;
			this.type = type;
			this.title = title;
			this.time = time;
		}
	}

	static class Ad {
		final String slot, id, link;

		Ad(String slot, String id, String link) {
			this.slot = slot;
			this.id = id;
			this.link = link;
		}
	}

	/** Stands in for the SMS gateway: writes each message to the log and keeps the last code per phone. */
	static class SmsGateway {
		private final Map<String, String> last = new HashMap<String, String>();

		synchronized void send(String phone, String code, String purpose) {
			last.put(phone, code);
			System.out.println("[sms] " + phone + "：您的" + purpose + "验证码是" + code + "，请勿泄露。");
		}

		synchronized String last(String phone) {
			return last.get(phone);
		}

		synchronized void used(String phone) {
			last.remove(phone);
		}
	}

	/** A refusal: status "0" with the reason shown to the user. */
	static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refusal(String msg) {
			super(msg);
		}
	}

	// ---- small helpers ----

	private static long now() {
		return System.currentTimeMillis();
	}

	/** Dates in GMT+8. */
	private static String format(String pattern, long time) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(ZONE);
		return f.format(time);
	}

	private static String date(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	private static String day(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** The same day of the month, months later. */
	private static long due(long from, int months) {
		Calendar c = Calendar.getInstance(ZONE);
		c.setTimeInMillis(from);
		c.add(Calendar.MONTH, months);
		return c.getTimeInMillis();
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String s(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static String need(Map<String, String> p, String key, String msg) {
		if (s(p, key).isEmpty())
			throw new Refusal(msg);
		return s(p, key);
	}

	private static int number(String v, String msg) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new Refusal(msg);
		}
	}

	private static int number(Map<String, String> p, String key, int absent) {
		return s(p, key).isEmpty() ? absent : number(s(p, key), "参数" + key + "无效！");
	}

	/** A money amount above 0 with at most 2 decimals. */
	private static BigDecimal amount(String v, String what) {
		if (v.isEmpty())
			throw new Refusal("请输入" + what + "！");
		BigDecimal a = amountOrZero(v, what);
		if (a.signum() <= 0)
			throw new Refusal(what + "无效！");
		return a;
	}

	private static BigDecimal amountOrZero(String v, String what) {
		try {
			BigDecimal a = new BigDecimal(v.isEmpty() ? "0" : v);
			if (a.signum() >= 0 && a.scale() <= 2)
				return a;
		} catch (NumberFormatException e) {
			// falls through to the refusal
		}
		throw new Refusal(what + "无效！");
	}

	private static String phone(String v, String msg) {
		if (!v.matches("1[3-9][0-9]{9}"))
			throw new Refusal(msg);
		return v;
	}

	/** Page p (1-based) of pageSize rows; past the end, none. */
	private static <T> List<T> page(List<T> rows, Map<String, String> p) {
		int size = number(p, "pageSize", 20), page = number(p, "p", 1);
		if (size < 1 || page < 1)
			throw new Refusal("分页参数无效！");
		long from = Math.min(rows.size(), (long) (page - 1) * size);
		return new ArrayList<T>(rows.subList((int) from, (int) Math.min(rows.size(), from + size)));
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/** JSON of maps, lists and scalars; every scalar is written as a string, money with 2 decimals. */
	private static String json(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				quote(b, e.getKey().toString());
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			String sep = "";
			for (Object o : (List<?>) v) {
				b.append(sep);
				write(b, o);
				sep = ",";
			}
			b.append(']');
		} else {
			quote(b, v instanceof BigDecimal ? money((BigDecimal) v) : String.valueOf(v));
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		b.append('"');
	}
}
