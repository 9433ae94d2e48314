package com.belrevex.fastaccess.socketclient;

import com.alibaba.fastjson.JSON;
import com.belrevex.fastaccess.socketclient.common.NofityCallback;
import com.belrevex.fataccess.socketcommon.vo.ChargeOrder;
import com.belrevex.fataccess.socketcommon.vo.LoginData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client of the charge server's pay-notify socket. The protocol is one JSON object a line: the
 * client sends its LoginData, then a heartbeat every heartbeatMillis; the server sends each paid
 * order of that user as a ChargeOrder.
 */
public class HClient {

	private final String host;
	private final int port;
	private final LoginData loginData;
	private final long heartbeatMillis;
	private final NofityCallback nofityCallback;

	private volatile boolean stop = false;
	private Socket socket;

	public HClient(String host, int port, LoginData loginData, long heartbeatMillis, NofityCallback nofityCallback) {
		this.host = host;
		this.port = port;
		this.loginData = loginData;
		this.heartbeatMillis = heartbeatMillis;
		this.nofityCallback = nofityCallback;
	}

	public void doInit() throws IOException {
		socket = new Socket();
		socket.setKeepAlive(true);
	}

	/**
	 * Connects and logs in, then hands each order the server sends to the callback until stop() or
	 * the server closes. Blocks the calling thread meanwhile.
	 */
	public void connect() throws IOException {
		try {
			socket.connect(new InetSocketAddress(host, port));
			send(JSON.toJSONString(loginData));
			Thread heartbeat = new Thread("HClient heartbeat") {
				public void run() {
					try {
						while (!stop) {
							Thread.sleep(heartbeatMillis);
							send("{\"heartbeat\":" + System.currentTimeMillis() + "}");
						}
					} catch (Exception e) {
						HClient.this.stop();
					}
				}
			};
			heartbeat.setDaemon(true);
			heartbeat.start();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line;
			while (!stop && (line = in.readLine()) != null) {
				if (line.trim().length() > 0) {
					nofityCallback.callback(JSON.parseObject(line, ChargeOrder.class));
				}
			}
		} finally {
			stop();
		}
	}

	private synchronized void send(String line) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write((line + "\n").getBytes("UTF-8"));
		out.flush();
	}

	public void stop() {
		stop = true;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	public boolean isStop() {
		return stop;
	}

	public LoginData getLoginData() {
		return loginData;
	}

}
