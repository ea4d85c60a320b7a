package games.dmg.spigotevents.stats;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MapChunker {

    /** Splits the entries in order into maps of at most maxBytes as JSON; a longer entry stands alone. */
    static List<Map<String, Integer>> chunk(Map<String, Integer> entries, int maxBytes) {
        List<Map<String, Integer>> chunks = new ArrayList<>();
        Map<String, Integer> chunk = null;
        int bytes = 0;
        for (Map.Entry<String, Integer> entry : entries.entrySet()) {
            // brace or comma, "key":value; namespaced keys are ASCII with nothing to escape
            int entryBytes = entry.getKey().length() + entry.getValue().toString().length() + 4;
            if (chunk == null || bytes + entryBytes > maxBytes) {
                chunk = new LinkedHashMap<>();
                chunks.add(chunk);
                bytes = 1; // the closing brace
            }
            chunk.put(entry.getKey(), entry.getValue());
            bytes += entryBytes;
        }
        return chunks;
    }
}
