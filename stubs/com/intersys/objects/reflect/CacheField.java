/*
 * Substituto do Caché (stubs/): uma propriedade de um objeto do Caché.
 */
package com.intersys.objects.reflect;

import java.lang.reflect.Field;

public class CacheField {

    private final Field campo;

    CacheField(Field campo) {
        this.campo = campo;
    }

    public Object get(Object objeto) throws IllegalAccessException {
        return campo.get(objeto);
    }
}
