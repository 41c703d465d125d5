// Answers of the market-data replacement for debt and ETF, computed from the data set.
package stubs.market;

final class DebtRoutes {
    private DebtRoutes() {
    }

    static void register(final MarketDataServer server) {
    }
}
