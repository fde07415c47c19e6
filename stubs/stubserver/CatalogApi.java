// Part of the small replacement of the app's REST server, written for this project: catalog, search and recommendations.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Data.ok;

/**
 * The catalog of the data file: genres, audiobooks filtered, sorted and paged, reviews, sections
 * (curated lists of audiobook ids, or every audiobook passing a filter in an automated order),
 * word search, and "members also bought" from what the other accounts hold. No session is needed;
 * with one, audiobooks carry the account's wish-list, library and rating marks.
 */
class CatalogApi {

    private static final String[] SECTION_ONLY_FIELDS = {"audiobookIds", "only", "descending", "expiresDaily"};

    private final Data data;

    CatalogApi(Data data) {
        this.data = data;
    }

    ObjectNode handle(String endpoint, StubServer.Call call) {
        JsonNode body = call.body;
        ObjectNode account = data.who(call);
        ObjectNode reply = ok();
        switch (endpoint) {
            case "catalog/getGenreList":
            case "catalog/getSubgenreList":
                Integer parent = endpoint.endsWith("getSubgenreList") ? body.path("genreId").asInt() : null;
                if (parent != null && !data.genres.containsKey(parent)) {
                    throw new StubServer.Fail("INVALID_GENRE_ID");
                }
                List<ObjectNode> genres = new ArrayList<>();
                for (ObjectNode genre : data.genres.values()) {
                    if (parent == null ? !genre.hasNonNull("parentGenreId") : genre.path("parentGenreId").asInt() == parent) {
                        genres.add(genre);
                    }
                }
                reply.set("genreList", Data.array(genres));
                return reply;
            case "catalog/getAudiobookList":
                reply.set("audiobookList", books(data.page(filter(data.books.values(), body), body.get("pagination")), account));
                return reply;
            case "catalog/getAudiobook":
                reply.set("audiobook", data.bookJson(book(body.path("audiobookId").asInt()), account));
                return reply;
            case "catalog/getAuthor":
                ObjectNode author = data.authors.get(body.path("authorId").asInt());
                if (author == null) {
                    throw new StubServer.Fail("FAILED");
                }
                reply.set("author", author);
                return reply;
            case "catalog/getAudiobookReviewList":
                int id = book(body.path("audiobookId").asInt()).get("id").asInt();
                List<ObjectNode> reviews = new ArrayList<>();
                for (JsonNode review : data.reviews) {
                    if (review.get("audiobookCode").asInt() == id) {
                        reviews.add((ObjectNode) review);
                    }
                }
                reviews.sort(Comparator.comparingLong(review -> review.get("updateDate").asLong()));
                if (body.path("pagination").path("descending").asBoolean()) {
                    Collections.reverse(reviews);
                }
                reply.set("reviewList", Data.array(data.page(reviews, body.get("pagination"))));
                return reply;
            case "catalog/getSectionList":
                List<String> contexts = new ArrayList<>();
                for (JsonNode context : body.path("sectionContextList")) {
                    contexts.add(context.asText());
                }
                if (contexts.isEmpty()) {
                    throw new StubServer.Fail("INVALID_SECTION_CONTEXT_LIST");
                }
                ArrayNode sections = reply.putArray("sectionList");
                for (JsonNode section : data.sections) {
                    if (contexts.contains(section.get("sectionContext").asText())) {
                        sections.add(sectionJson((ObjectNode) section, account, 10));
                    }
                }
                return reply;
            case "catalog/getSection":
                reply.set("section", sectionJson(section(body.path("sectionId").asText()), account, 10));
                return reply;
            case "catalog/getSectionItemList":
                ObjectNode section = section(body.path("sectionId").asText());
                reply.set("sectionItemList", items(section, body, account, body.get("pagination")));
                return reply;
            case "search/searchStore":
            case "search/autocompleteStore":
                return search(body, account, endpoint.endsWith("autocompleteStore"));
            case "recommendation/membersBought":
                reply.set("audiobookList", books(data.page(membersBought(book(body.path("audiobookId").asInt()), account), body.get("pagination")), account));
                return reply;
            default:
                return null;
        }
    }

