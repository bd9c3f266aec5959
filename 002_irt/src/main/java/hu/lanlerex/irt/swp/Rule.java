package hu.lanlerex.irt.swp;

/**
 * This class represents one rule. Rules are composed of three arguments:
 * input class, rule text and new state (in this order).
 */
class Rule
{
	private int inputClass, newState;
	private String rule;

	private String focus, rightContext;
	private String outputText;

	/** Initial constructor */
	public Rule()
	{
		inputClass = -1;
		newState = -1;
	}

	/**
	 * Constructor by initializers.
	 * @param inputClass number of the input(character) class belonging to the rule.
	 * @param ruleText the ruletext.
	 * @param newState the new state subsequent to the rule.
	 */
	public Rule(int inputClass, String ruleText, int newState)
	{
		this.inputClass = inputClass;
		this.rule = new String(ruleText);
		this.newState = newState;

		parseRule();
	}

	/**
	 * Set the input class related to the rule.
	 * @param inputClass the input class number to set.
	 */
	public void setInputClass(int inputClass)
	{
		this.inputClass = inputClass;
	}
	/**
	 * Set the state class related to the rule.
	 * @param newState he state class number to set.
	 */
	public void setNewState(int newState)
	{
		this.newState = newState;
	}
	/**
	 * Set the ruletext to rule.
	 * @param ruleText string representing the rule text.
	 */
	public void setRule(String ruleText)
	{
		this.rule = new String(ruleText);

		parseRule();
	}
	
	/**
	 * Provides the input class of this rule.
	 * @return the input class of this rule.
	 */
	public int getInputClass()
	{
		return inputClass;
	}
	/**
	 * Get the subsequent state class of this rule.
	 * @return the subsequent state class number.
	 */
	public int getNewState()
	{
		return newState;
	}
	/**
	 * Gets rule text.
	 * @return the ruletext.
	 */
	public String getRule()
	{
		return rule;
	}
	
	/**
	 * Provides the focus of this rule.
	 * @return a string showing rule's focus.
	 */
	public String getFocus()
	{
		return focus;
	}
	
	/**
	 * Provides the right context of this rule.
	 * @return the right context of this rule.
	 */
	public String getRightContext()
	{
		return rightContext;
	}
	
	/**
	 * Gets the output text of this rule.
	 * @return output text.
	 */
	public String getOutputText()
	{
		return outputText;
	}
	
	/** Parse the rule text. */
	private void parseRule()
	{
		// Expected form is "[focus]context=output". For example "[sz]a=S" gives focus "sz", right
		// context "a" and output "S". If '=' is the last char, the output is "".
		int sizeOfRule = rule.length();
		
		if (sizeOfRule > 0)
		{
			int openBracket=0,closeBracket=0;
			int equalSign=0;

			for (int i = 0; i < sizeOfRule; i++)
			{
				if (rule.charAt(i)=='[') openBracket++;
				if (rule.charAt(i)==']') closeBracket++;
				if (rule.charAt(i)=='=') equalSign++;
			}

			// Only checks that each symbol appears somewhere, not that they come in the right
			// order.
			if ((openBracket <= 0) || (closeBracket <=0) || (equalSign <= 0))
			{
				System.out.println("Sysnax error in rule ([,],=)");
				// On any syntax error, focus, rightContext and outputText keep their previous
				// values, which are null on the first parse.
				return;
			}
			
			/** Handle focus */
			int closeIndex = 0;
			
			if (rule.charAt(closeIndex) != '[')
			{
				System.out.println("##ERR: Syntax error in rule at "+closeIndex);
				return;
			}
			else
			{
				while (((rule.charAt(closeIndex) != ']') && (closeIndex < sizeOfRule-1))) closeIndex++;

				String tempFocus = rule.substring(1,closeIndex);

				/** handle escaped character in focus */
				for (int i = 0; i <= tempFocus.length()-4; i++)
				{
					if ((tempFocus.charAt(i)=='\\') && (tempFocus.charAt(i+1)=='X'))
					{
						int decChar = Integer.decode("0x"+tempFocus.substring(i+2,i+4)).intValue();
						tempFocus = new String(tempFocus.substring(0,i)+(char)decChar+tempFocus.substring(i+4));
					}
				}
				
				focus = tempFocus;
			}

			// A ']' as the last char leaves no room for a context or '='.
			if (closeIndex == sizeOfRule - 1)
			{
				System.out.println("##ERR: Syntax error in rule - '=' could not be found.");
				return;
			}
			else closeIndex++;
			
			/** handle right context */
			int openIndex = closeIndex;
			
			while (rule.charAt(closeIndex) != '=' && closeIndex < sizeOfRule - 1) closeIndex++;
			
			rightContext = rule.substring(openIndex,closeIndex);
			
			if (closeIndex == sizeOfRule - 1) outputText = "";
			else
			{
				/** handle output text */
				openIndex = ++closeIndex;
				closeIndex = sizeOfRule;
				
				outputText = rule.substring(openIndex,closeIndex);
			}
		}
		else System.out.println("##ERR: rule is empty!");
	}
}
