// Stand-in backend (see Backend): the endpoints of /api/, /geo/ and Mail/GeneralNotice. Every answer
// is computed from Data and the request: distance from latitude/longitude, only what lies within the
// perimeter, pages of Req.PAGE_SIZE, filters and sorting as asked, and the state in Users. JSON uses
// the field names of the app's Model classes; enums go by name.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import standin.backend.Data.Media;
import standin.backend.Data.Offer;
import standin.backend.Data.Product;
import standin.backend.Data.Store;
import standin.backend.Users.Entry;
import standin.backend.Users.User;

final class Api {

    private static final Gson GSON = new Gson();
    private static final int MAX_PERIMETER = 50000;

    private final Req r;
    private final User u;
    /** Stores within the perimeter, nearest first, with their distance in metres. */
    private final Map<Store, Integer> near = new LinkedHashMap<>();
    /** Offers valid today in those stores, nearest store first. */
    private final List<Offer> offers = new ArrayList<>();

    private Api(Req r) {
        this.r = r;
        this.u = Users.of(r);
        List<Store> sorted = new ArrayList<>(Data.STORES);
        sorted.sort(Comparator.comparingInt(this::dist));
        for (Store s : sorted)
            if (dist(s) <= r.perimeter())
                near.put(s, dist(s));
        for (Store s : near.keySet())
            for (Offer o : Data.OFFERS)
                if (o.store == s && o.valid(Data.TODAY))
                    offers.add(o);
    }

    /** The answer (String sent as is, anything else as JSON), or null for an unknown endpoint. */
    static Object answer(Req r) {
        return new Api(r).route();
    }

    private Object route() {
        switch (r.name) {
            // geo
            case "getnearbycity": return city(Data.nearestCity(r.lat(), r.lng()));
            case "getcitybypostalcode": return cityByZip(r.str("postalCode"));
            case "getcitiesbyname": return citiesByName(r.str("name"));
            // account, settings, mail
            case "login": {
                String token = Users.logIn(r.str("useremail"), r.str("pw"));
                return token == null ? "false" : o("Token", token).toString();
            }
            // "ok" when the account was created, "exists" when the mail is registered already.
            case "register": return register();
            case "activate": return String.valueOf(Users.activate(r.str("useremail"), r.str("key")));
            case "getuserhomelocation": return o("Latitude", u.homeLat, "Longitude", u.homeLng, "Address", u.homeAddress, "Perimeter", u.homePerimeter);
            case "setnewuserlocation": return setHome();
            case "checkuserhomeperimeter": return String.valueOf(Math.min((int) r.perimeter(), MAX_PERIMETER));
            case "registerfornothificationpost": Users.DEVICES.put(r.str("devid"), r.str("regId")); return "true";
            case "getnothificationsettings": return o("success", Users.NOTIFY.getOrDefault(r.str("devid"), true));
            case "nothificationsettingspost": Users.NOTIFY.put(r.str("devid"), r.bool("activate")); return o("success", true);
            case "generalnotice": Users.mail(r.str("to"), r.str("subject"), r.str("content"), r.str("userAdress")); return "true";
            // offers, media, stores
            case "offersendlessscroll":
            case "offersendlessscrollpost": return map(page(filteredOffers()), this::rac);
            case "mediaendlessscroll":
            case "mediaendlessscrollpostii": return map(page(filteredMedia()), this::media);
            case "getuserlocalstores": return localResellers();
            case "storesendlessscroll": return map(page(sortedStores()), this::quickStore);
            case "currentmediaquick": return map(mediaOf(Data.store(r.integer(-1, "storeId"))), this::media);
            case "storeoffersendlessscroll": return map(page(storeOffers(), Req.STORE_PAGE_SIZE), this::sps);
            case "browsestoreoffersquick": return storeCategories();
            case "map": return map(mapStores(), this::spStore);
            case "getmediainfoquick": return mediaPages(Data.media(r.integer(-1, "mediaid")));
            case "getpageinfoquick": return frames(Data.media(r.integer(-1, "mediaid")), r.integer(1, "page"));
            case "othermedia": return otherMedia(Data.media(r.integer(-1, "mediaid")));
            case "viewpromotionofframequick": return map(byIds(r.str("priceIds")), this::sps);
            // products, groups, search
            case "viewproduct": return viewProduct(Data.product(r.integer(-1, "productId")));
            case "getclusterproducts": return map(page(cluster(Data.product(r.integer(-1, "productId")))), this::spProduct);
            case "getcommontagidsquick": return GSON.toJsonTree(tags(Data.product(r.integer(-1, "productId"))));
            case "searchcommon": return map(page(common()), this::spProduct);
            case "browsegroups": return browseGroups(r.integer(Data.ROOT_GROUP, "groupId"));
            case "viewgroupadv": return map(page(products(p -> Data.inGroup(p.groupId, r.integer(Data.ROOT_GROUP, "groupId")))), this::spProduct);
            case "issearchforstore": return map(storesByName(r.str("query")), this::spStore);
            case "productsearchadv": return map(page(sorted(search(r.str("query")))), this::spProduct);
            case "productsearchean": return map(page(sorted(products(p -> p.ean.equals(r.str("query"))))), this::spProduct);
            case "lookupcluster": return lookup(r.str("startsWith"));
            // favourites and alarms
            case "getfavorites": return favorites();
            case "getpickalarm": return alarms();
            case "setfavorite": return String.valueOf(refExists() && favIds().add(r.integer(-1, "refid")));
            case "deletefavorite": return String.valueOf(favIds().remove(r.integer(-1, "refid")));
            case "setpickalarm": return setAlarm();
            // shopping list
            case "shoppinglist": return shoppingData();
            case "createlistentry": return createEntry();
            case "adduserdata": return addUserData();
            case "setentrychecked": return setChecked();
            case "add":
            case "remove": return changeCount(r.name.equals("add"));
            case "delete": return String.valueOf(u.list.remove(Users.entry(u, r.integer(-1, "ListEntryId"))));
            case "allentriestohhb": return toHousehold(e -> true);
            case "entriestohhb": return toHousehold(e -> e.checked);
            case "optimizeprice": return optimize(near.keySet(), false);
            case "optimizefavourite": return optimize(favStores(), false);
            case "optimizestores": return optimize(near.keySet(), true);
            case "editshoppinglistonestore": {
                Store s = Data.store(r.integer(-1, "storeId"));
                return s == null ? oneStoreCandidates() : optimize(near.containsKey(s) ? Arrays.asList(s) : new ArrayList<>(), false);
            }
            default: return null;
        }
    }

    // ---------------------------------------------------------------- geo and account

    private static JsonObject city(Data.City c) {
        return o("Name", c.name, "PostalCode", c.zip, "State", c.state, "Latitude", c.lat, "Longitude", c.lng);
    }

