/*
 * Stand-in for the app's HTTP server (the PHP backend behind every *.example host, all requests
 * under /e/extend/android/, plus the files it hands out by URL). Test-side code: tests start it
 * in-process; every host name resolves to 127.0.0.1 through stubs/hosts.
 *
 * It reads requests from the socket itself rather than through com.sun.net.httpserver: the JDK's
 * HttpURLConnection (which the app's code runs on here, where Android's stack would percent-encode)
 * sends raw UTF-8 bytes and spaces in the request line wherever the app puts a value in unencoded,
 * and com.sun.net.httpserver answers those with 400.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

public class StubServer {
	/** Every request of the app goes below this path, with or without the trailing slash. */
	static final String PREFIX = "/e/extend/android";

	/** One request: query and body parameters merged (body wins, as in PHP's $_REQUEST). */
	public static class Request {
		public final String path, host;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, List<Upload>> files = new HashMap<>();

		Request(String path, String host) {
			this.path = path;
			this.host = host;
		}

		/** The parameter, or "" when it was not sent. */
		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int intParam(String name, int def) {
			try {
				return Integer.parseInt(p(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public List<Upload> files(String name) {
			List<Upload> l = files.get(name);
			return l == null ? new ArrayList<Upload>() : l;
		}

		/** Full URL of a path on this server, under the host name the client used. */
		public String url(String path) {
			return path == null || path.isEmpty() ? "" : "http://" + host + path;
		}
	}

	public static class Upload {
		public final String filename;
		public final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	public static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		/** JSON with every non-ASCII character escaped (as PHP's json_encode does), so clients decode it alike whatever charset they assume. */
		public static Reply json(int status, JSONObject o) {
			String s = o.toString();
			StringBuilder b = new StringBuilder(s.length());
			for (char c : s.toCharArray()) {
				if (c < 0x80) b.append(c);
				else b.append(String.format("\\u%04x", (int) c));
			}
			return new Reply(status, "application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.US_ASCII));
		}

		public static Reply json(JSONObject o) {
			return json(200, o);
		}
	}

	public interface Action {
		Reply handle(Request r) throws Exception;
	}

	public final Store store;
	/** The routing table: `t` value for index requests, file name (e.g. "asklist.php") for the others. */
	private final Map<String, Action> actions = new HashMap<>();
	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stubserver");
		t.setDaemon(true);
		return t;
	});

	private StubServer(int port, Store store) throws IOException {
		this.store = store;
		ProgramActions.install(this);
		EnglishActions.install(this);
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		// Listens where the JVM's hosts file (jdk.net.hosts.file) points the app's host names.
		socket.bind(new InetSocketAddress(InetAddress.getByName("api.example"), port));
		pool.execute(() -> {
			while (!socket.isClosed()) {
				try {
					Socket s = socket.accept();
					try {
						pool.execute(() -> serve(s));
					} catch (RejectedExecutionException e) {
						s.close(); // stop() came between: the connection drops, as on a server that went down
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port, new Store());
	}

	/** Starts again with the data that a stopped server held (as after the network was down). */
	public static StubServer start(int port, Store store) throws IOException {
		return new StubServer(port, store);
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
	}

	public void on(String key, Action action) {
		actions.put(key, action);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		Thread.currentThread().join();
	}

	private void serve(Socket s) {
		try (Socket c = s) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			String line = readLine(in);
			if (line == null || line.indexOf(' ') < 0) return;
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
				int i = h.indexOf(':');
				if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
			byte[] body = readBody(in, headers);
			// The target runs from the first space to the last one: raw spaces may sit inside it.
			String method = line.substring(0, line.indexOf(' '));
			int end = line.lastIndexOf(' ');
			String target = (end > method.length() ? line.substring(method.length() + 1, end) : line.substring(method.length() + 1)).trim();
			int q = target.indexOf('?');
			String host = headers.containsKey("host") ? headers.get("host") : "www.tutor-app.example";
			Request r = new Request(q < 0 ? target : target.substring(0, q), host);
			if (q >= 0) parseForm(target.substring(q + 1), r.params);
			String type = headers.getOrDefault("content-type", "");
			if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) parseMultipart(body, type, r);
			else if (body.length > 0 && (type.isEmpty() || type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")))
				parseForm(new String(body, StandardCharsets.ISO_8859_1), r.params);
			Reply reply = dispatch(r);
			String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + reply.type
					+ "\r\nContent-Length: " + reply.body.length + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.US_ASCII));
			out.write(reply.body);
			out.flush();
		} catch (IOException e) {
			// client went away
		}
	}

	private Reply dispatch(Request r) {
		try {
			synchronized (store) {
				Store.StoredFile f = store.file(r.path);
				if (f != null) return new Reply(200, f.type, f.data);
				if (r.path.equals(PREFIX) || r.path.startsWith(PREFIX + "/")) {
					String rest = r.path.substring(PREFIX.length()).replaceFirst("^/+", "");
					Action a = actions.get(rest.isEmpty() ? r.p("t") : rest);
					if (a != null) return a.handle(r);
				}
				return Reply.json(404, new JSONObject().put("sccuess", false).put("message", "未知请求"));
			}
		} catch (Exception e) {
			return new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') b.write(c);
		if (c == -1 && b.size() == 0) return null;
		String s = b.toString(StandardCharsets.ISO_8859_1);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (String size = readLine(in); size != null; size = readLine(in)) {
				int n = Integer.parseInt(size.split(";")[0].trim(), 16);
				if (n == 0) {
					while (size != null && !size.isEmpty()) size = readLine(in);
					break;
				}
				b.write(in.readNBytes(n));
				readLine(in);
			}
			return b.toByteArray();
		}
		String len = headers.get("content-length");
		return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
	}

	/** Decodes a query string or url-encoded body: %XX escapes and raw bytes alike are UTF-8. */
	static void parseForm(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			// Parameter names are kept exactly as sent, so "a[]" or "a.b" stays a literal key
			// here, unlike PHP, which builds an array from bracketed names and turns dots and
			// spaces in names into underscores.
			into.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') b.write(' ');
			else if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else b.write(c);
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	private static boolean isHex(String s, int i) {
		return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
	}

	private static void parseMultipart(byte[] body, String type, Request r) {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
		}
		if (boundary == null) return;
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, first, 0);
		if (pos < 0) return;
		pos += first.length;
		while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int start = pos + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) return;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
			String name = attribute(head, "name"), filename = attribute(head, "filename");
			if (name != null) {
				// Every upload under a repeated field name is kept in the list, unlike PHP, where
				// a repeated name without brackets leaves only the last file in $_FILES.
				if (filename != null) r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Upload(filename, data));
				else r.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next + delim.length;
		}
	}

	private static String attribute(String head, String key) {
		for (String h : head.split("\r\n")) {
			if (!h.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
			for (String a : h.split(";")) {
				a = a.trim();
				if (a.startsWith(key + "=")) return a.substring(key.length() + 1).replaceAll("^\"|\"$", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
