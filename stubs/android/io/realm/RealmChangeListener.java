// Stand-in for Realm (io.realm), which cannot run on the JVM: callback of the in-memory store
// (see Realm.java), called on the main looper after a commit.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
