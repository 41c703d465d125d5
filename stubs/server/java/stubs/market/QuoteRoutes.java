// Answers of the market-data replacement for Get Quote, computed from the data set.
package stubs.market;

final class QuoteRoutes {
    private QuoteRoutes() {
    }

    static void register(final MarketDataServer server) {
    }
}
