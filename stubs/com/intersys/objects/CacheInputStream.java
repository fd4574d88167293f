/*
 * Substituto do Caché (stubs/): leitura do conteúdo de um stream do Caché.
 */
package com.intersys.objects;

import java.io.FilterInputStream;
import java.io.InputStream;

public class CacheInputStream extends FilterInputStream {

    public CacheInputStream(InputStream in) {
        super(in);
    }
}
