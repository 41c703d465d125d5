// Answers of the market-data replacement for equity, SME, indices and charts, computed from the data set.
package stubs.market;

final class EquityRoutes {
    private EquityRoutes() {
    }

    static void register(final MarketDataServer server) {
    }
}
