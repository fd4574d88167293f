package com.dalbelor;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.dalbelor.utils.CacheConectionAbstract;

import java.lang.reflect.Field;
import java.sql.DriverManager;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.internal.SessionImpl;

/**
 * Liga os beans como o servidor de aplicação: o bean do Caché recebe a unidade de persistência (sobre um
 * banco H2 em memória) e passa pelo seu init(); os demais campos injetados recebem o valor dado.
 */
public class TesteCache {

    public static <T extends CacheConectionAbstract> T conectar(T bean) throws Exception {
        EntityManagerFactory fabrica = mock(EntityManagerFactory.class);
        EntityManager em = mock(EntityManager.class);
        SessionImpl sessao = mock(SessionImpl.class);
        when(fabrica.createEntityManager()).thenReturn(em);
        when(em.unwrap(SessionImpl.class)).thenReturn(sessao);
        when(sessao.connection()).thenReturn(DriverManager.getConnection("jdbc:h2:mem:"));
        injetar(bean, "dalbelorDS", fabrica);
        bean.init();
        return bean;
    }

    public static void injetar(Object bean, String campo, Object valor) throws Exception {
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(campo);
                f.setAccessible(true);
                f.set(bean, valor);
                return;
            } catch (NoSuchFieldException ex) {
                // procura na superclasse
            }
        }
        throw new NoSuchFieldException(campo);
    }
}
