/*
 * Copies field values from a Caché object into a plain Java object by reflection, matching each
 * field declared on the target class to the Caché field of the same name. Binary streams become
 * byte arrays, and object lists become lists of new element instances filled by recursive calls.
 * Other values are assigned as they are.
 */
package com.dalbelor.utils;

import com.intersys.classes.BinaryStream;
import com.intersys.classes.RegisteredObject;
import com.intersys.objects.CacheInputStream;
import com.intersys.objects.reflect.CacheClass;
import com.intersys.objects.reflect.CacheField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BeanUtilsCsw {

    public static void copyProperties(Object dest, Object origem) {
        try {

            // The source must be a RegisteredObject; any failure, including this cast, is printed
            // and stops copying the remaining fields.
            RegisteredObject obj = (RegisteredObject) origem;

            CacheClass realClass = obj.getCacheClass();

            // Only fields declared on the target class itself are copied. Inherited fields are not
            // visited, and fields with no Caché counterpart are left untouched.
            Field[] fields = dest.getClass().getDeclaredFields();

            for (int x = 0; x < fields.length; x++) {

                String element = fields[x].getName();

                CacheField cacheField = realClass.getField(element);

                if (cacheField != null) {
                    fields[x].setAccessible(true);
                    Object object = cacheField.get(origem);

                    if (object != null && object.getClass().toString().contains("BinaryStream")) {

                        try (CacheInputStream in = ((BinaryStream) object).getInputStream()) {
                            fields[x].set(dest, toByteArray(in));
                        }

                    } else if (object != null && object.getClass().toString().contains("ListOfObjects")) {

                        List<Object> lista = new ArrayList<>();

                        // The target field must be declared with a type argument, e.g. List<Item>;
                        // each element is created from that type with its no-argument constructor.
                        ParameterizedType listType = (ParameterizedType) fields[x].getGenericType();

                        Type[] actualTypeArguments = listType.getActualTypeArguments();

                        for (Object object2 : (List) object) {

                            Type type = actualTypeArguments[0];

                            Class<?> clazz = ReflectionUtil.getClass(type);

                            Object newInstance = clazz.newInstance();

                            copyProperties(newInstance, object2);

                            lista.add(newInstance);

                        }

                        fields[x].set(dest, lista);

                    } else {
                        fields[x].set(dest, object);
                    }

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads in 1024-byte chunks until read returns -1; the caller closes the stream.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte buffer[] = new byte[1024];

        for (;;) {

            int r = in.read(buffer);

            if (r == -1) {
                break;
            }

            out.write(buffer, 0, r);
        }

        return out.toByteArray();

    }

}
