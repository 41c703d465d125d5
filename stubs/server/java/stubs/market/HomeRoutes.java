// Answers of the market-data replacement for the home screen's panels, computed from the data set.
package stubs.market;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(final MarketDataServer server) {
    }
}
