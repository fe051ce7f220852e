// The small working replacement for the app's server: boutique hotels, special offers and bulletins.
package mitaza.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Fine {
	private final Data data;

	private Fine(Data data) {
		this.data = data;
	}

	static void register(Server server) {
		Fine fine = new Fine(server.data);
		server.route("/hotel/hotel/getBoutiqueCityHotel.html", req -> {
			StringBuilder xml = new StringBuilder("<list>");
			for (String[] city : fine.data.all("city")) {
				int num = fine.boutique(Search.inCity(server, city[1]), null).size();
				if (num > 0) {
					xml.append("<cityNum>").append(Request.tag("city", city[1])).append(Request.tag("number", num))
							.append(Request.tag("img", city[2])).append("</cityNum>");
				}
			}
			req.reply(xml.append("</list>").toString());
		});
		server.route("/hotel/hotel/getBoutique.html", req -> {
			StringBuilder xml = new StringBuilder("<list>");
			for (String[] offer : fine.data.all("offer")) {
				xml.append("<bHotelInfo>").append(Request.tag("type", offer[1])).append(Request.tag("img", Common.picture(req, "2_" + offer[2])))
						.append(Request.tag("content", offer[4])).append("</bHotelInfo>");
			}
			req.reply(xml.append("</list>").toString());
		});
		server.route("/hotel/hotel/getBoutiqueList.html", req -> {
			String type = req.param("type");
			StringBuilder xml = new StringBuilder("<list>");
			List<String[][]> hotels;
			if (type != null) {
				hotels = fine.boutique(fine.data.all("hotel"), type);
				for (String[] offer : fine.data.all("offer")) {
					if (offer[1].equals(type)) {
						xml.append(Request.tag("title", offer[3])).append(Request.tag("content", offer[4]));
					}
				}
			} else {
				hotels = fine.boutique(Search.inCity(server, req.param("city")), null);
			}
			int minId = req.param("minId") == null ? Integer.MAX_VALUE : Integer.parseInt(req.param("minId"));
			int onePage = req.param("onePage") == null ? 10 : Integer.parseInt(req.param("onePage"));
			for (String[][] hotel : hotels) {
				String[] h = hotel[1];
				if (Integer.parseInt(h[1]) < minId && onePage-- > 0) {
					xml.append("<bHotel>").append(Request.tag("hotelId", h[1])).append(Request.tag("img", Common.picture(req, "1_" + h[1])))
							.append(Request.tag("name", h[2])).append(Request.tag("price", h[5])).append(Request.tag("address", h[9]))
							.append("</bHotel>");
				}
			}
			req.reply(xml.append("</list>").toString());
		});
		server.route("/hotel/hotel/getBoutiqueHotelInfo.html", req -> {
			for (String[][] hotel : fine.boutique(fine.data.all("hotel"), null)) {
				String[] h = hotel[1];
				if (h[1].equals(req.param("HotelId"))) {
					StringBuilder xml = new StringBuilder("<hotel>").append(Request.tag("hotelId", h[1])).append(Request.tag("name", h[2]))
							.append(Request.tag("price", h[5])).append(Request.tag("hotelCity", fine.data.city(h[3])[0]))
							.append(Request.tag("address", h[9])).append(Request.tag("lat", h[6])).append(Request.tag("lon", h[7]))
							.append(Request.tag("content", hotel[0][4])).append("<imgList>");
					for (int i = 1; i <= Integer.parseInt(hotel[0][3]); i++) {
						xml.append(Request.tag("img", Common.picture(req, "2_" + h[1] + i)));
					}
					req.reply(xml.append("</imgList></hotel>").toString());
					return;
				}
			}
			req.reply(404, "text/plain", new byte[0]);
		});
		server.route("/hotel/hotel/BoutiqueHotCity.html", req -> {
			if (req.param("key") != null) {
				server.hotCities.add(req.param("key"));
			}
			req.reply(Request.result(0, "ok"));
		});
		server.route("/hotel/hotel/getSpecialHotel.html", req -> {
			int onePage = Integer.parseInt(req.param("onePage"));
			int skip = (Integer.parseInt(req.param("page")) - 1) * onePage;
			StringBuilder xml = new StringBuilder("<hotels>");
			for (String[] h : req.param("city") == null ? fine.data.all("hotel") : Search.inCity(server, req.param("city"))) {
				if (!h[11].equals("-") && skip-- <= 0 && onePage-- > 0) {
					xml.append(Search.hotelXml(server, req, h));
				}
			}
			req.reply(xml.append("</hotels>").toString());
		});
		server.route("/hotel/common/getBulletin.html", req -> {
			StringBuilder xml = new StringBuilder("<list>");
			for (String[] b : fine.data.all("bulletin")) {
				xml.append("<item>").append(Request.tag("id", b[1])).append(Request.tag("type", 0)).append(Request.tag("title", b[3]))
						.append(Request.tag("content", b[4])).append(Request.tag("created", b[2])).append("</item>");
			}
			req.reply(xml.append("</list>").toString());
		});
	}

	/** The boutique hotels among the given hotels as {boutique row, hotel row}, newest (highest id) first, of an offer type where given. */
	private List<String[][]> boutique(List<String[]> hotels, String type) {
		List<String[][]> found = new ArrayList<>();
		for (String[] b : data.all("boutique")) {
			for (String[] h : hotels) {
				if (h[1].equals(b[1]) && (type == null || b[2].equals(type))) {
					found.add(new String[][] {b, h});
				}
			}
		}
		found.sort(Comparator.comparing((String[][] hotel) -> Integer.parseInt(hotel[1][1])).reversed());
		return found;
	}
}
