// Stand-in for Realm (io.realm), which cannot run on the JVM: base class of stored models in the
// in-memory store (see Realm.java). An object is managed while it is a row of a store.
package io.realm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RealmObject {
    transient Realm realm;
    private transient List<RealmChangeListener> listeners;

    // Listeners are called on the main looper after every commit to the object's store.
    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        if (realm == null) return;
        if (listeners == null) listeners = new CopyOnWriteArrayList<>();
        if (!listeners.contains(listener)) listeners.add(listener);
        realm.addLiveObject(this);
    }

    public final <E extends RealmObject> void removeChangeListener(RealmChangeListener<E> listener) {
        if (listeners != null) listeners.remove(listener);
    }

    public final void deleteFromRealm() {
        if (realm != null) realm.delete(this);
    }

    @SuppressWarnings("unchecked")
    void changed() {
        if (realm == null || listeners == null) return;
        for (RealmChangeListener listener : listeners) listener.onChange(this);
    }
}
