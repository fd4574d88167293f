/*
 * Exposes two GET endpoints that return text built by createJnlp from a named template plus the
 * server and namespace taken from the URL path. The two endpoints differ only in the template name
 * they pass.
 */
package com.dalbelor.rest;

import com.dalbelor.utils.CreateFileJnlpUtils;

import java.io.StringWriter;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Classe responsável por expor serviços utilitários.
 */
@Path("utils")
public class UtilsEndPoint {

    @Inject
    private CreateFileJnlpUtils jnlpUtils;

    @GET
    @Path("startjnlp/{server}/{namespace}")
    @Produces("text/plain")
    public Response getStartJnlp(@PathParam("server") String server, @PathParam("namespace") String namespace) {
        StringWriter write = jnlpUtils.createJnlp("start_jws_template.xml", server, namespace);
        return Response.ok(write).build();
    }

    @GET
    @Path("installjnlp/{server}/{namespace}")
    @Produces("text/plain")
    public Response getExtensionJnlp(@PathParam("server") String server, @PathParam("namespace") String namespace) {
        StringWriter write = jnlpUtils.createJnlp("install_jws_template.xml", server, namespace);
        return Response.ok(write).build();
    }

}
