/*
 * Marks methods that ReadWriteLockProxy runs under its write lock.
 */
package uk.ac.belveno.vazels.api.proxy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets isAnnotationPresent see this mark through reflection.
 */
@Retention ( value = RetentionPolicy.RUNTIME )
@Target ( value = { ElementType.METHOD } )
public @interface WriteLockRequired
{
}