    /** Exact postcode, else the first city in the same postcode region (first two digits), else {}. */
    private JsonObject cityByZip(String zip) {
        zip = zip == null ? "" : zip.trim();
        for (Data.City c : Data.CITIES)
            if (c.zip.equals(zip))
                return city(c);
        for (Data.City c : Data.CITIES)
            if (zip.length() >= 2 && c.zip.startsWith(zip.substring(0, 2)))
                return city(c);
        return new JsonObject();
    }

    private JsonArray citiesByName(String name) {
        JsonArray a = new JsonArray();
        for (Data.City c : Data.CITIES)
            if (name != null && !name.trim().isEmpty() && c.name.toLowerCase().contains(name.trim().toLowerCase()))
                a.add(o("Latitude", c.lat, "Longitude", c.lng, "Name", c.name, "PostalCode", c.zip));
        return a;
    }

    private String register() {
        if (!Users.register(r.str("useremail"), r.str("pw")))
            return "exists";
        User nu = Users.USERS.computeIfAbsent(r.str("useremail").trim().toLowerCase(), k -> new User());
        // home: the city of plz if given, else the nearest city
        JsonObject home = r.str("plz") != null ? cityByZip(r.str("plz")) : city(Data.nearestCity(r.lat(), r.lng()));
        if (home.has("Name")) {
            nu.homeLat = home.get("Latitude").getAsString();
            nu.homeLng = home.get("Longitude").getAsString();
            nu.homeAddress = home.get("PostalCode").getAsString() + " " + home.get("Name").getAsString();
        }
        nu.homePerimeter = (int) r.perimeter() / 1000;
        return "ok";
    }

    private String setHome() {
        u.homeLat = r.str("latitude");
        u.homeLng = r.str("longitude");
        u.homeAddress = r.str("adress");
        u.homePerimeter = r.integer(0, "perimeter");
        return "true";
    }

    // ---------------------------------------------------------------- offers, media, stores

    private List<Offer> filteredOffers() {
        List<Offer> l = new ArrayList<>();
        boolean coupons = r.bool("mCouponOnly"), additions = r.bool("mAdditionOnly");
        String term = r.str("searchTerm");
        for (Offer o : offers) {
            if (o.type != 1 || !resellerAllowed(o.store))
                continue;
            // the coupon and addition tabs also send sealsOnly; their own flag wins
            if (coupons ? !o.coupon : additions ? !o.addition : r.bool("sealsOnly") && o.seal == 0)
                continue;
            if (r.bool("favouriteStoresOnly") && !u.favStores.contains(o.store.id))
                continue;
            if (r.bool("favouriteProductsOnly") && !u.favProducts.contains(o.product.id))
                continue;
            if (term != null && !term.trim().isEmpty() && !matches(o.product, term))
                continue;
            l.add(o);
        }
        return l;
    }

    /** filter = "a;b;" reseller icon names (IN); isPosFilter true keeps only those, false all but those. */
    private boolean resellerAllowed(Store s) {
        String f = r.str("filter");
        if (f == null || f.replace(";", "").trim().isEmpty())
            return true;
        boolean listed = Arrays.asList(f.split(";")).contains(s.reseller.icon);
        return r.bool("isPosFilter") == listed;
    }

    private List<Media> filteredMedia() {
        List<Media> l = new ArrayList<>();
        for (Store s : near.keySet())
            if (resellerAllowed(s))
                l.addAll(mediaOf(s));
        return l;
    }

    private List<Media> mediaOf(Store s) {
        List<Media> l = new ArrayList<>();
        if (s != null)
            for (Media m : Data.mediaOf(s))
                if (!Data.TODAY.isBefore(m.from) && !Data.TODAY.isAfter(m.to))
                    l.add(m);
        return l;
    }

    private JsonArray localResellers() {
        Set<Data.Reseller> seen = new LinkedHashSet<>();
        for (Store s : near.keySet())
            seen.add(s.reseller);
        JsonArray a = new JsonArray();
        for (Data.Reseller res : seen)
            a.add(o("RN", res.name, "IN", res.icon));
        return a;
    }

    /** sort = Distance (default) / Promotions (most first) / Favourites (favourites first); favoritesOrSimilar keeps favourite stores and their chains. */
    private List<Store> sortedStores() {
        List<Store> l = new ArrayList<>();
        Set<Integer> favChains = new HashSet<>();
        for (Store s : near.keySet())
            if (u.favStores.contains(s.id))
                favChains.add(s.reseller.id);
        for (Store s : near.keySet())
            if (!r.bool("favoritesOrSimilar") || favChains.contains(s.reseller.id))
                l.add(s);
        String sort = String.valueOf(r.str("sort"));
        if (sort.equalsIgnoreCase("Promotions"))
            l.sort(Comparator.comparingInt((Store s) -> -count(s, o -> o.type == 1)).thenComparingInt(this::dist));
        else if (sort.equalsIgnoreCase("Favourites"))
            l.sort(Comparator.comparing((Store s) -> !u.favStores.contains(s.id)).thenComparingInt(this::dist));
        return l;
    }

    /** groupId keeps that group and its children; sealType=favorite keeps the user's favourite products. */
    private List<Offer> storeOffers() {
        Store s = Data.store(r.integer(-1, "storeId"));
        int group = r.integer(-1, "groupId");
        List<Offer> l = new ArrayList<>();
        for (Offer o : offers)
            if (o.store == s && o.type == 1 && (group < 0 || Data.inGroup(o.product.groupId, group))
                    && (!"favorite".equalsIgnoreCase(r.str("sealType")) || u.favProducts.contains(o.product.id)))
                l.add(o);
        l.sort(Comparator.comparingInt((Offer o) -> o.product.groupId).thenComparing(o -> o.product.name));
        return l;
    }

    /** The groups with promotions in the store, as a tree below the root, cou = promotions in the subtree. */
    private JsonObject storeCategories() {
        Store s = Data.store(r.integer(-1, "storeId"));
        JsonObject c = new JsonObject();
        c.add("ProG", storeGroups(Data.ROOT_GROUP, s));
        c.add("GrWFav", GSON.toJsonTree(groupsWithFavorites()));
        return c;
    }

    private JsonArray storeGroups(int parent, Store s) {
        JsonArray a = new JsonArray();
        for (Data.Group g : Data.children(parent)) {
            int cou = 0;
            for (Offer o : offers)
                if (o.store == s && o.type == 1 && Data.inGroup(o.product.groupId, g.id))
                    cou++;
            if (cou == 0)
                continue;
            JsonObject j = o("PrGId", g.id, "PrGName", g.name, "ParGId", g.parentId, "IsLL", Data.children(g.id).isEmpty(), "cou", cou);
            j.add("ChG", storeGroups(g.id, s));
            a.add(j);
        }
        return a;
    }

