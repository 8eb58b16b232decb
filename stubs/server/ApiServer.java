/*
 * Stands in for the app's HTTP API server, which can't be had here: every URL of
 * com.weltatra.yizhiliao.util.ApiUrls and net.ApiClient, answered on 127.0.0.1:18731 with the
 * JSON names the app's result and entity classes read ({"result":0,"data":...}; non-zero result
 * and a "message" on refusal).
 * State lives in memory, seeded from stubs/server/seed.json (path relative to the working
 * directory): users, their log-in data (apikey, signalling token), gifts, robot messages, orders.
 * The caller is known by the "appkey" header; a key that is no user's apikey gets HTTP 401.
 * Only the log-in, the config and the uploaded files are open without one.
 * A call that the caller's deposit no longer covers is ended, and the caller told so over the
 * signalling stand-in (io.agora.AgoraAPIOnlySignal), from a client of the server's own.
 * Run alone with main(), or call start() once per JVM (later calls do nothing).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.agora.AgoraAPIOnlySignal;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer {

	private static final int PORT = 18731;
	private static final String SEED = "stubs/server/seed.json";
	// A system property, so that the flag holds across the class loaders of one JVM (Robolectric).
	private static final String STARTED = "server.ApiServer.started";
	private static final String SIGNAL_ACCOUNT = "api-server";

	private final JsonObject config;
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, JsonObject> logins = new HashMap<>();
	private final Map<String, String> uidByApikey = new HashMap<>();
	private final Map<String, JsonObject> gifts = new LinkedHashMap<>();
	private final List<JsonObject> robotMessages = new ArrayList<>();
	private final List<JsonObject> orders = new ArrayList<>();
	private final Map<String, Set<String>> likers = new HashMap<>();
	private final Map<String, Set<String>> blacklists = new HashMap<>();
	private final List<JsonObject> reports = new ArrayList<>();
	private final List<JsonObject> callRecords = new ArrayList<>();
	private final Map<String, JsonObject> authRequests = new HashMap<>();
	private final Map<String, JsonObject> receipts = new HashMap<>();
	private final Map<String, JsonObject> channels = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private int lastId = 1000;
	/** The server's own signalling client, logged in on its first use. */
	private AgoraAPIOnlySignal signal;

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("API server stand-in on http://127.0.0.1:" + PORT + "/");
		// The server's thread is a daemon (see start), so this one serves until the process is killed.
		Thread.currentThread().join();
	}

	public static synchronized void start() {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		HttpServer http;
		try (Reader in = new FileReader(SEED, StandardCharsets.UTF_8)) {
			ApiServer api = new ApiServer(JsonParser.parseReader(in).getAsJsonObject());
			// Listens from here on; requests wait until the server's thread takes them.
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			// No executor: exchanges are handled one at a time on the server's thread, so the
			// state needs no locking.
			http.createContext("/", api::handle);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The server's thread takes its daemon flag from the thread that starts it: a daemon, so
		// that a test run or an app run ends without stopping the server.
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		System.setProperty(STARTED, "true");
	}

	ApiServer(JsonObject seed) {
		config = seed.getAsJsonObject("config");
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject user = e.getAsJsonObject();
			users.put(str(user, "uid"), user);
			likers.put(str(user, "uid"), new HashSet<>());
		}
		for (JsonElement e : seed.getAsJsonArray("logins")) {
			JsonObject login = e.getAsJsonObject();
			logins.put(str(login, "uid"), login);
			uidByApikey.put(str(login, "apikey"), str(login, "uid"));
		}
		for (JsonElement e : seed.getAsJsonArray("gifts")) {
			gifts.put(str(e.getAsJsonObject(), "uid"), e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("robotMessages")) {
			robotMessages.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("orders")) {
			orders.add(e.getAsJsonObject());
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] raw = exchange.getRequestBody().readAllBytes();
		try {
			if (path.startsWith("file/")) {
				byte[] file = files.get(path.substring(5));
				send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
				return;
			}
			if (path.equals("user/login")) {
				reply(exchange, 200, login(json(raw)));
				return;
			}
			if (path.equals("config")) {
				JsonObject data = new JsonObject();
				data.add("config", config);
				reply(exchange, 200, ok(data));
				return;
			}
			String me = uidByApikey.get(exchange.getRequestHeaders().getFirst("appkey"));
			if (me == null) {
				reply(exchange, 401, fail(401, "not logged in"));
				return;
			}
			if (path.equals("storage/upload")) {
				reply(exchange, 200, upload(exchange, query.get("key"), raw));
				return;
			}
			JsonObject body = json(raw);
			JsonObject answer;
			switch (path) {
				case "user/info": answer = profile(me, query.get("uid")); break;
				case "user/me": answer = profile(me, me); break;
				case "user/like": answer = like(me, body); break;
				case "user/blacklist": answer = blacklist(me, body); break;
				case "user/report": answer = report(me, body); break;
				case "gift/list": answer = giftList(); break;
				case "gift/send": answer = sendGift(me, body); break;
				case "gift/info": answer = giftInfo(query.get("receipt")); break;
				case "message/send": answer = message(body); break;
				case "call/channel": answer = channel(me, body); break;
				case "call/joinkey":
				case "call/renew": answer = joinKey(me, body); break;
				case "call/end": answer = endCall(me, body); break;
				case "call/cancel": answer = cancelCall(me, body); break;
				case "call/records": answer = callRecords(me, body); break;
				case "storage/key": answer = storageKey(me); break;
				case "auth/phone": answer = authPhone(me, body); break;
				case "auth/video": answer = authVideo(me, body); break;
				case "robot/messages": answer = robotMessages(me, query.get("since")); break;
				case "order/state": answer = orderStates(me, query.get("orders")); break;
				default:
					reply(exchange, 404, fail(404, "no such url: " + path));
					return;
			}
			reply(exchange, 200, answer);
		} catch (RuntimeException e) {
			// Malformed bodies and bad numbers end up here.
			reply(exchange, 400, fail(400, e.toString()));
		}
	}

	// ---- users

	private JsonObject login(JsonObject body) {
		String uid = str(body, "uid");
		JsonObject login = logins.get(uid);
		if (login == null || !users.containsKey(uid)) {
			return fail(1, "no such user: " + uid);
		}
		JsonObject data = new JsonObject();
		data.addProperty("uid", uid);
		data.addProperty("apikey", str(login, "apikey"));
		data.addProperty("token", str(login, "token"));
		data.add("user", users.get(uid));
		return ok(data);
	}

	/** The profile, with "like" telling whether the asking user likes it. */
	private JsonObject profile(String me, String uid) {
		JsonObject user = users.get(uid);
		if (user == null) {
			return fail(1, "no such user: " + uid);
		}
		JsonObject data = user.deepCopy();
		data.addProperty("like", likers.get(uid).contains(me) ? 1 : 0);
		return ok(data);
	}

	private JsonObject like(String me, JsonObject body) {
		String uid = str(body, "uid");
		if (!users.containsKey(uid)) {
			return fail(1, "no such user: " + uid);
		}
		boolean like = num(body, "state") == 1;
		Set<String> set = likers.get(uid);
		if (like ? set.add(me) : set.remove(me)) {
			users.get(uid).addProperty("likeCount", num(users.get(uid), "likeCount") + (like ? 1 : -1));
		}
		JsonObject data = new JsonObject();
		data.addProperty("like", like ? 1 : 0);
		data.add("likeCount", users.get(uid).get("likeCount"));
		return ok(data);
	}

	private JsonObject blacklist(String me, JsonObject body) {
		String uid = str(body, "uid");
		if (!users.containsKey(uid)) {
			return fail(1, "no such user: " + uid);
		}
		blacklists.computeIfAbsent(me, k -> new HashSet<>()).add(uid);
		return ok(null);
	}

	private JsonObject report(String me, JsonObject body) {
		if (!users.containsKey(str(body, "uid"))) {
			return fail(1, "no such user: " + str(body, "uid"));
		}
		body.addProperty("from", me);
		reports.add(body);
		return ok(null);
	}

	private JsonObject message(JsonObject body) {
		String text = str(body, "text");
		if (!users.containsKey(str(body, "toUid"))) {
			return fail(1, "no such user: " + str(body, "toUid"));
		}
		// Gift and recharge requests (types 1 and 2) carry no text.
		if ((text == null || text.isEmpty()) && num(body, "type") != 1 && num(body, "type") != 2) {
			return fail(1, "empty message");
		}
		JsonObject data = new JsonObject();
		data.addProperty("time", System.currentTimeMillis());
		return ok(data);
	}

	// ---- gifts

	private JsonObject giftList() {
		JsonArray list = new JsonArray();
		gifts.values().forEach(list::add);
		return ok(list);
	}

	/** The price leaves the sender's deposit; the answer names a receipt for getGiftInfo. */
	private JsonObject sendGift(String me, JsonObject body) {
		JsonObject gift = gifts.get(str(body, "giftId"));
		String to = str(body, "toUid");
		if (gift == null || !users.containsKey(to)) {
			return fail(1, "no such gift or user");
		}
		int count = Math.max(1, num(body, "count"));
		int price = num(gift, "diamonds") * count;
		int deposit = num(users.get(me), "deposit");
		if (deposit < price) {
			return fail(8, "deposit too low");
		}
		users.get(me).addProperty("deposit", deposit - price);
		String receipt = nextId();
		JsonObject sent = gift.deepCopy();
		sent.addProperty("quantity", count);
		receipts.put(receipt, sent);
		JsonObject data = new JsonObject();
		data.addProperty("uid", receipt);
		data.addProperty("deposit", deposit - price);
		data.addProperty("time", System.currentTimeMillis());
		return ok(data);
	}

	private JsonObject giftInfo(String receipt) {
		JsonObject gift = receipts.get(receipt);
		return gift == null ? fail(1, "no such receipt: " + receipt) : ok(gift);
	}

	// ---- calls: the caller pays the callee's charge per started minute, a minute ahead

	private JsonObject channel(String me, JsonObject body) {
		String callee = str(body, "uid");
		if (!users.containsKey(callee) || callee.equals(me)) {
			return fail(1, "no such user: " + callee);
		}
		if (num(users.get(me), "deposit") < num(users.get(callee), "charge")) {
			return fail(8, "deposit too low");
		}
		JsonObject channel = new JsonObject();
		channel.addProperty("channel", nextId());
		channel.addProperty("caller", me);
		channel.addProperty("callee", callee);
		channels.put(str(channel, "channel"), channel);
		JsonObject data = new JsonObject();
		data.addProperty("channel", str(channel, "channel"));
		return ok(data);
	}

	/**
	 * A new key on every request; the first one starts the call's clock. The caller pays the
	 * callee's charge a minute ahead: the first minute with the key that starts the call, the next
	 * with a side's next renewal, once a minute for the call whichever side renews. A minute that the
	 * caller's deposit no longer covers ends the call, and the caller is told over signalling.
	 */
	private JsonObject joinKey(String me, JsonObject body) {
		JsonObject channel = openChannel(me, str(body, "channel"));
		if (channel == null) {
			return fail(1, "no such call: " + str(body, "channel"));
		}
		if (!channel.has("startedAt")) {
			channel.addProperty("startedAt", System.currentTimeMillis());
		}
		String caller = str(channel, "caller");
		JsonObject payer = users.get(caller);
		int charge = num(users.get(str(channel, "callee")), "charge");
		int keys = num(channel, "keys-" + me) + 1;
		channel.addProperty("keys-" + me, keys);
		if (keys > num(channel, "paid")) {
			if (num(payer, "deposit") < charge) {
				channel.addProperty("ended", true);
				sendCallEnd(caller);
				return fail(8, "deposit too low");
			}
			payer.addProperty("deposit", num(payer, "deposit") - charge);
			channel.addProperty("paid", keys);
		}
		int minutes = charge > 0 ? num(payer, "deposit") / charge : -1;
		JsonObject data = new JsonObject();
		data.addProperty("key", "key-" + str(channel, "channel") + "-" + me + "-" + nextId());
		data.addProperty("deposit", num(users.get(me), "deposit"));
		data.addProperty("sustain", me.equals(caller) ? minutes : -1);
		data.addProperty("peerSustain", me.equals(caller) ? -1 : minutes);
		return ok(data);
	}

	/** The "call-end" event, in the envelope that the app's signalling client reads. */
	private void sendCallEnd(String caller) {
		if (signal == null) {
			signal = AgoraAPIOnlySignal.getInstance(null, SIGNAL_ACCOUNT);
			signal.login2(SIGNAL_ACCOUNT, SIGNAL_ACCOUNT, "", 0, "", 60, 5);
		}
		signal.messageInstantSend(caller, 0, "{\"message\":{\"messageID\":\"-1\",\"event\":\"call-end\"}}", nextId());
	}

	private JsonObject endCall(String me, JsonObject body) {
		JsonObject channel = channels.get(str(body, "channel"));
		if (channel == null || !isParty(channel, me)) {
			return fail(1, "no such call: " + str(body, "channel"));
		}
		JsonObject caller = users.get(str(channel, "caller"));
		if (!channel.has("ended") && channel.has("startedAt")) {
			long millis = System.currentTimeMillis() - channel.get("startedAt").getAsLong();
			int minutes = (int) Math.max(1, (millis + 59999) / 60000);
			int unpaid = Math.max(0, minutes - num(channel, "paid"));
			int cost = Math.min(num(caller, "deposit"), num(users.get(str(channel, "callee")), "charge") * unpaid);
			caller.addProperty("deposit", num(caller, "deposit") - cost);
		}
		channel.addProperty("ended", true);
		JsonObject data = new JsonObject();
		data.add("deposit", caller.get("deposit"));
		return ok(data);
	}

	private JsonObject cancelCall(String me, JsonObject body) {
		JsonObject channel = openChannel(me, str(body, "channel"));
		if (channel == null || !me.equals(str(channel, "caller"))) {
			return fail(1, "no such call: " + str(body, "channel"));
		}
		channel.addProperty("ended", true);
		return ok(null);
	}

	private JsonObject callRecords(String me, JsonObject body) {
		if (!body.has("calls")) {
			return fail(1, "no calls");
		}
		for (JsonElement e : body.getAsJsonArray("calls")) {
			JsonObject call = e.getAsJsonObject();
			call.addProperty("uid", me);
			callRecords.add(call);
		}
		return ok(null);
	}

	private JsonObject openChannel(String me, String id) {
		JsonObject channel = channels.get(id);
		return channel != null && !channel.has("ended") && isParty(channel, me) ? channel : null;
	}

	private static boolean isParty(JsonObject channel, String uid) {
		return uid.equals(str(channel, "caller")) || uid.equals(str(channel, "callee"));
	}

	// ---- storage and the video self-check

	/** The folder of the user's uploads; files are sent to storage/upload?key=<path>/... */
	private JsonObject storageKey(String me) {
		JsonObject data = new JsonObject();
		data.addProperty("path", "media/" + me);
		return ok(data);
	}

	/** Keeps the bytes of the multipart part "pic" under the key it answers. */
	private JsonObject upload(HttpExchange exchange, String key, byte[] raw) {
		byte[] bytes = filePart(exchange.getRequestHeaders().getFirst("Content-Type"), raw);
		if (bytes == null) {
			return fail(1, "no part pic");
		}
		if (key == null || key.isEmpty()) {
			key = "pic/" + nextId();
		}
		files.put(key, bytes);
		JsonObject answer = ok(null);
		answer.addProperty("data", key);
		answer.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/file/" + key);
		return answer;
	}

	private JsonObject authPhone(String me, JsonObject body) {
		if (isEmpty(str(body, "phoneNumber")) || isEmpty(str(body, "guild"))) {
			return fail(1, "phone number and guild needed");
		}
		authRequests.put(me, body);
		return ok(null);
	}

	/** The cover and video keys must name uploaded files. */
	private JsonObject authVideo(String me, JsonObject body) {
		for (String name : new String[]{"cover", "video"}) {
			if (!files.containsKey(str(body, name))) {
				return fail(1, name + " not uploaded: " + str(body, name));
			}
		}
		authRequests.computeIfAbsent(me, k -> new JsonObject()).add("video", body);
		JsonObject answer = ok(null);
		answer.addProperty("data", str(body, "video"));
		return answer;
	}

	// ---- robot messages and orders

	private JsonObject robotMessages(String me, String since) {
		long after = isEmpty(since) ? 0 : Long.parseLong(since);
		JsonArray list = new JsonArray();
		for (JsonObject m : robotMessages) {
			if (me.equals(str(m, "to")) && Long.parseLong(str(m, "createdAt")) > after) {
				list.add(m);
			}
		}
		return ok(list);
	}

	/** The asking user's orders, only those named when ids are given. */
	private JsonObject orderStates(String me, String ids) {
		List<String> wanted = isEmpty(ids) ? null : Arrays.asList(ids.split(","));
		JsonArray list = new JsonArray();
		for (JsonObject order : orders) {
			if (me.equals(str(order, "uid")) && (wanted == null || wanted.contains(str(order, "id")))) {
				list.add(order);
			}
		}
		return ok(list);
	}

	// ---- plumbing

	private String nextId() {
		return String.valueOf(++lastId);
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("result", 0);
		if (data != null) {
			answer.add("data", data);
		}
		return answer;
	}

	private static JsonObject fail(int result, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("result", result);
		answer.addProperty("message", message);
		return answer;
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int num(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static JsonObject json(byte[] raw) {
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	/** The bytes of part "pic" of a multipart body, or null. */
	private static byte[] filePart(String contentType, byte[] raw) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = "\r\n--" + contentType.substring(at + 9).split(";")[0].replace("\"", "");
		// ISO-8859-1 maps each byte to one char, so the indexes below are byte offsets.
		String text = new String(raw, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"pic\"");
		int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
		int end = start < 0 ? -1 : text.indexOf(boundary, start);
		return end < 0 ? null : Arrays.copyOfRange(raw, start + 4, end);
	}

	private static void reply(HttpExchange exchange, int status, JsonObject answer) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
