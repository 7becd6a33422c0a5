// Stand-in for Realm's io.realm.Case: whether a string match heeds letter case.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