    private ObjectNode book(int id) {
        ObjectNode book = data.books.get(id);
        if (book == null) {
            throw new StubServer.Fail("AUDIOBOOK_NOT_FOUND");
        }
        return book;
    }

    private ArrayNode books(List<ObjectNode> books, ObjectNode account) {
        ArrayNode list = Data.JSON.createArrayNode();
        for (ObjectNode book : books) {
            list.add(data.bookJson(book, account));
        }
        return list;
    }

    /** The audiobooks passing the filters of a GetAudiobookListRequest or GetSectionItemListRequest. */
    private List<ObjectNode> filter(Collection<ObjectNode> books, JsonNode query) {
        List<ObjectNode> passed = new ArrayList<>();
        for (ObjectNode book : books) {
            boolean genre = query.path("genreIdList").size() == 0;
            for (JsonNode bookGenre : book.get("genreList")) {
                for (JsonNode wanted : query.path("genreIdList")) {
                    genre |= bookGenre.get("id").asInt() == wanted.asInt() || bookGenre.path("parentGenreId").asInt() == wanted.asInt();
                }
            }
            if (genre && refers(book.get("authorList"), query.get("authorId")) && refers(book.get("narratorList"), query.get("narratorId"))
                    && refers(Data.JSON.createArrayNode().add(book.get("publisher")), query.get("publisherId"))
                    && book.get("id").asInt() != query.path("excludeAudiobookId").asInt(Integer.MIN_VALUE)
                    && (!query.path("onlyForCredit").asBoolean() || Data.product(book, "CREDIT") != null)
                    && (!query.path("onlyForFree").asBoolean() || Data.price(book, false) == 0)
                    && (!query.path("onlyOnSale").asBoolean() || Data.onSale(book))) {
                passed.add(book);
            }
        }
        return passed;
    }

    private static boolean refers(JsonNode list, JsonNode id) {
        if (id == null || id.isNull()) {
            return true;
        }
        return Data.find(list, "id", id.asInt()) != null;
    }

    private ObjectNode section(String id) {
        for (JsonNode section : data.sections) {
            if (section.get("id").asText().equals(id)) {
                return (ObjectNode) section;
            }
        }
        throw new StubServer.Fail("SECTION_NOT_FOUND");
    }

    private ObjectNode sectionJson(ObjectNode section, ObjectNode account, int items) {
        ObjectNode json = section.deepCopy();
        json.remove(Arrays.asList(SECTION_ONLY_FIELDS));
        json.put("name", section.get("id").asText()).put("sortKey", indexOf(section));
        json.set("sectionItemList", items(section, Data.JSON.createObjectNode(), account,
                Data.JSON.createObjectNode().put("pageNumber", 1).put("pageSize", items)));
        return json;
    }

    private int indexOf(ObjectNode section) {
        for (int i = 0; i < data.sections.size(); i++) {
            if (data.sections.get(i) == section) {
                return i + 1;
            }
        }
        return 0;
    }