    private List<Integer> groupsWithFavorites() {
        Set<Integer> ids = new LinkedHashSet<>();
        for (int pid : u.favProducts)
            for (Data.Group g = Data.group(Data.product(pid).groupId); g != null; g = Data.group(g.parentId))
                ids.add(g.id);
        return new ArrayList<>(ids);
    }

    private List<Store> mapStores() {
        List<Store> l = new ArrayList<>();
        int group = r.integer(-1, "resellerGroupId");
        for (Store s : near.keySet())
            if (group <= 0 || s.reseller.groupId == group)
                l.add(s);
        return l;
    }

    private JsonArray mediaPages(Media m) {
        JsonArray a = new JsonArray();
        for (int p = 1; m != null && p <= m.pages; p++)
            a.add(o("PageNumber", p, "Width", Media.PAGE_W, "Height", Media.PAGE_H, "W", Media.PAGE_W, "H", Media.PAGE_H, "P", p));
        return a;
    }

    /** The page's frames; offers sharing a frame (same promotion number) are listed together in PI. */
    private JsonArray frames(Media m, int page) {
        Map<Integer, JsonObject> byNumber = new LinkedHashMap<>();
        if (m != null)
            for (Offer o : m.offers)
                if (o.page == page) {
                    JsonObject f = byNumber.get(o.promotionNumber);
                    if (f == null) {
                        f = o("iP", o.seal, "iF", u.favProducts.contains(o.product.id) ? 5 : 0, "P", page,
                                "PN", o.promotionNumber, "FP", o.page, "X", o.x, "Y", o.y, "W", o.w, "H", o.h);
                        f.add("PI", new JsonArray());
                        byNumber.put(o.promotionNumber, f);
                    }
                    f.getAsJsonArray("PI").add(o.id);
                }
        JsonArray a = new JsonArray();
        byNumber.values().forEach(a::add);
        return a;
    }

    /** OtherMedia: the store's other brochures; OtherResellerMedia: brochures of other stores nearby (maxItems). */
    private JsonObject otherMedia(Media m) {
        JsonArray own = new JsonArray(), others = new JsonArray();
        int max = r.integer(2, "maxItems");
        for (Media x : filteredMedia()) {
            if (m != null && x.store == m.store && x != m)
                own.add(mediaShort(x));
            else if (m != null && x.store != m.store && others.size() < max) {
                Store s = x.store;
                JsonObject st = o("StoreId", s.id, "ResellerName", s.reseller.name, "ResellerId", s.reseller.id, "IconName", s.reseller.icon,
                        "Street", s.street, "City", s.city.name, "Zip", s.city.zip, "Distance", dist(s), "Latitude", s.lat, "Longitude", s.lng,
                        "TotalSealCount", count(s, o -> o.seal > 0), "MediaCount", mediaOf(s).size(), "State", s.city.state);
                others.add(o("Store", st, "Media", mediaShort(x)));
            }
        }
        return o("OtherMedia", own, "OtherResellerMedia", others);
    }

    private JsonObject mediaShort(Media m) {
        int seals = 0;
        for (Offer o : m.offers)
            if (o.seal > 0)
                seals++;
        return o("MediaId", m.id, "MediaType", "Handzettel", "StoreId", m.store.id, "ImagePath", m.imagePath, "Pages", m.pages,
                "PriceCount", m.offers.size(), "TotalSealCount", seals, "ValidFrom", m.from.toString(), "ValidTo", m.to.toString());
    }

    private List<Offer> byIds(String ids) {
        List<Offer> l = new ArrayList<>();
        for (String id : String.valueOf(ids).split(",")) {
            Offer o = id.trim().matches("\\d+") ? Data.offer(Integer.parseInt(id.trim())) : null;
            if (o != null)
                l.add(o);
        }
        return l;
    }

    // ---------------------------------------------------------------- products, groups, search

    private JsonObject viewProduct(Product p) {
        JsonObject v = new JsonObject();
        List<Offer> l = p == null ? new ArrayList<>() : offersOf(p);
        l.sort(Comparator.comparingDouble(o -> o.value));
        JsonArray prices = new JsonArray();
        double nMin = -1, nMax = -1;
        for (Offer o : l) {
            prices.add(spOffer(o));
            nMin = nMin < 0 ? o.regular : Math.min(nMin, o.regular);
            nMax = Math.max(nMax, o.regular);
        }
        double[] st = stats(l);
        put(v, "IsFavorite", p != null && u.favProducts.contains(p.id));
        v.add("SmallPrices", prices);
        put(v, "NormalPriceMin", nMin);
        put(v, "NormalPriceMax", nMax);
        put(v, "MinPrice", st[0]);
        put(v, "MaxPrice", st[1]);
        put(v, "AvgPrice", st[2]);
        put(v, "IsPickAlarm", p != null && active(u.alarms.get("1:" + p.id)));
        put(v, "ClusterEAN", p == null ? "" : p.ean);
        v.add("CommonTagIds", GSON.toJsonTree(tags(p)));
        v.add("ClusterTagIds", GSON.toJsonTree(clusterTags(p)));
        return v;
    }

    private List<Integer> tags(Product p) {
        return p == null ? new ArrayList<>() : p.tags;
    }

    private List<Integer> clusterTags(Product p) {
        Set<Integer> t = new LinkedHashSet<>();
        if (p != null)
            for (Product x : Data.PRODUCTS)
                if (x.cluster == p.cluster)
                    t.addAll(x.tags);
        return new ArrayList<>(t);
    }

    /** The same product in other sizes. */
    private List<Product> cluster(Product p) {
        return products(x -> p != null && x.cluster == p.cluster && x != p);
    }

    /** Products sharing one of commonTagIds, without excludeProductIds. */
    private List<Product> common() {
        Set<String> tags = new HashSet<>(Arrays.asList(String.valueOf(r.str("commonTagIds")).split(",")));
        Set<String> excluded = new HashSet<>(Arrays.asList(String.valueOf(r.str("excludeProductIds")).split(",")));
        return products(p -> !excluded.contains(String.valueOf(p.id)) && p.tags.stream().anyMatch(t -> tags.contains(String.valueOf(t))));
    }

    private List<Product> products(Predicate<Product> which) {
        List<Product> l = new ArrayList<>();
        for (Product p : Data.PRODUCTS)
            if (which.test(p))
                l.add(p);
        return l;
    }

    /** The children of groupId, each with its whole subtree; count = products with offers nearby in the subtree. */
    private JsonObject browseGroups(int groupId) {
        JsonObject c = new JsonObject();
        c.add("ProductGroup", groupTree(groupId));
        c.add("GroupsWithFavorites", GSON.toJsonTree(groupsWithFavorites()));
        return c;
    }

