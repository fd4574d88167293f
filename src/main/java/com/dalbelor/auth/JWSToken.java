/*
 * Wraps an encoded token string as a PicketLink token, parsing it once into a JWS whose subject
 * becomes the token's subject.
 */
package com.dalbelor.auth;

import org.picketlink.idm.credential.AbstractToken;
import org.picketlink.json.jose.JWS;
import org.picketlink.json.jose.JWSBuilder;

public class JWSToken extends AbstractToken {

    private final JWS jsonWebSignature;

    public JWSToken(String encodedToken) {
        super(encodedToken);
        // The token is parsed once here, and getSubject and getJsonWebSignature reuse the result.
        jsonWebSignature = new JWSBuilder().build(encodedToken);
    }

    @Override
    public String getSubject() {
        return jsonWebSignature.getSubject();
    }

    public JWS getJsonWebSignature() {
        return jsonWebSignature;
    }
}
