/*
 * Reverse natural-order comparator that swaps the arguments; reversed() returns AscendingOrder,
 * pairing the two singletons.
 */
package comparison

internal object DescendingOrder: Comparator<Comparable<Any>> {
    fun compareReversed(c1: Comparable<Any>, c2: Comparable<Any>) = c2.compareTo(c1)
    override fun compare(o1: Comparable<Any>, o2: Comparable<Any>) = compareReversed(o1, o2)
    override fun reversed(): Comparator<Comparable<Any>> = AscendingOrder
}
