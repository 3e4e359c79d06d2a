// Stand-in for the Firebase Firestore Query: a limit over the stand-in's documents, answered at once.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class Query {
    private final List<QueryDocumentSnapshot> docs;

    Query(List<QueryDocumentSnapshot> docs) {
        this.docs = docs;
    }

    public Query limit(long limit) {
        // A limit of 0 gives no documents here, where Firestore throws for a limit below 1.
        return new Query(docs.subList(0, (int) Math.min(limit, docs.size())));
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(docs));
    }
}
