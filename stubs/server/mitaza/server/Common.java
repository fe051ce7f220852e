// The small working replacement for the app's server: the splash logo and the image service.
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
