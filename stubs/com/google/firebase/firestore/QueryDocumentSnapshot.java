// Stand-in for the Firebase Firestore QueryDocumentSnapshot: a document id and its fields (dates as epoch milliseconds or "yyyy-MM-dd HH:mm" text).
package com.google.firebase.firestore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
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
        // Any non-null value comes back as its toString here, whereas Firestore throws when the
        // field is not a string.
        return value == null ? null : value.toString();
    }

    public Double getDouble(String field) {
        Object value = data.get(field);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    public Date getDate(String field) {
        Object value = data.get(field);
        // Text and epoch numbers give dates here; Firestore's getDate reads only timestamp fields.
        if (value instanceof String) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse((String) value);
            } catch (ParseException e) {
                return null;
            }
        }
        return value instanceof Date ? (Date) value : value instanceof Number ? new Date(((Number) value).longValue()) : null;
    }
}
