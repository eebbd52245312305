/*
 * Float helpers; max folds the values with Math.max, so with no extra values it returns a, and any
 * NaN yields NaN.
 */
package comparison

internal abstract class FloatMath : MathBase() {
    companion object {
        /**
         * Returns the greatest of the given values.
         */
        @JvmStatic
        fun max(a: Float, vararg other: Float): Float {
            var result = a
            other.forEach {
                result = Math.max(result, it)
            }
            return result
        }
    }
}
