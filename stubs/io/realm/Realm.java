// Stand-in for Realm (io.realm.Realm), which can't run off a device (native Android libraries, a
// Gradle transformer): a small in-memory object store per process, shared by every instance.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {
    private static final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private static boolean initialized;
    private static boolean inTransaction;

    public static synchronized void init(Context context) {
        initialized = true;
    }

    /**
     * Each call gives a new handle over the same static tables, with no per-thread cache, no close
     * and no check of the calling thread, unlike Realm, whose instances are confined to the thread
     * that opened them.
     */
    public static synchronized Realm getDefaultInstance() {
        if (!initialized) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Nested or unmatched begin and commit calls only flip one static flag here, whereas Realm
     * throws when a write transaction is already open, or when none is open at commit.
     */
    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    /**
     * Stores a copy of each object, or updates the stored object with the same primary key. An
     * object that came from this Realm, even one deleted since, is left as it is.
     */
    public <E extends RealmObject> void copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        for (E object : objects) {
            if (object.managed) {
                continue;
            }
            List<RealmObject> table = table(object.getClass());
            Field primaryKey = primaryKey(object.getClass());
            Object key = get(primaryKey, object);
            RealmObject stored = null;
            for (RealmObject candidate : table) {
                if (Objects.equals(get(primaryKey, candidate), key)) {
                    stored = candidate;
                }
            }
            try {
                if (stored == null) {
                    stored = object.getClass().getDeclaredConstructor().newInstance();
                    stored.managed = true;
                    table.add(stored);
                }
                for (Field field : fields(object.getClass())) {
                    field.set(stored, field.get(object));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        table(clazz).clear();
    }

    static synchronized List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    static void remove(RealmObject object) {
        checkInTransaction();
        table(object.getClass()).remove(object);
    }

    static Object get(String fieldName, RealmObject object) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                return get(field, object);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }

    private static Object get(Field field, RealmObject object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }
}
