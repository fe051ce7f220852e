// The small working replacement for the app's server: hotel detail, rooms, pictures, reviews, favourites and the destination search.
package mitaza.server;

class Detail {
	static void register(Server server) {
	}
}
