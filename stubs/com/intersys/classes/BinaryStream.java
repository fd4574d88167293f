/*
 * Substituto do Caché (stubs/): um stream binário do Caché.
 */
package com.intersys.classes;

import com.intersys.objects.CacheInputStream;

import java.io.ByteArrayInputStream;

public class BinaryStream {

    private final byte[] dados;

    public BinaryStream(byte[] dados) {
        this.dados = dados;
    }

    public CacheInputStream getInputStream() {
        return new CacheInputStream(new ByteArrayInputStream(dados));
    }
}
