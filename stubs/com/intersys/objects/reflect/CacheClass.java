/*
 * Substituto do Caché (stubs/): uma classe do Caché, que é a classe Java de mesmo nome.
 */
package com.intersys.objects.reflect;

import com.intersys.objects.Database;

public class CacheClass {

    private final Database db;
    private final String nome;

    public CacheClass(Database db, String nome) {
        this.db = db;
        this.nome = nome;
    }

    public CacheMethod getMethod(String metodo, CacheClass[] tipos) {
        return new CacheMethod(db, nome, metodo);
    }

    /** O campo público de mesmo nome da classe Java; null quando a classe não o tem. */
    public CacheField getField(String campo) {
        try {
            return new CacheField(Class.forName(nome).getField(campo));
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }
}
