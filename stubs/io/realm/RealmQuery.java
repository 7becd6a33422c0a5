// Stand-in for Realm's io.realm.RealmQuery: filters a snapshot of one class's stored objects.
package io.realm;

import java.util.ArrayList;
import java.util.Locale;

public class RealmQuery<E extends RealmObject> {
    private final ArrayList<E> matches = new ArrayList<>();

    @SuppressWarnings("unchecked")
    RealmQuery(Class<E> clazz) {
        // The stored objects are copied once, here, unlike Realm, whose queries run only at
        // findAll or findFirst.
        for (RealmObject object : Realm.table(clazz)) {
            matches.add((E) object);
        }
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        final String wanted = casing == Case.SENSITIVE ? value : value.toLowerCase(Locale.ROOT);
        matches.removeIf(object -> {
            String text = (String) Realm.get(fieldName, object);
            if (text == null) {
                return true;
            }
            return !(casing == Case.SENSITIVE ? text : text.toLowerCase(Locale.ROOT)).contains(wanted);
        });
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        matches.removeIf(object -> !value.equals(Realm.get(fieldName, object)));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(matches);
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }
}
