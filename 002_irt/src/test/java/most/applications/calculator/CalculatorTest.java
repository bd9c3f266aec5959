/*
 * Checks operator precedence in Calculator.evaluate, including a leading minus and a comma as the
 * decimal separator.
 */
package most.applications.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CalculatorTest {
	@Test
	void multiplicationAndDivisionGoBeforeAdditionAndSubtractionEachFromTheLeft() {
		assertEquals(14, Calculator.evaluate("2+3*4"));
		assertEquals(5, Calculator.evaluate("8-6/3-1"));
		// Worked left to right, 7/2 is 3.5 and times 2 gives 7.
		assertEquals(7, Calculator.evaluate("7/2*2"));
		assertEquals(-2.5, Calculator.evaluate("-5+1,5*5/3"), 1e-9);
	}
}
