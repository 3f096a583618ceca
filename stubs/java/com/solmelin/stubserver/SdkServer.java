// Stand-in for the SDK's sign-in, billing and game server, which can't be had here. A small HTTP
// server on 127.0.0.1 (port 18480 unless given) keeping guest accounts, sessions, social links,
// role info, coupons, push ids and tracking in memory. Protocol: POST /<call> with a JSON body
// ("token", "session", "lang" and the call's fields), answered with HTTP 200 and a JSON object
// holding "code" (1000 = success, negative = refused) and the text "error"; GET /page/<name>
// serves the SDK's web pages. Charges answer unpaid unless a test calls setPaid(true).
package com.solmelin.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
	public static final int DEFAULT_PORT = 18480;

	private static final String[][] SERVERS = { { "101", "Server 1" }, { "102", "Server 2" } };
	private static final Set<String> COUPONS = new HashSet<String>(Arrays.asList("WELCOME", "LOD2026", "GIFT100"));
	private static final Set<String> SESSION_CALLS = new HashSet<String>(
			Arrays.asList("logout", "unregister", "linking", "charge", "coupon", "playerinfo"));

	static class Account {
		String no;
		String id;
		String pw;
		String phone = "";
		String linkKey = "";
		JSONObject role = new JSONObject();
	}

	private static HttpServer server;
	private static boolean started = false;
	private static final Map<String, Account> accounts = new HashMap<String, Account>(); // guest id
	private static final Map<String, Account> sessions = new HashMap<String, Account>(); // private key
	private static final Map<String, Account> links = new HashMap<String, Account>(); // "TYPE:social id"
	private static final Set<String> usedCoupons = new HashSet<String>();
	private static final Set<String> pushIds = new HashSet<String>();
	private static final List<String> tracking = new ArrayList<String>();
	private static final Map<String, Integer> calls = new HashMap<String, Integer>();
	private static int nextNo = 100001;
	private static boolean paid = false;
	private static int dropCalls = 0;
	private static int refuseRegisters = 0;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("SDK server stand-in on http://127.0.0.1:" + port);
	}

	/**
	 * Starts the server once in this process, on daemon threads, so that tests and the start
	 * command end normally.
	 */
	public static synchronized void ensureStarted() {
		if (started) {
			return;
		}
		started = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					start(DEFAULT_PORT);
				} catch (IOException e) {
					System.err.println("SDK server stand-in not started: " + e);
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring(1);
		if (call.startsWith("page/")) {
			send(exchange, 200, "text/html; charset=utf-8",
					"<html><body><h1>" + call.substring(5) + "</h1></body></html>");
			return;
		}
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject reply;
		synchronized (SdkServer.class) {
			Integer count = calls.get(call);
			calls.put(call, count == null ? 1 : count + 1);
			if (dropCalls > 0) {
				dropCalls--;
				send(exchange, 503, "text/plain", "");
				return;
			}
			try {
				reply = answer(call, new JSONObject(text));
			} catch (JSONException e) {
				send(exchange, 400, "text/plain", "bad request");
				return;
			}
		}
		if (reply == null) {
			send(exchange, 404, "text/plain", "unknown call");
		} else {
			send(exchange, 200, "application/json; charset=utf-8", reply.toString());
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static JSONObject reply(int code, String error) throws JSONException {
		return new JSONObject().put("code", code).put("error", error);
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static Account newAccount(String id, String pw) {
		Account account = new Account();
		account.no = String.valueOf(nextNo++);
		account.id = id;
		account.pw = pw;
		accounts.put(id, account);
		return account;
	}

	private static JSONObject answer(String call, JSONObject req) throws JSONException {
		if (req.optString("token").isEmpty()) {
			return reply(-1, "invalid token");
		}
		String session = req.optString("session");
		Account me = sessions.get(session);
		if (SESSION_CALLS.contains(call) && me == null) {
			return reply(-1005, "login required");
		}
		switch (call) {
		case "startup":
			return reply(1000, "");
		case "register":
			return register(req);
		case "login":
			return login(req);
		case "logout":
			sessions.remove(session);
			return reply(1000, "logged out");
		case "unregister":
			accounts.values().remove(me);
			sessions.values().removeAll(Arrays.asList(me));
			links.values().removeAll(Arrays.asList(me));
			return reply(1000, "account removed");
		case "linking":
			return linking(me, req);
		case "charge":
			if (!paid) {
				return reply(-2001, "payment not completed");
			}
			return reply(1000, "charged " + req.optString("product")).put("order_id", newKey());
		case "coupon":
			String coupon = req.optString("coupon");
			if (!COUPONS.contains(coupon)) {
				return reply(-4001, "unknown coupon");
			}
			if (!usedCoupons.add(coupon)) {
				return reply(-4002, "coupon already used");
			}
			return reply(1000, "coupon used, reward sent");
		case "playerinfo":
			JSONObject role = req.optJSONObject("role");
			if (role == null) {
				return reply(-1, "role info missing");
			}
			me.role = role;
			return reply(1000, "role saved");
		case "serverlist":
			JSONArray list = new JSONArray();
			for (String[] s : SERVERS) {
				list.put(new JSONObject().put("id", Integer.parseInt(s[0])).put("name", s[1]));
			}
			return reply(1000, "").put("list", list);
		case "healthcheck":
			for (String[] s : SERVERS) {
				if (s[0].equals(req.optString("server_id"))) {
					return reply(1000, "ok");
				}
			}
			return reply(-3001, "unknown server");
		case "gcmregister":
			pushIds.add(req.optString("reg_id"));
			return reply(1000, "");
		case "gcmunregister":
			pushIds.remove(req.optString("reg_id"));
			return reply(1000, "");
		case "tracking":
			tracking.add(req.optString("data") + (req.has("depth") ? " " + req.optString("depth") : ""));
			return reply(1000, "");
		default:
			return null;
		}
	}

	private static JSONObject register(JSONObject req) throws JSONException {
		String id = req.optString("id");
		String pw = req.optString("pw");
		if (id.isEmpty() || pw.isEmpty()) {
			return reply(-1010, "id and password required");
		}
		if (refuseRegisters > 0 || accounts.containsKey(id)) {
			refuseRegisters = Math.max(0, refuseRegisters - 1);
			return reply(1001, "id already in use");
		}
		newAccount(id, pw).phone = req.optString("phone");
		return reply(1000, "registered");
	}

	/**
	 * By link key when it names an account, else by guest id and password. Without multi-login
	 * a login ends the account's other sessions.
	 */
	private static JSONObject login(JSONObject req) throws JSONException {
		Account account = null;
		String linkKey = req.optString("link_key");
		for (Account a : accounts.values()) {
			if (!linkKey.isEmpty() && linkKey.equals(a.linkKey)) {
				account = a;
			}
		}
		if (account == null) {
			account = accounts.get(req.optString("id"));
			if (account == null) {
				return reply(-1003, "no such account");
			}
			if (!account.pw.equals(req.optString("pw"))) {
				return reply(-1004, "wrong password");
			}
		}
		if (!req.optBoolean("multi")) {
			sessions.values().removeAll(Arrays.asList(account));
		}
		String key = newKey();
		sessions.put(key, account);
		return reply(1000, "").put("private_key", key).put("username", account.no)
				.put("show_user_id", "guest" + account.no);
	}

	/**
	 * overwrite "": links a free social id here, -1002 when it is already this account's, -1001
	 * (with the other account's role name and level) when another account has it. "N" answers the
	 * other account's link key so the game can open it; "Y" moves the link here.
	 */
	private static JSONObject linking(Account me, JSONObject req) throws JSONException {
		if (req.optString("userid").isEmpty()) {
			return reply(-1006, "no social account");
		}
		String social = req.optString("type") + ":" + req.optString("userid");
		String overwrite = req.optString("overwrite");
		Account owner = links.get(social);
		if (owner != null && owner != me) {
			if (overwrite.equals("N")) {
				return reply(1000, "opening the linked account").put("mb_link_key", owner.linkKey);
			}
			if (!overwrite.equals("Y")) {
				return reply(-1001, "This account is already linked to %s (Lv.%s). Open that account?")
						.put("name", owner.role.optString("name")).put("level", owner.role.optString("level"))
						.put("mb_link_key", owner.linkKey);
			}
		} else if (owner == me && overwrite.isEmpty()) {
			return reply(-1002, "already linked to this account").put("mb_link_key", me.linkKey);
		}
		links.put(social, me);
		if (me.linkKey.isEmpty()) {
			me.linkKey = newKey();
		}
		return reply(1000, "linked").put("mb_link_key", me.linkKey);
	}

	// ==========================================================================
	// Test hooks
	// ==========================================================================
	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** The next n calls get no answer (HTTP 503). */
	public static synchronized void dropCalls(int n) {
		dropCalls = n;
	}

	/** The next n registrations answer 1001, as for an id already taken. */
	public static synchronized void refuseRegisters(int n) {
		refuseRegisters = n;
	}

	public static synchronized int callCount(String call) {
		Integer count = calls.get(call);
		return count == null ? 0 : count;
	}

	public static synchronized Set<String> pushIds() {
		return new HashSet<String>(pushIds);
	}

	/** Tracked events: "data" or "data depth". */
	public static synchronized List<String> tracking() {
		return new ArrayList<String>(tracking);
	}

	/**
	 * Makes another account whose role has this name and level and which holds the social id
	 * (type as the SDK sends it: FACEBOOK or GOOGLEPLUS); answers its user number.
	 */
	public static synchronized String linkElsewhere(String type, String socialId, String name, String level) {
		Account other = newAccount(newKey(), newKey());
		other.linkKey = newKey();
		try {
			other.role = new JSONObject().put("name", name).put("level", level);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		links.put(type + ":" + socialId, other);
		return other.no;
	}

	/** User number of the account holding the social id, or null. */
	public static synchronized String linkedUser(String type, String socialId) {
		Account owner = links.get(type + ":" + socialId);
		return owner == null ? null : owner.no;
	}
}
