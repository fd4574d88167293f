/*
 * Substituto do Caché (stubs/): a classe Rhb.IntegracaoPortalRh, que valida o login do Portal RH
 * com os usuários de Utils.CSW1JavaProxy.
 */
package Rhb;

import Utils.CSW1JavaProxy;

import com.intersys.objects.Database;
import com.intersys.objects.StatusCode;

import java.io.IOException;

public class IntegracaoPortalRh {

    /** args: login, senha, namespace; 10001 quando o usuário deve trocar a senha. */
    public static StatusCode validarAcessoPortal(Database db, Object[] args) throws IOException {
        String[] usuario = CSW1JavaProxy.buscarUsuario(args);
        if (usuario == null) {
            return CSW1JavaProxy.acessoNegado();
        }
        if (usuario.length > 3 && "T".equals(usuario[3])) {
            return new StatusCode(10001, "O usuário deve trocar a senha");
        }
        return CSW1JavaProxy.OK;
    }
}
