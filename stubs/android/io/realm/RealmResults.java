// Stand-in for Realm (io.realm), which cannot run on the JVM: live query results over the
// in-memory store (see Realm.java). Without listeners the rows are recomputed on access when the
// store has changed; with listeners they are recomputed on the main looper after each commit,
// just before the listeners are called.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions;
    private final Field sortField;
    private final Sort sort;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private volatile List<E> rows;
    private volatile long version;

    RealmResults(Realm realm, Class<E> clazz, List<Predicate<Object>> conditions, Field sortField, Sort sort) {
        this.realm = realm;
        this.clazz = clazz;
        this.conditions = new ArrayList<>(conditions);
        this.sortField = sortField;
        this.sort = sort;
        refresh();
    }

    private void refresh() {
        version = realm.version;
        rows = realm.select(clazz, conditions, sortField, sort);
    }

    private List<E> rows() {
        if (listeners.isEmpty() && version != realm.version) refresh();
        return rows;
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    public E first() {
        return get(0);
    }

    public boolean deleteAllFromRealm() {
        refresh();
        for (E row : rows) row.deleteFromRealm();
        boolean deleted = !rows.isEmpty();
        refresh();
        return deleted;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        realm.addLiveResults(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) realm.removeLiveResults(this);
    }

    void changed() {
        refresh();
        for (RealmChangeListener<RealmResults<E>> listener : listeners) listener.onChange(this);
    }
}
