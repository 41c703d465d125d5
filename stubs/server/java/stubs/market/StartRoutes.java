// Start-up answers of the market-data replacement: the version record (App's domain lookup,
// HomeActivity's version check) and the help tour's image list and images.
package stubs.market;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register(final MarketDataServer server) {
        // Records '@'; fields: type, latest version, lowest supported version, store address,
        // message, domain. The domain is this server, so the app's later calls come here.
        server.route("msource/90d/AboutData.aspx", request -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> row : server.data.table("version")) {
                if (row.get("vtype").equalsIgnoreCase(request.get("vtype"))) {
                    out.append(row.get("vtype")).append(',').append(row.get("latest")).append(',')
                            .append(row.get("minimum")).append(',').append(row.get("store")).append(',')
                            .append(row.get("message")).append(',').append(request.base).append('@');
                }
            }
            return out.toString();
        });
        // '#'-separated image addresses, one page each, for the language asked (English when none).
        server.route("msource/90D/getHelpImages.aspx", request -> {
            String language = request.get("ln").isEmpty() ? "en" : request.get("ln");
            List<String> pages = new ArrayList<>();
            for (Map<String, String> row : server.data.table("help")) {
                if (row.get("ln").equals(language)) {
                    pages.add(request.base + "msource/90D/helpImage.aspx?page=" + row.get("page"));
                }
            }
            return String.join("#", pages);
        });
        // One page's image: a PNG in the page's colour.
        server.route("msource/90D/helpImage.aspx", request -> {
            Map<String, String> row = server.data.find("help", "page", request.get("page"));
            BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(Color.decode("#" + row.get("color")));
            g.fillRect(0, 0, 90, 160);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        });
    }
}
