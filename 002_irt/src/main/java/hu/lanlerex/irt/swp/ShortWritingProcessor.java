package hu.lanlerex.irt.swp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * The processor class of the shorthand writing.
 */
public class ShortWritingProcessor implements most.swp.ShortWritingProcessor
{
	private String version;
	
	private int [][] decisionTable;
	
	private InputTransform [] inputTransform;
	private Hashtable convertLookup;
	private Hashtable optionLookup;
	
	private int numOfWildcards;
	private Hashtable wildcards;
	
	private int numOfStates, numOfInputClasses, numOfRules;
	private Rule [] rules;
	
	private Hashtable ruleLookup;
	
	private BufferedReader conReader = null;

	private static int INPUTBUFF = 100000;

	/**
	 * Create a new processor using the given data (config file).
	 * @param configFile the name of the data(config) file.
	 */
	public ShortWritingProcessor(String configFile)
	{
		inputTransform = new InputTransform[256];
		convertLookup = new Hashtable(256);
		optionLookup = new Hashtable(256);
		
		ruleLookup = new Hashtable(256);
		
		readFile(configFile);
	}
	
	/**
	 * Reads the next non-empty line from the file.
	 * @return the next non-empty line in the file.
	 * @throws IOException if a problem occurs while line reading.
	 */
	private String readLine() throws IOException
	{
		String tempLine = "";
		do {
			tempLine = conReader.readLine();
		} while (tempLine.length() == 0);
			
		return tempLine;
	}
	
