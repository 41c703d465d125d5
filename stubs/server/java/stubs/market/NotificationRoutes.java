// Answers of the market-data replacement for device registration and the beacon alert's Sensex record, computed from the data set.
package stubs.market;

final class NotificationRoutes {
    private NotificationRoutes() {
    }

    static void register(final MarketDataServer server) {
    }
}
