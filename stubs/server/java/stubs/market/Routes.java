// Registers each area's routes on the market-data replacement.
package stubs.market;

final class Routes {
    private Routes() {
    }

    static void register(MarketDataServer server) {
        StartRoutes.register(server);
        HomeRoutes.register(server);
        EquityRoutes.register(server);
        DerivativeRoutes.register(server);
        DebtRoutes.register(server);
        CorporateRoutes.register(server);
        QuoteRoutes.register(server);
        PortfolioRoutes.register(server);
        NotificationRoutes.register(server);
    }
}
