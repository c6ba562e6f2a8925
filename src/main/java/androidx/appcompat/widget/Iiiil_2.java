/*
 * Declares an empty abstract class with no members or behavior.
 */
package androidx.appcompat.widget;

public abstract class Iiiil_2 {
}
