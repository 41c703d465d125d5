// Answers of the market-data replacement for watchlist and portfolio, computed from the data set.
package stubs.market;

final class PortfolioRoutes {
    private PortfolioRoutes() {
    }

    static void register(final MarketDataServer server) {
    }
}
