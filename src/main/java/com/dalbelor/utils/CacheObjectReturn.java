/*
 * Invokes Caché class methods with string arguments and converts the results. setCacheObject
 * returns the raw result, getCacheObject copies one result object into a new instance of the given
 * class, and getListCacheObject copies each element of a returned list. All three print failures
 * and return null.
 */
package com.dalbelor.utils;

import com.intersys.cache.CacheObject;
import com.intersys.cache.Dataholder;
import com.intersys.objects.reflect.CacheClass;
import com.intersys.objects.reflect.CacheMethod;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class CacheObjectReturn extends CacheConectionAbstract {

    public Object setCacheObject(String cacheCls, String method, Object... params) {

        int totalParams = params.length;

        // Each parameter is given the %Library.String type to look up the method signature.
        CacheClass[] clss = new CacheClass[totalParams];

        for (int i = 0; i < totalParams; i++) {
            clss[i] = stringClass;
        }

        try {
            
            CacheClass srcClass = db.getCacheClass(cacheCls);

            CacheMethod m = srcClass.getMethod(method, clss);

            return m.invoke(null, params);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public Object getCacheObject(Class<?> clazz, String cacheCls, String method, Object... params) {

        int totalParams = params.length;

        CacheClass[] clss = new CacheClass[totalParams];

        for (int i = 0; i < totalParams; i++) {
            clss[i] = stringClass;
        }

        try {
            
            CacheClass srcClass = db.getCacheClass(cacheCls);

            CacheMethod m = srcClass.getMethod(method, clss);

            Object returnCache = m.invoke(null, params);

            // clazz needs an accessible no-argument constructor; properties are then copied by
            // field name through BeanUtilsCsw.
            Object objReturn = clazz.newInstance();

            BeanUtilsCsw.copyProperties(objReturn, returnCache);

            return objReturn;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public List<?> getListCacheObject(Class<?> clazz, String cacheCls, String method, Object... params) {

        List<Object> listReturn = new ArrayList<>();

        int totalParams = params.length;

        int[] refs = new int[0];

        try {
            
            Dataholder[] args = new Dataholder[totalParams];

            for (int i = 0; i < totalParams; i++) {
                // Arguments are passed as strings via String.valueOf, so a null parameter becomes
                // "null".
                args[i] = new Dataholder(String.valueOf(params[i]));
            }

            Dataholder res[] = db.runClassMethod(cacheCls, method, refs, args, 1);

            // The single result is expected to be a Caché object whose Java instance is a List;
            // anything else fails the cast and returns null.
            CacheObject cobj = (CacheObject) res[0].getCacheObject();

            List<?> newJavaInstance = (List<?>) cobj.newJavaInstance();

            for (Object object : newJavaInstance) {

                Object objReturn = clazz.newInstance();

                BeanUtilsCsw.copyProperties(objReturn, object);

                listReturn.add(objReturn);
            }

        } catch (Exception e) {
            // Returns null rather than a partly filled list when any step in the try fails.
            e.printStackTrace();
            return null;
        }

        return listReturn;
    }

}
