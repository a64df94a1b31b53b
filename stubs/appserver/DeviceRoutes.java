/* Stand-in for the app's server (see AppServer): the paths of the TSM scripts for wristbands (tsm_url). */
package appserver;

final class DeviceRoutes {
    private DeviceRoutes() {
    }

    static void register(AppServer s) {
    }
}
