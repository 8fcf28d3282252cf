package app.core.data.net.config;

/**
 * Where the server is. A setting: the system property "calderex.baseUrl" overrides the default,
 * which names this machine.
 */
public class ApiConfig {
    public static String BASE_URL = System.getProperty("calderex.baseUrl", "http://localhost:8080");
}
