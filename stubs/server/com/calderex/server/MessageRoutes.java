package com.calderex.server;

/**
 * Stub-server routes of the app's message screens (see StubServer).
 */
final class MessageRoutes {
    private MessageRoutes() {
    }

    static void register(StubServer server) {
    }
}
