// The small working replacement for the app's server: the personal centre: orders, favourites, reviews, cash-back and profile.
package mitaza.server;

class Center {
	static void register(Server server) {
	}
}
