// Answers of the market-data replacement for derivatives, currency, commodity and interest-rate derivatives, computed from the data set.
package stubs.market;

final class DerivativeRoutes {
    private DerivativeRoutes() {
    }

    static void register(final MarketDataServer server) {
    }
}
