/*
 * Substituto do Caché (stubs/): a classe Src2.PatchImport2, que aplica um patch: importa as classes do
 * arquivo do patch (uma exportação de classes) e o marca como aplicado.
 */
package Src2;

import com.intersys.objects.CacheException;
import com.intersys.objects.Database;
import com.intersys.objects.StatusCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class PatchImport2 {

    /** args: id do patch, seguido das opções da importação. */
    public static StatusCode AtualizarPatch(Database db, Object[] args) {
        File patch = new File(PatchUtils2.pastaPatchs(), String.valueOf(args[0]));
        try (BufferedReader leitor = Files.newBufferedReader(patch.toPath(), StandardCharsets.ISO_8859_1)) {
            String[] classes = db.importClass(leitor, "ck");
            if (!patch.renameTo(new File(patch.getPath() + PatchUtils2.APLICADO))) {
                return new StatusCode(5003, "Não foi possível marcar o patch como aplicado: " + args[0]);
            }
            db.getConsoleOutput().println("Patch " + args[0] + " aplicado: " + Arrays.toString(classes));
            return new StatusCode(0, "");
        } catch (IOException | CacheException ex) {
            return new StatusCode(5002, "Erro ao aplicar o patch " + args[0] + ": " + ex.getMessage());
        }
    }
}
