// Stand-in for the Firebase Firestore client: read-only collections ("events", "news") taken from the stand-in server's data file.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Map<String, List<Map<String, Object>>> collections = new HashMap<>();

    private FirebaseFirestore() {
        try {
            // Media URLs in the data name the server as {base}: the one the app is pointed at.
            String base = System.getProperty("turizmogidas.api_url", "http://127.0.0.1:" + StandInServer.setting("port", "0") + "/api/").replaceFirst("api/$", "");
            JsonObject data = StandInServer.loadData(StandInServer.setting("data", "standin/data.json"));
            for (String name : new String[]{"events", "news"}) {
                if (data.has(name)) collections.put(name, new Gson().fromJson(data.get(name).toString().replace("{base}", base),
                        new TypeToken<List<Map<String, Object>>>() {}.getType()));
            }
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
