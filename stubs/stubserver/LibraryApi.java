// Part of the small replacement of the app's REST server, written for this project: the user's library, wish list, uploads and playback URLs.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static stubserver.Data.ok;

/**
 * The signed-in account's library entries (bought or uploaded audiobooks) with progress, finished
 * state, the currently playing entry, bookmarks (at most settings.maxBookmarks an entry) and the
 * account's review; its wish list; multipart uploads and the loopback URL that plays them. Every
 * change sets the entry's updateDate, which getAudiobookList's modifiedSince filters on.
 */
class LibraryApi {

    private final Data data;

    LibraryApi(Data data) {
        this.data = data;
    }

    ObjectNode handle(String endpoint, StubServer.Call call) {
        ObjectNode account = data.me(call);
        JsonNode body = call.body;
        ObjectNode reply = ok();
        long now = Data.now();
        switch (endpoint) {
            case "library/getAudiobookList":
                List<ObjectNode> items = new ArrayList<>();
                for (JsonNode item : account.get("library")) {
                    long updated = item.get("updateDate").asLong();
                    if (item.get("status").asText().equals(body.path("status").asText("ACTIVE"))
                            && updated >= body.path("modifiedSince").asLong(Long.MIN_VALUE)
                            && updated <= body.path("untilDate").asLong(Long.MAX_VALUE)) {
                        items.add((ObjectNode) item);
                    }
                }
                reply.put("totalCount", items.size()).put("modifiedDate", now).set("untilDate", body.get("untilDate"));
                reply.set("libraryAudiobookList", Data.array(data.page(items, body.get("pagination"))));
                return reply;
            case "library/saveProgress":
                ObjectNode item = item(account, body.path("libraryAudiobookId").asInt());
                ObjectNode chapter = Data.find(item.get("audiobook").get("chapterList"), "id", body.path("chapterId").asInt());
                if (chapter == null || body.path("position").asLong() < 0) {
                    throw new StubServer.Fail("INVALID_POSITION");
                }
                ObjectNode progress = item.hasNonNull("progress") ? (ObjectNode) item.get("progress") : item.putObject("progress").put("id", data.nextId());
                progress.put("position", body.get("position").asLong()).put("updateDate", body.path("reportTime").asLong(now));
                progress.putObject("chapter").put("id", chapter.get("id").asInt());
                firstPlay(item, now);
                return reply.put("modifiedDate", touch(item, now));
            case "library/markFinished":
                item = item(account, body.path("libraryAudiobookId").asInt());
                if (body.path("finished").asBoolean()) {
                    item.put("completedDate", now);
                } else {
                    item.putNull("completedDate");
                    item.putNull("progress");
                }
                touch(item, now);
                return reply;
            case "library/setCurrentlyPlayingAudiobook":
                item = item(account, body.path("libraryAudiobookId").asInt());
                for (JsonNode other : account.get("library")) {
                    if (other.get("playing").asBoolean() && other != item) {
                        touch(((ObjectNode) other).put("playing", false), now);
                    }
                }
                firstPlay(item.put("playing", true), body.path("playDate").asLong(now));
                touch(item, now);
                return reply;
            case "library/getCurrentlyPlayingAudiobook":
                for (JsonNode other : account.get("library")) {
                    if (other.get("playing").asBoolean() && other.get("status").asText().equals("ACTIVE")) {
                        reply.set("libraryAudiobook", other);
                        return reply;
                    }
                }
                throw new StubServer.Fail("NO_CURRENTLY_PLAYING_LIBRARY_AUDIOBOOK");
            case "library/saveBookmark":
                item = item(account, body.path("libraryAudiobookId").asInt());
                ArrayNode bookmarks = (ArrayNode) item.get("bookmarkList");
                if (bookmarks.size() >= data.settings.get("maxBookmarks").asInt()) {
                    throw new StubServer.Fail("NUMBER_OF_BOOKMARKS_EXCEEDED");
                }
                if (Data.find(item.get("audiobook").get("chapterList"), "id", body.path("chapterId").asInt()) == null) {
                    throw new StubServer.Fail("INVALID_POSITION");
                }
                ObjectNode bookmark = bookmarks.addObject().put("id", data.nextId()).put("position", body.path("position").asLong())
                        .put("note", body.path("note").asText(null)).put("updateDate", now).put("libraryAudiobookCode", item.get("id").asInt());
                bookmark.putObject("chapter").put("id", body.path("chapterId").asInt());
                touch(item, now);
                reply.set("bookmark", bookmark);
                return reply;
            case "library/updateBookmark":
            case "library/deleteBookmark":
                for (JsonNode entry : account.get("library")) {
                    for (Iterator<JsonNode> it = entry.get("bookmarkList").iterator(); it.hasNext(); ) {
                        ObjectNode found = (ObjectNode) it.next();
                        if (found.get("id").asInt() == body.path("bookmarkId").asInt()) {
                            if (endpoint.endsWith("deleteBookmark")) {
                                it.remove();
                            } else {
                                reply.set("bookmark", found.put("note", body.path("note").asText(null)).put("updateDate", now));
                            }
                            touch((ObjectNode) entry, now);
                            return reply;
                        }
                    }
                }
                throw new StubServer.Fail("BOOKMARK_NOT_FOUND");
            case "library/deleteAllBookmarks":
                item = item(account, body.path("libraryAudiobookId").asInt());
                ((ArrayNode) item.get("bookmarkList")).removeAll();
                touch(item, now);
                return reply;
            case "library/reviewAudiobook":
                return reply.put("reviewId", review(account, body, now));
            case "library/addToWishList":
                int audiobookId = body.path("audiobookId").asInt();
                if (!data.books.containsKey(audiobookId)) {
                    throw new StubServer.Fail("AUDIOBOOK_NOT_FOUND");
                }
                if (Data.find(account.get("wishList"), "audiobookId", audiobookId) != null) {
                    throw new StubServer.Fail("ITEM_ALREADY_IN_WISH_LIST");
                }
                int wishId = data.nextId();
                ((ArrayNode) account.get("wishList")).addObject().put("id", wishId).put("audiobookId", audiobookId).put("creationDate", now);
                return reply.put("wishListItemId", wishId);
            case "library/getWishList":
                List<ObjectNode> wishes = new ArrayList<>();
                for (JsonNode wish : account.get("wishList")) {
                    ObjectNode entry = Data.JSON.createObjectNode().put("id", wish.get("id").asInt()).put("creationDate", wish.get("creationDate").asLong());
                    wishes.add((ObjectNode) entry.set("audiobook", data.bookJson(data.books.get(wish.get("audiobookId").asInt()), account)));
                }
                reply.set("wishList", Data.array(data.page(wishes, body.get("pagination"))));
                return reply;
            case "library/deleteFromWishList":
                for (Iterator<JsonNode> it = account.get("wishList").iterator(); it.hasNext(); ) {
                    if (it.next().get("id").asInt() == body.path("wishListItemId").asInt()) {
                        it.remove();
                        return reply;
                    }
                }
                throw new StubServer.Fail("WISH_LIST_ITEM_NOT_FOUND");
            case "download/getAudiobookPlaybackUrl":
                return call.parts.length > 2 ? playbackUrl(account, call) : null;
            case "upload/uploadAudiobook":
                return upload(account, call);
            default:
                return null;
        }
    }