    private JsonArray groupTree(int parent) {
        JsonArray a = new JsonArray();
        for (Data.Group g : Data.children(parent)) {
            int count = 0;
            for (Product p : Data.PRODUCTS)
                if (Data.inGroup(p.groupId, g.id) && !offersOf(p).isEmpty())
                    count++;
            JsonObject j = o("ProductGroupId", g.id, "ProductGroupName", g.name, "ParentGroupId", g.parentId,
                    "IsLeafLevel", Data.children(g.id).isEmpty(), "count", count);
            j.add("ChildGroups", groupTree(g.id));
            a.add(j);
        }
        return a;
    }

    /** Stores whose chain name is in the (upper-cased) query or contains it. */
    private List<Store> storesByName(String query) {
        List<Store> l = new ArrayList<>();
        String q = String.valueOf(query).trim().toUpperCase(Locale.GERMANY);
        for (Store s : near.keySet()) {
            String n = s.reseller.name.toUpperCase(Locale.GERMANY);
            if (!q.isEmpty() && (n.contains(q) || q.contains(n)))
                l.add(s);
        }
        return l;
    }

    private List<Product> search(String query) {
        return products(p -> query != null && !query.trim().isEmpty() && matches(p, query));
    }

    private static boolean matches(Product p, String query) {
        String text = (p.brand + " " + p.name).toLowerCase(Locale.GERMANY);
        for (String w : query.trim().toLowerCase(Locale.GERMANY).split("\\s+"))
            if (!text.contains(w))
                return false;
        return true;
    }

    /** sort: 0 best match (most offers), 1/2 price, 3/4 promotion price, 5/6 base price, 7/8 promotion base price; without a price last. */
    private List<Product> sorted(List<Product> l) {
        int sort = r.integer(0, "sort");
        boolean promo = sort == 3 || sort == 4 || sort == 7 || sort == 8, base = sort >= 5 && sort <= 8, desc = sort % 2 == 0 && sort > 0;
        if (sort <= 0 || sort > 8) {
            l.sort(Comparator.comparingInt((Product p) -> -offersOf(p).size()).thenComparing(p -> p.name));
            return l;
        }
        Map<Product, Double> key = new LinkedHashMap<>();
        for (Product p : l) {
            double min = Double.MAX_VALUE;
            for (Offer o : offersOf(p))
                if (!promo || o.type == 1)
                    min = Math.min(min, base ? o.value / p.size * 1000 : o.value);
            key.put(p, min);
        }
        // products without a matching price stay last in both directions
        l.sort((a, b) -> key.get(a) == Double.MAX_VALUE || key.get(b) == Double.MAX_VALUE
                ? Double.compare(key.get(a) == Double.MAX_VALUE ? 1 : 0, key.get(b) == Double.MAX_VALUE ? 1 : 0)
                : desc ? Double.compare(key.get(b), key.get(a)) : Double.compare(key.get(a), key.get(b)));
        return l;
    }

    /** Product names and brands starting with the text (case-insensitive), at most ten. */
    private JsonArray lookup(String startsWith) {
        Set<String> s = new LinkedHashSet<>();
        String q = String.valueOf(startsWith).trim().toLowerCase(Locale.GERMANY);
        for (Product p : Data.PRODUCTS)
            for (String n : new String[]{p.name, p.brand})
                if (!q.isEmpty() && n.toLowerCase(Locale.GERMANY).startsWith(q) && s.size() < 10)
                    s.add(n);
        return GSON.toJsonTree(s).getAsJsonArray();
    }

    // ---------------------------------------------------------------- favourites and alarms

    private boolean refExists() {
        int id = r.integer(-1, "refid");
        return r.integer(1, "typeid") == 2 ? Data.store(id) != null : Data.product(id) != null;
    }

    private Set<Integer> favIds() {
        return r.integer(1, "typeid") == 2 ? u.favStores : u.favProducts;
    }

    private List<Store> favStores() {
        List<Store> l = new ArrayList<>();
        for (Store s : near.keySet())
            if (u.favStores.contains(s.id))
                l.add(s);
        return l;
    }

    /** Saving = per favourite product the highest normal price nearby minus the lowest promotion price. */
    private JsonObject favorites() {
        JsonArray stores = new JsonArray(), products = new JsonArray();
        double saving = 0;
        int promotions = 0;
        for (int id : u.favStores) {
            Store s = Data.store(id);
            stores.add(o("StoreId", s.id, "ResellerName", s.reseller.name, "ResName", s.reseller.name, "City", s.city.name, "Zip", s.city.zip,
                    "Street", s.street, "Distance", dist(s), "OffersCount", count(s, o -> o.type == 1), "IconName", s.reseller.icon,
                    "GoldSealCount", count(s, o -> o.seal == 4), "SilverSealCount", count(s, o -> o.seal == 3), "BronzeSealCount", count(s, o -> o.seal == 2),
                    "FavoritesCount", favCount(s.id, 2), "FavoritesProductCount", count(s, o -> u.favProducts.contains(o.product.id)),
                    "PriceCount", count(s, o -> true), "CouponCount", count(s, o -> o.coupon), "AdditionCount", count(s, o -> o.addition),
                    "IsPickAlarm", active(u.alarms.get("2:" + s.id))));
        }
        for (int id : u.favProducts) {
            Product p = Data.product(id);
            List<Offer> l = offersOf(p);
            double[] st = stats(l);
            double regMin = -1, regMax = -1, promoMin = -1;
            int promo = 0, coupon = 0, addition = 0, gold = 0, silver = 0, bronze = 0;
            for (Offer o : l) {
                regMin = regMin < 0 ? o.regular : Math.min(regMin, o.regular);
                regMax = Math.max(regMax, o.regular);
                if (o.type == 1) {
                    promo++;
                    promoMin = promoMin < 0 ? o.value : Math.min(promoMin, o.value);
                }
                coupon += o.coupon ? 1 : 0;
                addition += o.addition ? 1 : 0;
                gold += o.seal == 4 ? 1 : 0;
                silver += o.seal == 3 ? 1 : 0;
                bronze += o.seal == 2 ? 1 : 0;
            }
            if (promoMin >= 0)
                saving += regMax - promoMin;
            promotions += promo;
            JsonObject a = u.alarms.get("1:" + id);
            products.add(o("ProductID", p.id, "ProductName", p.fullName(), "BrandName", p.brand, "MinPrice", st[0], "MaxPrice", st[1],
                    "Promotion", promo, "MinRegPrice", regMin, "MaxRegPrice", regMax, "Coupon", coupon, "Addition", addition,
                    "GoldSeal", gold, "SilverSeal", silver, "BronzeSeal", bronze, "IsPickAlarm", active(a), "IsPickAlarmActive", active(a)));
        }
        return o("Stores", stores, "Products", products, "Saving", Math.round(saving * 100) / 100.0, "PromotionCount", promotions);
    }

