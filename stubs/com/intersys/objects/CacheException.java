/*
 * Substituto do Caché (stubs/): erro de uma chamada ao Caché.
 */
package com.intersys.objects;

public class CacheException extends Exception {

    public CacheException(String mensagem) {
        super(mensagem);
    }
}
