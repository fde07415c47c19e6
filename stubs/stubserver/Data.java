// Part of the small replacement of the app's REST server, written for this project: the data file and the state the endpoints share.
package stubserver;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Everything the server knows, as JSON trees in the shape the app reads (dates as epoch ms, each
 * model's "id"). Loaded from the data file; accounts, libraries, sessions and uploads then change
 * in memory only.
 */
class Data {

    static final ObjectMapper JSON = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true);

    final File folder;
    final File uploads;
    final JsonNode settings;
    final Map<Integer, ObjectNode> authors = new LinkedHashMap<>();
    final Map<Integer, ObjectNode> narrators = new LinkedHashMap<>();
    final Map<Integer, ObjectNode> publishers = new LinkedHashMap<>();
    final Map<Integer, ObjectNode> series = new LinkedHashMap<>();
    final Map<Integer, ObjectNode> genres = new LinkedHashMap<>();
    /** The catalog's audiobooks, expanded: authorList, narratorList, publisher, genreList, seriesList, chapterList, runtime. */
    final Map<Integer, ObjectNode> books = new LinkedHashMap<>();
    final ArrayNode reviews;
    final ArrayNode sections;
    final ArrayNode plans;
    final ArrayNode promotions;
    final Map<String, ObjectNode> gifts = new HashMap<>();
    /** By lower-case email. */
    final Map<String, ObjectNode> accounts = new LinkedHashMap<>();
    /** Session token to {email, deviceId}. */
    final Map<String, String[]> sessions = new HashMap<>();
    /** Playback key to a stored upload. */
    final Map<String, File> files = new HashMap<>();
    private int nextId = 100000;

    Data(File file, File uploads) throws IOException {
        this.folder = file.getAbsoluteFile().getParentFile();
        this.uploads = uploads;
        JsonNode root = dates(JSON.readTree(file));
        settings = root.get("settings");
        index(root.get("authors"), authors);
        index(root.get("narrators"), narrators);
        index(root.get("publishers"), publishers);
        index(root.get("series"), series);
        index(root.get("genres"), genres);
        for (ObjectNode genre : genres.values()) {
            if (genre.hasNonNull("parentGenreId")) {
                genre.put("parentGenreName", genres.get(genre.get("parentGenreId").asInt()).get("name").asText());
            }
        }
        for (JsonNode raw : root.get("audiobooks")) {
            ObjectNode book = (ObjectNode) raw;
            book.set("authorList", refs(book.remove("authors"), authors));
            book.set("narratorList", refs(book.remove("narrators"), narrators));
            book.set("genreList", refs(book.remove("genres"), genres));
            book.set("seriesList", refs(book.remove("series"), series));
            book.set("publisher", publishers.get(book.remove("publisher").asInt()));
            book.set("chapterList", book.remove("chapters"));
            long duration = 0;
            for (JsonNode chapter : book.get("chapterList")) {
                duration += chapter.get("duration").asLong();
            }
            book.put("runtime", duration / 1000);
            books.put(book.get("id").asInt(), book);
        }
        reviews = (ArrayNode) root.get("reviews");
        sections = (ArrayNode) root.get("sections");
        plans = (ArrayNode) root.get("plans");
        promotions = (ArrayNode) root.get("promotions");
        for (JsonNode gift : root.get("gifts")) {
            gifts.put(gift.get("token").asText(), (ObjectNode) gift);
        }
        for (JsonNode seed : root.get("accounts")) {
            ObjectNode account = newAccount(seed.get("email").asText(), seed.get("password").asText());
            account.setAll((ObjectNode) seed);
            account.set("library", JSON.createArrayNode());
            if (account.has("subscription")) {
                ((ObjectNode) account.get("subscription")).put("nextCreditRenewalDate", firstOfNextMonth());
            }
            for (JsonNode id : seed.get("library")) {
                addToLibrary(account, bookJson(books.get(id.asInt()), account));
            }
            for (JsonNode upload : seed.path("uploads")) {
                addUpload(account, upload.get("title").asText(), new File(folder, upload.get("file").asText()));
            }
            account.remove("uploads");
        }
    }

    // ---- accounts and sessions

    ObjectNode newAccount(String email, String password) {
        ObjectNode account = JSON.createObjectNode();
        account.put("email", email).put("password", password).put("fullName", email.substring(0, email.indexOf('@')))
                .put("snid", "SN" + nextId()).put("countryCode", settings.get("country").asText())
                .put("credits", 0).put("giftCredits", 0).put("creationDate", now());
        account.putArray("devices");
        account.putArray("library");
        account.putArray("wishList");
        accounts.put(email.toLowerCase(), account);
        return account;
    }

    /** The signed-in account, or null. */
    ObjectNode who(StubServer.Call call) {
        String[] session = call.token != null ? sessions.get(call.token) : null;
        return session != null ? accounts.get(session[0]) : null;
    }

    /** The signed-in account; fails with NO_SESSION when the cookie is missing or unknown. */
    ObjectNode me(StubServer.Call call) {
        ObjectNode account = who(call);
        if (account == null) {
            throw new StubServer.Fail("NO_SESSION");
        }
        return account;
    }

    static boolean member(ObjectNode account) {
        JsonNode subscription = account != null ? account.get("subscription") : null;
        return subscription != null && !subscription.path("trial").asBoolean()
                && (subscription.get("status").asText().equals("ACTIVE") || subscription.get("status").asText().equals("DELINQUENT"));
    }

    // ---- library

    ObjectNode addToLibrary(ObjectNode account, ObjectNode audiobook) {
        int id = nextId();
        long now = now();
        ObjectNode item = JSON.createObjectNode();
        item.put("id", id).put("creationDate", now).put("updateDate", now).put("status", "ACTIVE").put("playing", false)
                .put("providerLicenseId", "LIC-" + account.get("snid").asText() + "-" + id);
        item.set("audiobook", audiobook.put("libraryAudiobookId", id));
        item.putArray("bookmarkList");
        ((ArrayNode) account.get("library")).add(item);
        return item;
    }

    /** A stored file becomes a USER audiobook of one chapter in the account's library. */
    ObjectNode addUpload(ObjectNode account, String title, File file) {
        String key = UUID.randomUUID().toString();
        files.put(key, file);
        int id = nextId();
        ObjectNode book = JSON.createObjectNode();
        book.put("id", id).put("title", title).put("description", "").put("runtime", 0).put("streetDate", now())
                .put("coverUrl", "/solriTra/rest/image/cover?audiobookId=" + id).put("providerAudiobookId", key)
                .put("providerType", "USER").put("chapterFileFormat", "FILE_PER_CHAPTER").put("numberOfRatings", 0)
                .put("availableInTerritory", true).put("drmFree", true);
        for (String list : new String[]{"authorList", "narratorList", "genreList", "seriesList", "productList"}) {
            book.putArray(list);
        }
        book.putArray("chapterList").addObject().put("id", nextId()).put("chapterName", title).put("chapterNumber", 1)
                .put("partNumber", 1).put("duration", 0);
        return addToLibrary(account, book);
    }

    /** The account's ACTIVE library entry of a catalog audiobook, or null. */
    static ObjectNode owned(ObjectNode account, int audiobookId) {
        for (JsonNode item : account.get("library")) {
            if (item.get("status").asText().equals("ACTIVE") && item.get("audiobook").get("id").asInt() == audiobookId) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    /** How many accounts hold the audiobook: the catalog's popularity. */
    int holders(int audiobookId) {
        int count = 0;
        for (ObjectNode account : accounts.values()) {
            count += owned(account, audiobookId) != null ? 1 : 0;
        }
        return count;
    }

    // ---- catalog

    /** A catalog audiobook as the given account (or a guest) sees it. */
    ObjectNode bookJson(ObjectNode book, ObjectNode account) {
        ObjectNode copy = book.deepCopy();
        String country = account != null ? account.get("countryCode").asText() : settings.get("country").asText();
        boolean available = false;
        for (JsonNode territory : copy.path("territories")) {
            available |= territory.asText().equals(country);
        }
        copy.remove("territories");
        copy.put("availableInTerritory", available);
        if (account != null) {
            int id = book.get("id").asInt();
            ObjectNode wish = find(account.get("wishList"), "audiobookId", id);
            if (wish != null) {
                copy.put("wishListItemId", wish.get("id").asInt());
            }
            ObjectNode item = owned(account, id);
            if (item != null) {
                copy.put("libraryAudiobookId", item.get("id").asInt());
                if (item.hasNonNull("review")) {
                    copy.set("userRating", item.get("review").get("rating"));
                }
            }
        }
        return copy;
    }

    static ObjectNode product(JsonNode book, String purchaseType) {
        for (JsonNode product : book.path("productList")) {
            if (product.get("purchaseType").asText().equals(purchaseType)) {
                return (ObjectNode) product;
            }
        }
        return null;
    }

    /** The RETAIL price a member or non-member pays (the promo price while there is one), or -1. */
    static double price(JsonNode book, boolean member) {
        ObjectNode retail = product(book, "RETAIL");
        if (retail == null) {
            return -1;
        }
        String prefix = member ? "member" : "nonMember";
        JsonNode promo = retail.get(prefix + "PromoPrice");
        return (promo != null && !promo.isNull() ? promo : retail.get(prefix + "Price")).asDouble();
    }

    static boolean onSale(JsonNode book) {
        ObjectNode retail = product(book, "RETAIL");
        return retail != null && retail.hasNonNull("memberPromoPrice") && retail.hasNonNull("nonMemberPromoPrice")
                && (price(book, true) != retail.get("memberPrice").asDouble() || price(book, false) != retail.get("nonMemberPrice").asDouble());
    }

    /** Entries (audiobooks, or library and wish-list entries holding one) in the order of a SortField. */
    List<ObjectNode> order(List<ObjectNode> entries, String sortField, boolean descending) {
        Comparator<ObjectNode> comparator = Comparator.comparing(entry -> key(entry, sortField));
        entries.sort(descending ? comparator.reversed() : comparator);
        return entries;
    }

    @SuppressWarnings({"rawtypes"})
    private Comparable key(ObjectNode entry, String sortField) {
        JsonNode book = entry.has("audiobook") ? entry.get("audiobook") : entry;
        switch (sortField == null ? "" : sortField) {
            case "TITLE":
            case "ALPHABETICALLY":
                return book.get("title").asText().toLowerCase();
            case "DATE_ADDED":
            case "RECENTLY_ADDED":
                return entry.path("creationDate").asLong(book.path("streetDate").asLong());
            case "NEWEST_RELEASES":
            case "RELEASE_DATE":
            case "NEW_YORK_TIMES_BEST_SELLER_DATE":
                return book.path("streetDate").asLong();
            case "HIGHEST_RATED":
            case "RATING":
                return book.path("rating").asDouble();
            case "MOST_POPULAR":
            case "MOST_POPULAR_THIS_WEEK":
            case "MOST_POPULAR_THIS_MONTH":
            case "MOST_POPULAR_TODAY":
                return holders(book.get("id").asInt());
            case "DURATION":
                return book.path("runtime").asLong();
            case "PRICE":
                return price(book, false);
            default:
                return entry.path("id").asInt(book.get("id").asInt());
        }
    }

    /** Sorts by the pagination's sortField (when it has one) and cuts its page (1-based). */
    List<ObjectNode> page(List<ObjectNode> entries, JsonNode pagination) {
        if (pagination == null || pagination.isNull()) {
            return entries;
        }
        if (pagination.hasNonNull("sortField")) {
            order(entries, pagination.get("sortField").asText(), pagination.path("descending").asBoolean());
        }
        long number = pagination.hasNonNull("pageNumber") ? pagination.get("pageNumber").asLong() : 1;
        long size = pagination.hasNonNull("pageSize") ? pagination.get("pageSize").asLong() : Integer.MAX_VALUE;
        if (number < 1 || size < 1) {
            throw new StubServer.Fail("INVALID_PAGINATION");
        }
        long from = Math.min(entries.size(), (number - 1) * size);
        return new ArrayList<>(entries.subList((int) from, (int) Math.min(entries.size(), from + size)));
    }

    // ---- plumbing

    int nextId() {
        return nextId++;
    }

    static long now() {
        return new Date().getTime();
    }

    static ObjectNode result(String status, String text) {
        return JSON.createObjectNode().put("responseStatus", status).put("responseText", text);
    }

    static ObjectNode ok() {
        return result("SUCCESS", "SUCCESS");
    }

    static ObjectNode find(JsonNode array, String field, int value) {
        for (JsonNode node : array) {
            if (node.path(field).asInt(Integer.MIN_VALUE) == value) {
                return (ObjectNode) node;
            }
        }
        return null;
    }

    static ArrayNode array(List<ObjectNode> nodes) {
        return JSON.createArrayNode().addAll(nodes);
    }

    private static void index(JsonNode list, Map<Integer, ObjectNode> map) {
        for (JsonNode node : list) {
            map.put(node.get("id").asInt(), (ObjectNode) node);
        }
    }

    private static ArrayNode refs(JsonNode ids, Map<Integer, ObjectNode> map) {
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode id : ids != null ? ids : JSON.createArrayNode()) {
            list.add(map.get(id.asInt()));
        }
        return list;
    }

    /** Turns every "...Date" field written as yyyy-MM-dd into epoch ms, as Jackson writes a Date. */
    private static JsonNode dates(JsonNode node) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (node.isObject()) {
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                if (field.getKey().endsWith("Date") && field.getValue().isTextual()) {
                    try {
                        ((ObjectNode) node).put(field.getKey(), format.parse(field.getValue().asText()).getTime());
                    } catch (ParseException e) {
                        throw new IllegalArgumentException("Not a yyyy-MM-dd date: " + field, e);
                    }
                } else {
                    dates(field.getValue());
                }
            }
        } else if (node.isArray()) {
            for (JsonNode element : node) {
                dates(element);
            }
        }
        return node;
    }

    private static long firstOfNextMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }
}
