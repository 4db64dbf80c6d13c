package com.itextpdf.xmp.options;

import com.itextpdf.xmp.XMPException;

public final class AliasOptions extends Options {

    public AliasOptions() {
    }

    public AliasOptions(int options) throws XMPException {
        super(options);
    }

    public boolean isArray() {
        return getOption(512);
    }

    /**
     * Sets or clears 1536, which is 512 plus 1024, so both bits change together while isArray() reads
     * only 512.
     */
    public AliasOptions setArrayOrdered(boolean value) {
        setOption(1536, value);
        return this;
    }

    public boolean isArrayAltText() {
        return getOption(4096);
    }

    /**
     * 7680 is 512 + 1024 + 2048 + 4096; all four bits change together, while isArrayAltText() reads only 4096.
     */
    public AliasOptions setArrayAltText(boolean value) {
        setOption(7680, value);
        return this;
    }

    public PropertyOptions toPropertyOptions() throws XMPException {
        return new PropertyOptions(getOptions());
    }

    @Override
    protected int getValidOptions() {
        return 7680;
    }
}
