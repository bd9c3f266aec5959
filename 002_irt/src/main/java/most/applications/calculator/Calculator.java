package most.applications.calculator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import most.State;
import most.braille.BrailleEvent;
import most.system.Context;
import most.ui.BFrame;
import most.ui.MenuListener;
import most.ui.MenuNode;

/**
 * The calculator. While it is open the 12 braille buttons are its number pad (State 7), in rows
 * of three: 1 2 3, 4 5 6, 7 8 9, then the decimal comma, 0 and delete. The operators, the equals
 * sign (which speaks the expression and its value, then goes on from the value) and clear are
 * its menu items.
 */
public class Calculator {
	public static final Calculator instance = new Calculator(null);
	private static final String PAD = "123456789,0<";
	private static final String[][] ITEMS = {{"+", "plusz"}, {"-", "mínusz"}, {"*", "szorozva"}, {"/", "osztva"},
			{"=", "egyenlő"}, {"C", "törlés"}};
	private final BFrame parent;

	public Calculator(BFrame parent) {
		this.parent = parent;
	}

	public void open() {
		open(parent);
	}

	public void open(BFrame parent) {
		new Frame(parent).open();
	}

	/**
	 * The value of numbers (decimal comma) joined by + - * /: multiplication and division first,
	 * then addition and subtraction, each from left to right.
	 */
	static double evaluate(String expression) {
		double sum = 0, term = 0;
		char add = '+', mul = 0;
		for (String part : expression.split("(?=[-+*/])|(?<=[-+*/])")) {
			char c = part.charAt(0);
			if (c == '+' || c == '-') {
				sum += add == '+' ? term : -term;
				add = c;
				mul = 0;
			} else if (c == '*' || c == '/') {
				mul = c;
			} else {
				double value = Double.parseDouble(part.replace(',', '.'));
				term = mul == 0 ? value : mul == '*' ? term * value : term / value;
			}
		}
		return sum + (add == '+' ? term : -term);
	}

	/**
	 * The expression as it is spoken.
	 */
	static String speak(String expression) {
		for (int i = 0; i < 4; i++) expression = expression.replace(ITEMS[i][0], " " + ITEMS[i][1] + " ");
		return expression.trim();
	}

	private static class Frame extends BFrame implements MenuListener {
		private final StringBuffer expression = new StringBuffer();

		Frame(BFrame parent) {
			super(parent, "Számológép");
		}

		protected void createMenu() {
			addMenuItems(ITEMS, this);
		}

		public void open() {
			State.state = 7;
			super.open();
		}

		protected void close() {
			State.state = 0;
			super.close();
		}

		/**
		 * A press of the number pad: button n is in column (n-1)/4 and row (n-1)%4.
		 */
		public synchronized void brailleKeyPressed(BrailleEvent evt) {
			evt.consume();
			int n = evt.getButtonCode() - 1;
			char key = PAD.charAt(n % 4 * 3 + n / 4);
			if (key != '<') {
				expression.append(key);
				Context.getTTSEngine().say(key == ',' ? "egész" : String.valueOf(key));
			} else if (expression.length() > 0) {
				Context.getTTSEngine().say(speak(expression.substring(expression.length() - 1)) + " törölve");
				expression.setLength(expression.length() - 1);
			}
		}

		public synchronized void itemSelected(Object item) {
			String op = ((MenuNode) item).getLabel();
			int last = expression.length() - 1;
			if (op.equals("C")) {
				expression.setLength(0);
				Context.getTTSEngine().say("Törölve.");
			} else if (op.equals("=")) {
				double value;
				try {
					if (last < 0 || "+-*/".indexOf(expression.charAt(last)) >= 0) throw new NumberFormatException();
					value = evaluate(expression.toString());
				} catch (NumberFormatException ex) {
					Context.getTTSEngine().say("A kifejezés hibás.");
					return;
				}
				if (Double.isInfinite(value) || Double.isNaN(value)) {
					Context.getTTSEngine().say("Nullával nem lehet osztani.");
					return;
				}
				String result = new DecimalFormat("0.##########", new DecimalFormatSymbols(new Locale("hu"))).format(value);
				Context.getTTSEngine().say(speak(expression.toString()) + " egyenlő " + result);
				expression.setLength(0);
				expression.append(result);
			} else {
				if (last < 0) expression.append('0');
				else if ("+-*/".indexOf(expression.charAt(last)) >= 0) expression.setLength(last);
				expression.append(op);
				Context.getTTSEngine().say(speak(op));
			}
		}
	}
}
