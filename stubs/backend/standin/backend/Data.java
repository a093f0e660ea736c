// Stand-in backend (see Backend): the small data set it computes its answers from. Cities, reseller
// chains, stores, a product-group tree under root 8, products (brands, sizes, clusters, tags, EANs),
// offers per store with validity relative to today, and one brochure (media) per store whose pages
// carry the store's promotions as frames.
package standin.backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class Data {

    static final class City {
        final String name, zip, state;
        final double lat, lng;

        City(String name, String zip, String state, double lat, double lng) {
            this.name = name; this.zip = zip; this.state = state; this.lat = lat; this.lng = lng;
        }
    }

    static final class Reseller {
        final int id, groupId;
        final String name, icon;

        Reseller(int id, int groupId, String name, String icon) {
            this.id = id; this.groupId = groupId; this.name = name; this.icon = icon;
        }
    }

    static final class Store {
        final int id;
        final Reseller reseller;
        final City city;
        final String street;
        final double lat, lng;

        Store(int id, Reseller reseller, City city, String street, double lat, double lng) {
            this.id = id; this.reseller = reseller; this.city = city; this.street = street; this.lat = lat; this.lng = lng;
        }
    }

    static final class Group {
        final int id, parentId;
        final String name;

        Group(int id, int parentId, String name) {
            this.id = id; this.parentId = parentId; this.name = name;
        }
    }

    static final class Product {
        final int id, size, groupId, cluster;
        final String name, brand, unit, ean;
        final double regular;
        final List<Integer> tags;

        Product(int id, String name, String brand, int size, String unit, int groupId, int cluster, double regular, Integer... tags) {
            this.id = id; this.name = name; this.brand = brand; this.size = size; this.unit = unit; this.groupId = groupId;
            this.cluster = cluster; this.regular = regular; this.tags = Arrays.asList(tags);
            this.ean = ean("400" + String.format("%09d", 1000 + id));
        }

        String fullName() {
            return brand + " " + name + " " + size + " " + unit;
        }
    }

    /** Type codes as AppEnum.PriceType: 1 PromotionPrice, 3 ShelfPrice. Seal as the frames' iP: 0 none, 2 bronze, 3 silver, 4 gold. */
    static final class Offer {
        final int id, type, seal;
        final Product product;
        final Store store;
        final double value, regular;
        final boolean coupon, addition;
        final LocalDate from, to;
        Media media;
        int page = -1, promotionNumber = -1, x, y, w, h;

        Offer(int id, Product product, Store store, int type, double value, double regular, int seal,
              boolean coupon, boolean addition, LocalDate from, LocalDate to) {
            this.id = id; this.product = product; this.store = store; this.type = type; this.value = value;
            this.regular = regular; this.seal = seal; this.coupon = coupon; this.addition = addition;
            this.from = from; this.to = to;
        }

        boolean valid(LocalDate day) {
            return !day.isBefore(from) && !day.isAfter(to);
        }
    }

    /** A brochure of one store; page coordinates are PAGE_W x PAGE_H, FRAMES_PER_PAGE frames per page. */
    static final class Media {
        static final int PAGE_W = 1000, PAGE_H = 1400, FRAMES_PER_PAGE = 4;
        final int id;
        final Store store;
        final String imagePath;
        final LocalDate from, to;
        final List<Offer> offers = new ArrayList<>();
        int pages, frames;

        Media(int id, Store store, LocalDate from, LocalDate to) {
            this.id = id; this.store = store; this.from = from; this.to = to;
            this.imagePath = "media" + id;
        }
    }

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final LocalDate TODAY = LocalDate.now();

    static final List<City> CITIES = Arrays.asList(
            new City("Frankfurt am Main", "60311", "Hessen", 50.114184, 8.678512),
            new City("Offenbach am Main", "63065", "Hessen", 50.100610, 8.766040),
            new City("Darmstadt", "64283", "Hessen", 49.872780, 8.651230),
            new City("Mainz", "55116", "Rheinland-Pfalz", 49.999030, 8.273580));

    static final List<Reseller> RESELLERS = Arrays.asList(
            new Reseller(1, 11, "Frischmarkt", "frischmarkt"),
            new Reseller(2, 12, "Sparkauf", "sparkauf"),
            new Reseller(3, 13, "Bio-Eck", "bioeck"),
            new Reseller(4, 11, "Frischmarkt Express", "frischmarktexpress"));

    static final List<Store> STORES = new ArrayList<>();
    static final List<Group> GROUPS = new ArrayList<>();
    static final List<Product> PRODUCTS = new ArrayList<>();
    static final List<Offer> OFFERS = new ArrayList<>();
    static final List<Media> MEDIA = new ArrayList<>();

    /** Product group root as the app asks for it. */
    static final int ROOT_GROUP = 8;

    static {
        City ffm = CITIES.get(0), of = CITIES.get(1), da = CITIES.get(2), mz = CITIES.get(3);
        Reseller fm = RESELLERS.get(0), sk = RESELLERS.get(1), bio = RESELLERS.get(2), fx = RESELLERS.get(3);
        STORES.addAll(Arrays.asList(
                new Store(1, fm, ffm, "Zeil 90", 50.114900, 8.683300),
                new Store(2, sk, ffm, "Berger Straße 120", 50.121800, 8.697200),
                new Store(3, bio, ffm, "Schweizer Straße 30", 50.102000, 8.680400),
                new Store(4, fx, ffm, "Leipziger Straße 5", 50.120300, 8.651900),
                new Store(5, sk, ffm, "Hanauer Landstraße 200", 50.112400, 8.718300),
                new Store(6, fm, of, "Frankfurter Straße 40", 50.104200, 8.758900),
                new Store(7, bio, of, "Waldstraße 12", 50.098300, 8.770100),
                new Store(8, sk, da, "Rheinstraße 25", 49.872500, 8.645000),
                new Store(9, fm, da, "Elisabethenstraße 8", 49.870800, 8.653500),
                new Store(10, fm, mz, "Große Bleiche 15", 50.001300, 8.267600),
                new Store(11, bio, mz, "Gaustraße 50", 49.996600, 8.275200)));

        GROUPS.addAll(Arrays.asList(
                new Group(ROOT_GROUP, 0, "Alle Produkte"),
                new Group(10, ROOT_GROUP, "Lebensmittel"),
                new Group(11, 10, "Milchprodukte"),
                new Group(12, 10, "Brot & Backwaren"),
                new Group(13, 10, "Obst & Gemüse"),
                new Group(20, ROOT_GROUP, "Getränke"),
                new Group(21, 20, "Kaffee & Tee"),
                new Group(22, 20, "Säfte"),
                new Group(23, 20, "Wasser"),
                new Group(30, ROOT_GROUP, "Drogerie")));

        // tags: 1 Milch, 2 Joghurt, 3 Erdbeere, 4 Brot, 5 Obst, 6 Kaffee, 7 Saft, 8 Orange, 9 Wasser, 10 Duschen, 11 Haare
        PRODUCTS.addAll(Arrays.asList(
                new Product(1, "Frische Vollmilch 3,5%", "Hofgut", 1000, "ml", 11, 1, 1.19, 1),
                new Product(2, "Frische Vollmilch 3,5%", "Hofgut", 500, "ml", 11, 1, 0.75, 1),
                new Product(3, "Joghurt Natur", "Hofgut", 500, "g", 11, 3, 0.99, 2),
                new Product(4, "Fruchtjoghurt Erdbeere", "Alpenrahm", 150, "g", 11, 4, 0.49, 2, 3),
                new Product(5, "Vollkornbrot", "Backstube Mayer", 750, "g", 12, 5, 2.29, 4),
                new Product(6, "Roggenmischbrot", "Backstube Mayer", 1000, "g", 12, 6, 2.69, 4),
                new Product(7, "Äpfel Elstar", "Obsthof Taunus", 1000, "g", 13, 7, 2.49, 5),
                new Product(8, "Bananen", "Tropica", 1000, "g", 13, 8, 1.69, 5),
                new Product(9, "Kaffee Crema ganze Bohne", "Röstwerk", 1000, "g", 21, 9, 13.99, 6),
                new Product(10, "Kaffee Crema ganze Bohne", "Röstwerk", 500, "g", 21, 9, 7.49, 6),
                new Product(11, "Espresso gemahlen", "Röstwerk", 250, "g", 21, 11, 4.49, 6),
                new Product(12, "Orangensaft", "Sonnenhain", 1000, "ml", 22, 12, 1.99, 7, 8),
                new Product(13, "Apfelsaft klar", "Sonnenhain", 1000, "ml", 22, 13, 1.49, 7),
                new Product(14, "Mineralwasser Classic", "Quelltaler", 1500, "ml", 23, 14, 0.59, 9),
                new Product(15, "Duschgel Sport", "Frischwerk", 250, "ml", 30, 15, 1.95, 10),
                new Product(16, "Shampoo Mild", "Frischwerk", 300, "ml", 30, 16, 2.45, 11)));

        // Every store carries most products; price, seal, coupon and addition vary by store and product.
        int priceId = 1000;
        int[] seals = {0, 2, 0, 3, 4};
        for (int i = 0; i < STORES.size(); i++) {
            Store s = STORES.get(i);
            Media m = new Media(100 + s.id, s, TODAY.minusDays(2 + i % 2), TODAY.plusDays(5));
            MEDIA.add(m);
            for (int j = 0; j < PRODUCTS.size(); j++) {
                if ((i + j) % 4 == 3)
                    continue;
                Product p = PRODUCTS.get(j);
                double regular = round(p.regular * (1 + (i % 3) * 0.05));
                boolean promotion = (i + 2 * j) % 5 != 4;
                double value = promotion ? round(regular * (0.70 + ((i * 7 + j * 3) % 20) / 100.0)) : regular;
                Offer o = new Offer(++priceId, p, s, promotion ? 1 : 3, value, regular,
                        promotion ? seals[(i * 3 + j) % seals.length] : 0,
                        promotion && (i + j) % 6 == 0, promotion && (i + 2 * j) % 7 == 1,
                        promotion ? m.from : TODAY.minusDays(30), promotion ? m.to : TODAY.plusDays(60));
                OFFERS.add(o);
                if (promotion)
                    place(m, o);
            }
            // the frames' pages and a back page without frames
            m.pages = Math.max(2, (m.frames + Media.FRAMES_PER_PAGE - 1) / Media.FRAMES_PER_PAGE) + 1;
        }
    }

    /**
     * Puts an offer into the next free frame of its store's brochure: 2 columns x 2 rows per page.
     * Every fifth offer shares the frame before it, so some frames hold two offers.
     */
    private static void place(Media m, Offer o) {
        o.media = m;
        Offer last = m.offers.isEmpty() ? null : m.offers.get(m.offers.size() - 1);
        if (last != null && m.offers.size() % 5 == 4) {
            o.page = last.page;
            o.promotionNumber = last.promotionNumber;
            o.x = last.x; o.y = last.y; o.w = last.w; o.h = last.h;
        } else {
            int n = m.frames++;
            int slot = n % Media.FRAMES_PER_PAGE;
            o.page = n / Media.FRAMES_PER_PAGE + 1;
            o.promotionNumber = n + 1;
            o.w = 440;
            o.h = 620;
            o.x = 40 + (slot % 2) * 480;
            o.y = 50 + (slot / 2) * 670;
        }
        m.offers.add(o);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** EAN-13 check digit for 12 digits. */
    private static String ean(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++)
            sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return twelve + (10 - sum % 10) % 10;
    }

    static Store store(int id) {
        for (Store s : STORES)
            if (s.id == id)
                return s;
        return null;
    }

    static Product product(int id) {
        for (Product p : PRODUCTS)
            if (p.id == id)
                return p;
        return null;
    }

    static Media media(int id) {
        for (Media m : MEDIA)
            if (m.id == id)
                return m;
        return null;
    }

    static Offer offer(int id) {
        for (Offer o : OFFERS)
            if (o.id == id)
                return o;
        return null;
    }

    static Group group(int id) {
        for (Group g : GROUPS)
            if (g.id == id)
                return g;
        return null;
    }

    static List<Group> children(int groupId) {
        List<Group> l = new ArrayList<>();
        for (Group g : GROUPS)
            if (g.parentId == groupId)
                l.add(g);
        return l;
    }

    /** True if group is groupId or lies below it. */
    static boolean inGroup(int group, int groupId) {
        for (Group g = group(group); g != null; g = group(g.parentId))
            if (g.id == groupId)
                return true;
        return false;
    }

    static List<Media> mediaOf(Store s) {
        List<Media> l = new ArrayList<>();
        for (Media m : MEDIA)
            if (m.store == s)
                l.add(m);
        return Collections.unmodifiableList(l);
    }

    /** Metres between two points (haversine). */
    static int distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    static City nearestCity(double lat, double lng) {
        City best = CITIES.get(0);
        for (City c : CITIES)
            if (distance(lat, lng, c.lat, c.lng) < distance(lat, lng, best.lat, best.lng))
                best = c;
        return best;
    }
}
