// The small working replacement for the app's server: hotel search (and the destination search's hand-off), price trend, survey and update prompt (home tab).
package mitaza.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class Search {
	private static final int ID = 1, NAME = 2, CITY = 3, STAR = 4, PRICE = 5, LAT = 6, LNG = 7, DISTRICT = 8, ADDRESS = 9,
			SCORE = 10, OFFER = 11;

	static void register(Server server) {
		server.route("/hotel/hotel/search.html", req -> {
			if (req.param("page") == null) {
				req.reply(Detail.places(server, req));
			} else {
				search(server, req);
			}
		});
		server.route("/hotel/hotel/getPriceTrend.html", req -> {
			StringBuilder xml = new StringBuilder("<list>");
			List<String[]> hotels = inCity(server, req.param("city"));
			for (String[] range : hotels.isEmpty() ? new ArrayList<String[]>() : server.data.all("range")) {
				long count = hotels.stream().filter(h -> inRange(h[PRICE], range[1])).count();
				xml.append("<trendList>").append(Request.tag("number", count)).append(Request.tag("priceinterval", range[2]))
						.append(Request.tag("srarchprice", range[1])).append("</trendList>");
			}
			req.reply(xml.append("</list>").toString());
		});
		List<String[]> answers = new CopyOnWriteArrayList<>();
		server.route("/hotel/common/getQuestion.html", req -> {
			String[] question = question(server, answers, req.header("X_Imei"));
			StringBuilder xml = new StringBuilder("<survey>");
			if (question != null) {
				xml.append(Request.tag("title", question[3])).append(Request.tag("type", question[2])).append("<selects>");
				for (String[] option : options(server, question)) {
					xml.append("<select>").append(Request.tag("id", option[2])).append(Request.tag("title", option[3])).append("</select>");
				}
				xml.append("</selects>");
			}
			req.reply(xml.append("</survey>").toString());
		});
		server.route("/hotel/user/userQuestion.html", req -> {
			String[] question = question(server, answers, req.header("X_Imei"));
			List<String> ids = new ArrayList<>();
			for (String id : String.valueOf(req.param("ids")).split(",")) {
				if (!id.isEmpty()) {
					ids.add(id);
				}
			}
			boolean valid = question != null && !ids.isEmpty() && (ids.size() == 1 || question[2].equals("1"));
			for (String id : ids) {
				valid = valid && options(server, question).stream().anyMatch(option -> option[2].equals(id));
			}
			if (!valid) {
				req.refuse("请选择问卷的答案");
				return;
			}
			answers.add(new String[] {req.header("X_Imei"), question[1], req.param("username"), String.join(",", ids)});
			req.reply(Request.result(0, "ok"));
		});
	}

	/** Sends the update prompt's header, "version;link;force=N", to an app whose X_Version is older than the data's. */
	static void newVersion(Server server, Request req) {
		for (String[] version : server.data.all("version")) {
			String[] app = String.valueOf(req.header("X_Version")).split("\\."), latest = version[1].split("\\.");
			for (int i = 0; i < Math.max(app.length, latest.length); i++) {
				double mine = i < app.length ? number(app[i]) : 0, newest = i < latest.length ? number(latest[i]) : 0;
				if (mine != newest) {
					if (mine < newest) {
						req.exchange.getResponseHeaders().set("X_NewVersion",
								version[1] + ";" + req.url(version[2]) + ";force=" + version[3]);
					}
					break;
				}
			}
		}
	}

	private static void search(Server server, Request req) throws java.io.IOException {
		String name = req.param("hotelName"), key = req.param("addressKey"), sort = String.valueOf(req.param("sort"));
		double lat = number(req.param("late")), lng = number(req.param("lone")), distance = number(req.param("distance"));
		boolean near = lat != 0 && lng != 0;
		List<String[]> found = new ArrayList<>();
		for (String[] hotel : req.param("city") == null ? server.data.all("hotel") : inCity(server, req.param("city"))) {
			double metres = near ? metres(lat, lng, number(hotel[LAT]), number(hotel[LNG])) : 0;
			if ((name == null || hotel[NAME].contains(name)) && (key == null || (hotel[DISTRICT] + hotel[ADDRESS]).contains(key))
					&& inRange(hotel[STAR], req.param("star")) && inRange(hotel[PRICE], req.param("price"))
					&& (distance <= 0 || metres <= distance * 1000) && stay(req.param("startDate"), req.param("endDate"))) {
				String[] row = Arrays.copyOf(hotel, near ? 13 : 12);
				if (near) {
					row[12] = String.valueOf(Math.round(metres));
				}
				found.add(row);
			}
		}
		int by = sort.equals("1") || sort.equals("2") ? PRICE : sort.equals("3") ? STAR : sort.equals("4") ? SCORE
				: sort.equals("5") && near ? 12 : -1;
		if (by > 0) {
			Comparator<String[]> order = Comparator.comparingDouble(h -> number(h[by]));
			found.sort(sort.equals("1") || sort.equals("5") ? order : order.reversed());
		}
		int onePage = req.param("onePage") == null ? found.size() : (int) number(req.param("onePage"));
		int page = Math.max(1, (int) number(req.param("page")));
		String[] centre = near ? new String[] {null, null, null, String.valueOf(lat), String.valueOf(lng)} : Detail.city(server, req.param("city"));
		StringBuilder xml = new StringBuilder(centre != null ? "<list lat=\"" + centre[3] + "\" lon=\"" + centre[4] + "\">" : "<list>");
		for (String[] hotel : found.subList(Math.min(found.size(), (page - 1) * onePage), Math.min(found.size(), page * onePage))) {
			xml.append(hotelXml(server, req, hotel));
		}
		xml.append("<searchCondition>");
		for (String tag : new String[] {"city", "startDate", "endDate", "distance", "addressKey", "sort", "page", "onePage"}) {
			xml.append(Request.tag(tag, req.param(tag)));
		}
		req.reply(xml.append("</searchCondition></list>").toString());
	}

	/** A hotel row as HotelXmlParser reads it, with its distance when the row carries one after the data's columns. */
	static String hotelXml(Server server, Request req, String[] hotel) {
		return new StringBuilder("<hotel>").append(Request.tag("hotelId", hotel[ID])).append(Request.tag("name", hotel[NAME]))
				.append(Request.tag("sowntown", hotel[DISTRICT])).append(Request.tag("address", hotel[ADDRESS]))
				.append(Request.tag("preferential", hotel[OFFER].equals("-") ? "" : hotel[OFFER]))
				.append(Request.tag("logo", Common.picture(req, "1_" + hotel[ID])))
				.append(Request.tag("lat", hotel[LAT])).append(Request.tag("lon", hotel[LNG])).append(Request.tag("price", hotel[PRICE]))
				.append(Request.tag("hotelCity", server.data.city(hotel[CITY])[0])).append(Request.tag("score", hotel[SCORE]))
				.append(Request.tag("star", hotel[STAR])).append(hotel.length > 12 ? Request.tag("distance", hotel[12]) : "").append("</hotel>")
				.toString();
	}

	static List<String[]> inCity(Server server, String city) {
		String[] row = Detail.city(server, city);
		List<String[]> hotels = new ArrayList<>();
		for (String[] hotel : server.data.all("hotel")) {
			if (row != null && hotel[CITY].equals(row[2])) {
				hotels.add(hotel);
			}
		}
		return hotels;
	}

	/** A range is "-1" (any), "low-high" or a single value. */
	private static boolean inRange(String value, String range) {
		if (range == null || range.equals("-1") || range.isEmpty()) {
			return true;
		}
		String[] bounds = range.split("-");
		double v = number(value);
		return v >= number(bounds[0]) && v <= number(bounds[bounds.length - 1]);
	}

	/** Dates that both parse must make a stay of at least one night. */
	private static boolean stay(String start, String end) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return format.parse(start).before(format.parse(end));
		} catch (ParseException | NullPointerException e) {
			return true;
		}
	}

	private static String[] question(Server server, List<String[]> answers, String device) {
		for (String[] question : server.data.all("question")) {
			if (answers.stream().noneMatch(a -> String.valueOf(a[0]).equals(String.valueOf(device)) && a[1].equals(question[1]))) {
				return question;
			}
		}
		return null;
	}

	private static List<String[]> options(Server server, String[] question) {
		List<String[]> options = new ArrayList<>();
		for (String[] option : server.data.all("option")) {
			if (option[1].equals(question[1])) {
				options.add(option);
			}
		}
		return options;
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}
}
