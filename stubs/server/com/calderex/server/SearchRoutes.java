package com.calderex.server;

/**
 * Stub-server routes of the app's search screens (see StubServer).
 */
final class SearchRoutes {
    private SearchRoutes() {
    }

    static void register(StubServer server) {
    }
}