    /** The alarms with what nearby offers fulfil: CondFul counts the conditions met (promotion, seals, coupon, addition asked for). */
    private JsonObject alarms() {
        JsonArray products = new JsonArray(), stores = new JsonArray();
        for (Map.Entry<String, JsonObject> e : u.alarms.entrySet()) {
            JsonObject a = e.getValue();
            int ref = Integer.parseInt(e.getKey().substring(2));
            boolean gold = flag(a, "SealGold"), silver = flag(a, "SealSilver"), bronze = flag(a, "SealBronze"), coupon = flag(a, "Coupon"), addition = flag(a, "Addition");
            Predicate<Offer> of = e.getKey().startsWith("1:") ? o -> o.product.id == ref : o -> o.store.id == ref;
            int promo = 0, cg = 0, cs = 0, cb = 0, cc = 0, ca = 0;
            double min = -1;
            for (Offer o : offers)
                if (of.test(o) && o.type == 1) {
                    promo++;
                    cg += o.seal == 4 ? 1 : 0;
                    cs += o.seal == 3 ? 1 : 0;
                    cb += o.seal == 2 ? 1 : 0;
                    cc += o.coupon ? 1 : 0;
                    ca += o.addition ? 1 : 0;
                    min = min < 0 ? o.value : Math.min(min, o.value);
                }
            int condFul = (promo > 0 ? 1 : 0) + (gold && cg > 0 ? 1 : 0) + (silver && cs > 0 ? 1 : 0) + (bronze && cb > 0 ? 1 : 0)
                    + (coupon && cc > 0 ? 1 : 0) + (addition && ca > 0 ? 1 : 0);
            if (e.getKey().startsWith("1:")) {
                Product p = Data.product(ref);
                products.add(o("Name", p.fullName(), "FullfilledValue", min, "Value", a.has("Value") ? a.get("Value").getAsDouble() : 0,
                        "ProductId", ref, "HasPromotion", promo > 0, "Promotions", promo, "Addition", addition, "Coupon", coupon,
                        "Cluster", flag(a, "Cluster"), "Common", flag(a, "Common"), "CondFul", condFul, "GoldSeal", gold, "SilverSeal", silver,
                        "BronzeSeal", bronze, "CountGoldSeal", cg, "CountSilverSeal", cs, "CountBronzeSeal", cb, "CountAddition", ca,
                        "CountCoupon", cc, "CountCluster", cluster(p).size(), "CountCommon", commonCount(p)));
            } else {
                Store s = Data.store(ref);
                int favs = count(s, o -> u.favProducts.contains(o.product.id));
                stores.add(o("StoreId", ref, "Name", s.reseller.name, "Distance", dist(s), "PriceCount", count(s, o -> true), "Promotions", promo,
                        "CondFul", condFul, "FavoriteAlarm", flag(a, "FavoriteAlarm"), "CountFavoriteAlarm", favs, "FavoritesProductCount", favs,
                        "NewMedia", !mediaOf(s).isEmpty(), "CountNewMedia", mediaOf(s).size(), "IconName", s.reseller.icon,
                        "ResellerName", s.reseller.name, "City", s.city.name, "Street", s.street, "Zip", s.city.zip,
                        "GoldSeal", gold, "SilverSeal", silver, "BronzeSeal", bronze, "CountGoldSeal", cg, "CountSilverSeal", cs,
                        "CountBronzeSeal", cb, "Coupon", coupon, "Addition", addition, "CountCoupon", cc, "CountAddition", ca));
            }
        }
        return o("Products", products, "Stores", stores);
    }

    private int commonCount(Product p) {
        return products(x -> x != p && x.tags.stream().anyMatch(p.tags::contains)).size();
    }

    private static boolean flag(JsonObject a, String key) {
        return a.has(key) && "true".equalsIgnoreCase(a.get(key).getAsString());
    }

    private static boolean active(JsonObject a) {
        return a != null && flag(a, "IsActive");
    }

    /** alarm = {"RefID":"42","TypeID":"1","IsActive":true,...}; kept per user under typeId:refId. */
    private String setAlarm() {
        JsonObject a = JsonParser.parseString(r.str("alarm")).getAsJsonObject();
        int ref = a.get("RefID").getAsInt();
        if ("2".equals(a.get("TypeID").getAsString()) ? Data.store(ref) == null : Data.product(ref) == null)
            return "false";
        u.alarms.put(a.get("TypeID").getAsString() + ":" + a.get("RefID").getAsString(), a);
        return "true";
    }

    // ---------------------------------------------------------------- shopping list

    private JsonObject shoppingData() {
        JsonArray list = new JsonArray();
        double price = 0, min = 0, max = 0, avg = 0, saving = 0, maxSaving = 0;
        for (Entry e : u.list) {
            list.add(shoppingObj(e));
            if (e.product == null || e.price < 0)
                continue;
            double[] st = stats(offersOf(e.product));
            double regMax = regularMax(e.product);
            price += e.price * e.count;
            min += (st[0] < 0 ? e.price : st[0]) * e.count;
            max += (st[1] < 0 ? e.price : st[1]) * e.count;
            avg += (st[2] < 0 ? e.price : st[2]) * e.count;
            saving += saving(e);
            maxSaving += Math.max(0, regMax - (st[0] < 0 ? e.price : st[0])) * e.count;
        }
        JsonObject chart = o("MaxPrice", round(max), "MinPrice", round(min), "AvgPrice", round(avg), "Price", round(price),
                "Saving", round(saving), "MaxSaving", round(maxSaving));
        return o("ShoppingList", list, "MyChart", chart);
    }

    private JsonObject shoppingObj(Entry e) {
        Offer of = e.offer;
        double[] st = e.product == null ? new double[]{-1, -1, -1} : stats(offersOf(e.product));
        Store s = Data.store(e.storeId);
        return o("Name", e.product == null ? e.text : e.product.fullName(), "UserId", -1, "ChangeDate", e.created, "ListEntryId", e.id,
                "ShoppingListId", 1, "Text", e.text, "RefId", e.product == null ? -1 : e.product.id,
                "RefName", e.product == null ? "" : e.product.fullName(), "Reseller", e.reseller, "Info_PPPriceID", of == null ? -1 : of.id,
                "StoreId", e.storeId, "ListEntryType_2", e.type, "Price", e.price, "MyPrice", e.price < 0 ? -1 : round(e.price * e.count),
                "Saving", round(saving(e)), "AvgPrice", st[2], "MaxPrice", st[1], "MinPrice", st[0], "OtherPricesMinValue", st[0],
                "OtherPricesMaxValue", st[1], "IconName", s == null ? "" : s.reseller.icon, "YpiSealUrl", "", "ProductImage", "",
                "ValidDate", of == null ? "" : of.to.format(Data.DATE), "Count", e.count, "Units", 1, "PurchaseDate", "", "Checked", e.checked,
                "Active", true, "CreateDate", e.created, "GoldSealCount", of != null && of.seal == 4 ? 1 : 0,
                "SilverSealCount", of != null && of.seal == 3 ? 1 : 0, "BronzeSealCount", of != null && of.seal == 2 ? 1 : 0,
                "ValidFrom", of == null ? "" : of.from.format(Data.DATE), "ValidTo", of == null ? "" : of.to.format(Data.DATE),
                "CustomerImagePath", "", "mediaId", of == null || of.media == null ? -1 : of.media.id, "XY", "");
    }

