/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * Marks a field the store does not keep: copies into and out of the store leave it at the value
 * the constructor gives it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
