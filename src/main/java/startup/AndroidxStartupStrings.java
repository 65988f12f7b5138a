/*
 * Holds one compile-time int constant, inlined wherever it is used.
 */
package startup;

public final class AndroidxStartupStrings {
	public static final int androidx_startup = 2131951732;
}
