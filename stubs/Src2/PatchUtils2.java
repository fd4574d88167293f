/*
 * Substituto do Caché (stubs/): a classe Src2.PatchUtils2, que acha os patchs extraídos.
 * Regra: cada arquivo da pasta de patchs (a mesma de SistemaOperacional.patchsUnix) é um patch cujo id é
 * o nome do arquivo; o que começa por "componente" é de componentes, qualquer outro é de produto, e o que
 * termina em ".aplicado" já foi aplicado.
 */
package Src2;

import com.dalbelor.utils.SistemaOperacional;
import com.intersys.objects.Database;
import com.intersys.objects.StatusCode;

import java.io.File;
import java.util.Arrays;

public class PatchUtils2 {

    public static final String APLICADO = ".aplicado";

    public static File pastaPatchs() {
        return new File(SistemaOperacional.isWindows() ? SistemaOperacional.patchsWin : SistemaOperacional.patchsUnix);
    }

    /** Grava em args[0] o id do patch de componentes e em args[1] o do patch de produto (null se não há). */
    public static StatusCode ObterPatchsAtualizacaoCompleta(Database db, Object[] args) {
        File[] patchs = pastaPatchs().listFiles(File::isFile);
        if (patchs != null) {
            Arrays.sort(patchs);
            for (File patch : patchs) {
                String id = patch.getName();
                int tipo = id.startsWith("componente") ? 0 : 1;
                if (!id.endsWith(APLICADO) && args[tipo] == null) {
                    args[tipo] = id;
                }
            }
        }
        if (args[0] == null && args[1] == null) {
            return new StatusCode(5001, "Nenhum patch encontrado em " + pastaPatchs());
        }
        return new StatusCode(0, "");
    }
}
