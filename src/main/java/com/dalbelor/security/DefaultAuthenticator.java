/*
 * Authenticates a request in one of two ways. A user id and password are checked by a remote
 * routine called through CacheExecute; a token passes when its subject names a stored user and
 * tokenProvider accepts it. A password success makes sure the usuario role and the user exist in
 * the identity store, creating and linking them on first login, then marks the account
 * authenticated. Any other credential, or a failed check, sets FAILURE.
 */
package com.dalbelor.security;

import com.dalbelor.auth.JWSTokenProvider;
import com.dalbelor.utils.CacheExecute;
import com.intersys.objects.StatusCode;

import javax.ejb.EJB;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.picketlink.annotations.PicketLink;
import org.picketlink.authentication.BaseAuthenticator;
import org.picketlink.credential.DefaultLoginCredentials;
import org.picketlink.idm.IdentityManager;
import org.picketlink.idm.PartitionManager;
import org.picketlink.idm.credential.Password;
import org.picketlink.idm.credential.TokenCredential;
import org.picketlink.idm.model.Account;
import org.picketlink.idm.model.basic.BasicModel;
import org.picketlink.idm.model.basic.Role;
import org.picketlink.idm.model.basic.User;

@TransactionManagement(value = TransactionManagementType.BEAN)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class DefaultAuthenticator extends BaseAuthenticator {

    public static final String ROLE_NAME = "usuario";
    @Inject
    private DefaultLoginCredentials credentials;
    @Inject
    private IdentityManager identityManager;
    @Inject
    private PartitionManager partitionManager;
    @EJB
    private CacheExecute<StatusCode> execute;
    @Inject
    @PicketLink
    private Instance<HttpServletRequest> requestFac;
    @Inject
    private JWSTokenProvider tokenProvider;

    @Override
    public void authenticate() {
        // With no credential at all, this method returns without setting a status or an account.
        if (credentials.getCredential() == null) {
            return;
        }
        if (isUsernamePasswordCredential()) {
            
            HttpServletRequest request = requestFac.get();
            String dbNameSpace = request.getHeader("dbNameSpace");
            // The namespace comes from the dbNameSpace header, else from the request parameter of
            // that name; it can still be null when neither is sent.
            if (dbNameSpace == null) {
                dbNameSpace = request.getParameter("dbNameSpace");
            }
            String userId = credentials.getUserId();
            Password password = (Password) credentials.getCredential();
            // The password characters are turned into a String and sent with the user id and
            // namespace to validarAcessoJboss.
            StatusCode authReturn = execute.invoque("Utils.CSW1JavaProxy", "validarAcessoJboss", userId,
                    String.valueOf(password.getValue()), dbNameSpace);
            // Only a non-null result with code 0 counts as success; the text is printed only when
            // a result came back.
            if (authReturn != null && authReturn.getCode() == 0) {
                successfulAuthentication(userId);
            } else {
                if (authReturn != null) {
                    System.out.println(authReturn.getText()+": "+userId);
                }
                setStatus(AuthenticationStatus.FAILURE);
            }
        } else if (isTokenCredential()) {
            TokenCredential tokenCredential = (TokenCredential) credentials.getCredential();
            String subject = tokenCredential.getToken().getSubject();
            Account account = identityManager.lookupIdentityById(User.class, subject);
            // The subject is looked up as a user id, matching the id set in
            // successfulAuthentication, and the token must also pass validar.
            if (account != null && tokenProvider.validar(tokenCredential.getToken())) {
                setStatus(AuthenticationStatus.SUCCESS);
                setAccount(account);
            } else {
                setStatus(AuthenticationStatus.FAILURE);
            }
        } else {
            setStatus(AuthenticationStatus.FAILURE);
        }
    }

    private boolean isUsernamePasswordCredential() {
        // Requires an exact class match, so a Password subclass does not take this branch; a null
        // user id also routes away from it.
        return Password.class.equals(credentials.getCredential().getClass()) && credentials.getUserId() != null;
    }

    private boolean isTokenCredential() {
        return (credentials.getCredential() instanceof TokenCredential);
    }

    private void successfulAuthentication(String userId) {
        // The role is created the first time it is needed, and later logins reuse it.
        Role role = BasicModel.getRole(identityManager, ROLE_NAME);
        if (role == null) {
            role = new Role(ROLE_NAME);
            identityManager.add(role);
        }
        User user = BasicModel.getUser(identityManager, userId);
        // A new user gets the login name as both login and id, is enabled, and is granted the role
        // once; an existing user is neither updated nor granted the role again.
        if (user == null) {
            user = new User(userId);
            user.setId(userId);
            user.setEnabled(true);
            identityManager.add(user);
            BasicModel.grantRole(partitionManager.createRelationshipManager(), user, role);
        }
        setStatus(AuthenticationStatus.SUCCESS);
        setAccount(user);
    }
}
