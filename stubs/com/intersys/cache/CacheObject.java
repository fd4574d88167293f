/*
 * Substituto do Caché (stubs/): um objeto do Caché que tem uma forma Java.
 */
package com.intersys.cache;

public interface CacheObject {

    Object newJavaInstance();
}
