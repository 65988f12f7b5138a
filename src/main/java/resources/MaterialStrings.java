/*
 * Final class of public static final int constants, one per named string. As compile-time
 * constants their values are inlined into code that uses them, so changing one requires that code
 * to be recompiled.
 */
package resources;

public final class MaterialStrings {
	public static final int navigation_menu = 2131952843;
	public static final int close_drawer = 2131951960;
	public static final int close_sheet = 2131951961;
	public static final int default_error_message = 2131952099;
	public static final int tab = 2131953692;
	public static final int not_selected = 2131952987;
	public static final int selected = 2131953419;
	public static final int indeterminate = 2131952455;
	public static final int in_progress = 2131952450;
	public static final int template_percent = 2131953704;
	public static final int on = 2131953031;
	public static final int off = 2131953022;
}
