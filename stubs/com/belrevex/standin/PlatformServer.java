/*
 * Stand-in for the SDK's platform server (access, charge, BI and the pay-notify socket), a server
 * that can't be had here: plain, in memory, on 127.0.0.1. HTTP on the given port, the pay-notify
 * socket on the next one. It answers what the SDK asks, in the JSON the SDK parses, computing each
 * answer from the request, and keeps what it receives where a test can read it.
 */
package com.belrevex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.fataccess.socketcommon.vo.ChargeOrder;
import com.belrevex.fataccess.socketcommon.vo.LoginData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class PlatformServer {

	/** The newest SDK version code; an older one sent with getInitConfig gets sdkUpdateUrl. */
	public static final int SDK_VERSION_CODE = 26;
	private static final List<String> SERVER_IDS = Arrays.asList("1", "2");

	/** A request as received: the path (a proxied request's host stripped), its params and headers (lower-case names). */
	public static class Request {
		public String method;
		public String path;
		public Map<String, String> params = new HashMap<String, String>();
		public Map<String, String> headers = new HashMap<String, String>();
	}

	private final int port;
	private ServerSocket httpSocket;
	private ServerSocket notifySocket;
	private final AtomicLong ids = new AtomicLong(10000);

	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	/** passport to password */
	public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	/** passport, or channel:channelUid, to uid */
	public final Map<String, Long> uids = new ConcurrentHashMap<String, Long>();
	/** accessToken to uid */
	public final Map<String, Long> tokens = new ConcurrentHashMap<String, Long>();
	/** uid to the servers that user selected */
	public final Map<Long, List<String>> selectedServers = new ConcurrentHashMap<Long, List<String>>();
	public final Map<String, ChargeOrder> orders = new ConcurrentHashMap<String, ChargeOrder>();
	public final Set<String> paidOrders = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/** order id to the callback info saved for it */
	public final Map<String, String> callbackInfos = new ConcurrentHashMap<String, String>();
	/** Values that replace the init config's defaults (payClose, customerService …). */
	public final Map<String, String> initConfig = new ConcurrentHashMap<String, String>();
	/** Paths answered with a failure. */
	public final Set<String> failingPaths = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/** While set, channel logins answer MAINTAINING with this desc. */
	public volatile String maintenance;
	private final Map<Long, Socket> notifyConnections = new ConcurrentHashMap<Long, Socket>();

	public PlatformServer(int port) {
		this.port = port;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + port;
	}

	public void start() throws IOException {
		httpSocket = listen(port);
		notifySocket = listen(port + 1);
		acceptLoop(httpSocket, true);
		acceptLoop(notifySocket, false);
	}

	public void stop() {
		close(httpSocket);
		close(notifySocket);
		for (Socket socket : notifyConnections.values()) {
			close(socket);
		}
		notifyConnections.clear();
	}

	/** The requests received on a path, oldest first. */
	public List<Request> requests(String path) {
		List<Request> result = new ArrayList<Request>();
		for (Request request : requests) {
			if (request.path.equals(path)) {
				result.add(request);
			}
		}
		return result;
	}

	private static ServerSocket listen(int port) throws IOException {
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		return socket;
	}

	private static void close(java.io.Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	private void acceptLoop(final ServerSocket serverSocket, final boolean http) {
		Thread thread = new Thread("stand-in " + serverSocket.getLocalPort()) {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						Thread handler = new Thread("stand-in connection") {
							public void run() {
								if (http) {
									serveHttp(socket);
								} else {
									serveNotify(socket);
								}
							}
						};
						handler.setDaemon(true);
						handler.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	// ---- HTTP: request lines are parsed here, so the unencoded "|" and text the SDK sends pass.

	private void serveHttp(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String[] requestLine = readLine(in).split(" ");
			Request request = new Request();
			request.method = requestLine[0];
			String target = requestLine[1];
			if (target.startsWith("http://")) {
				target = target.substring(target.indexOf('/', "http://".length()));
			}
			int q = target.indexOf('?');
			request.path = q < 0 ? target : target.substring(0, q);
			if (q >= 0) {
				parseParams(target.substring(q + 1), request.params);
			}
			String line;
			while ((line = readLine(in)).length() > 0) {
				int colon = line.indexOf(':');
				request.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			String length = request.headers.get("content-length");
			if (length != null) {
				byte[] body = new byte[Integer.parseInt(length)];
				new DataInputStream(in).readFully(body);
				parseParams(new String(body, "UTF-8"), request.params);
			}
			requests.add(request);
			byte[] answer = answer(request).getBytes("UTF-8");
			OutputStream out = socket.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + answer.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			out.write(answer);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(socket);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}

	private static void parseParams(String query, Map<String, String> params) {
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// not encoded: kept as sent
			}
			String old = params.get(key);
			params.put(key, old == null ? value : old + "," + value);
		}
	}

	private String answer(Request r) throws IOException {
		String p = r.path;
		Map<String, String> in = r.params;
		boolean charge = p.startsWith("/validate_") || p.equals("/saveCallbackInfo.hl");
		if (failingPaths.contains(p)) {
			return charge ? "fail" : fail("FAIL", "stand-in told to fail " + p);
		}
		if (p.equals("/login/getInitConfig.hl")) {
			return ok(initConfig(in));
		} else if (p.equals("/login/register.hl")) {
			String account = in.get("account");
			if (accounts.putIfAbsent(account, in.get("password")) != null) {
				return fail("ACCOUNT_EXIST", "账号已存在");
			}
			uids.put(account, ids.incrementAndGet());
			return ok(null);
		} else if (p.equals("/login/login.hl")) {
			String passport = in.get("passport");
			String password = accounts.get(passport);
			if (password == null || !password.equals(in.get("password"))) {
				return fail("PASSWORD_ERROR", "账号或密码错误");
			}
			return ok(user(uids.get(passport), r.headers.get("channel"), "" + uids.get(passport), passport));
		} else if (p.equals("/login/loginByChannel.hl")) {
			if (maintenance != null) {
				return fail("MAINTAINING", maintenance);
			}
			String sessionId = in.get("sessionId");
			if (sessionId == null || sessionId.length() == 0) {
				return fail("USER_VALIDATE_FAILED", "渠道会话验证失败");
			}
			String channelUid = in.get("channelUid");
			String key = in.get("channel") + ":" + channelUid;
			uids.putIfAbsent(key, ids.incrementAndGet());
			return ok(user(uids.get(key), in.get("channel"), channelUid, in.get("nickName")));
		} else if (p.equals("/login/saveGameInfo.hl") || p.equals("/test/saveClientRealRequestTime.hl")
				|| p.equals("/test/testInvokeMethod.hl")) {
			return ok(null);
		} else if (p.equals("/server/getServerList.hl")) {
			Long uid = tokens.get("" + in.get("accessToken"));
			if (uid == null) {
				return fail("ACCESS_TOKEN_INVALID", "请重新登录");
			}
			List<String> selected = selectedServers.get(uid);
			JSONObject value = new JSONObject();
			value.put("serverList", servers(SERVER_IDS));
			value.put("userServerList", servers(selected == null ? new ArrayList<String>() : selected));
			return ok(value);
		} else if (p.equals("/server/selectServer.hl")) {
			Long uid = tokens.get("" + in.get("accessToken"));
			String serverId = in.get("serverId");
			if (uid == null || !SERVER_IDS.contains(serverId)) {
				return fail("SERVER_NOT_EXIST", "服务器不存在");
			}
			selectedServers.putIfAbsent(uid, new CopyOnWriteArrayList<String>());
			if (!selectedServers.get(uid).contains(serverId)) {
				selectedServers.get(uid).add(serverId);
			}
			return ok(null);
		} else if (p.equals("/validate_belrevex.hl")) {
			ChargeOrder order = new ChargeOrder();
			order.setOrderId("" + ids.incrementAndGet());
			order.setProductId(Integer.valueOf(in.get("productId")));
			order.setAmount(Integer.valueOf(in.get("amount")));
			order.setItemName(in.get("itemName"));
			order.setCallBackInfo(in.get("callBackInfo"));
			// callBackInfo starts with the payer's uid: uid|channelId|…
			order.setUid(Long.valueOf(order.getCallBackInfo().split("\\|")[0]));
			orders.put(order.getOrderId(), order);
			return "ok||" + order.getOrderId();
		} else if (p.startsWith("/validate_")) {
			ChargeOrder order = orders.get("" + in.get("data"));
			if (order == null || !paidOrders.add(order.getOrderId())) {
				return "fail";
			}
			notifyPaid(order);
			return "ok";
		} else if (p.equals("/saveCallbackInfo.hl")) {
			callbackInfos.put(in.get("id"), in.get("callbackInfo"));
			return "ok";
		} else if (p.equals("/tracking/")) {
			// The SDK encodes the JSON itself before the form encoding: it arrives encoded twice.
			in.put("jsonString", URLDecoder.decode("" + in.get("jsonString"), "UTF-8"));
			return "{\"code\":\"SUCCESS\",\"metric\":\"" + in.get("metric") + "\"}";
		}
		return fail("NOT_FOUND", "no such path " + p);
	}

	private JSONObject initConfig(Map<String, String> in) {
		JSONObject value = new JSONObject();
		value.put("channelName.CN", "测试渠道" + in.get("channelId"));
		value.put("biChannel", "bi_" + in.get("channelId"));
		value.put("initParams", "{\"channelId\":" + in.get("channelId") + "}");
		value.put("biGameId", "9001");
		value.put("payClose", "false");
		value.put("clientIp", "127.0.0.1");
		value.put("customerService", "false");
		value.put("clientNotifyServer", "127.0.0.1:" + (port + 1));
		JSONObject account = new JSONObject();
		account.put("androidXgAppid", "2100000001");
		account.put("androidXgAppkey", "STANDINXGKEY");
		value.put("tripartitleAccount", account);
		String sdkVersionCode = in.get("sdkVersionCode");
		if (sdkVersionCode != null && Integer.parseInt(sdkVersionCode) < SDK_VERSION_CODE) {
			value.put("sdkUpdateUrl", getBaseUrl() + "/sdk/fastsdk-" + SDK_VERSION_CODE + ".zip");
		}
		value.putAll(initConfig);
		return value;
	}

	private JSONObject user(Long uid, String channel, String channelUid, String nickName) {
		String accessToken = UUID.randomUUID().toString();
		tokens.put(accessToken, uid);
		JSONObject user = new JSONObject();
		user.put("uid", uid);
		user.put("accessToken", accessToken);
		user.put("channel", channel);
		user.put("channelUid", channelUid);
		user.put("nickName", nickName);
		return user;
	}

	private static List<JSONObject> servers(List<String> serverIds) {
		List<JSONObject> servers = new ArrayList<JSONObject>();
		for (String serverId : serverIds) {
			JSONObject server = new JSONObject();
			server.put("serverId", serverId);
			server.put("serverName", serverId + "区");
			servers.add(server);
		}
		return servers;
	}

	private static String ok(Object value) {
		JSONObject answer = new JSONObject();
		answer.put("code", "SUCCESS");
		answer.put("value", value);
		return answer.toJSONString();
	}

	private static String fail(String code, String desc) {
		JSONObject answer = new JSONObject();
		answer.put("code", code);
		answer.put("group", "FAIL");
		answer.put("desc", desc);
		return answer.toJSONString();
	}

	// ---- The pay-notify socket: one JSON object a line; the first a client sends is its LoginData.

	private void serveNotify(Socket socket) {
		Long uid = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			uid = JSON.parseObject(in.readLine(), LoginData.class).getUid();
			notifyConnections.put(uid, socket);
			while (in.readLine() != null) {
				// heartbeats
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			if (uid != null) {
				notifyConnections.remove(uid, socket);
			}
			close(socket);
		}
	}

	/** Whether a pay-notify client of this user is connected. */
	public boolean isNotifyConnected(Long uid) {
		return notifyConnections.containsKey(uid);
	}

	private void notifyPaid(ChargeOrder order) throws IOException {
		Socket socket = notifyConnections.get(order.getUid());
		if (socket != null) {
			synchronized (socket) {
				OutputStream out = socket.getOutputStream();
				out.write((JSON.toJSONString(order) + "\n").getBytes("UTF-8"));
				out.flush();
			}
		}
	}

}
