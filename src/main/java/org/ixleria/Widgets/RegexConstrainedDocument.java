package org.ixleria.Widgets;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that refuses any insertion after which its whole text would
 * no longer match the given expression.
 */
public class RegexConstrainedDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;
	
	private Pattern Constraint;
	
	public RegexConstrainedDocument(String regex) {
		Constraint = Pattern.compile(regex);
	}
	
	@Override
	public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException {
		if (text == null)
			return;
		
		String current = getText(0, getLength());
		String result = current.substring(0, offset) + text + current.substring(offset);
		if (Constraint.matcher(result).matches())
			super.insertString(offset, text, attr);
	}
}
