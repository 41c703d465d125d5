// The market-data replacement's data set: every *.csv file of stubs/server/data is one table,
// its first line the column names. Handlers read rows and compute their answers from them.
package stubs.market;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSet {
    private final Map<String, List<Map<String, String>>> tables = new TreeMap<>();

    public static DataSet load(String dir) throws IOException {
        DataSet set = new DataSet();
        File[] files = new File(dir).listFiles((d, name) -> name.endsWith(".csv"));
        if (files == null) {
            throw new IOException("no data set in " + new File(dir).getAbsolutePath());
        }
        for (File file : files) {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            String[] header = lines.get(0).split(",", -1);
            List<Map<String, String>> rows = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] cells = line.split(",", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], i < cells.length ? cells[i].replace(';', ',') : "");
                }
                rows.add(row);
            }
            set.tables.put(file.getName().replace(".csv", ""), rows);
        }
        return set;
    }

    public List<Map<String, String>> table(String name) {
        List<Map<String, String>> rows = tables.get(name);
        return rows == null ? Collections.<Map<String, String>>emptyList() : rows;
    }

    /** The first row whose column equals the value, or null. */
    public Map<String, String> find(String table, String column, String value) {
        for (Map<String, String> row : table(table)) {
            if (value.equalsIgnoreCase(row.get(column))) {
                return row;
            }
        }
        return null;
    }
}
