/*
 * Empty abstract class; it declares no fields, methods or constructors.
 */
package com.fenrevan.android.mename.custom;

public abstract class AbstractPlaceholderE {
}
