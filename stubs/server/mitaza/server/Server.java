// The small working replacement for the app's server: starts on a port, routes by path, answers with X_Geo.
package mitaza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Server {
	public interface Route {
		void handle(Request req) throws IOException;
	}

	public final Data data;
	public final String[] deviceCity;
	/** The city searches that the boutique screen logs. */
	public final List<String> hotCities = new CopyOnWriteArrayList<>();
	/** What users post, kept in memory: each record's keys are the tags that the app's parser of its list reads, plus "username". */
	public final List<Map<String, String>> orders = new CopyOnWriteArrayList<>(), favourites = new CopyOnWriteArrayList<>(),
			reviews = new CopyOnWriteArrayList<>();
	/** Car-service orders: username, cellphone, type, ext. */
	public final List<Map<String, String>> cars = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
	private final HttpServer http;
	/** Answers requests side by side, so a paced download holds up no other request. */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, Route> routes = new HashMap<>();
	private final String geo;

	public Server(int port) throws IOException {
		data = new Data("stubs/server/data");
		deviceCity = data.city(data.first("device")[1]);
		geo = Base64.getEncoder().encodeToString(String.join(":", deviceCity).getBytes(StandardCharsets.UTF_8));
		Users.register(this);
		Common.register(this);
		Search.register(this);
		Detail.register(this);
		Booking.register(this);
		Center.register(this);
		Fine.register(this);
		More.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	public Server start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			ex.getResponseHeaders().set("X_Geo", geo);
			Route route = routes.get(ex.getRequestURI().getPath());
			Request req = new Request(ex);
			Search.newVersion(this, req);
			if (route == null) {
				req.reply(404, "text/plain", new byte[0]);
			} else {
				route.handle(req);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	public static void main(String[] args) throws IOException {
		Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("server replacement on http://localhost:" + server.getPort());
	}
}
