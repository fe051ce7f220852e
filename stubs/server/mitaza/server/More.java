// The small working replacement for the app's server: feedback, partner app links, downloads (paced, with Range) and redirects.
package mitaza.server;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

class More {
	private static final int CHUNK = 4096, PACE_MS = 100;

	static void register(Server server) {
		server.route("/hotel/huodong/feedback.html", req -> {
			Map<String, String> feedback = new LinkedHashMap<>();
			feedback.put("content", req.param("content"));
			feedback.put("mobile", req.param("mobile"));
			server.feedback.add(feedback);
			req.reply(Request.result(0, "ok"));
		});
		server.route("/hotel/common/getProductDown.html", req -> {
			for (String[] product : server.data.all("product")) {
				if (product[1].equals(req.param("type"))) {
					req.reply("<product>" + Request.tag("name", product[2]) + Request.tag("url",
							req.url("/hotel/common/download/" + product[3])) + "</product>");
					return;
				}
			}
			req.reply(200, "text/xml", new byte[0]);
		});
		server.route("/hotel/common/redirect.html", req -> {
			String url = req.param("url");
			if (url == null || url.isEmpty()) {
				req.reply(404, "text/plain", new byte[0]);
				return;
			}
			req.exchange.getResponseHeaders().set("Location", url);
			req.reply(302, "text/plain", new byte[0]);
		});
		for (String[] file : server.data.all("download")) {
			server.route("/hotel/common/download/" + file[1], req -> download(req, file[1], Integer.parseInt(file[2])));
		}
	}

	/** Sends the file from the offset that a "Range: bytes=N-" asks for (206), else whole (200), a chunk at a time. */
	private static void download(Request req, String name, int size) throws IOException {
		String range = req.header("Range");
		int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
		if (from >= size) {
			req.exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
			req.reply(416, "text/plain", new byte[0]);
			return;
		}
		if (from > 0) {
			req.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
		}
		req.exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		req.exchange.sendResponseHeaders(from > 0 ? 206 : 200, size - from);
		try (OutputStream out = req.exchange.getResponseBody()) {
			for (int pos = from; pos < size; pos += CHUNK) {
				byte[] chunk = new byte[Math.min(CHUNK, size - pos)];
				for (int i = 0; i < chunk.length; i++) {
					chunk[i] = (byte) ((pos + i) * 31 + name.hashCode());
				}
				out.write(chunk);
				out.flush();
				Thread.sleep(PACE_MS);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
