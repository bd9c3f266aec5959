package jgrid.core.filter;

import java.io.Serializable;
import java.lang.reflect.Field;

import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.ServiceItemFilter;

/**
 * Passes a service item if one of its attributes of the attribute class has a public field whose
 * value compares with the filter's value, or values, as the operator says: 1 equals, 2 less,
 * 3 greater, 4 less or equal, 5 greater or equal, 6 within the closed interval [min, max],
 * 7 within the open interval (min, max).
 */
public abstract class FilterBase implements ServiceItemFilter, Serializable {

	private static final long serialVersionUID = 1L;

	private static final String[] SYMBOLS = {"=", "<", ">", "<=", ">="};

	private final Class attributeClass;

	private final String fieldName;

	private Object value1;

	private Object value2;

	private int operator;


	protected FilterBase(Class attributeClass, String fieldName, Object value1, Object value2,
			int operator) {

		this.attributeClass = attributeClass;
		this.fieldName = fieldName;
		set(operator, value1, value2);
	}


	protected void set(int operator, Object value1, Object value2) {

		this.operator = operator;
		this.value1 = value1;
		this.value2 = value2;
	}


	/**
	 * @return The value, or the lower bound of an interval.
	 */
	protected Object getValue1() {

		return value1;
	}


	/**
	 * @return The upper bound of an interval.
	 */
	protected Object getValue2() {

		return value2;
	}


	public int getOperator() {

		return operator;
	}


	public boolean isIntervalFilter() {

		return operator == 6 || operator == 7;
	}


	public String getFieldName() {

		return fieldName;
	}


	public Class getAttributeClass() {

		return attributeClass;
	}


	/**
	 * @return Negative, zero or positive as the field's value is less than, equal to or greater
	 *         than the bound.
	 */
	protected abstract int compare(Object fieldValue, Object bound);


	public boolean check(ServiceItem item) {

		try {
			Field field = attributeClass.getField(fieldName);
			for (int i = 0; i < item.attributeSets.length; i++) {
				if (attributeClass.isInstance(item.attributeSets[i])) {
					Object value = field.get(item.attributeSets[i]);
					if (value != null && matches(value)) {
						return true;
					}
				}
			}
		}
		catch (ReflectiveOperationException e) {
			// an attribute class without such a public field passes nothing
		}
		return false;
	}


	private boolean matches(Object value) {

		int c = compare(value, value1);
		switch (operator) {
		case 1:
			return c == 0;
		case 2:
			return c < 0;
		case 3:
			return c > 0;
		case 4:
			return c <= 0;
		case 5:
			return c >= 0;
		case 6:
			return c >= 0 && compare(value, value2) <= 0;
		case 7:
			return c > 0 && compare(value, value2) < 0;
		default:
			return false;
		}
	}


	/**
	 * @return For instance "net.jini.lookup.entry.Name.name = abc" or
	 *         "some.Entry.size in [1, 5]": the attribute class, a dot, the field and the condition.
	 */
	public String toString() {

		String condition;
		if (operator == 6) {
			condition = " in [" + value1 + ", " + value2 + "]";
		}
		else if (operator == 7) {
			condition = " in (" + value1 + ", " + value2 + ")";
		}
		else {
			condition = " " + SYMBOLS[operator - 1] + " " + value1;
		}
		return attributeClass.getName() + "." + fieldName + condition;
	}
}
