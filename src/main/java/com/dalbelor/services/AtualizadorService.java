/*
 * Applies update packages, found as .zip files under the update folder of the installation home,
 * to the Caché database. startup guards the run with a lock file and imports the source-control
 * classes once if any package exists. Then, for each writable package, it extracts the package
 * with prepareFileUpdate and calls execute to apply the component and product patches. A package
 * is deleted only after extraction succeeded and execute returned, and destroy removes the lock in
 * the finally block.
 */
package com.dalbelor.services;

import com.dalbelor.utils.CacheExecute;
import com.dalbelor.utils.SistemaOperacional;
import com.intersys.objects.CacheException;
import com.intersys.objects.StatusCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

import org.apache.ant.compress.taskdefs.Unzip;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.tools.ant.Project;

@Stateless
@TransactionManagement(value = TransactionManagementType.BEAN)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class AtualizadorService {

    /**
     * Marker file kept in the update folder while a run is in progress; if it is present, startup
     * skips the run.
     */
    private String lockFile = ".lock";
    /**
     * Set by startup and read by destroy to locate the lock file again.
     */
    private File pathUpdate;

    @EJB
    private CacheExecute<StatusCode> execute;

    private void log(String msg) {
        System.out.println(msg);
    }
   
    /**
     * Returns "ok" in both branches, so the caller learns only that the run ended, not whether any
     * patch was applied.
     */
    @Asynchronous
    public Future<String> startup() {
        
        String dalbelorHome = SistemaOperacional.getDalbelorHome();
        
        String atualizacao = SistemaOperacional.atualizacaoUnix;
        
        if(SistemaOperacional.isWindows()){
            atualizacao = SistemaOperacional.atualizacaoWin;
        }
        
        // No separator is added between the parts, e.g. the Unix default "/dalbelor" +
        // "/atualizacao" gives "/dalbelor/atualizacao".
        pathUpdate = new File(dalbelorHome + atualizacao);

        File file = new File(pathUpdate,lockFile);
        
        // Skips the run when another run holds the lock or when the update folder does not exist.
        if (!file.exists() && pathUpdate.exists()) {
            
            log("=======================================================================");
            
            log("Atualização Automática");
            
            log("=======================================================================");

            Integer cont = 0;

            if (pathUpdate.isDirectory()) {

                // The true directory filter makes the search descend into subfolders, so nested
                // .zip files are found too.
                Collection<File> files = FileUtils.listFiles(pathUpdate,
                        FileFilterUtils.suffixFileFilter(".zip"),
                        FileFilterUtils.trueFileFilter());

                try {

                    // Created before any work so a concurrent startup sees it; an IOException here
                    // goes to the catch and then to destroy.
                    file.createNewFile();

                    if(files.size() > 0){
                        instalarSourceControl();
                    }
                    
                    for (File f : files) {
                        
                        if (f.canWrite()) {
                            
                            // A package that fails to extract is skipped and left in place for the
                            // next run. Failures inside execute are only logged, so that package
                            // still counts and is deleted.
                            if(prepareFileUpdate(f)){
                                execute();
                            } else {
                                continue;
                            }
                            
                            cont++;

                            if(!f.delete()){
                                System.err.println("Não foi possível remover o arquivo: " + f.getAbsolutePath());
                            }

                        } else {
                            continue;
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after an IOException too, so a failed run does not leave the lock
                    // behind and block later runs.
                    destroy();
                }

            }

            // Also reached when the update path is a plain file, since cont then stays 0.
            if (cont == 0) {
                log("Não econtrado arquivo para atualização!");
            }

            return new AsyncResult<>("ok");

        } else {
            return new AsyncResult<>("ok");
        }

    }

    /**
     * When the class import fails the method returns early, so GerarConfPadrao runs only after a
     * successful import.
     */
    public void instalarSourceControl() {
        log("Instalando controle de fontes! ");

        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream("Src2.xml"), Charset.forName("ISO-8859-1")))) {
            execute.importClass(bufferedReader, "cbk");
        } catch (CacheException | IOException e) {
            e.printStackTrace();
            return;
        }

        String namespace = this.getNamespace();

        log("Configurando namespace: " + namespace);

        execute.invoque("Src2.Patch", "GerarConfPadrao", namespace, 0);

        log("Controle de fontes Instalado com sucesso! ");

    }

    /**
     * Defaults to "SISTEMAS": with DALBELOR_NAMESPACE unset, getenv returns null, toUpperCase
     * throws, and the catch keeps the default.
     */
    private String getNamespace() {

        String namespace = "SISTEMAS";

        try {
            String dalbelorNamespace = System.getenv("DALBELOR_NAMESPACE");
            namespace = dalbelorNamespace.toUpperCase();
        } catch (Exception ex) {

            log("Utilizando Namespace padrão: " + namespace);

        }

        return namespace;
    }
    
    /**
     * Applies the component patch before the product patch. A failed component patch returns early
     * and skips the product patch, while a null id is only logged and the next step still runs.
     */
    public void execute() {

        final String CLASS_UTILS_PATCH = "Src2.PatchUtils2",
                METHOD_GET_PATCH = "ObterPatchsAtualizacaoCompleta",
                CLASS_APLY_PATCH = "Src2.PatchImport2",
                METHOD_UPDATE_PATCH = "AtualizarPatch";

        // Both slots are read back after the call as outputs: index 0 holds the component patch id
        // and index 1 the product patch id.
        Object[] args = new Object[2];

        StatusCode ret = execute.invoque(CLASS_UTILS_PATCH, METHOD_GET_PATCH, args);

        // A null status means invoque caught an exception; code 0 counts as success.
        if (ret != null && ret.getCode() == 0) {

            String idPatchComp = (String) args[0];
            String idPatchProduto = (String) args[1];

            String dados = SistemaOperacional.dadosUnix;

            if(SistemaOperacional.isWindows()){
                dados = SistemaOperacional.dadosWin;
            }
            
            File dest = new File(dados);

            dest.mkdirs();

            if (idPatchComp == null) {

                log("Patch de componentes inválido!");

            } else {

                log("Importando o patch: " + idPatchComp);

                Object[] patchComp = {idPatchComp, "", true, "0", ""};

                ret = execute.invoque(CLASS_APLY_PATCH, METHOD_UPDATE_PATCH, patchComp);

                if (ret == null || ret.getCode() != 0) {
                    System.err.println(ret == null ? "Erro ao aplicar o patch: " + idPatchComp : ret.getText());
                    return;
                } else {
                    log("Atualização componente ok!");
                }

            }

            dest.mkdirs();

            if (idPatchProduto == null) {

                log("Patch de produto inválido!");

            } else {

                log("Importando o patch: " + idPatchProduto);

                Object[] patchProduto = {idPatchProduto, "", true, "0", ""};

                ret = execute.invoque(CLASS_APLY_PATCH, METHOD_UPDATE_PATCH, patchProduto);

                if (ret == null || ret.getCode() != 0) {
                    System.err.println(ret == null ? "Erro ao aplicar o patch: " + idPatchProduto : ret.getText());
                    return;
                } else {
                    log("Atualização de produto ok! ");
                }

            }

        } else {
            System.err.println("Erro ao obter Patchs!");
        }

    }

    /**
     * Returns true once the package is extracted. The patch directory must already exist and be
     * writable, since canWrite is false for a missing folder.
     */
    public boolean prepareFileUpdate(File f) {

        String patchs = SistemaOperacional.patchsUnix;

        if (SistemaOperacional.isWindows()) {
            patchs = SistemaOperacional.patchsWin;
        }

        File dest = new File(patchs);

        if (!dest.canWrite()) {

            System.err.println("Diretório sem permissão de escrita: " + dest.getAbsolutePath());

            return false;
        }

        Unzip unzipper = new Unzip();
        unzipper.setProject(new Project());
        unzipper.getProject().init();
        
        log("Extraindo arquivo: " + f.getName() + " dentro da pasta " + dest.getAbsolutePath());
        
        unzipper.setOverwrite(true);
        unzipper.setSrc(f);
        unzipper.setDest(dest);
  
        try {
            
            unzipper.execute();
            
            if(!SistemaOperacional.isWindows()){
                // chmod is launched without waiting for it, so its outcome does not affect the
                // result.
                Runtime.getRuntime().exec(new String[] {"chmod", "-R", "775", dest.getAbsolutePath()});
            }
            
            return true;
            
        } catch (Exception ex) {
            System.err.println("Erro ao extrair arquivo de patchs! "+ex.getCause());
            return false;
        }

    }

    /**
     * Does nothing until startup has set pathUpdate; a lock that is already gone is ignored.
     */
    private void destroy() {
        
        if(pathUpdate != null){
            File lock = new File(pathUpdate,lockFile);
            if(lock.exists()){
                lock.delete();
            }
        }
        
    }

}
