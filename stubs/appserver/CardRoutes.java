/* Stand-in for the app's server (see AppServer): the paths of the card screens: report loss, rename, consume password and limits, agreements, pay order, deposit_url operations. */
package appserver;

final class CardRoutes {
    private CardRoutes() {
    }

    static void register(AppServer s) {
    }
}
