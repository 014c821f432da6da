// Stand-in for the camera maker's firmware-upgrade client (com.utility): JSON requests over a socket. The maker's
// upgrade servers are replaced by one on this machine (127.0.0.1, a free port, started with the first login)
// that answers from the stand-in settings file: the login points at itself; "q_upg_pack" finds the camera's
// type and series by its DID and answers the newest firmware for them and the vendor ("firmware" lines).
package com.utility;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class SE_UpgApi {
	private static ServerSocket ms_server = null;

	/** Sends the JSON request to ip:port (ip null: the login server) and puts the answer, 0-ended, into out.
	 *  The answer's length, or -1 when there is no answer within timeoutMs. */
	public static int upg_sendReq(String ip, int port, String json, byte[] out, int outLen, int timeoutMs) {
		try {
			if (ip == null) {
				ip = "127.0.0.1";
				port = startServer();
			}
			Socket s = new Socket();
			s.connect(new InetSocketAddress(ip, port), timeoutMs);
			s.setSoTimeout(timeoutMs);
			s.getOutputStream().write((json + "\n").getBytes(StandardCharsets.UTF_8));
			s.shutdownOutput();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			InputStream in = s.getInputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;)
				answer.write(buf, 0, n);
			s.close();
			int n = Math.min(answer.size(), outLen - 1);
			System.arraycopy(answer.toByteArray(), 0, out, 0, n);
			out[n] = 0;
			return n;
		} catch (Exception e) {
			System.out.println("SE_UpgApi upg_sendReq: " + e);
			return -1;
		}
	}

	/** The text up to the first 0 byte. */
	public static String bytesToString(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0)
			n++;
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	private static synchronized int startServer() throws Exception {
		if (ms_server == null) {
			final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread t = new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							Socket s = server.accept();
							String req = new BufferedReader(new InputStreamReader(s.getInputStream(),
									StandardCharsets.UTF_8)).readLine();
							OutputStream o = s.getOutputStream();
							o.write(answer(new JSONObject(req), server.getLocalPort()).toString()
									.getBytes(StandardCharsets.UTF_8));
							s.close();
						} catch (Exception e) {
							System.out.println("stand-in upgrade server: " + e);
						}
					}
				}
			}, "stand-in upgrade server");
			t.setDaemon(true);
			t.start();
			ms_server = server;
		}
		return ms_server.getLocalPort();
	}

	private static JSONObject answer(JSONObject req, int port) throws Exception {
		JSONObject a = new JSONObject();
		if (req.optString("request").equals("login"))
			return a.put("status", 0).put("upg_serv_ip", "127.0.0.1").put("upg_serv_port", port);
		String[] cam = null, fw = null;
		ArrayList<String[]> lines = settings();
		for (String[] f : lines)
			if (f.length >= 6 && f[0].equals(req.optString("did")))
				cam = f;
		for (String[] f : lines)
			if (cam != null && f[0].equals("firmware") && f.length >= 8 && f[1].equals(cam[3]) && f[2].equals(cam[4])
					&& f[3].equals(req.optString("manu_id")))
				fw = f;
		String[] v = fw != null ? Arrays.copyOfRange(fw, 2, 8) : new String[] { "", "", "", "", "0", "" };
		int status = !req.optString("request").equals("q_upg_pack") || fw == null ? -2
				: compare(req.optString("fw_version_now"), v[2]) >= 0 ? -4 : 0;
		a.put("status", status).put("fw_version_will", v[2]).put("fw_built_time", v[3])
				.put("fw_size", Integer.parseInt(v[4])).put("fw_crc_value", v[5]);
		a.put("fw_path_on_serv", "/firmware/" + v[0]).put("fw_filename", v[0] + "_" + v[2] + ".bin");
		// where the camera would fetch it (the stand-in camera takes the version without fetching)
		return a.put("ftp_ip", "127.0.0.1").put("ftp_port", 21).put("ftp_username", "anonymous").put("ftp_passwd", "");
	}

	/** Dotted versions compared number by number. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0)
					- (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	/** The lines of the stand-in settings file, split into words. */
	private static ArrayList<String[]> settings() throws Exception {
		ArrayList<String[]> lines = new ArrayList<String[]>();
		BufferedReader r = new BufferedReader(new InputStreamReader(
				SE_UpgApi.class.getResourceAsStream("/standin-cameras.txt"), StandardCharsets.UTF_8));
		for (String line; (line = r.readLine()) != null;)
			if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
				lines.add(line.trim().split("\\s+"));
		r.close();
		return lines;
	}
}
