/*
 * Substituto do Caché (stubs/): um valor passado a um método de classe ou respondido por ele.
 */
package com.intersys.cache;

public class Dataholder {

    private final Object valor;

    public Dataholder(Object valor) {
        this.valor = valor;
    }

    public String getString() {
        return valor == null ? null : valor.toString();
    }

    public Object getCacheObject() {
        return valor;
    }
}
