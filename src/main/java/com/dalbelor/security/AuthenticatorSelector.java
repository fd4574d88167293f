/*
 * Supplies PicketLink with the authenticator for each request, chosen by the request's application
 * header.
 */
package com.dalbelor.security;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.picketlink.annotations.PicketLink;
import org.picketlink.authentication.Authenticator;

@RequestScoped
public class AuthenticatorSelector {

    @Inject
    Instance<DefaultAuthenticator> defaultAuthenticator;
    @Inject
    Instance<PortalrhAuthenticator> portalrhAuthenticator;
    @Inject
    Instance<HttpServletRequest> request;

    @Produces
    @PicketLink
    public Authenticator selectAuthenticator() {
        // Only the exact, case-sensitive value portalrh selects PortalrhAuthenticator; a missing
        // header or any other value falls back to DefaultAuthenticator. Instance defers lookup, so
        // only the chosen bean is resolved.
        String application = request.get().getHeader("application");
        if ("portalrh".equals(application)) {
            return portalrhAuthenticator.get();
        } else {
            return defaultAuthenticator.get();
        }
    }
}
