// Stand-in backend (see Backend): one request, with parameter names lower-cased because the app
// spells them inconsistently (storeId/StoreId, devid/devId).
package standin.backend;

import java.util.HashMap;
import java.util.Map;

final class Req {

    /** The app's default location (Frankfurt) and distance (10 km) when a request carries none. */
    static final double DEFAULT_LAT = 50.114184, DEFAULT_LNG = 8.678512;
    static final int PAGE_SIZE = 10;
    /** a store's offers come in pages of 60, as many as the store screen shows before it pages */
    static final int STORE_PAGE_SIZE = 60;

    String host = "", path = "", name = "";
    final Map<String, String> params = new HashMap<>();

    String str(String... keys) {
        for (String k : keys) {
            String v = params.get(k.toLowerCase());
            if (v != null)
                return v;
        }
        return null;
    }

    double num(double def, String... keys) {
        String v = str(keys);
        try {
            return v == null || v.trim().isEmpty() ? def : Double.parseDouble(v.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    int integer(int def, String... keys) {
        return (int) num(def, keys);
    }

    boolean bool(String key) {
        return "true".equalsIgnoreCase(str(key));
    }

    double lat() {
        return num(DEFAULT_LAT, "latitude", "strLatitude");
    }

    double lng() {
        return num(DEFAULT_LNG, "longitude", "strLongitude");
    }

    /** Metres (the app sends km x 1000). */
    double perimeter() {
        return num(10000, "perimeter", "strPerimeter");
    }

    /** 1-based page of PAGE_SIZE entries. */
    int page() {
        return Math.max(1, integer(1, "page", "strPage"));
    }
}
