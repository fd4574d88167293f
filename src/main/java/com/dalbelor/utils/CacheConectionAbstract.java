package com.dalbelor.utils;

import com.intersys.objects.CacheDatabase;
import com.intersys.objects.CacheException;
import com.intersys.objects.Database;
import com.intersys.objects.reflect.CacheClass;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.internal.SessionImpl;

public abstract class CacheConectionAbstract {

    public CacheClass stringClass;
    public Database db;
    public ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream printStream = new PrintStream(out);
    private SessionImpl session;
    @PersistenceContext(unitName = "dalbelor-unit")
    private EntityManager dalbelorDS;

    @PostConstruct
    public void init() {
        session = dalbelorDS.unwrap(SessionImpl.class);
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
