package com.calderex.server;

/**
 * Stub-server routes of the app's detail screens (see StubServer).
 */
final class DetailRoutes {
    private DetailRoutes() {
    }

    static void register(StubServer server) {
    }
}
