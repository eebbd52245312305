/*
 * Natural-order comparator over Comparable values; reversed() returns DescendingOrder instead of
 * wrapping itself.
 */
package comparison

internal object AscendingOrder: Comparator<Comparable<Any>> {
    fun compareNatural(c1: Comparable<Any>, c2: Comparable<Any>) = c1.compareTo(c2)
    override fun compare(o1: Comparable<Any>, o2: Comparable<Any>) = compareNatural(o1, o2)
    override fun reversed(): Comparator<Comparable<Any>> = DescendingOrder
}
