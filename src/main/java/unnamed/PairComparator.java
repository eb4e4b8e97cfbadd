package unnamed;

/**
 * A comparator needed to apply comparison on condition specified via
 * the two given terms: one - the actual element and second - an exact
 * criteria for comparison. The method is agnostic in what concerns
 * the two parameters.
 */
public interface PairComparator {
	/**
	 * Applies any given comparison condition on the parameters providing exit
	 * values according to the standard <code>compareTo</code> methods.
	 * @param one first element in the comparison
	 * @param another second element in the comparison
	 * @return 0, if equal; greater or lower than 0 accordingly
	 */
	abstract int compare(Object one, Object another);
}
