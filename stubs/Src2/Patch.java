/*
 * Substituto do Caché (stubs/): a classe Src2.Patch do controle de fontes.
 */
package Src2;

import com.intersys.objects.Database;
import com.intersys.objects.StatusCode;

public class Patch {

    /** O namespace configurado para o controle de fontes. */
    public static String namespace;

    /** args: namespace, flag. */
    public static StatusCode GerarConfPadrao(Database db, Object[] args) {
        namespace = String.valueOf(args[0]);
        db.getConsoleOutput().println("Controle de fontes configurado para " + namespace);
        return new StatusCode(0, "");
    }
}
