/* Stand-in for the app's server (see AppServer): the paths of the login, registration, password reset, account info, card list, notices, banners, app version. */
package appserver;

final class SignInRoutes {
    private SignInRoutes() {
    }

    static void register(AppServer s) {
    }
}
