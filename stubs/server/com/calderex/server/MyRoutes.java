package com.calderex.server;

/**
 * Stub-server routes of the app's my screens (see StubServer).
 */
final class MyRoutes {
    private MyRoutes() {
    }

    static void register(StubServer server) {
    }
}
