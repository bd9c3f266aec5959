/*
 * Filters on a numeric attribute field; the comparison, and so every operator of FilterBase,
 * converts both sides to double.
 */
package jgrid.core.filter;

/**
 * Compares a numeric field's value with numbers.
 */
public class NumericValueFilter extends FilterBase {

	private static final long serialVersionUID = 1L;


	public NumericValueFilter(Class attributeClass, String fieldName, Number minValue,
			Number maxValue, int operator) {

		super(attributeClass, fieldName, minValue, maxValue, operator);
	}


	public NumericValueFilter(Class attributeClass, String fieldName, Number value, int operator) {

		this(attributeClass, fieldName, value, null, operator);
	}


	public Number getValue() {

		return (Number) getValue1();
	}


	public Number getMinValue() {

		return (Number) getValue1();
	}


	public Number getMaxValue() {

		return (Number) getValue2();
	}


	/**
	 * Changes the operator and bounds of this filter in place.
	 */
	public void setFilter(int operator, Number minValue, Number maxValue) {

		set(operator, minValue, maxValue);
	}


	/**
	 * Also clears the upper bound, so an interval operator set this way would compare against
	 * null.
	 */
	public void setFilter(int operator, Number value) {

		set(operator, value, null);
	}


	protected int compare(Object fieldValue, Object bound) {

		// Example: an Integer 5 equals a Long 5 bound. A field value that is not a Number throws
		// ClassCastException, which check does not catch.
		return Double.compare(((Number) fieldValue).doubleValue(), ((Number) bound).doubleValue());
	}
}
