// The small working replacement for the app's server: the personal centre: orders, favourites, reviews, cash-back and profile.
package mitaza.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

class Center {
	static void register(Server server) {
		server.route("/hotel/user/getOrders.html", req -> page(req, "orders", server.orders, r -> tags("order", r)));
		server.route("/hotel/user/getCollection.html", req -> page(req, "favorList", server.favourites, r -> tags("favorInfo", r)));
		server.route("/hotel/user/getUserComment.html", req -> page(req, "commentList", server.reviews, r -> Detail.reviewXml(server, r)));
		server.route("/hotel/user/cancelOrder.html", req -> {
			for (Map<String, String> order : server.orders) {
				if (order.get("orderId").equals(req.param("orderId")) && !"1".equals(order.get("isDef"))
						&& !"已取消".equals(order.get("orderStatus"))) {
					order.put("orderStatus", "已取消");
					order.put("isDef", "1");
					req.reply(Request.result(0, "订单已取消"));
					return;
				}
			}
			req.refuse("该订单无法取消");
		});
		server.route("/hotel/user/delCollection.html", req -> {
			server.favourites.removeIf(f -> f.get("username").equals(req.param("username"))
					&& ("-1".equals(req.param("favorId")) || f.get("favorId").equals(req.param("favorId"))));
			req.reply(Request.result(0, "已取消收藏"));
		});
		server.route("/hotel/user/getRefund.html", req -> {
			String[] refund = refund(server, req.param("username"));
			req.reply("<refund>" + Request.tag("total", refund[0]) + Request.tag("available", refund[1]) + "</refund>");
		});
		server.route("/hotel/user/refund.html", req -> {
			String[] refund = refund(server, req.param("username"));
			req.page("<h1>我的返现</h1><p>总返现:￥" + refund[0] + "</p><p>可返现:￥" + refund[1] + "</p>");
		});
		server.route("/hotel/user/setMyInfo.html", req -> {
			try {
				Element posted = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(req.body)).getDocumentElement();
				Map<String, String> user = Users.named(server, posted.getElementsByTagName("username").item(0).getTextContent());
				for (Node field = posted.getFirstChild(); field != null; field = field.getNextSibling()) {
					user.put(field.getNodeName(), field.getTextContent());
				}
				req.reply(Users.xml(user));
			} catch (ParserConfigurationException | SAXException e) {
				throw new IllegalArgumentException(e);
			}
		});
		Map<String, byte[]> avatars = new ConcurrentHashMap<>();
		server.route("/hotel/user/uploadAvatar.html", req -> {
			Map<String, String> user = Users.named(server, req.param("username"));
			String id = String.valueOf(avatars.size() + 1);
			avatars.put(id, req.body);
			user.put("avatarId", req.url("/hotel/user/avatar.html?id=" + id));
			req.reply(Users.xml(user));
		});
		server.route("/hotel/user/avatar.html", req -> req.reply(200, "image/jpeg", avatars.getOrDefault(req.param("id"), new byte[0])));
	}

	/** A page of the user's records of a store, each written by the given form. */
	private static void page(Request req, String root, List<Map<String, String>> store, Function<Map<String, String>, String> form)
			throws IOException {
		List<Map<String, String>> mine = store.stream().filter(r -> r.get("username").equals(req.param("username")))
				.collect(Collectors.toList());
		int onePage = Integer.parseInt(req.param("onePage")), from = (Integer.parseInt(req.param("page")) - 1) * onePage;
		StringBuilder xml = new StringBuilder("<" + root + ">");
		mine.subList(Math.min(from, mine.size()), Math.min(from + onePage, mine.size())).forEach(r -> xml.append(form.apply(r)));
		req.reply(xml.append("</").append(root).append(">").toString());
	}

	/** A record's entries as tags; a value that is XML already is a nested block. */
	private static String tags(String item, Map<String, String> record) {
		StringBuilder xml = new StringBuilder("<" + item + ">");
		record.forEach((k, v) -> xml.append(v.startsWith("<") ? "<" + k + ">" + v + "</" + k + ">" : Request.tag(k, v)));
		return xml.append("</").append(item).append(">").toString();
	}

	/** Total and available cash-back: the rate of the data file on the user's orders not cancelled, available once the stay ended. */
	private static String[] refund(Server server, String username) {
		BigDecimal rate = new BigDecimal(server.data.first("cashback")[1]), total = BigDecimal.ZERO, available = BigDecimal.ZERO;
		for (Map<String, String> order : server.orders) {
			if (order.get("username").equals(username) && !"已取消".equals(order.get("orderStatus"))) {
				BigDecimal back = rate.multiply(new BigDecimal(order.get("orderPrice")));
				total = total.add(back);
				if (order.get("outDate").substring(0, 10).compareTo(LocalDate.now().toString()) < 0) {
					available = available.add(back);
				}
			}
		}
		return new String[] {amount(total), amount(available)};
	}

	private static String amount(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
