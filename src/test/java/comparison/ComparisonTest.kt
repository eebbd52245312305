/*
 * Checks that AscendingOrder and DescendingOrder sort Ints and are each other's reversed() as the
 * same objects, and that FloatMath.max gives the greatest argument, or NaN if any argument is NaN.
 */
package comparison

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ComparisonTest {

    /**
     * Ints are Comparable at runtime, so this cast only relabels the list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun sorted(values: List<Int>, order: Comparator<Comparable<Any>>) =
        (values as List<Comparable<Any>>).sortedWith(order)

    @Test
    fun ordersSortAndReverseIntoEachOther() {
        assertEquals(listOf(1, 2, 3), sorted(listOf(3, 1, 2), AscendingOrder))
        assertEquals(listOf(3, 2, 1), sorted(listOf(1, 3, 2), DescendingOrder))
        assertSame(DescendingOrder, AscendingOrder.reversed())
        assertSame(AscendingOrder, DescendingOrder.reversed())
    }

    @Test
    fun floatMaxGivesTheGreatestAndNaNWhenOneIsNaN() {
        assertEquals(5f, FloatMath.max(1f, 5f, -2f), 0f)
        assertEquals(-1f, FloatMath.max(-1f), 0f)
        assertTrue(FloatMath.max(1f, Float.NaN, 3f).isNaN())
    }
}
