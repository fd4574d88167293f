/*
 * Substituto do Caché (stubs/): um objeto do Caché; suas propriedades são os campos públicos da subclasse Java.
 */
package com.intersys.classes;

import com.intersys.objects.reflect.CacheClass;

public class RegisteredObject {

    public CacheClass getCacheClass() {
        return new CacheClass(null, getClass().getName());
    }
}
