// The small working replacement for the app's server: the splash logo, the image service, the ad service (a plain stand-in serving its data file's ads and their pages) and the weather.
package mitaza.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

class Common {
	static void register(Server server) {
		server.route("/hotel/common/getLog.html", req -> {
			String[] logo = server.data.first("logo");
			req.reply("<logo>" + Request.tag("imageId", logo[1]) + Request.tag("startTime", logo[2])
					+ Request.tag("endTime", logo[3]) + "</logo>");
		});
		server.route("/hotel/image/getimage.html", Common::image);
		server.route("/hotel/common/getAd.html", req -> {
			StringBuilder xml = new StringBuilder("<adlist>");
			for (int pos = 1; pos <= 5; pos++) {
				xml.append("<item pos=\"").append(pos).append("\">");
				for (String[] ad : server.data.all("ad")) {
					if (ad[1].equals(String.valueOf(pos))) {
						xml.append("<ad>").append(Request.tag("id", ad[2])).append(Request.tag("img", ad[3]))
								.append(Request.tag("url", req.url(ad[4]))).append(Request.tag("content", ad[5])).append("</ad>");
					}
				}
				xml.append("</item>");
			}
			req.reply(xml.append("</adlist>").toString());
		});
		server.route("/hotel/common/ad.html", req -> {
			for (String[] ad : server.data.all("ad")) {
				if (ad[2].equals(req.param("id"))) {
					req.page(ad[5]);
					return;
				}
			}
			req.reply(404, "text/plain", new byte[0]);
		});
		server.route("/hotel/common/getWeather.html", req -> {
			StringBuilder xml = new StringBuilder("<weatherList><weather>").append(Request.tag("city", server.deviceCity[0]));
			for (String[] day : server.data.all("weather")) {
				if (day[1].equals(server.deviceCity[1])) {
					xml.append("<day>").append(Request.tag("hi", day[2])).append(Request.tag("low", day[3]))
							.append(Request.tag("dIcon", day[4])).append(Request.tag("nIcon", day[5]))
							.append(Request.tag("dTianqi", day[6])).append(Request.tag("nTianqi", day[7])).append("</day>");
				}
			}
			req.reply(xml.append("</weather></weatherList>").toString());
		});
	}

	/** The image service's link to the picture of an id "type_number". */
	static String picture(Request req, String id) {
		return req.url("/hotel/image/getimage.html?id=" + id);
	}

	private static void image(Request req) throws IOException {
		String[] id = String.valueOf(req.param("id")).split("_");
		if (id.length != 2 || !id[0].matches("\\d+") || !id[1].matches("\\d+")) {
			req.reply(404, "text/plain", new byte[0]);
			return;
		}
		int type = Integer.parseInt(id[0]);
		BufferedImage img = new BufferedImage(64, type == 1 ? 64 : 40, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((Integer.parseInt(id[1]) * 0.618f + type * 0.25f) % 1, 0.6f, 0.85f);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		req.reply(200, "image/png", png.toByteArray());
	}
}
