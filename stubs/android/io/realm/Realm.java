// Stand-in for Realm (io.realm): an in-memory object store. Realm's native library cannot run on
// the JVM where this app is built and tested, so rows are kept in plain lists (one store per
// configuration name) with the queries, transactions and change listeners the app calls.
// Nothing is written to disk and nothing survives the process.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

import io.realm.annotations.PrimaryKey;

public class Realm {
    private static final Map<String, Realm> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    // Async transactions run one after another on a single background thread.
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async");
        thread.setDaemon(true);
        return thread;
    });
    private static RealmConfiguration defaultConfiguration = new RealmConfiguration.Builder().build();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    // One writer at a time; reads and single changes lock the store itself.
    private final ReentrantLock writeLock = new ReentrantLock();
    private final List<RealmResults<?>> liveResults = new ArrayList<>();
    private final List<RealmObject> liveObjects = new ArrayList<>();
    volatile long version;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    private Realm() {
    }

    public static void init(Context context) {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        Realm realm = STORES.get(defaultConfiguration.name);
        if (realm == null) {
            realm = new Realm();
            STORES.put(defaultConfiguration.name, realm);
        }
        return realm;
    }

    // Every instance of a configuration is the one in-memory store, so closing releases nothing.
    public void close() {
    }

    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        synchronized (this) {
            version++;
        }
        writeLock.unlock();
        postToMain(this::notifyListeners);
    }

    // Changes made before the failure are kept (no rollback); only the write lock is released.
    private void cancelTransaction() {
        writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null);
    }

    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess) {
        ASYNC.execute(() -> {
            try {
                executeTransaction(transaction);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }
            if (onSuccess != null) postToMain(onSuccess::onSuccess);
        });
    }

    @SuppressWarnings("unchecked")
    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return (E) upsert(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public synchronized <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> stored = new ArrayList<>();
        for (E object : objects) stored.add((E) upsert(object, done));
        return stored;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores a copy of the object, or copies its fields onto the stored row with the same primary
     * key. Linked objects and lists of objects are stored the same way.
     */
    private RealmObject upsert(RealmObject object, Map<Object, Object> done) {
        if (object == null) return null;
        RealmObject stored = (RealmObject) done.get(object);
        if (stored != null) return stored;
        Class<?> clazz = object.getClass();
        if (object.realm == this) {
            stored = object;
        } else {
            Field key = primaryKey(clazz);
            if (key != null) stored = find(clazz, key, read(key, object));
            if (stored == null) {
                stored = newInstance(clazz);
                stored.realm = this;
                table(clazz).add(stored);
            }
        }
        done.put(object, stored);
        for (Field field : fields(clazz)) {
            Object value = read(field, object);
            if (value instanceof RealmObject) {
                value = upsert((RealmObject) value, done);
            } else if (value instanceof RealmList) {
                List<Object> items = new ArrayList<>();
                for (Object item : (RealmList<?>) value)
                    items.add(item instanceof RealmObject ? upsert((RealmObject) item, done) : item);
                // The stored row keeps its own list, so references to it see the new items.
                Object current = read(field, stored);
                @SuppressWarnings("unchecked")
                RealmList<Object> list = current instanceof RealmList ? (RealmList<Object>) current : new RealmList<>();
                list.clear();
                list.addAll(items);
                value = list;
            }
            write(field, stored, value);
        }
        version++;
        return stored;
    }

    private RealmObject find(Class<?> clazz, Field key, Object value) {
        for (RealmObject row : table(clazz)) {
            if (same(read(key, row), value)) return row;
        }
        return null;
    }

    synchronized void delete(RealmObject object) {
        List<RealmObject> rows = table(object.getClass());
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == object) {
                rows.remove(i);
                break;
            }
        }
        liveObjects.remove(object);
        object.realm = null;
        version++;
    }

    synchronized <E extends RealmObject> List<E> select(Class<E> clazz, List<Predicate<Object>> conditions,
                                                        final Field sortField, Sort sort) {
        List<E> rows = new ArrayList<>();
        next:
        for (RealmObject row : table(clazz)) {
            for (Predicate<Object> condition : conditions) {
                if (!condition.test(row)) continue next;
            }
            rows.add(clazz.cast(row));
        }
        if (sortField != null) {
            Comparator<E> order = (a, b) -> compare(read(sortField, a), read(sortField, b));
            Collections.sort(rows, sort == Sort.DESCENDING ? order.reversed() : order);
        }
        return rows;
    }

    synchronized void addLiveResults(RealmResults<?> results) {
        if (!liveResults.contains(results)) liveResults.add(results);
    }

    synchronized void removeLiveResults(RealmResults<?> results) {
        liveResults.remove(results);
    }

    synchronized void addLiveObject(RealmObject object) {
        if (!liveObjects.contains(object)) liveObjects.add(object);
    }

    // Runs on the main looper after each commit: results are recomputed, then listeners called.
    private void notifyListeners() {
        List<RealmResults<?>> results;
        List<RealmObject> objects;
        synchronized (this) {
            results = new ArrayList<>(liveResults);
            objects = new ArrayList<>(liveObjects);
        }
        for (RealmResults<?> result : results) result.changed();
        for (RealmObject object : objects) object.changed();
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> rows = tables.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(clazz, rows);
        }
        return rows;
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // Persisted fields of a model: those declared below RealmObject, except static and transient.
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic())
                        continue;
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    // Numbers are equal by value whatever their boxed type (an int 5 matches a long 5).
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        return Objects.equals(a, b);
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float)
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
