// The small working replacement for the app's server: hotel search, price trend, weather, survey and update prompt (home tab).
package mitaza.server;

import static mitaza.server.Request.tag;

class Search {
	static void register(Server server) {
		server.route("/hotel/hotel/search.html", req -> req.reply(req.param("page") == null ? Detail.places(server, req) : stopGap(server, req)));
	}

	/** Stop-gap of issue 6 until issue 5's search: the city's hotels, or those within distance km of late/lone, paged. */
	private static String stopGap(Server server, Request req) {
		String[] city = Detail.city(server, req.param("city"));
		String lat = req.param("late") != null ? req.param("late") : city[3], lng = req.param("lone") != null ? req.param("lone") : city[4];
		double km = req.param("late") == null ? 0 : Double.parseDouble(req.param("distance"));
		int onePage = Integer.parseInt(req.param("onePage")), skip = (Integer.parseInt(req.param("page")) - 1) * onePage, n = 0;
		StringBuilder xml = new StringBuilder("<list lat=\"" + lat + "\" lon=\"" + lng + "\">");
		for (String[] h : server.data.all("hotel")) {
			double dy = (Double.parseDouble(h[6]) - Double.parseDouble(lat)) * 111.2;
			double dx = (Double.parseDouble(h[7]) - Double.parseDouble(lng)) * 111.2 * Math.cos(Math.toRadians(Double.parseDouble(lat)));
			if ((city == null || city[2].equals(h[3])) && (km <= 0 || Math.hypot(dx, dy) <= km) && n++ >= skip && n <= skip + onePage) {
				xml.append("<hotel>").append(tag("hotelId", h[1])).append(tag("name", h[2])).append(tag("sowntown", h[8]))
						.append(tag("address", h[9])).append(tag("lat", h[6])).append(tag("lon", h[7])).append(tag("price", h[5]))
						.append(tag("hotelCity", server.data.city(h[3])[0])).append(tag("score", h[10])).append(tag("star", h[4])).append("</hotel>");
			}
		}
		return xml.append("</list>").toString();
	}
}
