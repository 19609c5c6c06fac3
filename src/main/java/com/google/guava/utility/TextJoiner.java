/*
 * Joins strings with a separator; for example ", " with [a, b] gives "a, b".
 */
package com.google.guava.utility;

import android.text.TextUtils;

import java.util.Collection;

public class TextJoiner {

    public String join(String separator, Collection<String> strings) {
        return TextUtils.join(separator, strings);
    }

}
