// Stand-in for Realm's io.realm.RealmObject: the base of the stored models; see Realm.java.
package io.realm;

public abstract class RealmObject {
    /** True for the copies that Realm stores and hands out. */
    boolean managed;

    public final void deleteFromRealm() {
        if (!managed) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        // Unlike Realm, needs no transaction.
        Realm.remove(this);
    }
}
