package com.calderex.server;

/**
 * Stub-server routes of the app's home screens (see StubServer).
 */
final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(StubServer server) {
    }
}
