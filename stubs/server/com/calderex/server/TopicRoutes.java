package com.calderex.server;

/**
 * Stub-server routes of the app's topic screens (see StubServer).
 */
final class TopicRoutes {
    private TopicRoutes() {
    }

    static void register(StubServer server) {
    }
}
