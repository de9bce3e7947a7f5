/*
 * 相信相帮 的后台替身 (stand-in): the app's real backend (HttpUtil.BASE_URL, /BELIEVE1/...) cannot be
 * had, so this small in-memory server on 127.0.0.1 answers every request the app sends, with the
 * reply classes the app parses (http.rspdata, entity) serialized by Gson. Nothing is persisted.
 * Parameters come from the URL's query string; uploads are the multipart/form-data field "file".
 * The SMS gateway is this server's log: getSmsCode prints the code, and smsCode(phone) returns it.
 * Start: main() (port from -Dbelieve.port, default 18088), or start(port) / stop() in-process.
 */
package com.dorvolin.believe.backend;

import com.dorvolin.believe.entity.Circle;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.http.rspdata.*;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class BackendServer {

	private static final String ROOT = "/BELIEVE1/";
	private static final String APK = "/apk/believe.apk";

	/** An activity as stored: the reply object plus what the reply does not carry. */
	private static class Act {
		RspHuodong h = new RspHuodong();
		String locate;
		List<ParticipatorInfo> participants = new ArrayList<ParticipatorInfo>();
		List<Message> messages = new ArrayList<Message>();
	}

	private static class Circ {
		Circle c = new Circle();
		List<String> members = new ArrayList<String>();
	}

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final HttpServer server;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Act> acts = new LinkedHashMap<String, Act>();
	private final Map<String, Circ> circles = new LinkedHashMap<String, Circ>();
	private final List<String[]> feedbacks = new ArrayList<String[]>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private BackendServer(int port) throws IOException {
		byte[] apk = new byte[64 * 1024];
		random.nextBytes(apk);
		files.put(APK, apk);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a new, empty server on 127.0.0.1:port. */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS code sent to phone, or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("believe.port", 18088);
		start(port);
		System.out.println("backend stand-in on http://127.0.0.1:" + port + ROOT);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] file = path.startsWith(ROOT) ? files.get(path.substring(ROOT.length() - 1)) : null;
			if (file != null) {
				String type = URLConnection.guessContentTypeFromName(path);
				send(ex, 200, type == null ? "application/octet-stream" : type, file);
				return;
			}
			Object reply = path.startsWith(ROOT) ? route(path.substring(ROOT.length()), ex) : null;
			if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				String json = reply instanceof String ? (String) reply : gson.toJson(reply);
				System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + json);
				send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private Object route(String path, HttpExchange ex) throws IOException {
		Map<String, String> p = query(ex.getRequestURI().getRawQuery());
		if (path.startsWith("user/activity/")) {
			User body = gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), User.class);
			return updateUser(path.substring("user/activity/".length()), body.email, body.user_name,
					body.nick_name, body.sex, body.address, null);
		}
		switch (path) {
		case "vercode/getSmsCode.do": {
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(p.get("phone"), code);
			System.out.println("[短信] " + p.get("phone") + " 验证码: " + code);
			return ok(new RspBase(), "验证码已发送");
		}
		case "user/userRegister.do": {
			String phone = p.get("tele");
			if (!codeOk(p, phone)) {
				return fail("验证码错误");
			}
			if (byPhone(phone) != null) {
				return fail("该手机号已注册");
			}
			User u = new User();
			u.user_id = String.valueOf(users.size() + 1);
			u.mobile_no = phone;
			u.password = p.get("pass");
			u.register_time = now();
			users.put(u.user_id, u);
			return userReply(u, "注册成功");
		}
		case "user/userLogin.do": {
			User u = byPhone(p.get("phone"));
			if (u == null) {
				return fail("用户不存在");
			}
			if (!u.password.equals(p.get("pass"))) {
				return fail("密码错误");
			}
			return userReply(u, "登录成功");
		}
		case "user/checkCode.do": {
			if (!codeOk(p, p.get("phone"))) {
				return fail("验证码错误");
			}
			RspCheckCode r = new RspCheckCode();
			r.exist = byPhone(p.get("phone")) != null ? 0 : 1;
			return ok(r, "验证成功");
		}
		case "user/setPsw.do": {
			User u = byPhone(p.get("phone"));
			if (u == null) {
				return fail("用户不存在");
			}
			u.password = p.get("password");
			return userReply(u, "密码设置成功");
		}
		case "user/updateUserMessage.do":
		case "user/updateUserMessageAndHeadImage.do":
			return updateUser(p.get("user_id"), p.get("email"), p.get("user_name"), p.get("nick_name"),
					p.get("sex"), p.get("address"), upload(ex));
		case "user/feedBack.do":
			feedbacks.add(new String[] { p.get("phone"), p.get("email"), p.get("content") });
			return ok(new RspBase(), "感谢您的反馈");
		case "active/addActive.do":
			return addActive(p, upload(ex));
		case "active/findAllActives.do":
			return activities(new RspActivities(), p.get("locate"), null, p);
		case "active/findHotActives.do": {
			RspActivities r = activities(new RspActivities(), "active", null, p);
			r.actives.sort((a, b) -> acts.get(b.act_id).participants.size() - acts.get(a.act_id).participants.size());
			return r;
		}
		case "active/findOff_Active.do":
			return activities(new AdActivities(), "ad", null, p);
		case "user/userInjoinAllActives.do":
			return activities(new RspActivities(), null, a -> joined(a, p.get("user_id")), p);
		case "user/userCreatedAllActives.do":
			return activities(new RspActivities(), null, a -> a.h.uid != null && a.h.uid.equals(p.get("user_id")), p);
		case "active/Active_Details.do": {
			Act a = acts.get(p.get("act_id"));
			if (a == null) {
				return fail("活动不存在");
			}
			RspActivitieDetail r = new RspActivitieDetail();
			r.active = a.h;
			r.message = a.messages;
			r.isJoin = joined(a, p.get("user_id"));
			return ok(r, "查询成功");
		}
		case "user/userAddActive.do":
			return joinActive(p);
		case "active/Act_message.do": {
			Act a = acts.get(p.get("act_id"));
			if (a == null) {
				return fail("活动不存在");
			}
			Message m = new Message();
			m.act_id = a.h.act_id;
			m.user_id = p.get("user_id");
			m.user_name = p.get("user_name");
			m.head_img_url = p.get("head_image");
			m.message = p.get("act_message");
			m.mess_time = now();
			a.messages.add(m);
			RspMessage r = new RspMessage();
			r.message = m;
			return ok(r, "留言成功");
		}
		case "circle/createCircleAndImage.do":
			return createCircle(p, upload(ex));
		case "circle/findAllCircles.do": {
			RspCircle r = new RspCircle();
			r.circles = circles.values().stream().map(this::circleOut).collect(Collectors.toList());
			return ok(r, "查询成功");
		}
		case "circle/CircleDetails.do": {
			Circ c = circles.get(p.get("circle_id"));
			if (c == null) {
				return fail("圈子不存在");
			}
			RspCircleDetail r = new RspCircleDetail();
			r.circle = circleOut(c);
			r.users = c.members.stream().map(id -> pub(users.get(id))).collect(Collectors.toList());
			r.isJoin = c.members.contains(p.get("user_id"));
			return ok(r, "查询成功");
		}
		case "user/userAddCiecle.do": {
			Circ c = circles.get(p.get("circle_id"));
			if (c == null) {
				return fail("圈子不存在");
			}
			if (users.get(p.get("user_id")) == null) {
				return fail("用户不存在");
			}
			if (c.members.contains(p.get("user_id"))) {
				return fail("您已加入该圈子");
			}
			c.members.add(p.get("user_id"));
			c.c.circle_number = c.members.size();
			return ok(new RspBase(), "加入圈子成功");
		}
		case "update.txt": {
			Map<String, Object> ver = new LinkedHashMap<String, Object>();
			ver.put("verCode", 2); // newer than the manifest's versionCode
			ver.put("apkurl", "http://" + ex.getRequestHeaders().getFirst("Host") + ROOT + APK.substring(1));
			return gson.toJson(new Object[] { ver });
		}
		default:
			return null;
		}
	}

	private Object updateUser(String id, String email, String name, String nick, String sex, String address, String head) {
		User u = users.get(id);
		if (u == null) {
			return fail("用户不存在");
		}
		u.email = email != null ? email : u.email;
		u.user_name = name != null ? name : u.user_name;
		u.nick_name = nick != null ? nick : u.nick_name;
		u.sex = sex != null ? sex : u.sex;
		u.address = address != null ? address : u.address;
		u.head_img_url = head != null ? head : u.head_img_url;
		return userReply(u, "修改成功");
	}

	private Object addActive(Map<String, String> p, String image) {
		Act a = new Act();
		RspHuodong h = a.h;
		h.act_id = String.valueOf(acts.size() + 1);
		h.uid = p.get("uid");
		h.act_name = p.get("Act_name");
		h.act_details = p.get("Act_details");
		h.act_nature = p.get("Act_nature");
		h.act_organizer = p.get("Act_organizer");
		h.act_state = p.get("Act_state");
		h.act_starTime = p.get("Act_startTime");
		h.act_stopTime = p.get("Act_stopTime");
		h.act_logo = p.get("Act_logo");
		h.is_private = p.get("is_private");
		h.is_check = p.get("is_check");
		h.act_sum = p.get("Act_sum");
		h.act_province = p.get("Act_province");
		h.act_downtown = p.get("Act_downtown");
		h.act_district = p.get("Act_district");
		h.act_Detailed_Address = p.get("Act_detailed_address");
		h.act_img_url = image;
		h.act_createTime = now();
		h.act_number = "0";
		a.locate = p.get("locate");
		acts.put(h.act_id, a);
		return ok(new RspBase(), "活动发布成功");
	}

	private Object joinActive(Map<String, String> p) {
		Act a = acts.get(p.get("act_id"));
		if (a == null) {
			return fail("活动不存在");
		}
		if (users.get(p.get("user_id")) == null) {
			return fail("用户不存在");
		}
		if (joined(a, p.get("user_id"))) {
			return fail("您已报名该活动");
		}
		ParticipatorInfo pi = new ParticipatorInfo();
		pi.act_id = a.h.act_id;
		pi.user_id = p.get("user_id");
		pi.participatorName = p.get("ParticipatorName");
		pi.participatorTele = p.get("ParticipatorTele");
		pi.participatorAddress = p.get("ParticipatorAddess");
		pi.join_Time = now();
		a.participants.add(pi);
		a.h.act_number = String.valueOf(a.participants.size());
		RspJoinActive r = new RspJoinActive();
		r.Participator = pi;
		return ok(r, "报名成功");
	}

	private Object createCircle(Map<String, String> p, String image) {
		if (users.get(p.get("user_id")) == null) {
			return fail("用户不存在");
		}
		Circ c = new Circ();
		c.c.circle_id = String.valueOf(circles.size() + 1);
		c.c.user_id = p.get("user_id");
		c.c.circle_name = p.get("circle_name");
		c.c.circle_class = p.get("circle_class");
		c.c.circle_details = p.get("circle_details");
		c.c.circle_goalnumber = p.get("circle_goalnumber");
		c.c.circle_peopleNumber = p.get("circle_peopleNumber");
		c.c.circle_share = p.get("circle_share");
		c.c.circle_shareAct = p.get("circle_shareAct");
		c.c.circle_img_url = image;
		c.members.add(c.c.user_id);
		c.c.circle_number = c.members.size();
		circles.put(c.c.circle_id, c);
		return ok(new RspBase(), "圈子创建成功");
	}

	/** The activities with that locate (null: any) that pass extra (null: all) and the area/nature filters. */
	private <T extends RspBase> T activities(T r, String locate, Predicate<Act> extra, Map<String, String> p) {
		List<RspHuodong> list = new ArrayList<RspHuodong>();
		for (Act a : acts.values()) {
			if (match(locate, a.locate) && (extra == null || extra.test(a))
					&& match(p.get("act_province"), a.h.act_province) && match(p.get("act_downtown"), a.h.act_downtown)
					&& match(p.get("act_district"), a.h.act_district) && match(p.get("act_nature"), a.h.act_nature)) {
				list.add(a.h);
			}
		}
		if (r instanceof AdActivities) {
			((AdActivities) r).actives = list;
		} else {
			((RspActivities) r).actives = list;
		}
		return ok(r, "查询成功");
	}

	private static boolean match(String want, String have) {
		return want == null || want.isEmpty() || want.equals(have);
	}

	private static boolean joined(Act a, String userId) {
		return a.participants.stream().anyMatch(pi -> pi.user_id.equals(userId));
	}

	private Circle circleOut(Circ c) {
		User creator = users.get(c.c.user_id);
		c.c.head_img_url = creator == null ? null : creator.head_img_url;
		return c.c;
	}

	private User byPhone(String phone) {
		return users.values().stream().filter(u -> u.mobile_no.equals(phone)).findFirst().orElse(null);
	}

	private boolean codeOk(Map<String, String> p, String phone) {
		return p.get("code") != null && p.get("code").equals(smsCodes.get(phone));
	}

	/** A copy of the user without the password. */
	private User pub(User u) {
		User copy = gson.fromJson(gson.toJson(u), User.class);
		copy.password = null;
		return copy;
	}

	private RspUser userReply(User u, String msg) {
		RspUser r = new RspUser();
		r.user = pub(u);
		return ok(r, msg);
	}

	private static <T extends RspBase> T ok(T r, String msg) {
		r.err_code = "0";
		r.err_msg = msg;
		return r;
	}

	private static RspBase fail(String msg) {
		RspBase r = new RspBase();
		r.err_code = "1";
		r.err_msg = msg;
		return r;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> p = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				p.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** Stores the multipart field "file" as /upload/{n}.{ext} and returns that path, or null without one. */
	private String upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data")) {
			return null;
		}
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		// ISO-8859-1 maps every byte to one char and back, so the file's bytes survive the split
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0 || !part.substring(0, end).contains("name=\"file\"")) {
				continue;
			}
			String head = part.substring(0, end);
			int fn = head.indexOf("filename=\"");
			String name = fn < 0 ? "" : head.substring(fn + 10, head.indexOf('"', fn + 10));
			String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
			String path = "/upload/" + files.size() + ext; // the apk is in files too: uploads count 1, 2, ...
			files.put(path, part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			return path;
		}
		return null;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
