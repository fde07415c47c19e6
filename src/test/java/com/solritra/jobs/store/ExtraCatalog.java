package com.solritra.jobs.store;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solritra.controller.OnStubServer;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * More of the catalog than one page holds, for the paging cases: the running server replacement
 * gets 60 Biography books "Quill Letter n", each by its own author, narrator and publisher
 * ("Quill Author n", "Quill Narrator n", "Quill Press n"), and loses them again on close.
 */
final class ExtraCatalog implements AutoCloseable {

    static final int COUNT = 60;

    private final Object server;
    private final Map<Integer, ObjectNode>[] tables;

    @SuppressWarnings("unchecked")
    ExtraCatalog() throws Exception {
        server = OnStubServer.server();
        Object data = field(server, "data");
        tables = new Map[] {(Map<Integer, ObjectNode>) field(data, "books"), (Map<Integer, ObjectNode>) field(data, "authors"),
                (Map<Integer, ObjectNode>) field(data, "narrators"), (Map<Integer, ObjectNode>) field(data, "publishers")};
        ObjectNode model = tables[0].get(7);
        // The server answers one request at a time, holding its own lock.
        synchronized (server) {
            add(model);
        }
    }

    private void add(ObjectNode model) {
        for (int n = 1; n <= COUNT; n++) {
            int id = 9000 + n;
            ObjectNode book = model.deepCopy().put("id", id).put("title", "Quill Letter " + n);
            ObjectNode author = book.objectNode().put("id", id).put("name", "Quill Author " + n);
            ObjectNode narrator = book.objectNode().put("id", id).put("name", "Quill Narrator " + n);
            ObjectNode publisher = book.objectNode().put("id", id).put("name", "Quill Press " + n);
            book.putArray("authorList").add(author);
            book.putArray("narratorList").add(narrator);
            book.set("publisher", publisher);
            tables[0].put(id, book);
            tables[1].put(id, author);
            tables[2].put(id, narrator);
            tables[3].put(id, publisher);
        }
    }

    @Override
    public void close() {
        synchronized (server) {
            for (Map<Integer, ObjectNode> table : tables) {
                table.keySet().removeIf(id -> id > 9000);
            }
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
