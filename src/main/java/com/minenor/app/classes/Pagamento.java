package com.minenor.app.classes;

/**
 * Type of Xml.pagamento; nothing in the app reads it (purchases come as <compras>).
 */
public class Pagamento {
}