    private static ObjectNode item(ObjectNode account, int libraryAudiobookId) {
        ObjectNode item = Data.find(account.get("library"), "id", libraryAudiobookId);
        if (item == null || !item.get("status").asText().equals("ACTIVE")) {
            throw new StubServer.Fail("LIBRARY_AUDIOBOOK_NOT_FOUND");
        }
        return item;
    }

    private static long touch(ObjectNode item, long now) {
        item.put("updateDate", now);
        return now;
    }

    private static void firstPlay(ObjectNode item, long date) {
        if (!item.hasNonNull("firstPlayDate")) {
            item.put("firstPlayDate", date);
        }
    }

    /** Saves or replaces the account's review of an audiobook it holds; the catalog lists it with the others. */
    private int review(ObjectNode account, JsonNode body, long now) {
        ObjectNode item = Data.owned(account, body.path("audiobookId").asInt());
        if (item == null) {
            throw new StubServer.Fail("USER_DOES_NOT_OWN_AUDIOBOOK");
        }
        if (!body.hasNonNull("rating")) {
            throw new StubServer.Fail("MISSING_REVIEW_OR_RATING");
        }
        double rating = body.get("rating").asDouble();
        if (rating < 1 || rating > 5) {
            throw new StubServer.Fail("INVALID_RATING");
        }
        ObjectNode review = item.hasNonNull("review") ? (ObjectNode) item.get("review") : data.reviews.addObject().put("id", data.nextId());
        review.put("audiobookCode", body.get("audiobookId").asInt()).put("userDisplayName", account.get("fullName").asText())
                .put("rating", rating).put("reviewHeadline", body.path("reviewHeadline").asText(null))
                .put("reviewBody", body.path("reviewBody").asText(null)).put("updateDate", now)
                .put("avatarUrl", "/solriTra/rest/image/avatar?user=" + account.get("snid").asText());
        item.set("review", review);
        touch(item, now);
        return review.get("id").asInt();
    }

    /** GET getAudiobookPlaybackUrl/{libraryAudiobookId}[/{chapterId}]: a loopback URL of an uploaded (USER) audiobook's file. */
    private ObjectNode playbackUrl(ObjectNode account, StubServer.Call call) {
        ObjectNode book = (ObjectNode) item(account, Integer.parseInt(call.parts[2])).get("audiobook");
        if (!book.get("providerType").asText().equals("USER")) {
            throw new StubServer.Fail("INVALID_LIBRARY_AUDIOBOOK_ID");
        }
        if (call.parts.length > 3 && Data.find(book.get("chapterList"), "id", Integer.parseInt(call.parts[3])) == null) {
            throw new StubServer.Fail("FILE_NOT_FOUND");
        }
        return ok().put("url", "http://" + call.host + "/files/" + book.get("providerAudiobookId").asText());
    }

    /** Multipart parts "fileName" (text) and "file" (the audio): stored, then a USER audiobook in the library. An empty file holds no audio: INTERNAL_ERROR. */
    private ObjectNode upload(ObjectNode account, StubServer.Call call) {
        Map<String, byte[]> parts = multipart(call.raw, call.contentType);
        byte[] file = parts.get("file");
        String fileName = parts.containsKey("fileName") ? new String(parts.get("fileName"), StandardCharsets.UTF_8).trim() : "";
        if (file == null || file.length == 0 || fileName.isEmpty()) {
            throw new StubServer.Fail("INTERNAL_ERROR");
        }
        File stored = new File(data.uploads, data.nextId() + "-" + new File(fileName).getName());
        try {
            Files.write(stored.toPath(), file);
        } catch (IOException e) {
            throw new StubServer.Fail("INTERNAL_ERROR");
        }
        String title = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        ObjectNode reply = ok();
        reply.set("libraryAudiobook", data.addUpload(account, title, stored));
        return reply;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + contentType.substring(at + "boundary=".length()).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                byte[] content = new byte[Math.max(0, next - 2 - (headersEnd + 4))];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)), content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
