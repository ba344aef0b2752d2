package com.zalvaza.androidlib;

/**
 * Wrapper class for R.java
 */
public final class R
{
    private R()
    {
    }

    public static final class style
    {
        public static final int CoreAppTheme = 0x7f130136;

        private style()
        {
        }
    }
}
