package com.itextpdf.xmp.properties;

/**
 * Exposes two strings and an options object from the xmp options package.
 */
public interface XMPAliasInfo {

    String a();

    String b();

    com.itextpdf.xmp.options.AliasOptions getAliasForm();

}
