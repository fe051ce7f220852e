// The small working replacement for the app's server: one request, its decoded parameters and its reply.
package mitaza.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {
	public final HttpExchange exchange;
	public final byte[] body;
	private final Map<String, String> params = new HashMap<>();

	Request(HttpExchange ex) throws IOException {
		exchange = ex;
		body = ex.getRequestBody().readAllBytes();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			decode(query);
		}
		if (body.length > 0) {
			decode(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void decode(String form) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), unescape(pair.substring(eq + 1)));
			}
		}
	}

	private static String unescape(String value) {
		try {
			return URLDecoder.decode(value, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	public void reply(String xml) throws IOException {
		reply(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
	}

	public void reply(int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The link to a path of this server, under the host that the request was sent to. */
	public String url(String path) {
		return "http://" + header("Host") + path;
	}

	/** Replies with an HTML page of the given body. */
	public void page(String body) throws IOException {
		reply(200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** The result reply with its code and message. */
	public static String result(int code, String msg) {
		return "<result code=\"" + code + "\">" + tag("msg", msg) + "</result>";
	}

	/** Refuses the request with status 543, which the app reads as txke_error, and the message. */
	public void refuse(String msg) throws IOException {
		reply(543, "text/xml; charset=utf-8", result(1, msg).getBytes(StandardCharsets.UTF_8));
	}

	public static String tag(String name, Object value) {
		String text = String.valueOf(value == null ? "" : value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}
}
