// Stand-in for Realm (io.realm), which cannot run on the JVM: a query over one model class of the
// in-memory store (see Realm.java). Field names are the models' Java field names.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * A value of the wrong type for the field matches no row in this stub, unlike Realm, which
     * rejects such a query with IllegalArgumentException.
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> Realm.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> Realm.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Realm.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Realm.same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, v -> !Realm.same(v, value));
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, v -> v != null && ((Number) v).longValue() < value);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, conditions, null, null);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sort) {
        return new RealmResults<>(realm, clazz, conditions, Realm.field(clazz, fieldName), sort);
    }

    public E findFirst() {
        List<E> rows = realm.select(clazz, conditions, null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        Field field = Realm.field(clazz, fieldName);
        conditions.add(row -> test.test(Realm.read(field, row)));
        return this;
    }
}
