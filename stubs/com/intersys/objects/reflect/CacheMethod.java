/*
 * Substituto do Caché (stubs/): um método de classe do Caché.
 */
package com.intersys.objects.reflect;

import com.intersys.objects.CacheException;
import com.intersys.objects.Database;

/**
 * Invoking calls Database.executar with the stored class and method names, ignoring objeto.
 */
public class CacheMethod {

    private final Database db;
    private final String classe;
    private final String metodo;

    CacheMethod(Database db, String classe, String metodo) {
        this.db = db;
        this.classe = classe;
        this.metodo = metodo;
    }

    public Object invoke(Object objeto, Object[] args) throws CacheException {
        return db.executar(classe, metodo, args);
    }
}
