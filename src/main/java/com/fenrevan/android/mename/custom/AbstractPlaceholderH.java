/*
 * Empty abstract class that declares no members or constructors at all.
 */
package com.fenrevan.android.mename.custom;

public abstract class AbstractPlaceholderH {
}
