/*
 * Empty abstract class with no declared fields, methods or constructors.
 */
package com.fenrevan.android.mename.custom;

public abstract class AbstractPlaceholderF {
}
