// Stand-in for the Firebase Firestore client: read-only collections from the optional classpath file firestore.json ({"collection":[{"id":..,fields..}]}); none means empty.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Map<String, List<Map<String, Object>>> collections = new HashMap<>();

    private FirebaseFirestore() {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("/firestore.json")) {
            if (in != null) collections.putAll(new Gson().<Map<String, List<Map<String, Object>>>>fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType()));
        } catch (Exception ignored) {
        }
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public Query collection(String path) {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        List<Map<String, Object>> rows = collections.get(path);
        if (rows != null) for (Map<String, Object> row : rows) docs.add(new QueryDocumentSnapshot(String.valueOf(row.get("id")), row));
        return new Query(docs);
    }
}
