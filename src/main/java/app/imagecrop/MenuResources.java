/*
 * Names one int constant, which javac inlines into every class using it.
 */
package app.imagecrop;

public abstract class MenuResources {
   public static final int crop_image_menu = 2131623936;
}
