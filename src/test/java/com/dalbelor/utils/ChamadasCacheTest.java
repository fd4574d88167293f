/*
 * Tests the Caché call helpers against H2 and classes defined here: Pessoa plays a Caché class
 * whose static methods take (Database, Object[]), PessoaBean is the Java bean rows and objects are
 * copied into by name, and two Java functions registered as H2 aliases stand for stored
 * procedures. It covers CacheExecute's execute, call and getResultset, CacheObjectReturn,
 * ResultSetUtils.convertDadosGrid and MessageBuilderDefault.
 */
package com.dalbelor.utils;

import static com.dalbelor.TesteCache.conectar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.spy;

import com.dalbelor.messages.MessageBuilderDefault;
import com.intersys.classes.BinaryStream;
import com.intersys.classes.ListOfObjects;
import com.intersys.classes.RegisteredObject;
import com.intersys.objects.Database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChamadasCacheTest {

    private static final String PESSOA = Pessoa.class.getName();
    private static CacheExecute<PessoaBean> execute;
    private static CacheObjectReturn objetos;

    /** Classe do Caché definida pelo teste: suas propriedades são os campos públicos. */
    public static class Pessoa extends RegisteredObject {
        public String nome;
        public BinaryStream foto;
        public ListOfObjects filhos;

        /**
         * For execute(PESSOA, "rodar", "SISTEMAS", "calcular", "s1", {"10"}) args arrive as
         * SISTEMAS, s1, calcular, 10, and the printed line comes back; with a null array args is
         * empty and the error string comes back instead.
         */
        public static String rodar(Database db, Object[] args) {
            if (args.length == 0) {
                return "ERRO: sem argumentos";
            }
            db.getConsoleOutput().print(args[0] + "/" + args[1] + ": " + args[2] + " " + args[3]);
            return "OK";
        }

        public static Pessoa obter(Database db, Object[] args) {
            Pessoa pessoa = new Pessoa();
            pessoa.nome = String.valueOf(args[0]);
            // foto is checked as byte[] in the bean and filhos as a List of PessoaBean, so both
            // nested conversions are exercised.
            pessoa.foto = new BinaryStream(pessoa.nome.getBytes());
            pessoa.filhos = listar(db, new Object[] {pessoa.nome + " Filho"});
            return pessoa;
        }

        public static ListOfObjects listar(Database db, Object[] args) {
            ListOfObjects lista = new ListOfObjects();
            for (Object nome : args) {
                Pessoa pessoa = new Pessoa();
                pessoa.nome = String.valueOf(nome);
                lista.add(pessoa);
            }
            return lista;
        }
    }

    /** O bean Java; apelido é um campo que a classe do Caché não tem. */
    public static class PessoaBean {
        public String nome;
        /**
         * Pessoa has no apelido, so it stays null when a Pessoa object is copied.
         */
        public String apelido;
        public byte[] foto;
        public List<PessoaBean> filhos;

        public void setNome(String nome) {
            this.nome = nome;
        }

        public void setApelido(String apelido) {
            this.apelido = apelido;
        }
    }

    /** Procedimentos do banco, chamados como Caché Teste_Pessoas e Teste_Grade. */
    public static ResultSet pessoas(Connection conexao, String nome) throws SQLException {
        // LIKE 'Ana%' keeps Ana and Ana Maria, in that order, so two beans are expected, the
        // second with apelido "Mari".
        return consultar(conexao, "SELECT * FROM (VALUES ('Ana', 'Aninha'), ('Bruno', 'Bru'), ('Ana Maria', 'Mari'))"
                + " T(NOME, APELIDO) WHERE NOME LIKE ?", nome + "%");
    }

    public static ResultSet grade(Connection conexao, String texto) throws SQLException {
        // Rows are keyed by CodReg with one column name and text each; the second row's text is
        // the parameter, 30 in the test.
        return consultar(conexao, "SELECT * FROM (VALUES ('1', 'nome', 'Ana'), ('1', 'idade', ?), ('2', 'nome', 'Bruno'))"
                + " T(CodReg, Coluna, texto)", texto);
    }

    private static ResultSet consultar(Connection conexao, String sql, String valor) throws SQLException {
        PreparedStatement consulta = conexao.prepareStatement(sql);
        consulta.setString(1, valor);
        return consulta.executeQuery();
    }

    @BeforeClass
    public static void conectarCache() throws Exception {
        execute = conectar(new CacheExecute<PessoaBean>());
        objetos = conectar(new CacheObjectReturn());
        // H2 CREATE ALIAS binds the SQL name to the static method and fills its leading Connection
        // parameter itself.
        execute.db.prepareCall("CREATE ALIAS Teste_Pessoas FOR '" + ChamadasCacheTest.class.getName() + ".pessoas'").execute();
        execute.db.prepareCall("CREATE ALIAS Teste_Grade FOR '" + ChamadasCacheTest.class.getName() + ".grade'").execute();
    }

    @Test
    public void executarMetodoDeClasse() throws Exception {
        assertEquals("SISTEMAS/s1: calcular 10", execute.execute(PESSOA, "rodar", "SISTEMAS", "calcular", "s1", new String[] {"10"}));
        assertEquals("TESTE/s2: somar 20", execute.execute(PESSOA, "rodar", "TESTE", "somar", "s2", new String[] {"20"}));
        assertEquals("ERRO: sem argumentos", execute.execute(PESSOA, "rodar", "TESTE", "somar", "s3", null));
    }

    @Test
    public void procedimentoEmBeans() throws Exception {
        List<CallableStatement> chamadas = new ArrayList<>();
        Database db = execute.db;
        // A spy records each CallableStatement that call prepares, so the test can check it is
        // closed; the real db is restored afterwards.
        execute.db = spy(db);
        doAnswer(chamada -> {
            CallableStatement cs = (CallableStatement) chamada.callRealMethod();
            chamadas.add(cs);
            return cs;
        }).when(execute.db).prepareCall(anyString());
        List<PessoaBean> pessoas = execute.call(PessoaBean.class, "Teste", "Pessoas", "Ana");
        execute.db = db;
        assertTrue(chamadas.get(0).isClosed());
        assertEquals(2, pessoas.size());
        assertEquals("Ana Maria", pessoas.get(1).nome);
        assertEquals("Mari", pessoas.get(1).apelido);
        // An unknown procedure gives null, not an exception.
        assertNull(execute.call(PessoaBean.class, "Teste", "Inexistente", "Ana"));
    }

    @Test
    public void objetosEmBeans() {
        PessoaBean ana = (PessoaBean) objetos.getCacheObject(PessoaBean.class, PESSOA, "obter", "Ana");
        assertEquals("Ana", ana.nome);
        assertNull(ana.apelido);
        assertArrayEquals("Ana".getBytes(), ana.foto);
        assertEquals("Ana Filho", ana.filhos.get(0).nome);

        List<?> lista = objetos.getListCacheObject(PessoaBean.class, PESSOA, "listar", "Bruno", "Carla");
        assertEquals("Carla", ((PessoaBean) lista.get(1)).nome);

        // setCacheObject returns the Caché object itself, with no bean copy.
        Pessoa propria = (Pessoa) objetos.setCacheObject(PESSOA, "obter", "Davi");
        assertEquals("Davi", propria.nome);
        assertNull(objetos.getCacheObject(PessoaBean.class, PESSOA, "inexistente"));
        assertNull(objetos.getListCacheObject(PessoaBean.class, PESSOA, "inexistente"));
    }

    @Test
    public void gradeEResposta() throws Exception {
        // Rows are grouped by CodReg in first-seen order, so "1" maps to {nome=Ana, idade=30} and
        // "2" to {nome=Bruno}.
        Map<String, Map<String, String>> grade = ResultSetUtils.convertDadosGrid(execute.getResultset("Teste_Grade", "30"));
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(grade.keySet().toArray()));
        assertEquals("30", grade.get("1").get("idade"));

        // The two message() calls join into "Consulta ok", and grid places the row maps, as the
        // same instances, in a list under ROOT.
        Response resposta = MessageBuilderDefault.ok().message("Consulta").message(" ok").token("t1")
                .totalPaginas(3L).grid(grade).build();
        Map<?, ?> dados = (Map<?, ?>) resposta.getEntity();
        assertEquals(200, resposta.getStatus());
        assertEquals("Consulta ok", dados.get(MessageBuilderDefault.MESSAGE_PARAMETER).toString());
        assertEquals("t1", dados.get(MessageBuilderDefault.TOKEN_PARAMETER));
        assertEquals(3L, dados.get(MessageBuilderDefault.TOTAL_PAGINAS));
        List<?> raiz = (List<?>) dados.get(MessageBuilderDefault.ROOT);
        assertSame(grade.get("2"), raiz.get(1));
        assertEquals(400, MessageBuilderDefault.badRequest().root(grade.get("1")).build().getStatus());
    }
}
