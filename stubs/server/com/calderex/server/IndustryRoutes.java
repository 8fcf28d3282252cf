package com.calderex.server;

/**
 * Stub-server routes of the app's industry screens (see StubServer).
 */
final class IndustryRoutes {
    private IndustryRoutes() {
    }

    static void register(StubServer server) {
    }
}
