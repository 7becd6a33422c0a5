// Stand-in for Realm's io.realm.RealmResults: the objects a query found, as a List.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> objects) {
        super(objects);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        RealmResults<E> sorted = new RealmResults<>(this);
        Comparator<E> ascending = (a, b) -> ((Comparable) Realm.get(fieldName, a)).compareTo(Realm.get(fieldName, b));
        sorted.sort(sortOrder == Sort.ASCENDING ? ascending : ascending.reversed());
        return sorted;
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    /**
     * This returns void and keeps the deleted objects listed, unlike Realm, which returns a
     * boolean and empties the results.
     */
    public void deleteAllFromRealm() {
        for (E object : this) {
            object.deleteFromRealm();
        }
    }
}