	/**
	 * Read all data from the data (config) file.
	 * @param configFile the name of the data (config) file.
	 */
	private void readFile(String configFile)
	{
		// open file
		try {
			conReader = new BufferedReader(new InputStreamReader(new FileInputStream(configFile), Charset.forName("windows-1250")),INPUTBUFF);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		
		int validLines;

		/** read version info */
		validLines = 0;
		try {
		while (validLines == 0)
		{
			String currentLine = readLine();
			if (currentLine.charAt(0) != ':')
			{
				version = currentLine;
				validLines++;
			}
		}
		} catch (IOException ex) { }
		
		/** read transformation table */
		validLines = 0;
		try {
		while (validLines < 256)
		{
			String currentLine = readLine();
			if (currentLine.charAt(0) != ':')
			{
				/** process the input transform table */
				int valueASCII = Integer.parseInt(currentLine.substring(0,3));
				// Line layout: a three-digit byte code in cols 0-2, two chars in cols 4-5 and
				// eight option letters in cols 7-14. For example "065 aA LdpsrawS".
				inputTransform[valueASCII] = new InputTransform(currentLine.substring(4,6),currentLine.substring(7,15));
				validLines++;
			}
		}
		} catch (IOException ex) { }

		/** create convert and option tables */
		for (int value = 0; value < 256; value++)
		{
			byte [] ascii = new byte[1];
			ascii[0] = (byte)value;

			if (inputTransform[value] != null)
			{
				// If several byte codes share a base char, optionLookup keeps the last one.
				convertLookup.put( ((new String(ascii, Charset.forName("windows-1250"))).charAt(0))+"",inputTransform[value].getTransformation()+"" );
				optionLookup.put( inputTransform[value].getTransformation()+"",value+"" );
			}
		}

		/** read wildcard data */
		/** read wildcard number */
		validLines = 0;
		try {
		while (validLines == 0)
		{
			String currentLine = readLine();
			if (currentLine.charAt(0) != ':')
			{
				/** process the wildcard transform table */
				numOfWildcards = Integer.parseInt(currentLine);
				validLines++;
			}
		}
		} catch (IOException ex) { }

		/** read wildcard data */
		wildcards = new Hashtable(numOfWildcards);
		validLines = 0;
		try {
		while (validLines < numOfWildcards)
		{
			String currentLine = readLine();
			if (currentLine.charAt(0) != ':')
			{
				/** read elements for wildcard */
				boolean more = false;
				
				// Layout: the wildcard char at col 1, a one-digit minimum count at col 3, '.' or
				// '+' at col 4, and a decimal mask from col 6.
				if (currentLine.charAt(4) == '.') more = false;
				else if (currentLine.charAt(4) == '+') more = true;

				// add wildcard to database
				wildcards.put(currentLine.charAt(1)+"",new Wildcard(currentLine.charAt(1)+"",Integer.parseInt(currentLine.charAt(3)+""),more,Integer.parseInt(currentLine.substring(6,currentLine.length())+"")));

				validLines++;
			}
		}
		} catch (IOException ex) { }

		/** read state numbers */
		validLines = 0;
		try {
		while (validLines == 0)
		{
			String currentLine = readLine();
			
			if (currentLine.charAt(0) != ':')
			{
				numOfStates = Integer.parseInt(currentLine);
				validLines++;
			}
		}
		} catch (IOException ex) { }

		/** read input class numbers */
		validLines = 0;
		try {
		while (validLines == 0)
		{
			String currentLine = readLine();

			if (currentLine.charAt(0) != ':')
			{
				numOfInputClasses = Integer.parseInt(currentLine);
				validLines++;
			}
		}
		} catch (IOException ex) { }

		/** read decision table */
		decisionTable = new int[numOfStates][numOfInputClasses];
		
		for (int n = 0; n < numOfStates; n++)
		{
			for (int m = 0; m < numOfInputClasses; m++)
			{
				decisionTable[n][m] = 0;
			}
		}
		
		validLines = 0;
		try {
		while (validLines < numOfStates)
		{
			String currentLine = readLine();
			if (currentLine.charAt(0) != ':')
			{
				/** process the decision table */
				for (int i=0; i < numOfInputClasses; i++) decisionTable[validLines][i] = Integer.parseInt(currentLine.charAt(i)+"");
				validLines++;
			}
		}
		} catch (IOException ex) { }

		/**
		 * read rule numbers and mark current read-position
		 */
		try {
			// The mark lets the rule lines be read twice, once to count them and once to parse
			// them. The reset below only works if the counting pass stays within this read-ahead
			// limit.
			conReader.mark(INPUTBUFF-50);
		} catch (IllegalArgumentException ex) {
			System.out.println("Error while input-mark.");
		} catch (IOException ex) {
			System.out.println("Error while input-mark.");
		}
		
		numOfRules = 0;


		/** counting the number of rules */
		int charCheck = 0;
		try {
		String currentLine;
		while ((currentLine = readLine()).charAt(0) != '#')
		{
			// count the characters in between, with one line break each
			charCheck += currentLine.length() + 1;
			
			if (currentLine.charAt(0) != ':') numOfRules++;
		}
		} catch (IOException ex) { }
		finally
		{
			if (charCheck > INPUTBUFF-50) System.out.println("Too many rules! Enlarge input buffer!");
		}
		
		rules = new Rule[numOfRules];

		// reset file
		try {
			conReader.reset();
		} catch (IOException ex) {
			System.out.println("Error while reset.");
		}
		
		/** processing rule numbers */
		validLines = 0;
		try {
		String currentLine;
		while ((currentLine = readLine()).charAt(0) != '#')
		{
			if (currentLine.charAt(0) != ':')
			{
				/** process rule table */
				int tempLineIndex = 0;
				int tempRuleArg1;
				String tempRuleArg2;
				int tempRuleArg3;
				
				try
				{
					// Layout: a one-digit input class, one separator char, the rule text up to the
					// first tab, one or more tabs, and a one-digit new state. A line with a
					// non-digit there is dropped, which leaves the last slots of rules null.
					tempRuleArg1 = Integer.parseInt((currentLine.charAt(tempLineIndex))+"");
					
					tempLineIndex = 2;
					
					while (currentLine.charAt(tempLineIndex) != '\t')
						tempLineIndex++;
					
					tempRuleArg2 = currentLine.substring(2,tempLineIndex);

					while (currentLine.charAt(tempLineIndex) == '\t')
						tempLineIndex++;

					tempRuleArg3 = Integer.parseInt(currentLine.charAt(tempLineIndex)+"");
				}
				catch (java.lang.NumberFormatException ex)
				{
					continue;
				}

				rules[validLines] = new Rule(tempRuleArg1,tempRuleArg2,tempRuleArg3);

				validLines++;
			}
		}
		} catch (IOException ex) { }

		/** create lookup table */
		for (int i = 0; i < numOfRules; i++)
		{
			if (rules[i] != null)
			{
				char initialChar = rules[i].getFocus().charAt(0);
				
				if (!ruleLookup.containsKey(initialChar+""))
				{
					// Stores only the first index of each focus start char. process scans forward
					// from it while the focus still starts with that char, so rules sharing a
					// first char must be contiguous.
					ruleLookup.put(initialChar+"",i+"");
				}
			}
		}
	}
	
	/**
	 * Normalize a word, that is replace all characters by it's base character. A character the
	 * input transforms do not list stays as it is.
	 * @param word the word to normalize.
	 * @return the normalized string.
	 */
	private String normalizeWord(String word)
	{
		StringBuffer normalWord = new StringBuffer();
		
		int length = word.length();
		
		char currentChar;
		
		for (int index=0; index < length; index++)
		{
			currentChar = word.charAt(index);
			
			normalWord.append( (String)convertLookup.getOrDefault(currentChar+"",currentChar+"") );
		}
		
		return normalWord.toString();
	}

	/** 
	 * Process a word and gives the processed word.
	 * @param inputWord the word to process.
	 * @return the processed word.
	 */
	public String process(String inputWord)
	{
		StringBuffer output = new StringBuffer();

		int currentPos = 0;
		// States are 1-based. State 1 is the start state, and it is restored whenever a char is
		// copied unchanged.
		int currentState = 1;

		String word = normalizeWord(inputWord);
		int wordLength = word.length();

		/** main cycle while we are in a word */
		while (currentPos < wordLength)
		{
			char startChar = word.charAt(currentPos);
			if (ruleLookup.containsKey(startChar+""))
			{
				boolean match = false;
				int ruleIndex = Integer.parseInt((String)ruleLookup.get(startChar+""));
				int internalPos = 0;
				
				while ( (ruleIndex < rules.length) && (rules[ruleIndex] != null) && (rules[ruleIndex].getFocus().charAt(0) == startChar) && !match)
				{

					int focusLength = rules[ruleIndex].getFocus().length();
					
					/** check if the focus matches at the current position */
					if ((focusLength <= wordLength - currentPos) && (word.substring(currentPos,currentPos+focusLength).compareTo(rules[ruleIndex].getFocus())==0))
					{
						/** check if the rule is good */
						if (getDecisionTable(currentState,rules[ruleIndex].getInputClass()) != 0)
						{
							/** check if the context is ok */
							/** fit wildcards to word chars */
							if (wildMatch(word.substring(currentPos+focusLength),rules[ruleIndex].getRightContext()))
							{
								/** append rule output to output text */
								output.append(rules[ruleIndex].getOutputText());
								
								/** get new state */
								currentState = rules[ruleIndex].getNewState();
								
								/** step to the first character after the matched part */
								currentPos += focusLength;
								
								/** we will exit cycle now */
								match = true;
								break;
							}
						}
					}
					
					ruleIndex++;
				}

				/** it seems everything is OK */
				if (match)
				{
					continue;
				}
				/** there is no rule - let's copy a character */
				else
				{
					output.append(startChar);
					
					currentPos++;
					currentState = 1;					
				}
			}
			/** there is no rule - let's copy a character */
			else
			{
				output.append(startChar);
				
				currentPos++;
				currentState = 1;
			}
		}

		return output.toString();
	}

	/** returns value of decision table at given row,col position */
	private int getDecisionTable(int state, int inputClass)
	{
		// Both the state and the input class are 1-based.
		return decisionTable[state-1][inputClass-1];
	}
	
	/**
	 * Each char of wildWord names a wildcard, and the pattern must match a prefix of niceWord. The
	 * run length of each wildcard is tried from minCount up to the count allowed by isMatching,
	 * backtracking on failure.
	 */
	private boolean wildMatch(String niceWord, String wildWord)
	{
		int wildLength = wildWord.length();
		int niceLength = niceWord.length();

		int wildPos = 0;
		int nicePos = 0;
		int matchCount = 0;

		if (wildLength==0) return true;

		/* search for wildcards */
		Wildcard currentWild;

		currentWild = (Wildcard)wildcards.get(wildWord.charAt(wildPos)+"");

		// check for wildcard match
		if ((matchCount = isMatching(niceWord.substring(nicePos), currentWild)) != -1)
		{
			// the rest of the pattern follows the current wildcard
			wildPos++;

			for (int i = currentWild.getMinCount(); i <= matchCount; i++)
			{
				String s = niceWord.substring(i);

				if (wildMatch(s, wildWord.substring(wildPos))) return true;
			}

			return false;
		}
		else return false;
	}
	
	/**
	 * Counts the leading chars whose option bit at wild.getBit() is set. Returns -1 if that count
	 * is below minCount. A wildcard without "more" is capped at minCount. For example, minCount 1
	 * with three matching chars returns 1. A char with no input transform ends the run.
	 */
	private int isMatching(String word, Wildcard wild)
	{
		int index = 0;
		boolean matched = false;

		while ((word.length() > index) && optionLookup.containsKey(word.charAt(index)+"") && (inputTransform[Integer.parseInt((String)optionLookup.get(word.charAt(index)+""))].getOption(wild.getBit())) ) index++;
		
		if (index >= wild.getMinCount())
		{
			matched = true;
		}

		if ((wild.getMore()==false) && (matched) && (index > wild.getMinCount()))
		{
			return wild.getMinCount();
		}

		return matched ? index : -1;
	}
}
