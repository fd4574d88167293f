/*
 * Substituto do Caché (stubs/): abre o banco de dados sobre uma conexão JDBC.
 */
package com.intersys.objects;

import java.sql.Connection;

public class CacheDatabase {

    public static Database getDatabase(Connection conexao) throws CacheException {
        return new Database(conexao);
    }
}
