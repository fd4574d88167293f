/*
 * Builds a JNLP document from a classpath template read as UTF-8, replacing every ${server} and
 * ${namespace} placeholder with the given values.
 */
package com.dalbelor.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Monta os arquivos JNLP do cliente a partir dos modelos do classpath.
 */
public class CreateFileJnlpUtils {

    public StringWriter createJnlp(String template, String server, String namespace) {
        StringWriter writer = new StringWriter();
        try (InputStream in = CreateFileJnlpUtils.class.getClassLoader().getResourceAsStream(template)) {
            writer.write(IOUtils.toString(in, StandardCharsets.UTF_8)
                    .replace("${server}", server).replace("${namespace}", namespace));
        } catch (IOException ex) {
            // On an IOException the stack trace is printed and the writer is still returned, so
            // the caller gets no exception.
            ex.printStackTrace();
        }
        return writer;
    }
}
