/*
 * Substituto do Caché (stubs/): a classe Utils.CSW1JavaProxy, que valida o login.
 * Os usuários vêm do arquivo indicado pela configuração cache.usuarios, um por linha:
 * namespace;login;senha, seguidos de ;T quando o usuário deve trocar a senha.
 */
package Utils;

import com.intersys.objects.Database;
import com.intersys.objects.StatusCode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CSW1JavaProxy {

    public static final StatusCode OK = new StatusCode(0, "");

    /** args: login, senha, namespace. */
    public static StatusCode validarAcessoJboss(Database db, Object[] args) throws IOException {
        return buscarUsuario(args) == null ? acessoNegado() : OK;
    }

    public static StatusCode acessoNegado() {
        return new StatusCode(1, "Usuário, senha ou namespace inválido");
    }

    /** A linha do usuário com esse login, senha e namespace (args: login, senha, namespace), ou null. */
    public static String[] buscarUsuario(Object[] args) throws IOException {
        for (String linha : Files.readAllLines(Paths.get(System.getProperty("cache.usuarios")), StandardCharsets.UTF_8)) {
            String[] usuario = linha.trim().split(";");
            if (usuario.length >= 3 && usuario[0].equalsIgnoreCase(String.valueOf(args[2]))
                    && usuario[1].equals(args[0]) && usuario[2].equals(args[1])) {
                return usuario;
            }
        }
        return null;
    }
}
