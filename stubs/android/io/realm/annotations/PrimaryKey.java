// Stand-in for Realm (io.realm), which cannot run on the JVM: marks the primary key field that the
// in-memory store (see io/realm/Realm.java) matches on in copyToRealmOrUpdate.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
