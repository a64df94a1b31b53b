/* Stand-in for the app's server (see AppServer): the paths of the pay codes, merchants, QR payments, QR cancel, payee look-up. */
package appserver;

final class QrRoutes {
    private QrRoutes() {
    }

    static void register(AppServer s) {
    }
}
