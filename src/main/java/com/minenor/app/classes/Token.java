package com.minenor.app.classes;

/**
 * Element type of Xml.tokens; nothing in the app reads it (the session token comes with the
 * client).
 */
public class Token {
}
