/*
 * Two token kind constants, ACCESS_TOKEN and ID_TOKEN, without further members.
 */
package com.solritra.controller.enumeration;

public enum TokenType {
    ACCESS_TOKEN,
    ID_TOKEN
}
