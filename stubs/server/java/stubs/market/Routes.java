// Registers each area's routes on the market-data replacement.
package stubs.market;

final class Routes {
    private Routes() {
    }

    static void register(MarketDataServer server) {
        StartRoutes.register(server);
    }
}
