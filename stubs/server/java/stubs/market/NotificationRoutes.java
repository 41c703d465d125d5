// Answers of the market-data replacement for device registration and the notification
// preference: each call is recorded per device and answered "1" (AppConstants.SERVER_RESPONSE).
package stubs.market;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NotificationRoutes {
    /** Registration id and notification setting per device id, as the app last sent them. */
    static final Map<String, String> REGISTERED = new ConcurrentHashMap<>();
    static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();

    private NotificationRoutes() {
    }

    static void register(final MarketDataServer server) {
        server.route("msource/Device_Registration.aspx", request -> {
            String device = request.get("IMEI");
            if (request.params.containsKey("USERSETTING")) {
                SETTINGS.put(device, request.get("USERSETTING"));
            } else {
                REGISTERED.put(device, request.get("RegID"));
            }
            return device.isEmpty() ? "0" : "1";
        });
    }

    /** The notification setting the device last sent, or null. */
    public static String setting(String device) {
        return SETTINGS.get(device);
    }

    /** The registration id the device last sent, or null. */
    public static String registration(String device) {
        return REGISTERED.get(device);
    }
}
