// Stand-in for Realm (io.realm), which cannot run on the JVM: a list field of a model. Stored
// rows of the in-memory store (see Realm.java) hold their own RealmList of stored objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
