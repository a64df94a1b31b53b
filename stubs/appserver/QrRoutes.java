package appserver;
final class QrRoutes { static void register(AppServer s) {} }
