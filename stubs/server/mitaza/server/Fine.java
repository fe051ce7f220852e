// The small working replacement for the app's server: boutique hotels, special offers and bulletins.
package mitaza.server;

class Fine {
	static void register(Server server) {
	}
}
