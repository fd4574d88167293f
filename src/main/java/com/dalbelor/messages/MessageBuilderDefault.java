/*
 * Assembles a JAX-RS Response whose entity is a map of named values. A static factory fixes the
 * HTTP status, chained calls fill the map, and build attaches the map and produces the Response.
 * The root, grid and message calls add to one shared list or buffer across calls instead of
 * replacing earlier data.
 */
package com.dalbelor.messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

public class MessageBuilderDefault {

    public static final String MESSAGE_PARAMETER = "message";
    public static final String ACTIVATION_CODE_PARAMETER = "activationCode";
    public static final String TOKEN_PARAMETER = "token";
    public static final String TOTAL_PAGINAS = "totalPaginas";
    public static final String ROOT = "root";
    private Response.ResponseBuilder response;
    /**
     * Entity body keyed by the constants above; activationCode, token and totalPaginas overwrite
     * any earlier value under the same key.
     */
    private final Map<String, Object> messageData = new HashMap<String, Object>();

    public MessageBuilderDefault(Response.ResponseBuilder status) {
        this.response = status;
    }

    public static MessageBuilderDefault badRequest() {
        return new MessageBuilderDefault(Response.status(Response.Status.BAD_REQUEST));
    }

    public static MessageBuilderDefault ok() {
        return new MessageBuilderDefault(Response.ok());
    }

    public static MessageBuilderDefault authenticationRequired() {
        return new MessageBuilderDefault(Response.status(Response.Status.UNAUTHORIZED));
    }

    public static MessageBuilderDefault accessDenied() {
        return new MessageBuilderDefault(Response.status(Response.Status.FORBIDDEN));
    }

    public static MessageBuilderDefault internalError() {
        return new MessageBuilderDefault(Response.status(Response.Status.INTERNAL_SERVER_ERROR));
    }

    public MessageBuilderDefault activationCode(String activationCode) {
        messageData.put(ACTIVATION_CODE_PARAMETER, activationCode);
        return this;
    }

    public MessageBuilderDefault token(String token) {
        messageData.put(TOKEN_PARAMETER, token);
        return this;
    }

    public Response build() {

        // The map itself becomes the entity, holding whatever was added before this call; a
        // builder with no chained calls yields an empty map.
        return response.entity(messageData).build();
    }

    public MessageBuilderDefault totalPaginas(Long totalPaginas) {

        messageData.put(TOTAL_PAGINAS, totalPaginas);
        return this;

    }

    /**
     * Chosen for any argument whose static type is not a Map. It must be a Collection, and its
     * elements are appended one by one, so a list [a, b] adds a and b rather than the list itself.
     */
    public MessageBuilderDefault root(Object root) {

        List<Object> actualRoots = (List<Object>) messageData.get(ROOT);
        if (actualRoots == null) {
            actualRoots = new ArrayList<Object>();
            messageData.put(ROOT, actualRoots);
        }
        actualRoots.addAll((Collection<? extends Object>) root);
        return this;

    }

    /**
     * Appends the whole map as one element of the root list, so two calls give a list of two maps.
     */
    public MessageBuilderDefault root(Map<?, ?> root) {
        List<Object> actualRoots = (List<Object>) messageData.get(ROOT);
        if (actualRoots == null) {
            actualRoots = new ArrayList<Object>();
            messageData.put(ROOT, actualRoots);
        }
        actualRoots.add(root);
        return this;
    }

    public MessageBuilderDefault grid(Map<String, Map<String, String>> root) {
        List<Object> actualRoots = (List<Object>) messageData.get(ROOT);
        if (actualRoots == null) {
            actualRoots = new ArrayList<Object>();
            messageData.put(ROOT, actualRoots);
        }

        // Only the inner maps are appended, in the outer map's iteration order, and the outer keys
        // are dropped: {"1": rowA, "2": rowB} adds rowA and rowB.
        for (Iterator<Map.Entry<String, Map<String, String>>> iterator = root.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, Map<String, String>> next = iterator.next();
            actualRoots.add(next.getValue());
        }
        return this;
    }

    public MessageBuilderDefault message(String message) {
        // Messages are joined with no separator, so message("a") then message("b") leaves "ab"
        // under the message key.
        StringBuffer actualMessages = (StringBuffer) messageData.get(MESSAGE_PARAMETER);
        if (actualMessages == null) {
            actualMessages = new StringBuffer();
            messageData.put(MESSAGE_PARAMETER, actualMessages);
        }
        actualMessages.append(message);
        return this;
    }
}
