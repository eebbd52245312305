/*
 * Declares an empty internal abstract class with no members.
 */
package comparison

internal abstract class MathBase
