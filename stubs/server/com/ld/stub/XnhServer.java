/*
 * Answers HTTP requests under /xnh/ one at a time, because handle is synchronized, against the
 * shared Data, smsCodes and feedbacks. A SOAP body's first element names the method, and its json
 * child holds the argument, which is {} when that child is absent. dispatch passes the method to a
 * handler, and the handler's map or list goes back as escaped JSON inside a methodResponse/return
 * element. Refusals are result/msg maps with result "0". ws_register_bind binds when a
 * verificationCode is present or no password is given, and registers otherwise. Visit and account
 * queries answer only when the phone belongs to the person's family in the requested county.
 */
package com.ld.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ld.util.CantonAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the 新农合 web service, its update, help and page server and its SMS gateway,
 * which cannot be had here. It listens on 127.0.0.1 only, on the port that stubs/data.json names
 * (the one the app's URL strings use), reads that data file afresh at each start and computes
 * every answer from it; binding, unbinding, county changes and feedback change only the running
 * copy. Start it alone with its main method, or from a test with start() and stop().
 */
public class XnhServer {

	public static final String DATA_FILE = "stubs/data.json";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final Data data;
	private final HttpServer http;
	private final String base;
	/** SMS codes the gateway has sent, by phone, so a test can read them. */
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	/** Feedback the service has accepted. */
	public final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();

	static class Data {
		int port;
		String version, description, help;
		List<Family> families;
		Map<String, String> bindings;
		List<Visit> clinics, stays;
		List<Disease> diseases;
		List<Map<String, String>> catalog;
		List<Notice> news, policies;
	}

	static class Family {
		String familycode, cantoncode, tel;
		List<Double> deposits;
		double historyBalance;
		List<Member> members;
	}

	static class Member {
		String peoplecode, name, idcard, xnhId, password;
	}

	static class Visit {
		String id, peoplecode, date, hosname, bfbz;
		double accountpay;
		List<Fee> items;
	}

	static class Fee {
		String itemname, feetype, dosage, nrdl, createtime;
		double price, num, rate;
	}

	static class Disease {
		String name, type;
		List<Map<String, String>> levels;
	}

	static class Notice {
		String id, canton, title, createman, startdate, enddate, createtime, content;
	}

	private XnhServer(Data data) throws IOException {
		this.data = data;
		this.base = "http://127.0.0.1:" + data.port + "/xnh/";
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", data.port), 0);
		http.createContext("/xnh/", this::handle);
		http.start();
	}

	/** Starts a server on fresh data from stubs/data.json. */
	public static XnhServer start() throws IOException {
		try (InputStreamReader in = new InputStreamReader(new java.io.FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
			return new XnhServer(new Gson().fromJson(in, Data.class));
		}
	}

	public void stop() {
		http.stop(0);
	}

	/** This server's web-service base URL, as the county list gives it. */
	public String baseUrl() {
		return base;
	}

	/** Sets the version that update.xml offers. */
	public void setVersion(String version) {
		data.version = version;
	}

	public static void main(String[] args) throws Exception {
		XnhServer server = start();
		System.out.println("新农合 stand-in server listening on " + server.baseUrl());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath().substring("/xnh/".length());
			String id = uri.getQuery() != null && uri.getQuery().startsWith("id=") ? uri.getQuery().substring(3) : "";
			if (path.equals("cantons.xml")) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><cantons>");
				for (String[] canton : CantonAPI.getStr()) {
					xml.append("<canton code=\"").append(canton[1]).append("\">").append(base).append("</canton>");
				}
				reply(ex, 200, "text/xml", xml.append("</cantons>").toString());
			} else if (path.equals("services/XnhService")) {
				soap(ex);
			} else if (path.equals("update.xml")) {
				reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><info><version>" + data.version
						+ "</version><url>" + base + "xnh.apk</url><description>" + data.description + "</description></info>");
			} else if (path.equals("xnh.apk")) {
				byte[] apk = apk();
				ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				ex.sendResponseHeaders(200, apk.length);
				ex.getResponseBody().write(apk);
			} else if (path.equals("help.html")) {
				reply(ex, 200, "text/html", page("使用帮助", data.help));
			} else if (path.equals("news") || path.equals("policy")) {
				Notice n = notice(path.equals("news") ? data.news : data.policies, id);
				if (n == null) {
					reply(ex, 404, "text/plain", "not found");
					return;
				}
				reply(ex, 200, "text/html", page(n.title, n.createman + " " + (n.createtime != null ? n.createtime : n.startdate + " 至 " + n.enddate) + "<p>" + n.content));
			} else {
				reply(ex, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(ex.getRequestBody());
		Element method = firstElement(doc.getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild());
		String json = "{}";
		for (Element e = firstElement(method.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
			if (e.getLocalName().equals("json")) {
				json = e.getTextContent();
			}
		}
		JsonObject request = gson.fromJson(json, JsonObject.class);
		String answer = gson.toJson(dispatch(method.getLocalName(), request));
		System.out.println("SOAP " + method.getLocalName() + " " + json + " -> " + answer);
		reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
				+ "\"><soap:Body><ns:" + method.getLocalName() + "Response xmlns:ns=\"" + method.getNamespaceURI()
				+ "\"><return>" + escape(answer) + "</return></ns:" + method.getLocalName() + "Response></soap:Body></soap:Envelope>");
	}

	private Object dispatch(String method, JsonObject r) {
		boolean clinic = method.startsWith("ws_cli");
		List<Visit> visits = clinic ? data.clinics : data.stays;
		switch (method) {
		case "ws_login_check":
			return loginCheck(s(r, "uid"), s(r, "cantoncode"));
		case "ws_family_list":
			return familyList(s(r, "uid"), s(r, "cantoncode"));
		case "ws_register_check":
			return registerCheck(s(r, "peoplecode"), s(r, "xnhId"));
		case "ws_send_sms":
			return sendSms(s(r, "tel"));
		case "ws_register_bind":
			return r.has("verificationCode") || !r.has("password") ? bind(r) : register(r);
		case "ws_register_unbind":
			return unbind(r);
		case "ws_userInfo_modify":
			return userInfoModify(s(r, "tel"), s(r, "peoplecode"), s(r, "cantoncode"));
		case "ws_feedback":
			return feedback(r);
		case "ws_cli_list":
		case "ws_hos_list":
			return visitList(visits, clinic, r);
		case "ws_cli_query":
		case "ws_hos_query":
			return visitQuery(visits, clinic, r);
		case "ws_cli_detail":
		case "ws_hos_detail":
			return visitDetail(visits, r);
		case "ws_family_account_query":
			return familyAccount(r);
		case "ws_disease_list":
			return diseaseList(s(r, "name"));
		case "ws_disease_policy":
			return diseasePolicy(s(r, "uid"));
		case "ws_medical_catalog_query":
			return catalog(s(r, "uid"), s(r, "itemType"));
		case "ws_news_list":
		case "ws_policy_list":
			return notices(method.equals("ws_news_list"), s(r, "cantoncode"));
		default:
			return result("0", "未知的方法: " + method);
		}
	}

	// ---- people, phones and bindings ----

	private Object loginCheck(String phone, String cantoncode) {
		if (!knownCanton(cantoncode)) {
			return result("0", "请选择正确的市县");
		}
		Member bound = member(data.bindings.get(phone));
		Family family = familyOfPhone(phone);
		if (family == null) {
			return result("0", "该手机号码未登记");
		}
		if (!family.cantoncode.equals(cantoncode)) {
			return result("0", "该手机号码不属于所选市县");
		}
		if (bound != null) {
			Map<String, String> m = result("4", "登录成功");
			m.put("tel", phone);
			m.put("peoplecode", bound.peoplecode);
			m.put("idcard", bound.idcard);
			m.put("xnhId", bound.xnhId);
			m.put("name", bound.name);
			m.put("cantoncode", family.cantoncode);
			return m;
		}
		return result("2", "请选择家庭成员");
	}

	private Object familyList(String phone, String cantoncode) {
		Family family = familyOfPhone(phone);
		if (family == null || !family.cantoncode.equals(cantoncode)) {
			return result("0", "没有该手机号码的家庭");
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Member m : family.members) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("xnhId", m.xnhId);
			row.put("idcard", m.idcard);
			row.put("peoplecode", m.peoplecode);
			row.put("familycode", family.familycode);
			row.put("name", m.name);
			row.put("cantoncode", family.cantoncode);
			list.add(row);
		}
		return list;
	}

	private Object registerCheck(String peoplecode, String xnhId) {
		Member m = member(peoplecode);
		if (m == null || !m.xnhId.equals(xnhId)) {
			return result("5", "没有该参合人员的信息");
		}
		String phone = phoneOf(peoplecode);
		if (phone != null) {
			Map<String, String> r = result("4", "该成员已绑定手机");
			r.put("tel", phone);
			r.put("peoplecode", peoplecode);
			return r;
		}
		return result("3", "请绑定手机");
	}

	private Object sendSms(String tel) {
		if (tel == null || !tel.matches("1\\d{10}")) {
			return result("0", "手机号码不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(tel, code);
		System.out.println("SMS to " + tel + ": " + code);
		return result("1", "验证码已发送到" + tel);
	}

	private Object bind(JsonObject r) {
		String tel = s(r, "tel");
		Member m = member(s(r, "peoplecode"));
		if (!codeMatches(tel, s(r, "verificationCode"))) {
			return result("0", "验证码不正确");
		}
		if (m == null || !m.xnhId.equals(s(r, "xnhId"))) {
			return result("0", "没有该参合人员的信息");
		}
		if (data.bindings.containsKey(tel)) {
			return result("0", "该手机号码已绑定其他成员");
		}
		data.bindings.values().remove(m.peoplecode);
		data.bindings.put(tel, m.peoplecode);
		smsCodes.remove(tel);
		return result("1", "绑定成功");
	}

	private Object register(JsonObject r) {
		String tel = s(r, "tel");
		if (tel == null || tel.isEmpty()) {
			return result("0", "无法读取本机号码");
		}
		for (Family f : data.families) {
			for (Member m : f.members) {
				if (m.idcard.equals(s(r, "idcard")) && m.xnhId.equals(s(r, "xnhId")) && f.cantoncode.equals(s(r, "cantoncode"))) {
					if (data.bindings.containsKey(tel) || phoneOf(m.peoplecode) != null) {
						return result("0", "该成员或手机号码已注册");
					}
					m.password = s(r, "password");
					data.bindings.put(tel, m.peoplecode);
					return result("1", "注册成功");
				}
			}
		}
		return result("0", "身份证号、合作医疗证号或市县不正确");
	}

	private Object unbind(JsonObject r) {
		String tel = s(r, "tel");
		if (!codeMatches(tel, s(r, "verificationCode"))) {
			return result("0", "验证码不正确");
		}
		String peoplecode = s(r, "peoplecode");
		if (peoplecode == null || !peoplecode.equals(data.bindings.get(tel))) {
			return result("0", "该手机号码未绑定此成员");
		}
		data.bindings.remove(tel);
		smsCodes.remove(tel);
		return result("1", "解绑成功");
	}

	private Object userInfoModify(String tel, String peoplecode, String cantoncode) {
		Family family = familyOf(peoplecode);
		if (!knownCanton(cantoncode)) {
			return result("0", "请选择正确的市县");
		}
		if (family == null || family != familyOfPhone(tel)) {
			return result("0", "没有该参合人员的信息");
		}
		family.cantoncode = cantoncode;
		return result("1", "修改成功");
	}

	private Object feedback(JsonObject r) {
		String info = s(r, "feedbackinfo");
		if (info == null || info.trim().isEmpty()) {
			return result("0", "反馈内容不能为空");
		}
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (String key : new String[] { "tel", "peoplecode", "feedbackinfo", "contact", "cantoncode" }) {
			f.put(key, s(r, key));
		}
		feedbacks.add(f);
		return result("1", "感谢您的反馈");
	}

	// ---- visits, stays and the family account ----

	/** The person of the request, when the phone belongs to that person's family in that county. */
	private Member person(JsonObject r) {
		Family family = familyOf(s(r, "peoplecode"));
		if (family == null || !family.cantoncode.equals(s(r, "cantoncode")) || family != familyOfPhone(s(r, "tel"))) {
			return null;
		}
		return member(s(r, "peoplecode"));
	}

	private Object visitList(List<Visit> visits, boolean clinic, JsonObject r) {
		Member m = person(r);
		if (m == null) {
			return result("0", "登录已过期，请重新登录");
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Visit v : visits) {
			if (v.peoplecode.equals(m.peoplecode)) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put(clinic ? "cliId" : "hosId", v.id);
				row.put(clinic ? "clidate" : "indate", v.date);
				row.put("hosname", v.hosname);
				list.add(row);
			}
		}
		return list;
	}

	/** The visit with the request's uid, when it belongs to someone in the requesting person's family. */
	private Visit visit(List<Visit> visits, JsonObject r) {
		Member m = person(r);
		if (m == null) {
			return null;
		}
		Family family = familyOf(m.peoplecode);
		for (Visit v : visits) {
			if (v.id.equals(s(r, "uid")) && familyOf(v.peoplecode) == family) {
				return v;
			}
		}
		return null;
	}

	private Object visitQuery(List<Visit> visits, boolean clinic, JsonObject r) {
		Visit v = visit(visits, r);
		if (v == null) {
			return result("0", "没有该就诊记录");
		}
		double all = 0, fact = 0;
		for (Fee f : v.items) {
			all += f.price * f.num;
			fact += f.price * f.num * f.rate;
		}
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put(clinic ? "clidate" : "indate", v.date);
		m.put("hosname", v.hosname);
		m.put("allfee", money(all));
		m.put("factfee", money(fact));
		if (clinic) {
			m.put("selffee", money(all - fact - v.accountpay));
			m.put("familyaccount", money(v.accountpay));
		} else {
			m.put("selffee", money(all - fact));
			m.put("bfbz", v.bfbz);
		}
		return m;
	}

	private Object visitDetail(List<Visit> visits, JsonObject r) {
		Visit v = visit(visits, r);
		if (v == null) {
			return result("0", "没有该就诊记录");
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Fee f : v.items) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("itemname", f.itemname);
			row.put("payfee", money(f.price * f.num * f.rate));
			row.put("itemrate", Math.round(f.rate * 100) + "%");
			row.put("allfee", money(f.price * f.num));
			row.put("itemprice", money(f.price));
			row.put("itemnum", String.valueOf((int) f.num));
			row.put("feetype", f.feetype);
			row.put("itemdosage", f.dosage);
			row.put("nrdl", f.nrdl);
			row.put("createtime", f.createtime);
			list.add(row);
		}
		return list;
	}

	private Object familyAccount(JsonObject r) {
		Member m = person(r);
		if (m == null || !m.xnhId.equals(s(r, "xnhId"))) {
			return result("0", "没有该家庭账户");
		}
		Family family = familyOf(m.peoplecode);
		double total = 0, pay = 0;
		for (double d : family.deposits) {
			total += d;
		}
		for (Visit v : data.clinics) {
			if (familyOf(v.peoplecode) == family) {
				pay += v.accountpay;
			}
		}
		Map<String, String> a = new LinkedHashMap<String, String>();
		a.put("familyaccount", money(total));
		a.put("pay", money(pay));
		a.put("balance", money(total - pay));
		a.put("historyBalance", money(family.historyBalance));
		return a;
	}

	// ---- diseases, catalogue, news and policies ----

	private Object diseaseList(String name) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Disease d : data.diseases) {
			if (name != null && d.name.contains(name)) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("name", d.name);
				row.put("type", d.type);
				list.add(row);
			}
		}
		return list;
	}

	private Object diseasePolicy(String type) {
		for (Disease d : data.diseases) {
			if (d.type.equals(type)) {
				return d.levels;
			}
		}
		return result("0", "没有该疾病类别");
	}

	private Object catalog(String name, String itemType) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> item : data.catalog) {
			if (name != null && item.get("itemname").contains(name)
					&& (itemType == null || itemType.isEmpty() || itemType.equals(item.get("itemType")))) {
				Map<String, String> row = new LinkedHashMap<String, String>(item);
				row.remove("itemType");
				list.add(row);
			}
		}
		return list;
	}

	private Object notices(boolean news, String cantoncode) {
		if (!knownCanton(cantoncode)) {
			return result("0", "请选择正确的市县");
		}
		String today = LocalDate.now().toString();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Notice n : news ? data.news : data.policies) {
			if (cantoncode.startsWith(n.canton) && (!news || (n.startdate.compareTo(today) <= 0 && today.compareTo(n.enddate) <= 0))) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("id", n.id);
				row.put("title", n.title);
				row.put("createman", n.createman);
				if (news) {
					row.put("startdate", n.startdate);
					row.put("enddate", n.enddate);
				} else {
					row.put("createtime", n.createtime);
				}
				list.add(row);
			}
		}
		return list;
	}

	// ---- helpers ----

	private boolean knownCanton(String cantoncode) {
		for (String[] canton : CantonAPI.getStr()) {
			if (canton[1].equals(cantoncode)) {
				return true;
			}
		}
		return false;
	}

	private Member member(String peoplecode) {
		Family f = familyOf(peoplecode);
		if (f != null) {
			for (Member m : f.members) {
				if (m.peoplecode.equals(peoplecode)) {
					return m;
				}
			}
		}
		return null;
	}

	private Family familyOf(String peoplecode) {
		for (Family f : data.families) {
			for (Member m : f.members) {
				if (m.peoplecode.equals(peoplecode)) {
					return f;
				}
			}
		}
		return null;
	}

	/** The family of a phone: the family of the member it is bound to, else the family whose contact phone it is. */
	private Family familyOfPhone(String phone) {
		if (phone == null || phone.isEmpty()) {
			return null;
		}
		if (data.bindings.containsKey(phone)) {
			return familyOf(data.bindings.get(phone));
		}
		for (Family f : data.families) {
			if (phone.equals(f.tel)) {
				return f;
			}
		}
		return null;
	}

	private String phoneOf(String peoplecode) {
		for (Map.Entry<String, String> e : data.bindings.entrySet()) {
			if (e.getValue().equals(peoplecode)) {
				return e.getKey();
			}
		}
		return null;
	}

	private Notice notice(List<Notice> notices, String id) {
		for (Notice n : notices) {
			if (n.id.equals(id)) {
				return n;
			}
		}
		return null;
	}

	private boolean codeMatches(String tel, String code) {
		return tel != null && code != null && code.equals(smsCodes.get(tel));
	}

	private static String s(JsonObject r, String key) {
		return r.has(key) && !r.get(key).isJsonNull() ? r.get(key).getAsString() : null;
	}

	private static Map<String, String> result(String result, String msg) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("result", result);
		m.put("msg", msg);
		return m;
	}

	private static String money(double d) {
		return String.format("%.2f", d);
	}

	private byte[] apk() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			ZipEntry entry = new ZipEntry("version.txt");
			entry.setTimeLocal(LocalDate.of(2020, 1, 1).atStartOfDay()); // same bytes for each download of one version
			zip.putNextEntry(entry);
			zip.write(("新农合 " + data.version).getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
				+ "</h2><p>" + body + "</p></body></html>";
	}

	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + ";charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
	}
}
