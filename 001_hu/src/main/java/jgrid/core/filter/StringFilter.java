/*
 * Filters on the text of an attribute field: compare turns the field value into a string and
 * orders it lexicographically against the bounds, case-sensitive or not.
 */
package jgrid.core.filter;

/**
 * Compares a field's text (its toString) with strings, lexicographically, optionally ignoring
 * case.
 */
public class StringFilter extends FilterBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction; setFilter changes only the operator and bounds.
	 */
	private final boolean ignoreCase;


	public StringFilter(Class attributeClass, String fieldName, String minValue, String maxValue,
			int operator, boolean ignoreCase) {

		super(attributeClass, fieldName, minValue, maxValue, operator);
		this.ignoreCase = ignoreCase;
	}


	public StringFilter(Class attributeClass, String fieldName, String value, int operator,
			boolean ignoreCase) {

		this(attributeClass, fieldName, value, null, operator, ignoreCase);
	}


	public String getValue() {

		return (String) getValue1();
	}


	public String getMinValue() {

		return (String) getValue1();
	}


	public String getMaxValue() {

		return (String) getValue2();
	}


	public boolean isIgnoreCase() {

		return ignoreCase;
	}


	public void setFilter(int operator, String minValue, String maxValue) {

		set(operator, minValue, maxValue);
	}


	/**
	 * Also clears the upper bound.
	 */
	public void setFilter(int operator, String value) {

		set(operator, value, null);
	}


	protected int compare(Object fieldValue, Object bound) {

		// Any field type is compared through its toString. Example: an Integer field 10 is less
		// than the bound "9", because '1' sorts before '9'.
		String text = fieldValue.toString();
		String other = (String) bound;
		// With ignoreCase set, "ABC" equals "abc" under operator 1.
		return ignoreCase ? text.compareToIgnoreCase(other) : text.compareTo(other);
	}
}
