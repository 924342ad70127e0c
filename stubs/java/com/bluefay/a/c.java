// Stands in for the maker's locale helper com.bluefay.a.c.
package com.bluefay.a;

import java.util.Locale;

public final class c {
    // The default locale as a language tag, e.g. "en-US".
    public static String b() {
        return Locale.getDefault().toLanguageTag();
    }
}
