/*
 * Substituto do Caché (stubs/): uma lista de objetos do Caché.
 */
package com.intersys.classes;

import com.intersys.cache.CacheObject;

import java.util.ArrayList;

public class ListOfObjects extends ArrayList<Object> implements CacheObject {

    @Override
    public Object newJavaInstance() {
        return this;
    }
}
