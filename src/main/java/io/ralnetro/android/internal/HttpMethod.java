/*
 * Enumerates the four constants GET, POST, PUT and DELETE.
 */
package io.ralnetro.android.internal;

public enum HttpMethod {

    GET,

    POST,

    PUT,

    DELETE

}
