package com.dalbelor.services;

import static com.dalbelor.TesteCache.conectar;
import static com.dalbelor.TesteCache.injetar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;

import com.dalbelor.utils.CacheExecute;
import com.dalbelor.utils.SistemaOperacional;
import com.intersys.objects.StatusCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AtualizadorServiceTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();
    private final AtualizadorService atualizador = new AtualizadorService();
    private File atualizacao;
    private File patchs;

    @Before
    public void preparar() throws Exception {
        File home = pasta.getRoot();
        System.setProperty("dalbelor.dir", home.getPath());
        atualizacao = new File(home, "atualizacao");
        atualizacao.mkdirs();
        patchs = new File(home, "patchs");
        patchs.mkdirs();
        SistemaOperacional.patchsUnix = patchs.getPath();
        SistemaOperacional.dadosUnix = new File(home, "temp").getPath();
        injetar(atualizador, "execute", conectar(new CacheExecute<StatusCode>()));
    }

    /** Um pacote de atualização; o patch de nome "invalido" não é uma exportação de classes. */
    private void pacote(String nome, String... arquivos) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(atualizacao, nome)))) {
            for (String arquivo : arquivos) {
                zip.putNextEntry(new ZipEntry(arquivo));
                // A name with "invalido" gets non-XML content, so importClass fails, PatchImport2
                // returns 5002 and the file keeps its name.
                String conteudo = arquivo.contains("invalido") ? "não é XML"
                        : "<Export generator=\"Cache\"><Class name=\"Teste." + arquivo + "\"/></Export>";
                // ISO-8859-1 matches the charset PatchImport2 reads with.
                zip.write(conteudo.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    private String[] patchsNaPasta() {
        String[] nomes = patchs.list();
        // File.list() gives no fixed order, so names are sorted before comparing.
        Arrays.sort(nomes);
        return nomes;
    }

    @Test
    public void atualizacaoCompleta() throws Exception {
        pacote("pacote1.zip", "componente-1.xml", "produto-1.xml");
        pacote("pacote2.zip", "componente-2.xml", "produto-2.xml");
        atualizador.startup();
        // All four patches are marked applied, atualizacao is emptied, GerarConfPadrao received
        // "SISTEMAS" and the patch folder must not be writable by others.
        assertArrayEquals(new String[] {"componente-1.xml.aplicado", "componente-2.xml.aplicado",
            "produto-1.xml.aplicado", "produto-2.xml.aplicado"}, patchsNaPasta());
        assertArrayEquals(new String[0], atualizacao.list());
        assertEquals("SISTEMAS", Src2.Patch.namespace);
        assertFalse(Files.getPosixFilePermissions(patchs.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void pacotesComPatchsFaltandoOuInvalidos() throws Exception {
        pacote("pacote.zip", "produto-1.xml");
        atualizador.startup();
        assertArrayEquals(new String[] {"produto-1.xml.aplicado"}, patchsNaPasta());

        // The name pacote.zip is reused because the first package was removed; the componente
        // patch fails to import and produto-2 is then left unapplied too, while the package is
        // still removed.
        pacote("pacote.zip", "componente-invalido.xml", "produto-2.xml");
        atualizador.startup();
        assertArrayEquals(new String[] {"componente-invalido.xml", "produto-1.xml.aplicado", "produto-2.xml"},
                patchsNaPasta());
        assertArrayEquals(new String[0], atualizacao.list());
    }

    @Test
    public void falhaAoAplicarPatch() throws Exception {
        CacheExecute<StatusCode> execute = spy(conectar(new CacheExecute<StatusCode>()));
        // With AtualizarPatch returning no status, neither patch gets the ".aplicado" suffix.
        doReturn(null).when(execute).invoque(eq("Src2.PatchImport2"), eq("AtualizarPatch"), any());
        injetar(atualizador, "execute", execute);
        pacote("pacote.zip", "componente-1.xml", "produto-1.xml");
        atualizador.startup();
        assertArrayEquals(new String[] {"componente-1.xml", "produto-1.xml"}, patchsNaPasta());
    }

    @Test
    public void pastaDePatchsSemEscrita() throws Exception {
        pacote("pacote.zip", "componente-1.xml", "produto-1.xml");
        // Without the patch folder, startup must not create it and the package stays put; once the
        // folder exists again, the next startup applies both patches and removes the package.
        patchs.delete();
        atualizador.startup();
        assertFalse(patchs.exists());
        assertArrayEquals(new String[] {"pacote.zip"}, atualizacao.list());

        patchs.mkdirs();
        atualizador.startup();
        assertArrayEquals(new String[] {"componente-1.xml.aplicado", "produto-1.xml.aplicado"}, patchsNaPasta());
        assertArrayEquals(new String[0], atualizacao.list());
    }
}
