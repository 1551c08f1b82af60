// Stand-in for Realm (io.realm), which cannot run on the JVM: sort order for findAllSorted on the
// in-memory store (see Realm.java).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