    /** What the entry saves against the highest normal price nearby. */
    private double saving(Entry e) {
        return e.product == null || e.price < 0 ? 0 : Math.max(0, regularMax(e.product) - e.price) * e.count;
    }

    private double regularMax(Product p) {
        double max = p.regular;
        for (Offer o : offersOf(p))
            max = Math.max(max, o.regular);
        return max;
    }

    /** refTyp as AppEnum.ListEntryType code (0, 1 product, 4 promotion, 5 shelf price); price comes as "1,49". */
    private String createEntry() {
        Product p = Data.product(r.integer(-1, "refId"));
        if (p == null)
            return "false";
        Entry e = Users.newEntry(u);
        e.product = p;
        e.offer = Data.offer(r.integer(-1, "info_PPPriceId"));
        e.type = new String[]{"Unknown", "Product", "Tag", "UserProduct", "Promotion", "Shelfprice"}[Math.max(0, Math.min(5, r.integer(0, "refTyp")))];
        e.price = e.offer != null ? e.offer.value : r.num(-1, "price");
        e.storeId = e.offer != null ? e.offer.store.id : r.integer(-1, "StoreId");
        e.reseller = e.offer != null ? e.offer.store.reseller.name : String.valueOf(r.str("reseller"));
        return "true";
    }

    private String addUserData() {
        Entry e = Users.newEntry(u);
        e.type = "UserProduct";
        e.text = String.valueOf(r.str("Product"));
        return "true";
    }

    private String setChecked() {
        Entry e = Users.entry(u, r.integer(-1, "ListEntryId"));
        if (e == null)
            return "false";
        e.checked = r.bool("isChecked");
        return "true";
    }

    /** Add / Remove one piece to the count the app shows (count); the answer is the new count (at least 1). */
    private String changeCount(boolean add) {
        Entry e = Users.entry(u, r.integer(-1, "ListEntryId"));
        if (e == null)
            return "0";
        int n = r.integer(e.count, "count");
        e.count = Math.max(1, n + (add ? 1 : -1));
        return String.valueOf(e.count);
    }

    private String toHousehold(Predicate<Entry> which) {
        List<Entry> moved = new ArrayList<>();
        for (Entry e : u.list)
            if (which.test(e))
                moved.add(e);
        u.list.removeAll(moved);
        u.household.addAll(moved);
        return "true";
    }

    /**
     * Moves each product entry to an offer of one of the given stores: the cheapest one, or with
     * fewStores the store that serves most of the remaining entries first (then the cheaper one).
     */
    private JsonObject optimize(Collection<Store> stores, boolean fewStores) {
        double before = 0, after = 0;
        int changes = 0;
        List<Entry> todo = new ArrayList<>();
        for (Entry e : u.list)
            if (e.product != null) {
                before += saving(e);
                todo.add(e);
            }
        Map<Entry, Offer> chosen = new LinkedHashMap<>();
        if (fewStores) {
            List<Entry> left = new ArrayList<>(todo);
            while (!left.isEmpty()) {
                Store best = null;
                int bestCount = 0;
                double bestTotal = 0;
                for (Store s : stores) {
                    int n = 0;
                    double total = 0;
                    for (Entry e : left) {
                        Offer o = offerIn(e.product, s);
                        if (o != null) {
                            n++;
                            total += o.value * e.count;
                        }
                    }
                    if (n > bestCount || (n == bestCount && n > 0 && total < bestTotal)) {
                        best = s;
                        bestCount = n;
                        bestTotal = total;
                    }
                }
                if (best == null)
                    break;
                for (Entry e : new ArrayList<>(left)) {
                    Offer o = offerIn(e.product, best);
                    if (o != null) {
                        chosen.put(e, o);
                        left.remove(e);
                    }
                }
            }
        } else {
            for (Entry e : todo) {
                Offer cheapest = null;
                for (Store s : stores) {
                    Offer o = offerIn(e.product, s);
                    if (o != null && (cheapest == null || o.value < cheapest.value))
                        cheapest = o;
                }
                if (cheapest != null)
                    chosen.put(e, cheapest);
            }
        }
        Set<Integer> usedStores = new HashSet<>();
        for (Entry e : todo) {
            Offer o = chosen.get(e);
            if (o != null && o != e.offer) {
                changes++;
                e.offer = o;
                e.price = o.value;
                e.storeId = o.store.id;
                e.reseller = o.store.reseller.name;
                e.type = o.type == 1 ? "Promotion" : "Shelfprice";
            }
            after += saving(e);
            if (e.storeId > 0)
                usedStores.add(e.storeId);
        }
        return o("ChangeCount", changes, "SavingsBeforeOptimization", round(before), "SavingsAfterOptimization", round(after), "StoreCount", usedStores.size());
    }

    private Offer offerIn(Product p, Store s) {
        Offer best = null;
        for (Offer o : offers)
            if (o.product == p && o.store == s && (best == null || o.value < best.value))
                best = o;
        return best;
    }

