package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * 替身后端：代替应用自己的 HTTP 服务器（拿不到），用 JDK 的 com.sun.net.httpserver 在 127.0.0.1:18089
 * （R.string.app_host）上应答。数据只存在内存（Store），每个应答都由存储和请求算出；总是 HTTP 200，
 * 出错时回 {"error":"..."}。各区域的路径类（AccountPaths、RequirementPaths……）用 on() 登记自己的路径。
 * 独立运行：java -cp <classes>:<fastjson> server.StandInServer；测试里用 start() / reset() / stop()。
 */
public class StandInServer {

	/** 与 R.string.app_host 一致 */
	public static final int PORT = 18089;
	public static final String HOST = "http://127.0.0.1:" + PORT;

	/** 一条路径的应答：返回 JSONObject / JSONArray（写成 JSON）或 byte[]（PNG 图片） */
	interface Answer {
		Object answer(Req r) throws Exception;
	}

	/** 解析好的请求：查询串、表单、multipart 字段都在 params 里，上传的文件在 files 里 */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** 带了 userId + userToken 且核对通过时的用户，否则 null */
		public JSONObject user;

		Req(String path) {
			this.path = path;
		}

		/** 参数值，没有时为 "" */
		public String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		public int num(String key, int def) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** 当前的内存数据；reset() 换成空的 */
	public static Store store = new Store();

	/** 路径 -> 应答；以 "/" 结尾的键按前缀匹配 */
	private static final Map<String, Answer> paths = new HashMap<String, Answer>();
	private static HttpServer server;
	private static ExecutorService pool;

	static {
		AccountPaths.register();
		RequirementPaths.register();
		MessagePaths.register();
		DetailPaths.register();
		TaskPaths.register();
		SearchPaths.register();
		SettingPaths.register();
	}

	static void on(String path, Answer answer) {
		paths.put(path, answer);
	}

	static JSONObject error(String message) {
		JSONObject o = new JSONObject();
		o.put("error", message);
		return o;
	}

	public static void main(String[] args) {
		start();
		System.out.println("stand-in server on " + HOST + " (Ctrl-C to stop)");
	}

	/** 在 127.0.0.1:PORT 上启动；已在运行时什么也不做 */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (IOException e) {
			throw new IllegalStateException("port " + PORT + ": " + e, e);
		}
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/", StandInServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server == null) {
			return;
		}
		server.stop(0);
		pool.shutdownNow();
		server = null;
	}

	/** 清空内存数据（测试之间用） */
	public static synchronized void reset() {
		store = new Store();
	}

	private static void handle(HttpExchange ex) throws IOException {
		Object out;
		try {
			Req r = read(ex);
			synchronized (StandInServer.class) {
				out = answer(r);
			}
		} catch (Exception e) {
			out = error("服务器出错：" + e);
		}
		byte[] body;
		if (out instanceof byte[]) {
			body = (byte[]) out;
			ex.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			body = JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		}
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** 找路径，核对 userId + userToken（真服务器也这样；userId 空着或没有的是游客，不核对），再交给路径的应答 */
	private static Object answer(Req r) throws Exception {
		Answer a = paths.get(r.path);
		if (a == null) {
			for (Map.Entry<String, Answer> e : paths.entrySet()) {
				if (e.getKey().endsWith("/") && r.path.startsWith(e.getKey())) {
					a = e.getValue();
				}
			}
		}
		if (a == null) {
			return error("没有这个路径：" + r.path);
		}
		String userId = r.params.get("userId");
		String userToken = r.params.get("userToken");
		if (userId != null && !userId.isEmpty() && userToken != null) {
			JSONObject u = store.users.get(userId);
			if (u == null || !userToken.equals(u.getString("userToken"))) {
				return error("登录已失效，请重新登录");
			}
			r.user = u;
		}
		return a.answer(r);
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req(ex.getRequestURI().getPath());
		form(ex.getRequestURI().getRawQuery(), r.params);
		InputStream in = ex.getRequestBody();
		byte[] body = in.readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/form-data") && m.find()) {
			multipart(body, m.group(1), r);
		} else {
			form(new String(body, StandardCharsets.UTF_8), r.params);
		}
		return r;
	}

	/** a=1&b=2（UTF-8 URL 编码；不合法的 % 原样保留） */
	private static void form(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** multipart/form-data：有 filename 的部分进 files，其余进 params */
	private static void multipart(byte[] body, String boundary, Req r) {
		// ISO-8859-1 让字符和字节一一对应，便于按分隔串切开
		String s = new String(body, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary;
		int at = s.indexOf(sep);
		while (at >= 0 && !s.startsWith("--", at + sep.length())) {
			int start = at + sep.length();
			int next = s.indexOf("\r\n" + sep, start);
			if (next < 0) {
				break;
			}
			String part = s.substring(start, next);
			int blank = part.indexOf("\r\n\r\n");
			if (blank >= 0) {
				String head = part.substring(0, blank);
				byte[] data = part.substring(blank + 4).getBytes(StandardCharsets.ISO_8859_1);
				String name = attribute(head, "name");
				if (attribute(head, "filename") != null) {
					r.files.put(name, data);
				} else if (name != null) {
					r.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			at = next + 2;
		}
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	/** 一张 size x size 的纯色 PNG（RGB），手写 PNG 块，不用 AWT */
	static byte[] png(int size, int rgb) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(pixels);
			for (int y = 0; y < size; y++) {
				z.write(0); // 行过滤：无
				for (int x = 0; x < size; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(ihdr);
			h.writeInt(size);
			h.writeInt(size);
			h.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 位，RGB
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", pixels.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		d.writeInt(data.length);
		d.write(name);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
