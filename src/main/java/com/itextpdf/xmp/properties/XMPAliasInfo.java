package com.itextpdf.xmp.c;

/**
 * Exposes two strings and an options object from the xmp b package.
 */
public interface a_2 {

    String a();

    String b();

    com.itextpdf.xmp.b.a_2 c();

}
