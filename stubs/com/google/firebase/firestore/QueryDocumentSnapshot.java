// Stand-in for the Firebase Firestore QueryDocumentSnapshot: a document id and its fields (dates as epoch milliseconds).
package com.google.firebase.firestore;

import java.util.Date;
import java.util.Map;

public class QueryDocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Object get(String field) {
        return data.get(field);
    }

    public String getString(String field) {
        Object value = data.get(field);
        return value == null ? null : value.toString();
    }

    public Double getDouble(String field) {
        Object value = data.get(field);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    public Date getDate(String field) {
        Object value = data.get(field);
        return value instanceof Date ? (Date) value : value instanceof Number ? new Date(((Number) value).longValue()) : null;
    }
}
