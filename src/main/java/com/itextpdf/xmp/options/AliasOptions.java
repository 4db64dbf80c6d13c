package com.itextpdf.xmp.b;

import com.itextpdf.xmp.XMPException;

public final class a_2 extends b {

    public a_2() {
    }

    public a_2(int options) throws XMPException {
        super(options);
    }

    public boolean a() {
        return b(512);
    }

    /**
     * Sets or clears 1536, which is 512 plus 1024, so both bits change together while a() reads
     * only 512.
     */
    public a_2 a(boolean value) {
        a(1536, value);
        return this;
    }

    public boolean b() {
        return b(4096);
    }

    /**
     * 7680 is 512 + 1024 + 2048 + 4096; all four bits change together, while b() reads only 4096.
     */
    public a_2 b(boolean value) {
        a(7680, value);
        return this;
    }

    public c c() throws XMPException {
        return new c(e());
    }

    @Override
    protected int d() {
        return 7680;
    }
}
