/*
 * Checks that UtilsEndPoint's start and extension JNLP responses put the given server into the
 * codebase URL and the given namespace into the document, using a real CreateFileJnlpUtils.
 */
package com.dalbelor.rest;

import static com.dalbelor.TesteCache.injetar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalbelor.utils.CreateFileJnlpUtils;

import javax.ws.rs.core.Response;

import org.junit.Before;
import org.junit.Test;

public class UtilsEndPointTest {

    private final UtilsEndPoint endPoint = new UtilsEndPoint();

    @Before
    public void ligar() throws Exception {
        // No container runs here, so the endpoint's collaborator is set by reflection before each
        // test.
        injetar(endPoint, "jnlpUtils", new CreateFileJnlpUtils());
    }

    @Test
    public void jnlpDeInicio() {
        Response resposta = endPoint.getStartJnlp("srv1:8080", "SISTEMAS");
        String jnlp = resposta.getEntity().toString();
        assertEquals(200, resposta.getStatus());
        assertTrue(jnlp, jnlp.contains("codebase=\"http://srv1:8080/cswapp/\""));
        assertTrue(jnlp, jnlp.contains("<argument>SISTEMAS</argument>"));
        assertTrue(jnlp, jnlp.contains("<application-desc>"));
    }

    @Test
    public void jnlpDeInstalacao() {
        String jnlp = endPoint.getExtensionJnlp("srv2", "TESTE").getEntity().toString();
        assertTrue(jnlp, jnlp.contains("codebase=\"http://srv2/cswapp/\""));
        // In the extension JNLP the namespace is expected as an attribute value, not as an
        // argument element.
        assertTrue(jnlp, jnlp.contains("value=\"TESTE\""));
        assertTrue(jnlp, jnlp.contains("<installer-desc/>"));
    }
}
