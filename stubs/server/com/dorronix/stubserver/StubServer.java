// A small working replacement of the app's server (API.md), for the tests and the start command.
package com.dorronix.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

public class StubServer {
	private static final int PAGE_SIZE = 20;
	private static final long CODE_MILLIS = 10 * 60 * 1000L;

	static class Member {
		long id;
		String account, password, name, head, teamId;
		int sex, height, weight;
		long birthday;
	}

	/** A stored line or ride record: its owner and its fields as they are answered. */
	static class Item {
		Member owner;
		Map<String, Object> data;
	}

	static class Code {
		String code;
		long expires;
	}

	static class ApiError extends RuntimeException {
		final int status;

		ApiError(int status) {
			this.status = status;
		}
	}

	private final HttpServer server;
	private final String baseUrl;
	private final List<Map<String, Object>> greenways, ads, teams;
	private final List<Member> members = new ArrayList<>();
	private final Map<String, Member> sessions = new HashMap<>();
	private final Map<String, Code> codes = new HashMap<>();
	private final List<Item> lines = new ArrayList<>();
	private final List<Item> records = new ArrayList<>();
	private final List<String> feedback = new ArrayList<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	@SuppressWarnings("unchecked")
	private StubServer(int port) throws IOException {
		Map<String, Object> seed;
		try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
			seed = new JSONDeserializer<Map<String, Object>>().deserialize(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		greenways = (List<Map<String, Object>>) seed.get("greenways");
		ads = (List<Map<String, Object>>) seed.get("ads");
		teams = (List<Map<String, Object>>) seed.get("teams");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("server: " + s.getBaseUrl());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/") && path.length() > 1) {
				path = path.substring(0, path.length() - 1);
			}
			if (path.startsWith("/img/")) {
				serveImage(ex, path.substring(5));
			} else if (path.equals("/api/uploadimg")) {
				upload(ex);
			} else if (path.equals("/api")) {
				api(ex);
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} finally {
			ex.close();
		}
	}

	// ---- /api ----

