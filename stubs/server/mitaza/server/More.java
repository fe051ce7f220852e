// The small working replacement for the app's server: feedback, partner app links, downloads and redirects.
package mitaza.server;

class More {
	static void register(Server server) {
	}
}
