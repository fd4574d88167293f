/*
 * Activates JAX-RS and mounts every resource class under the /webservice path.
 */
package com.dalbelor.rest;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationPath("/webservice")
public class JaxRsActivator extends Application {
}
