/*
 * Builds PicketLink's HTTP security settings when the configuration event fires, using a stateless
 * identity so no authenticated state is kept between requests.
 */
package com.dalbelor.security;

import javax.enterprise.event.Observes;

import org.picketlink.config.SecurityConfigurationBuilder;
import org.picketlink.event.SecurityConfigurationEvent;

public class HttpSecurityConfiguration {

	public void onInit(@Observes SecurityConfigurationEvent event) {
		SecurityConfigurationBuilder builder = event.getBuilder();
		builder.identity().stateless().http().forPath("/webservice/*").authenticateWith().basic().forPath("/webservice/portalrh/*").authenticateWith().token().forPath("/webservice/utils/*").unprotected().forPath("/webservice/dicionario/*").unprotected().forPath("/webservice/arquivos_ecf/*").unprotected();
	}
}
