/*
 * Holds app-wide host, device filter and page URL settings in static fields; the static block runs
 * after all field initializers, so it replaces the initial apiHost, deviceFilter and apiBaseUrl
 * values.
 */
package app.config;

public class AppConfig {
    public static String apiHost = "https://api-test.service-host.example";

    public static String apiBaseUrl = "1";

    public static String deviceFilter = "";

    public static String baseHost = "http://vendor-site.example";

    /**
     * 打印机地址 (runs and tests on this machine set 127.0.0.1)
     */
    public static String deviceHost = "192.168.1.255";

    /**
     * 使用协议
     */
    public static final String licenseUrl = baseHost + "/license.html";
    /**
     * 隐私声明
     */
    public static final String privacyUrl = baseHost + "/privacy.html";


    static {

        apiHost = baseHost;

        deviceFilter = "SuperInkjetPrinter|^Verification";


        // This uses apiHost after it is reassigned, so apiBaseUrl ends as baseHost plus /api/.
        apiBaseUrl = apiHost + "/api/";
    }
}
