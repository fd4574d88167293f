/*
 * Substituto do Caché (stubs/): o status que um método de classe responde (0 é sucesso).
 */
package com.intersys.objects;

public class StatusCode {

    private final int code;
    private final String text;

    public StatusCode(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
