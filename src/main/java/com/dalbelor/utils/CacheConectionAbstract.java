/*
 * Gives each subclass a Caché database handle built on the JDBC connection of the dalbelor-unit
 * persistence unit.
 */
package com.dalbelor.utils;

import com.intersys.objects.CacheDatabase;
import com.intersys.objects.CacheException;
import com.intersys.objects.Database;
import com.intersys.objects.reflect.CacheClass;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceUnit;

import org.hibernate.internal.SessionImpl;

public abstract class CacheConectionAbstract {

    public CacheClass stringClass;
    public Database db;
    public ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream printStream = new PrintStream(out);
    private SessionImpl session;
    @PersistenceUnit(unitName = "dalbelor-unit")
    private EntityManagerFactory dalbelorDS;

    /**
     * Database console output is written into out, which subclasses reset and read after a call,
     * and stringClass is looked up once for use as a parameter type. If Caché throws, the error is
     * printed and db stays null.
     */
    @PostConstruct
    public void init() {
        session = dalbelorDS.createEntityManager().unwrap(SessionImpl.class);
        Connection conn = session.connection();
        try {
            db = CacheDatabase.getDatabase(conn);
            db.setConsoleOutput(printStream);
            stringClass = db.getCacheClass("%Library.String");
        } catch (CacheException ex) {
            ex.printStackTrace();
        }
    }

}
