// The small working replacement for the app's server: users, kept in memory and found by the device that asks.
package mitaza.server;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

class Users {
	private static final String[] FIELDS = {"username", "nickname", "mobile", "gender", "birthday", "city", "credit",
			"taobaocredit", "email", "note", "password", "id", "score", "level", "faith", "complete", "lianghao",
			"avatarId", "regdate"};
	private static final Map<Server, Users> ALL = Collections.synchronizedMap(new HashMap<>());
	private final Server server;
	private final Map<String, Map<String, String>> byDevice = new HashMap<>();

	private Users(Server server) {
		this.server = server;
	}

	static void register(Server server) {
		Users users = new Users(server);
		ALL.put(server, users);
		server.route("/hotel/user/find_user_1_1.html", req -> req.reply(xml(users.find(req.header("X_Imei")))));
	}

	private synchronized Map<String, String> find(String device) {
		Map<String, String> user = byDevice.get(device);
		if (user == null) {
			user = new LinkedHashMap<>();
			for (String field : FIELDS) {
				user.put(field, "");
			}
			String id = String.valueOf(10001 + byDevice.size());
			user.put("id", id);
			user.put("username", "u" + id);
			user.put("nickname", "旅客" + id);
			user.put("password", String.valueOf(100000 + new Random().nextInt(900000)));
			user.put("gender", "保密");
			user.put("city", server.deviceCity[0]);
			user.put("credit", "0");
			user.put("taobaocredit", "0");
			user.put("score", "0");
			user.put("level", "1");
			user.put("complete", "0");
			user.put("regdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			byDevice.put(device, user);
		}
		return user;
	}

	/** The user of the given name on the given server, or null. */
	static Map<String, String> named(Server server, String username) {
		Users users = ALL.get(server);
		synchronized (users) {
			return users.byDevice.values().stream().filter(u -> u.get("username").equals(username)).findFirst().orElse(null);
		}
	}

	static String xml(Map<String, String> user) {
		StringBuilder sb = new StringBuilder("<user>");
		user.forEach((k, v) -> sb.append(Request.tag(k, v)));
		return sb.append("</user>").toString();
	}
}
