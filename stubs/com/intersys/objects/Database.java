/*
 * Substituto do Caché (stubs/): o banco de dados, sobre uma conexão JDBC que deve estar aberta.
 * Um método de classe do Caché roda como o método estático Java de mesmo nome da classe Java de mesmo
 * nome (por exemplo Utils.CSW1JavaProxy), na forma metodo(Database db, Object[] args): o que ele grava
 * em args volta ao chamador (passagem por referência) e o que ele escreve em getConsoleOutput() vai para
 * a saída dada a setConsoleOutput.
 */
package com.intersys.objects;

import com.intersys.cache.Dataholder;
import com.intersys.objects.reflect.CacheClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Database {

    private final Connection conexao;
    private PrintStream console = System.out;

    Database(Connection conexao) {
        this.conexao = conexao;
    }

    public void setConsoleOutput(PrintStream console) {
        this.console = console;
    }

    public PrintStream getConsoleOutput() {
        return console;
    }

    public CacheClass getCacheClass(String nome) throws CacheException {
        verificarConexao();
        return new CacheClass(this, nome);
    }

    public Object executar(String classe, String metodo, Object[] args) throws CacheException {
        verificarConexao();
        try {
            return Class.forName(classe).getMethod(metodo, Database.class, Object[].class).invoke(null, this, args);
        } catch (InvocationTargetException ex) {
            throw new CacheException(classe + "." + metodo + ": " + ex.getCause());
        } catch (ReflectiveOperationException ex) {
            throw new CacheException("Método de classe inexistente: " + classe + "." + metodo);
        }
    }

    public Dataholder runClassMethod(String classe, String metodo, Dataholder[] args, int flags) throws CacheException {
        return new Dataholder(executar(classe, metodo, valores(args)));
    }

    /** Responde o retorno do método seguido dos argumentos de índice refs, passados por referência. */
    public Dataholder[] runClassMethod(String classe, String metodo, int[] refs, Dataholder[] args, int flags)
            throws CacheException {
        Object[] valores = valores(args);
        Dataholder[] res = new Dataholder[refs.length + 1];
        res[0] = new Dataholder(executar(classe, metodo, valores));
        for (int i = 0; i < refs.length; i++) {
            res[i + 1] = new Dataholder(valores[refs[i]]);
        }
        return res;
    }

    private static Object[] valores(Dataholder[] args) {
        Object[] valores = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < valores.length; i++) {
            valores[i] = args[i].getCacheObject();
        }
        return valores;
    }

    public CallableStatement prepareCall(String sql) throws CacheException, SQLException {
        verificarConexao();
        return conexao.prepareCall(sql);
    }

    public Database utilities() {
        return this;
    }

    /** Lê uma exportação de classes (XML) e responde os nomes das classes que ela contém. */
    public String[] importClass(BufferedReader leitor, String flags) throws CacheException {
        verificarConexao();
        try {
            Element exportacao = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(leitor)).getDocumentElement();
            if (!"Export".equals(exportacao.getTagName())) {
                throw new CacheException("Não é uma exportação de classes: " + exportacao.getTagName());
            }
            NodeList classes = exportacao.getElementsByTagName("Class");
            String[] nomes = new String[classes.getLength()];
            for (int i = 0; i < nomes.length; i++) {
                nomes[i] = ((Element) classes.item(i)).getAttribute("name");
            }
            return nomes;
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            throw new CacheException("Exportação de classes inválida: " + ex.getMessage());
        }
    }

    private void verificarConexao() throws CacheException {
        try {
            if (conexao.isClosed()) {
                throw new CacheException("Conexão com o banco fechada");
            }
        } catch (SQLException ex) {
            throw new CacheException(ex.getMessage());
        }
    }
}
