/* Stand-in for the app's server (see AppServer): the paths of the cloud card (HCE): SMS, apply, activation, card key, LUK states, activation proof, delete, remote management. */
package appserver;

final class CloudCardRoutes {
    private CloudCardRoutes() {
    }

    static void register(AppServer s) {
    }
}
