/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * The one store of the process: stored objects per class, read and written by reflection on the
 * model fields (all but static, transient and @Ignore ones).
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class MemoryStore {

    /**
     * Held by the thread in a write transaction, so writes of different threads run one after the
     * other, as in Realm.
     */
    static final ReentrantLock WRITE_LOCK = new ReentrantLock();

    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();
    private static final Set<Object> MANAGED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    /**
     * Grows with every insert, delete and commit. RealmResults run their query again when it has
     * changed, or at every access inside a write transaction.
     */
    private static volatile long version;

    private MemoryStore() {
    }

    static long version() {
        return version;
    }

    static void changed() {
        version++;
    }

    static void checkInTransaction() {
        if (!WRITE_LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    @SuppressWarnings("unchecked")
    static synchronized <E> List<E> all(Class<E> type) {
        final List<Object> table = TABLES.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    static synchronized boolean isManaged(Object object) {
        return object != null && MANAGED.contains(object);
    }

    private static synchronized void register(Object object) {
        TABLES.computeIfAbsent(object.getClass(), type -> new ArrayList<>()).add(object);
        MANAGED.add(object);
        version++;
    }

    // ---------------------------------------------------------------- fields

    static Map<String, Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, key -> {
            final Map<String, Field> fields = new LinkedHashMap<>();
            for (Class<?> c = key; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    final int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class) || fields.containsKey(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                }
            }
            return fields;
        });
    }

    static Field primaryKey(Class<?> type) {
        for (Field f : fields(type).values()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The values at a field path such as "driverId" or "dvirs.needsSync". A list met on the way
     * gives the values of all its elements, so a condition holds when any of them matches.
     */
    static List<Object> values(Object object, String path) {
        List<Object> current = Collections.singletonList(object);
        final String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            final List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o == null) {
                    continue;
                }
                final Field field = fields(o.getClass()).get(names[i]);
                if (field == null) {
                    throw new IllegalArgumentException("Invalid query: field '" + names[i]
                            + "' not found in class '" + o.getClass().getSimpleName() + "'.");
                }
                final Object value = read(field, o);
                if (value instanceof RealmList && i < names.length - 1) {
                    next.addAll((RealmList<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    /**
     * Stable sort by a field, nulls first in ascending order.
     */
    @SuppressWarnings("unchecked")
    static <E> void sort(List<E> items, String fieldName, Sort sortOrder) {
        final Comparator<E> byField = (a, b) -> {
            final List<Object> va = values(a, fieldName);
            final List<Object> vb = values(b, fieldName);
            final Object x = va.isEmpty() ? null : va.get(0);
            final Object y = vb.isEmpty() ? null : vb.get(0);
            if (x == null || y == null) {
                return x == y ? 0 : (x == null ? -1 : 1);
            }
            return ((Comparable<Object>) x).compareTo(y);
        };
        items.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
    }

    // ---------------------------------------------------------------- copy and delete

    /**
     * Copies source with the objects it links to. Into the store: stored objects are kept as they
     * are, one with the primary key of a stored object replaces that object's values when update
     * is set, and the stored objects are returned. Out of the store: every linked object is copied
     * too, so the result shares nothing with the store. done keeps one copy per source object.
     */
    @SuppressWarnings("unchecked")
    static <E> E copy(E source, boolean intoStore, boolean update, Map<Object, Object> done) {
        if (intoStore && isManaged(source)) {
            return source;
        }
        final Object known = done.get(source);
        if (known != null) {
            return (E) known;
        }
        final Class<?> type = source.getClass();
        Object target = null;
        final Field key = intoStore ? primaryKey(type) : null;
        if (key != null) {
            final Object keyValue = read(key, source);
            for (Object stored : all(type)) {
                if (Objects.equals(read(key, stored), keyValue)) {
                    target = stored;
                    break;
                }
            }
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + keyValue + " .");
            }
        }
        final boolean fresh = target == null;
        if (fresh) {
            target = newInstance(type);
        }
        done.put(source, target);
        for (Field f : fields(type).values()) {
            Object value = read(f, source);
            if (value instanceof RealmList) {
                final List<Object> items = new ArrayList<>();
                for (Object item : (RealmList<?>) value) {
                    items.add(item instanceof RealmModel ? copy(item, intoStore, update, done) : item);
                }
                final Object old = fresh ? null : read(f, target);
                final RealmList<Object> list = old instanceof RealmList ? (RealmList<Object>) old : new RealmList<>();
                list.managed = intoStore;
                list.data.clear();
                list.data.addAll(items);
                value = list;
            } else if (value instanceof RealmModel) {
                value = copy(value, intoStore, update, done);
            }
            write(f, target, value);
        }
        if (intoStore && fresh) {
            register(target);
        }
        return (E) target;
    }

    private static Object newInstance(Class<?> type) {
        try {
            final Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + type.getName(), e);
        }
    }

    /**
     * Removes the stored ones among objects from the store, and from the links and lists of the
     * objects that remain.
     */
    static void delete(Collection<?> objects) {
        checkInTransaction();
        final Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object o : objects) {
            if (isManaged(o)) {
                gone.add(o);
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        synchronized (MemoryStore.class) {
            MANAGED.removeAll(gone);
            for (List<Object> table : TABLES.values()) {
                table.removeIf(gone::contains);
                for (Object o : table) {
                    for (Field f : fields(o.getClass()).values()) {
                        if (RealmList.class.isAssignableFrom(f.getType())) {
                            final RealmList<?> list = (RealmList<?>) read(f, o);
                            if (list != null) {
                                list.data.removeIf(gone::contains);
                            }
                        } else if (RealmModel.class.isAssignableFrom(f.getType()) && gone.contains(read(f, o))) {
                            write(f, o, null);
                        }
                    }
                }
            }
            version++;
        }
    }
}