	private void api(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equals(ex.getRequestMethod())) {
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		try {
			Object result = call(p.get("module") + "/" + p.get("action"), p);
			answer.put("status", 0);
			if (result != null) {
				answer.put("result", result);
			}
		} catch (ApiError e) {
			answer.put("status", e.status);
		} catch (NumberFormatException e) {
			answer.put("status", 1001);
		}
		String json = new JSONSerializer().exclude("*.class").deepSerialize(answer);
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** Does one module/action; returns its result, or null when the answer is status only. */
	private Object call(String name, Map<String, String> p) {
		Member m;
		switch (name) {
		case "Member/registration": {
			String account = need(p, "account"), password = need(p, "password");
			if (!account.matches("\\d+") && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new ApiError(6006);
			}
			if (findMember(account) != null) {
				throw new ApiError(6007);
			}
			m = new Member();
			m.id = members.size() + 1;
			m.account = account;
			m.password = password;
			members.add(m);
			return map("session_id", newSession(m));
		}
		case "Member/memberLogin": {
			String account = need(p, "account"), password = need(p, "password");
			m = findMember(account);
			if (m == null || !m.password.equals(password)) {
				throw new ApiError(6005);
			}
			return map("session_id", newSession(m));
		}
		case "Member/getMemberInfo":
			m = member(p);
			return map("name", m.name, "head", m.head, "sex", m.sex, "birthday", m.birthday, "height", m.height,
					"weight", m.weight, "team_name", m.teamId == null ? null : findTeam(m.teamId).get("name"));
		case "Member/updateMemberinfo":
			m = member(p);
			m.height = Integer.parseInt(need(p, "height"));
			m.birthday = Long.parseLong(need(p, "birthday"));
			m.weight = Integer.parseInt(need(p, "weight"));
			m.sex = Integer.parseInt(need(p, "sex"));
			m.name = p.get("name");
			m.head = p.get("head");
			return null;
		case "Member/forgotPassword": {
			String account = need(p, "account");
			if (findMember(account) == null) {
				throw new ApiError(6005);
			}
			Code c = new Code();
			c.code = String.format("%06d", random.nextInt(1000000));
			c.expires = System.currentTimeMillis() + CODE_MILLIS;
			codes.put(account, c);
			System.out.println("code for " + account + ": " + c.code);
			return null;
		}
		case "Member/confirmSmsCode":
			checkCode(p);
			return null;
		case "Member/updatePassword": {
			checkCode(p);
			String password = need(p, "password");
			findMember(p.get("account")).password = password;
			return null;
		}
		case "Ad/getAdList": {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> a : ads) {
				list.add(map("img", img(a.get("img")), "title", a.get("title"), "source_id", num(a, "source_id").longValue()));
			}
			return list;
		}
		case "Greenway/getGreenwayList": {
			double lat = dbl(p, "lat"), lng = dbl(p, "lng");
			int order = Integer.parseInt(need(p, "order"));
			List<Map<String, Object>> sorted = new ArrayList<>(greenways);
			if (order == 1) {
				sorted.sort((a, b) -> Long.compare(distanceToStart(a, lat, lng), distanceToStart(b, lat, lng)));
			} else if (order == 2) {
				sorted.sort((a, b) -> Long.compare(num(b, "hot").longValue(), num(a, "hot").longValue()));
			} else if (order == 3) {
				sorted.sort((a, b) -> Double.compare(num(b, "distance").doubleValue(), num(a, "distance").doubleValue()));
			}
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> g : sorted) {
				list.add(greenwaySimple(g));
			}
			return list;
		}
		case "Greenway/getGreenway": {
			long id = Long.parseLong(need(p, "greenway_id"));
			for (Map<String, Object> g : greenways) {
				if (num(g, "greenway_id").longValue() == id) {
					Map<String, Object> d = greenwaySimple(g);
					d.put("introduction", g.get("introduction"));
					d.put("path", g.get("path"));
					return d;
				}
			}
			throw new ApiError(1002);
		}
		case "Line/addLine": {
			m = member(p);
			Map<String, Object> d = map("line_id", (long) lines.size() + 1, "name", need(p, "name"));
			addRoute(d, p);
			lines.add(item(m, d));
			return null;
		}
		case "Line/getLineList":
			return page(lines, member(p), p);
		case "Line/getLine": {
			member(p);
			long id = Long.parseLong(need(p, "line_id"));
			for (Item i : lines) {
				if ((Long) i.data.get("line_id") == id) {
					return i.data;
				}
			}
			throw new ApiError(1002);
		}
		case "Line/getNearLine": {
			member(p);
			double lat = dbl(p, "lat"), lng = dbl(p, "lng");
			List<Object> list = new ArrayList<>();
			for (Item i : lines) {
				double startLat = (Double) i.data.get("start_latitude"), startLng = (Double) i.data.get("start_longitude");
				Map<String, Object> d = new LinkedHashMap<>(i.data);
				d.put("address", String.format("%.4f,%.4f", startLat, startLng));
				d.put("head", i.owner.head);
				d.put("juli", (int) meters(lat, lng, startLat, startLng));
				list.add(d);
			}
			return list;
		}
		case "Record/addRecord": {
			m = member(p);
			Map<String, Object> d = map("record_id", (long) records.size() + 1, "name", need(p, "name"),
					"take_time", Long.parseLong(need(p, "take_time")), "speed", dbl(p, "speed"));
			addRoute(d, p);
			records.add(item(m, d));
			return null;
		}
		case "Record/getRecordList":
			return page(records, member(p), p);
		case "Record/getMemberDistance": {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Member each : members) {
				list.add(map("member_name", displayName(each), "head", each.head, "distance", rideDistance(each)));
			}
			list.sort((a, b) -> Double.compare((Double) b.get("distance"), (Double) a.get("distance")));
			return list;
		}
		case "Team/getTeamList": {
			member(p);
			String part = p.get("teamname");
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> t : teams) {
				String teamName = (String) t.get("name");
				if (part == null || teamName.contains(part)) {
					double sum = 0;
					for (Member each : teamMembers((String) t.get("team_id"))) {
						sum += rideDistance(each);
					}
					list.add(map("team_id", t.get("team_id"), "name", teamName, "logo", img(t.get("logo")), "tdistance", sum));
				}
			}
			return list;
		}
		case "Team/getTeam": {
			m = member(p);
			Map<String, Object> t = findTeam(need(p, "team_id"));
			List<Object> list = new ArrayList<>();
			for (Member each : teamMembers((String) t.get("team_id"))) {
				list.add(map("name", displayName(each), "head", each.head, "tdistance", rideDistance(each)));
			}
			return map("team_id", t.get("team_id"), "name", t.get("name"), "logo", img(t.get("logo")),
					"member_flag", t.get("team_id").equals(m.teamId) ? 1 : 0, "member", list);
		}
		case "Team/joinTeam":
			m = member(p);
			m.teamId = (String) findTeam(need(p, "team_id")).get("team_id");
			return null;
		case "Team/exitTeam":
			member(p).teamId = null;
			return null;
		case "Feedback/addFeedback": {
			String content = p.get("content");
			if (content == null || content.isEmpty()) {
				throw new ApiError(1001);
			}
			m = sessions.get(p.get("session_id"));
			feedback.add(content);
			System.out.println("feedback from " + (m == null ? "a guest" : m.account) + ": " + content);
			return null;
		}
		default:
			throw new ApiError(1001);
		}
	}

	// ---- helpers of the actions ----

	private static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null) {
			throw new ApiError(1001);
		}
		return v;
	}

	private static double dbl(Map<String, String> p, String key) {
		return Double.parseDouble(need(p, key));
	}

	private static Number num(Map<String, Object> m, String key) {
		return (Number) m.get(key);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	private Member member(Map<String, String> p) {
		Member m = sessions.get(p.get("session_id"));
		if (m == null) {
			throw new ApiError(6008);
		}
		return m;
	}

	private Member findMember(String account) {
		for (Member m : members) {
			if (m.account.equals(account)) {
				return m;
			}
		}
		return null;
	}

	private String newSession(Member m) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, m);
		return id;
	}

	private void checkCode(Map<String, String> p) {
		Code c = codes.get(need(p, "account"));
		if (c == null || !c.code.equals(need(p, "code"))) {
			throw new ApiError(7000);
		}
		if (System.currentTimeMillis() > c.expires) {
			throw new ApiError(7002);
		}
	}

	private static String displayName(Member m) {
		return m.name == null || m.name.isEmpty() ? m.account : m.name;
	}

	private double rideDistance(Member m) {
		double sum = 0;
		for (Item i : records) {
			if (i.owner == m) {
				sum += (Double) i.data.get("distance");
			}
		}
		return sum;
	}

	private Map<String, Object> findTeam(String teamId) {
		for (Map<String, Object> t : teams) {
			if (t.get("team_id").equals(teamId)) {
				return t;
			}
		}
		throw new ApiError(1002);
	}

	private List<Member> teamMembers(String teamId) {
		List<Member> list = new ArrayList<>();
		for (Member m : members) {
			if (teamId.equals(m.teamId)) {
				list.add(m);
			}
		}
		return list;
	}

	private String img(Object file) {
		return baseUrl + "/img/" + file;
	}

	private Map<String, Object> greenwaySimple(Map<String, Object> g) {
		return map("greenway_id", num(g, "greenway_id").longValue(), "name", g.get("name"), "image", img(g.get("image")),
				"created", num(g, "created").longValue(), "distance", num(g, "distance").doubleValue());
	}

	/** Metres from (lat,lng) to the first point of a greenway's path ("lng,lat:..."). */
	private static long distanceToStart(Map<String, Object> g, double lat, double lng) {
		String[] first = ((String) g.get("path")).split(":")[0].split(",");
		return meters(lat, lng, Double.parseDouble(first[1]), Double.parseDouble(first[0]));
	}

	/** Great-circle distance in metres. */
	private static long meters(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	/** The fields that lines and ride records share. */
	private static void addRoute(Map<String, Object> d, Map<String, String> p) {
		d.put("created", System.currentTimeMillis() / 1000);
		d.put("distance", dbl(p, "distance"));
		d.put("start_longitude", dbl(p, "start_longitude"));
		d.put("start_latitude", dbl(p, "start_latitude"));
		d.put("via", p.getOrDefault("via", ""));
		d.put("end_longitude", dbl(p, "end_longitude"));
		d.put("end_latitude", dbl(p, "end_latitude"));
	}

	private static Item item(Member owner, Map<String, Object> data) {
		Item i = new Item();
		i.owner = owner;
		i.data = data;
		return i;
	}

	/** That member's items, newest first, one page of PAGE_SIZE (page counts from 1). */
	private static List<Object> page(List<Item> items, Member m, Map<String, String> p) {
		int skip = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * PAGE_SIZE;
		List<Object> list = new ArrayList<>();
		for (int i = items.size() - 1; i >= 0 && list.size() < PAGE_SIZE; i--) {
			if (items.get(i).owner == m && skip-- <= 0) {
				list.add(items.get(i).data);
			}
		}
		return list;
	}

	// ---- images and HTTP ----

	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		String boundary = type == null || !type.contains("boundary=") ? "" : type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		while (!boundary.isEmpty() && pos >= 0) {
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd);
			if (next < 0) {
				break;
			}
			String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
			if (head.contains("name=\"file\"")) {
				byte[] bytes = Arrays.copyOfRange(body, headEnd + 4, next);
				boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
				String name = "upload" + (uploads.size() + 1) + (png ? ".png" : ".jpg");
				uploads.put(name, bytes);
				send(ex, 200, "text/plain; charset=utf-8", img(name).getBytes(StandardCharsets.UTF_8));
				return;
			}
			pos = next + 2;
		}
		send(ex, 400, "application/json; charset=utf-8", "{\"status\":1001}".getBytes(StandardCharsets.UTF_8));
	}

	private void serveImage(HttpExchange ex, String name) throws IOException {
		byte[] bytes = uploads.get(name);
		if (bytes == null) {
			try (InputStream in = StubServer.class.getResourceAsStream("/img/" + name)) {
				bytes = in == null ? null : in.readAllBytes();
			}
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, URLConnection.guessContentTypeFromName(name), bytes);
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
