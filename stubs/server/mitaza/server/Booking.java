// The small working replacement for the app's server: orders, contacts, the guarantee rule and the car service.
package mitaza.server;

class Booking {
	static void register(Server server) {
	}
}