    /** Per nearby store: how much of the list it serves and at what total; most complete and cheapest first. */
    private JsonArray oneStoreCandidates() {
        List<JsonObject> l = new ArrayList<>();
        int products = 0;
        for (Entry e : u.list)
            if (e.product != null)
                products++;
        for (Store s : near.keySet()) {
            int n = 0;
            double total = 0, saving = 0, maxSaving = 0;
            for (Entry e : u.list) {
                Offer o = e.product == null ? null : offerIn(e.product, s);
                if (o == null)
                    continue;
                n++;
                total += o.value * e.count;
                saving += Math.max(0, o.regular - o.value) * e.count;
                maxSaving += Math.max(0, regularMax(e.product) - o.value) * e.count;
            }
            l.add(o("hasAllProducts", n == products && n > 0, "IsStoreInStoreTotalsMap", n > 0, "StoreId", s.id, "IconName", s.reseller.icon,
                    "IsStoreFavorite", u.favStores.contains(s.id), "ResellerName", s.reseller.name, "Street", s.street, "City", s.city.name,
                    "Distance", dist(s), "Totals", round(total), "PriceCount", n, "Saving", round(saving), "maxSaving", round(maxSaving)));
        }
        l.sort(Comparator.comparingInt((JsonObject j) -> -j.get("PriceCount").getAsInt()).thenComparingDouble(j -> j.get("Totals").getAsDouble()));
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    // ---------------------------------------------------------------- answer objects

    /** ResponsAllClass: one promotion in one store. */
    private JsonObject rac(Offer of) {
        Product p = of.product;
        Store s = of.store;
        double[] st = stats(offersOf(p));
        JsonObject a = u.alarms.get("1:" + p.id);
        return o("iPth", of.media == null ? "" : of.media.imagePath, "pg", of.page, "mId", of.media == null ? -1 : of.media.id,
                "pNr", of.promotionNumber, "PId", p.id, "PI", of.id, "PTy", of.type, "HGS", of.seal == 4, "HSS", of.seal == 3,
                "HBS", of.seal == 2, "SPr", -1, "PFN", p.fullName(), "U", 1, "IsA", false, "cId", "", "VFr", of.from.format(Data.DATE),
                "VTo", of.to.format(Data.DATE), "IsPPAl", active(a), "IsPAlA", active(a), "FPC", favCount(p.id, 1),
                "IsPF", u.favProducts.contains(p.id), "V", of.value, "Min", st[0], "Max", st[1], "Avg", st[2], "IppId", of.id,
                "SId", s.id, "D", dist(s), "IcN", s.reseller.icon, "RN", s.reseller.name, "Lat", s.lat, "Lng", s.lng,
                "St", s.street, "Cy", s.city.name, "Z", s.city.zip);
    }

    /** SmallPriceShort: the same in the short names. */
    private JsonObject sps(Offer of) {
        Product p = of.product;
        Store s = of.store;
        double[] st = stats(offersOf(p));
        JsonObject a = u.alarms.get("1:" + p.id);
        return o("imgPath", of.media == null ? "" : of.media.imagePath, "page", of.page, "medId", of.media == null ? -1 : of.media.id,
                "promNr", of.promotionNumber, "PrdId", p.id, "PI", of.id, "PrType", of.type, "HGSeal", of.seal == 4, "HSSeal", of.seal == 3,
                "HBSeal", of.seal == 2, "SPr", -1, "Units", 1, "Value", of.value, "Min", st[0], "Max", st[1], "Avg", st[2], "IppId", of.id,
                "PageNr", of.page, "PrdFName", p.fullName(), "IsAdt", false, "IcName", s.reseller.icon, "VFr", of.from.format(Data.DATE),
                "VTo", of.to.format(Data.DATE), "Zip", s.city.zip, "Str", s.street, "City", s.city.name, "Dist", dist(s),
                "IsPrdPAl", active(a), "IsPAlAct", active(a), "FavPrdCou", favCount(p.id, 1), "IsPrdFav", u.favProducts.contains(p.id),
                "StId", s.id, "Lat", s.lat, "Lng", s.lng);
    }

    /** SmallPrice for one offer (product view). */
    private JsonObject spOffer(Offer of) {
        JsonObject j = spProduct(of.product);
        fillOffer(j, of);
        return j;
    }

    /** SmallPrice for a product, priced from the offers nearby; offer and store fields from its cheapest offer. */
    private JsonObject spProduct(Product p) {
        List<Offer> l = offersOf(p);
        double[] st = stats(l);
        JsonObject a = u.alarms.get("1:" + p.id);
        int promo = 0, gold = 0, silver = 0, bronze = 0, coupon = 0, addition = 0;
        Offer cheapest = null;
        for (Offer o : l) {
            promo += o.type == 1 ? 1 : 0;
            gold += o.seal == 4 ? 1 : 0;
            silver += o.seal == 3 ? 1 : 0;
            bronze += o.seal == 2 ? 1 : 0;
            coupon += o.coupon ? 1 : 0;
            addition += o.addition ? 1 : 0;
            if (cheapest == null || o.value < cheapest.value)
                cheapest = o;
        }
        Data.Group g = Data.group(p.groupId);
        // the app puts BrandName before ProductFullName; pricelimit is the price range nearby as shown
        JsonObject j = o("ProductId", p.id, "ProductFullName", p.name + " " + p.size + " " + p.unit, "ProductImage", "", "BrandName", p.brand,
                "pricelimit", st[0] < 0 ? "" : st[0] == st[1] ? money(st[0]) : money(st[0]) + " - " + money(st[1]),
                "RegularPrice", money(p.regular), "Size", p.size, "FavoritesProductCount", favCount(p.id, 1),
                "IsProductFavorite", u.favProducts.contains(p.id), "IsProductPickAlarm", active(a), "IsPickAlarmActive", active(a),
                "IsCluster", !cluster(p).isEmpty(), "IsAdvertisement", false, "SearchAdvertisementString", "", "ClickID", "",
                "Value", st[0], "minPrice", st[0], "maxPrice", st[1], "Min", st[0], "Max", st[1], "Avg", st[2],
                "SpanPrice", -1, "Units", 1, "PriceCount", l.size(), "PromotionCount", promo, "HasGoldSeal", gold > 0,
                "HasSilverSeal", silver > 0, "HasBronzeSeal", bronze > 0, "SealCount", gold + silver + bronze, "GoldSealCount", gold,
                "SilverSealCount", silver, "BronzeSealCount", bronze, "CouponCount", coupon, "AdditionCount", addition,
                "ProductGroupId", p.groupId, "ProductGroupName", g.name, "ParentGroupId", g.parentId, "IsLeafLevel", true,
                "mType", "Product", "UnitValue", st[0] < 0 ? -1 : round(st[0] / p.size * 1000));
        j.add("CommonTagIds", GSON.toJsonTree(p.tags));
        j.add("ClusterTagIds", GSON.toJsonTree(clusterTags(p)));
        if (cheapest != null)
            fillOffer(j, cheapest);
        return j;
    }

    private void fillOffer(JsonObject j, Offer of) {
        Store s = of.store;
        put(j, "Value", of.value);
        put(j, "RegularPrice", money(of.regular));
        put(j, "UnitValue", round(of.value / of.product.size * 1000));
        put(j, "PriceId", of.id);
        put(j, "Info_PPPriceID", of.id);
        put(j, "PriceType_2", of.type);
        put(j, "getPriceType", of.type == 1 ? "PromotionPrice" : "ShelfPrice");
        put(j, "ValidFrom", of.from.format(Data.DATE));
        put(j, "ValidTo", of.to.format(Data.DATE));
        put(j, "HasGoldSeal", of.seal == 4);
        put(j, "HasSilverSeal", of.seal == 3);
        put(j, "HasBronzeSeal", of.seal == 2);
        put(j, "imagePath", of.media == null ? "" : of.media.imagePath);
        put(j, "mediaId", of.media == null ? -1 : of.media.id);
        put(j, "page", of.page);
        put(j, "promotionNumber", of.promotionNumber);
        put(j, "MediaType_2", of.media == null ? 0 : 1);
        put(j, "getMediaType", of.media == null ? "Unknown" : "Handzettel");
        storeFields(j, s);
    }

    /** SmallPrice used as a store (map, store search). */
    private JsonObject spStore(Store s) {
        JsonObject j = o("mType", "Store", "PriceCount", count(s, o -> true), "PromotionCount", count(s, o -> o.type == 1),
                "CouponCount", count(s, o -> o.coupon), "AdditionCount", count(s, o -> o.addition),
                "GoldSealCount", count(s, o -> o.seal == 4), "SilverSealCount", count(s, o -> o.seal == 3),
                "BronzeSealCount", count(s, o -> o.seal == 2), "SealCount", count(s, o -> o.seal > 0),
                "FavoritesProductCount", count(s, o -> u.favProducts.contains(o.product.id)), "FavoritesStoresCount", favCount(s.id, 2),
                "MediaCount", mediaOf(s).size(), "MarketOffersCount", count(s, o -> o.type == 1));
        storeFields(j, s);
        return j;
    }

    private void storeFields(JsonObject j, Store s) {
        put(j, "StoreId", s.id);
        put(j, "ResellerId", s.reseller.id);
        put(j, "ResellerName", s.reseller.name);
        put(j, "ResellerGroupId", s.reseller.groupId);
        put(j, "ResellerStoreCount", chainStores(s));
        put(j, "Distance", dist(s));
        put(j, "IconName", s.reseller.icon);
        put(j, "Latitude", s.lat);
        put(j, "Longitude", s.lng);
        put(j, "Street", s.street);
        put(j, "City", s.city.name);
        put(j, "Zip", s.city.zip);
        put(j, "IsStoreFavorite", u.favStores.contains(s.id));
        put(j, "IsStorePickAlarm", active(u.alarms.get("2:" + s.id)));
    }

    private JsonObject quickStore(Store s) {
        JsonObject a = u.alarms.get("2:" + s.id);
        return o("StId", s.id, "ResId", s.reseller.id, "ResGId", s.reseller.groupId, "ResSC", chainStores(s), "Dist", dist(s),
                "FavPrdCou", count(s, o -> u.favProducts.contains(o.product.id)), "FavStoC", favCount(s.id, 2),
                "PrC", count(s, o -> o.type == 1), "GSC", count(s, o -> o.seal == 4), "SSC", count(s, o -> o.seal == 3),
                "BSC", count(s, o -> o.seal == 2), "CouC", count(s, o -> o.coupon), "AddC", count(s, o -> o.addition),
                "MedC", mediaOf(s).size(), "IsSFav", u.favStores.contains(s.id), "IsSPAl", active(a), "IsPAlAct", active(a),
                "IsAdt", false, "CkID", "", "ResN", s.reseller.name, "City", s.city.name, "IcName", s.reseller.icon, "Str", s.street,
                "Zip", s.city.zip, "Lat", s.lat, "Lng", s.lng, "FavOrSimSt", r.bool("favoritesOrSimilar"));
    }

    /** ResponsMedia. */
    private JsonObject media(Media m) {
        int gold = 0, silver = 0, bronze = 0, favs = 0;
        for (Offer o : m.offers) {
            gold += o.seal == 4 ? 1 : 0;
            silver += o.seal == 3 ? 1 : 0;
            bronze += o.seal == 2 ? 1 : 0;
            favs += u.favProducts.contains(o.product.id) ? 1 : 0;
        }
        return o("imgPath", m.imagePath, "medId", m.id, "MedCount", Data.mediaOf(m.store).size(), "MedType", "Handzettel",
                "MedSDate", m.from.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(),
                "vTxt", "gültig vom " + m.from.format(Data.DATE) + " bis " + m.to.format(Data.DATE), "GSCou", gold, "SSCou", silver,
                "BSCou", bronze, "PrCou", m.offers.size(), "Pages", m.pages, "StartPage", 1, "FavPrdCou", favs, "StId", m.store.id,
                "RN", m.store.reseller.name);
    }

    // ---------------------------------------------------------------- helpers

    private int dist(Store s) {
        return Data.distance(r.lat(), r.lng(), s.lat, s.lng);
    }

    private List<Offer> offersOf(Product p) {
        List<Offer> l = new ArrayList<>();
        for (Offer o : offers)
            if (o.product == p)
                l.add(o);
        return l;
    }

    /** min, max, avg of the values; -1 each without offers. */
    private static double[] stats(List<Offer> l) {
        if (l.isEmpty())
            return new double[]{-1, -1, -1};
        double min = Double.MAX_VALUE, max = 0, sum = 0;
        for (Offer o : l) {
            min = Math.min(min, o.value);
            max = Math.max(max, o.value);
            sum += o.value;
        }
        return new double[]{min, max, round(sum / l.size())};
    }

    private int count(Store s, Predicate<Offer> p) {
        int n = 0;
        for (Offer o : offers)
            if (o.store == s && p.test(o))
                n++;
        return n;
    }

    private int chainStores(Store s) {
        int n = 0;
        for (Store x : near.keySet())
            n += x.reseller == s.reseller ? 1 : 0;
        return n;
    }

    /** How many users have the product (type 1) or store (type 2) among their favourites. */
    private static int favCount(int id, int type) {
        int n = 0;
        for (User x : Users.USERS.values())
            n += (type == 2 ? x.favStores : x.favProducts).contains(id) ? 1 : 0;
        return n;
    }

    private <T> List<T> page(List<T> l) {
        return page(l, Req.PAGE_SIZE);
    }

    private <T> List<T> page(List<T> l, int size) {
        int from = (r.page() - 1) * size;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    private static <T> JsonArray map(List<T> l, java.util.function.Function<T, JsonObject> f) {
        JsonArray a = new JsonArray();
        for (T t : l)
            a.add(f.apply(t));
        return a;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.GERMANY, "%.2f", v);
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static void put(JsonObject j, String k, Object v) {
        if (v == null)
            j.add(k, JsonNull.INSTANCE);
        else if (v instanceof JsonElement)
            j.add(k, (JsonElement) v);
        else if (v instanceof Number)
            j.addProperty(k, (Number) v);
        else if (v instanceof Boolean)
            j.addProperty(k, (Boolean) v);
        else
            j.addProperty(k, v.toString());
    }
}
