/*
 * Empty abstract class; nothing is declared inside its body.
 */
package com.fenrevan.android.mename.custom;

public abstract class AbstractPlaceholderG {
}
