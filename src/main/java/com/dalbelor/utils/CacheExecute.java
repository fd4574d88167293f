/*
 * Calls Caché class methods and stored procedures through the database handle set up by the parent
 * class. execute passes string arguments and returns captured console output, while invoque and
 * call return typed results. invoque and call print failures and return null.
 */
package com.dalbelor.utils;

import com.intersys.cache.Dataholder;
import com.intersys.objects.CacheException;
import com.intersys.objects.reflect.CacheClass;
import com.intersys.objects.reflect.CacheMethod;

import java.io.BufferedReader;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;

@Stateless
@TransactionManagement(value = TransactionManagementType.BEAN)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class CacheExecute<T> extends CacheConectionAbstract {

    public String execute(String cacheClass, String cacheMethod,
            String namespace, String method, String sessionId, String[] args)
            throws Exception {
        String ret;
        Dataholder[] params = null;

        int count;

        // With args {"a","b"} the array holds namespace, sessionId, method, "a", "b"; with null
        // args, params stays null.
        if (args != null) {
            params = new Dataholder[args.length + 3];
            params[0] = new Dataholder(namespace);
            params[1] = new Dataholder(sessionId);
            params[2] = new Dataholder(method);
            count = 3;
            for (String arg : args) {
                params[count] = new Dataholder(arg);
                count++;
            }
        }

        // Cleared first so that only output produced by this call is returned.
        out.reset();
        out.flush();

        Dataholder res = db.runClassMethod(cacheClass, cacheMethod, params, 0);

        // An "OK" result returns the console output captured in out; any other result string is
        // returned as is.
        if (res.getString().equals("OK")) {
            ret = out.toString();
        } else {
            ret = res.getString();
        }

        return ret;
    }

    public T invoque(String cacheCls, String method, Object... params) {

        int totalParams = params.length;

        // The method is looked up with every parameter typed as %Library.String.
        CacheClass[] clss = new CacheClass[totalParams];

        for (int i = 0; i < totalParams; i++) {
            clss[i] = stringClass;
        }

        try {
            
            CacheClass srcClass = db.getCacheClass(cacheCls);

            CacheMethod m = srcClass.getMethod(method, clss);

            // Invoked with a null target as a class method; the cast to T is unchecked.
            return (T) m.invoke(null, params);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public List<T> call(Class<T> clazz, String cacheCls, String method, Object... params) {

        // The procedure name joins class and method with an underscore, e.g. "A.B" and "Get" give
        // "A.B_Get".
        String storeName = cacheCls + "_" + method;

        try (ResultSet rs = getResultset(storeName, params); Statement cs = rs.getStatement()) {

            // Rows are mapped to new instances of clazz by matching column names to bean
            // properties.
            ResultSetHandler<List<T>> rsHandler = new BeanListHandler<>(clazz);

            return rsHandler.handle(rs);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Builds one placeholder per parameter: three params give "call X(?,?,?)", and none gives
     * "call X" without parentheses. Each value is bound via String.valueOf, so null becomes
     * "null". The caller closes the result set and its statement.
     */
    public ResultSet getResultset(String storeName, Object... params) throws CacheException, SQLException {

        StringBuffer sql = new StringBuffer("call ");

        sql.append(storeName);

        int totalParams = params.length;

        if (totalParams >= 1) {
            sql.append("(?");
        }

        for (int i = 1; i < totalParams; i++) {
            sql.append(",?");
        }

        if (totalParams >= 1) {
            sql.append(")");
        }

        CallableStatement cs = db.prepareCall(sql.toString());

        for (int i = 0; i < totalParams; i++) {
            cs.setString(i + 1, String.valueOf(params[i]));
        }

        return cs.executeQuery();
    }

    public String[] importClass(BufferedReader buffer, String flgs) throws CacheException {
        return db.utilities().importClass(buffer, flgs);
    }

}
