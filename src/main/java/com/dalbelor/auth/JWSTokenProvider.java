package com.dalbelor.auth;

import java.security.SecureRandom;
import java.util.UUID;

import javax.enterprise.context.ApplicationScoped;

import org.picketlink.idm.credential.Token;
import org.picketlink.idm.model.Account;
import org.picketlink.json.jose.JWSBuilder;

/**
 * Emite e valida os tokens do Portal RH: um JWS cujo subject é o id da conta, assinado com uma chave gerada
 * na subida da aplicação.
 */
@ApplicationScoped
public class JWSTokenProvider implements Token.Provider<JWSToken> {

    private final byte[] chave = new byte[32];

    public JWSTokenProvider() {
        new SecureRandom().nextBytes(chave);
    }

    @Override
    public JWSToken issue(Account account) {
        String token = new JWSBuilder().id(UUID.randomUUID().toString()).subject(account.getId())
                .issuedAt((int) (System.currentTimeMillis() / 1000)).hmac256(chave).build().encode();
        return new JWSToken(token);
    }

    /** Diz se o token foi emitido aqui: um JWS HS256 com assinatura válida para a chave desta subida. */
    public boolean validar(Token token) {
        try {
            return "HS256".equals(new JWSBuilder().build(token.getToken(), chave).getAlgorithm());
        } catch (RuntimeException ex) {
            return false;
        }
    }

    @Override
    public JWSToken renew(Account account, JWSToken renewToken) {
        return issue(account);
    }

    @Override
    public void invalidate(Account account) {
    }

    @Override
    public Class<JWSToken> getTokenType() {
        return JWSToken.class;
    }
}
