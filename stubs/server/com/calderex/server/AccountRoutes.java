package com.calderex.server;

/**
 * Stub-server routes of the app's account screens (see StubServer).
 */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(StubServer server) {
    }
}