    /** A section's items: its curated audiobooks in their order, or all passing its filter in its automated order. */
    private ArrayNode items(ObjectNode section, JsonNode query, ObjectNode account, JsonNode pagination) {
        boolean curated = section.has("audiobookIds");
        List<ObjectNode> books = new ArrayList<>(curated ? new ArrayList<ObjectNode>() : data.books.values());
        for (JsonNode id : section.path("audiobookIds")) {
            books.add(data.books.get(id.asInt()));
        }
        ObjectNode filters = query.deepCopy();
        String only = section.path("only").asText("");
        filters.put("onlyForFree", filters.path("onlyForFree").asBoolean() || only.equals("free"))
                .put("onlyOnSale", filters.path("onlyOnSale").asBoolean() || only.equals("sale"))
                .put("onlyForCredit", filters.path("onlyForCredit").asBoolean() || only.equals("credit"));
        books = filter(books, filters);
        if (section.hasNonNull("automatedSortField")) {
            data.order(books, section.get("automatedSortField").asText(), section.path("descending").asBoolean());
        }
        ArrayNode items = Data.JSON.createArrayNode();
        int position = 0;
        for (ObjectNode book : data.page(books, pagination)) {
            ObjectNode item = items.addObject().put("id", ++position).put("sortKey", position).put("curated", curated);
            item.set("audiobook", data.bookJson(book, account));
            if (section.path("expiresDaily").asBoolean()) {
                item.put("expirationDate", endOfToday());
            }
        }
        return items;
    }

    private ObjectNode search(JsonNode body, ObjectNode account, boolean autocomplete) {
        List<String> words = words(body.path("keyword").asText(""));
        if (words.isEmpty()) {
            throw new StubServer.Fail("INVALID_TEXT_TO_FIND");
        }
        List<ObjectNode> books = new ArrayList<>();
        for (ObjectNode book : data.books.values()) {
            StringBuilder text = new StringBuilder(book.get("title").asText()).append(' ').append(book.path("subtitle").asText());
            if (!autocomplete) {
                for (JsonNode person : book.get("authorList")) {
                    text.append(' ').append(person.get("name").asText());
                }
                for (JsonNode person : book.get("narratorList")) {
                    text.append(' ').append(person.get("name").asText());
                }
                text.append(' ').append(book.get("publisher").get("name").asText());
            }
            if (matches(words, text.toString())) {
                books.add(book);
            }
        }
        ObjectNode reply = ok();
        reply.set("audiobookList", books(data.page(books, body.get("pagination")), account));
        reply.set("authorList", Data.array(data.page(named(words, data.authors.values()), body.get("authorPagination"))));
        reply.set("narratorList", Data.array(data.page(named(words, data.narrators.values()), body.get("narratorPagination"))));
        reply.set("publisherList", Data.array(data.page(named(words, data.publishers.values()), body.get("publisherPagination"))));
        return reply;
    }

    /** Authors, narrators or publishers whose name matches, by name. */
    private List<ObjectNode> named(List<String> words, Collection<ObjectNode> people) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode person : people) {
            if (matches(words, person.get("name").asText())) {
                found.add(person);
            }
        }
        found.sort((a, b) -> a.get("name").asText().compareToIgnoreCase(b.get("name").asText()));
        return found;
    }

    /** Every word searched for starts a word of the text. */
    private static boolean matches(List<String> words, String text) {
        List<String> have = words(text);
        for (String word : words) {
            boolean found = false;
            for (String candidate : have) {
                found |= candidate.startsWith(word);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** The other audiobooks held by the accounts that hold this one, most held first, less those the caller holds. */
    private List<ObjectNode> membersBought(ObjectNode book, ObjectNode caller) {
        int id = book.get("id").asInt();
        Map<Integer, Integer> counts = new HashMap<>();
        for (ObjectNode account : data.accounts.values()) {
            if (account != caller && Data.owned(account, id) != null) {
                for (JsonNode item : account.get("library")) {
                    int other = item.get("audiobook").get("id").asInt();
                    if (other != id && data.books.containsKey(other) && item.get("status").asText().equals("ACTIVE")
                            && (caller == null || Data.owned(caller, other) == null)) {
                        counts.merge(other, 1, Integer::sum);
                    }
                }
            }
        }
        List<ObjectNode> books = new ArrayList<>();
        for (Integer other : counts.keySet()) {
            books.add(data.books.get(other));
        }
        data.order(books, "TITLE", false);
        books.sort((a, b) -> counts.get(b.get("id").asInt()) - counts.get(a.get("id").asInt()));
        return books;
    }

    private static long endOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }
}
