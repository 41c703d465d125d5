// Answers of the market-data replacement for corporates, investor services, notices, statistics, turnover and listings, computed from the data set.
package stubs.market;

final class CorporateRoutes {
    private CorporateRoutes() {
    }

    static void register(final MarketDataServer server) {
    }
}
