package com.dalbelor.security;

import static com.dalbelor.TesteCache.conectar;
import static com.dalbelor.TesteCache.injetar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.dalbelor.auth.JWSToken;
import com.dalbelor.auth.JWSTokenProvider;
import com.dalbelor.utils.CacheExecute;
import com.intersys.objects.StatusCode;

import java.util.Base64;

import javax.enterprise.inject.Instance;
import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.picketlink.authentication.Authenticator.AuthenticationStatus;
import org.picketlink.authentication.BaseAuthenticator;
import org.picketlink.credential.DefaultLoginCredentials;
import org.picketlink.idm.IdentityManager;
import org.picketlink.idm.PartitionManager;
import org.picketlink.idm.config.IdentityConfigurationBuilder;
import org.picketlink.idm.credential.TokenCredential;
import org.picketlink.idm.internal.DefaultPartitionManager;
import org.picketlink.idm.model.Account;
import org.picketlink.idm.model.Attribute;
import org.picketlink.idm.model.basic.BasicModel;
import org.picketlink.idm.model.basic.Realm;
import org.picketlink.idm.model.basic.User;

public class AutenticacaoTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();
    private static CacheExecute<StatusCode> execute;
    private PartitionManager partitionManager;
    private IdentityManager identityManager;
    private HttpServletRequest request;
    /**
     * The key is random per provider instance, and JUnit makes a new test instance per test, so
     * only tokens issued by this field verify in that test.
     */
    private final JWSTokenProvider provedor = new JWSTokenProvider();

    @BeforeClass
    public static void conectarCache() throws Exception {
        // CSW1JavaProxy.buscarUsuario reads this path on every call, so it must be set before any
        // login runs.
        System.setProperty("cache.usuarios", "stubs/usuarios.txt");
        execute = conectar(new CacheExecute<StatusCode>());
    }

    @Before
    public void criarIdentidades() throws Exception {
        IdentityConfigurationBuilder config = new IdentityConfigurationBuilder();
        // The store writes into this test's temporary folder, so no identity carries over from
        // another test.
        config.named("default").stores().file().preserveState(false)
                .workingDirectory(pasta.getRoot().getPath()).supportAllFeatures();
        partitionManager = new DefaultPartitionManager(config.build());
        // createIdentityManager() with no argument works on the default realm, so that partition
        // is added first.
        partitionManager.add(new Realm(Realm.DEFAULT_REALM));
        identityManager = partitionManager.createIdentityManager();
        request = mock(HttpServletRequest.class);
    }

    private <A extends BaseAuthenticator> A autenticar(A autenticador, DefaultLoginCredentials credenciais)
            throws Exception {
        // Stands in for the injected Instance, handing back this test's mocked request, so the
        // stubs set inside each test apply.
        Instance<HttpServletRequest> requestFac = mock(Instance.class);
        when(requestFac.get()).thenReturn(request);
        // injetar searches the whole class hierarchy and throws NoSuchFieldException when a name
        // is absent, so both authenticator types must have all six fields.
        injetar(autenticador, "credentials", credenciais);
        injetar(autenticador, "identityManager", identityManager);
        injetar(autenticador, "partitionManager", partitionManager);
        injetar(autenticador, "execute", execute);
        injetar(autenticador, "requestFac", requestFac);
        injetar(autenticador, "tokenProvider", provedor);
        autenticador.authenticate();
        return autenticador;
    }

    private <A extends BaseAuthenticator> A login(A autenticador, String login, String senha) throws Exception {
        DefaultLoginCredentials credenciais = new DefaultLoginCredentials();
        credenciais.setUserId(login);
        credenciais.setPassword(senha);
        return autenticar(autenticador, credenciais);
    }

    @Test
    public void loginPadrao() throws Exception {
        when(request.getHeader("dbNameSpace")).thenReturn("SISTEMAS");
        DefaultAuthenticator primeiro = login(new DefaultAuthenticator(), "admin", "admin123");
        assertEquals(AuthenticationStatus.SUCCESS, primeiro.getStatus());
        Account conta = primeiro.getAccount();
        assertEquals("admin", ((User) conta).getLoginName());

        // A second login of the same user must give the same account id, so the account stored by
        // the first login is reused rather than created again.
        DefaultAuthenticator segundo = login(new DefaultAuthenticator(), "admin", "admin123");
        assertEquals(AuthenticationStatus.SUCCESS, segundo.getStatus());
        assertEquals(conta.getId(), segundo.getAccount().getId());
    }

    @Test
    public void loginPadraoComNamespaceNaQuery() throws Exception {
        // Only the query parameter is stubbed, so the header returns null; admin is refused in
        // TESTE, which shows the namespace from the parameter takes part in the check.
        when(request.getParameter("dbNameSpace")).thenReturn("TESTE");
        assertEquals(AuthenticationStatus.SUCCESS, login(new DefaultAuthenticator(), "joao", "segredo").getStatus());
        assertEquals(AuthenticationStatus.FAILURE, login(new DefaultAuthenticator(), "admin", "admin123").getStatus());
    }

    @Test
    public void loginPadraoRecusado() throws Exception {
        when(request.getHeader("dbNameSpace")).thenReturn("SISTEMAS");
        // A wrong password gives FAILURE and leaves no account, and so does an unknown login.
        DefaultAuthenticator recusado = login(new DefaultAuthenticator(), "admin", "errada");
        assertEquals(AuthenticationStatus.FAILURE, recusado.getStatus());
        assertNull(recusado.getAccount());
        assertEquals(AuthenticationStatus.FAILURE, login(new DefaultAuthenticator(), "ninguem", "x").getStatus());
    }

    @Test
    public void loginPortalRh() throws Exception {
        when(request.getHeader("dbNameSpace")).thenReturn("SISTEMAS");
        PortalrhAuthenticator aceito = login(new PortalrhAuthenticator(), "admin", "admin123");
        assertEquals(AuthenticationStatus.SUCCESS, aceito.getStatus());
        // admin's user line carries no change-password flag, so no TrocarSenha attribute is set.
        assertNull(aceito.getAccount().getAttribute("TrocarSenha"));

        // validarAcessoJboss ignores the ";T" flag, so maria passes the default login; the portal
        // stub answers 10001 for her, which still gives SUCCESS but stores TrocarSenha = "ok".
        assertEquals(AuthenticationStatus.SUCCESS, login(new DefaultAuthenticator(), "maria", "trocar123").getStatus());
        PortalrhAuthenticator trocarSenha = login(new PortalrhAuthenticator(), "maria", "trocar123");
        assertEquals(AuthenticationStatus.SUCCESS, trocarSenha.getStatus());
        assertEquals("ok", BasicModel.getUser(identityManager, "maria").getAttribute("TrocarSenha").getValue());

        // A stale flag is put on admin to show that a later portal login without the 10001 status
        // removes it.
        User admin = BasicModel.getUser(identityManager, "admin");
        admin.setAttribute(new Attribute<>("TrocarSenha", "ok"));
        identityManager.update(admin);
        login(new PortalrhAuthenticator(), "admin", "admin123");
        assertNull(BasicModel.getUser(identityManager, "admin").getAttribute("TrocarSenha"));

        // On the portal a wrong password yields DEFERRED, not the FAILURE the default
        // authenticator gives.
        assertEquals(AuthenticationStatus.DEFERRED, login(new PortalrhAuthenticator(), "maria", "x").getStatus());
    }

    @Test
    public void tokenDoPortalRh() throws Exception {
        when(request.getHeader("dbNameSpace")).thenReturn("SISTEMAS");
        Account conta = login(new PortalrhAuthenticator(), "admin", "admin123").getAccount();
        JWSToken emitido = provedor.issue(conta);
        assertEquals(conta.getId(), emitido.getSubject());

        DefaultLoginCredentials credenciais = new DefaultLoginCredentials();
        // Only the encoded string is passed, so the authenticator has to parse and verify it
        // itself.
        credenciais.setCredential(new TokenCredential(new JWSToken(emitido.getToken())));
        PortalrhAuthenticator comToken = autenticar(new PortalrhAuthenticator(), credenciais);
        assertEquals(AuthenticationStatus.SUCCESS, comToken.getStatus());
        assertEquals(conta.getId(), comToken.getAccount().getId());

        // A token from another provider has the same subject but a different random key;
        // semAssinatura keeps its payload under a header of alg "none" with an empty signature.
        // Both must be refused by both authenticators.
        String outraChave = new JWSTokenProvider().issue(conta).getToken();
        String semAssinatura = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"alg\":\"none\"}".getBytes())
                + "." + outraChave.split("\\.")[1] + ".";
        for (String forjado : new String[] {outraChave, semAssinatura}) {
            credenciais.setCredential(new TokenCredential(new JWSToken(forjado)));
            assertEquals(AuthenticationStatus.FAILURE, autenticar(new PortalrhAuthenticator(), credenciais).getStatus());
            assertEquals(AuthenticationStatus.FAILURE, autenticar(new DefaultAuthenticator(), credenciais).getStatus());
        }
        // The valid token is put back so the last check differs only in the account being gone.
        credenciais.setCredential(new TokenCredential(new JWSToken(emitido.getToken())));

        // With the account removed, the still-valid token fails, so its subject must name an
        // existing account.
        identityManager.remove(conta);
        assertEquals(AuthenticationStatus.FAILURE, autenticar(new DefaultAuthenticator(), credenciais).getStatus());
    }

    @Test
    public void semCredencial() throws Exception {
        // Empty credentials need only not succeed; the exact status is left open, but no account
        // may be set.
        DefaultAuthenticator autenticador = autenticar(new DefaultAuthenticator(), new DefaultLoginCredentials());
        assertNotEquals(AuthenticationStatus.SUCCESS, autenticador.getStatus());
        assertNull(autenticador.getAccount());

        DefaultLoginCredentials semLogin = new DefaultLoginCredentials();
        // A password without a login is FAILURE on the portal.
        semLogin.setPassword("admin123");
        assertEquals(AuthenticationStatus.FAILURE, autenticar(new PortalrhAuthenticator(), semLogin).getStatus());
    }
}
