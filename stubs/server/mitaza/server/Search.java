// The small working replacement for the app's server: hotel search, price trend, weather, survey and update prompt (home tab).
package mitaza.server;

class Search {
	static void register(Server server) {
	}
}
