/*
 * Declares an empty, source-retained annotation type whose use is restricted to the library group.
 */
package com.dalrovo.launcher.annotation;

import android.support.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Annotation {

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Retention(RetentionPolicy.SOURCE)
    public @interface FocusDirection {

    }
}
