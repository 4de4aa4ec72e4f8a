/*
 * Splits the text of a multi-entry input field at semicolons: findTokenStart and findTokenEnd find
 * the bounds of the entry around the cursor, and terminateToken appends the separator after a
 * chosen entry.
 */
package br.com.midatec.comunicator.util;

import android.widget.MultiAutoCompleteTextView;

public class SemiColonTokenizer implements MultiAutoCompleteTextView.Tokenizer 
{
    private final char delimiter;

    public SemiColonTokenizer() 
    {
        delimiter = ';';
    }

    public int findTokenEnd(CharSequence text, int cursor) 
    {
        int len = text.length();
        for (int j = cursor; j < len;j++) 
        {
            if (text.charAt(j) == delimiter) {
                return j;
            }
        }
        return len;
    }

    public int findTokenStart(CharSequence text, int cursor)
    {
        int i = cursor;
        // Walks left until the character before i is a semicolon or the start is reached; for
        // "a;bc" with cursor 4 this gives 2.
        while (i > 0 && text.charAt(i - 1) != delimiter)
        {
            i--;
        }
        while (i < cursor && text.charAt(i) == delimiter)
        {
            i++;
        }
        return i;
    }

    public CharSequence terminateToken(CharSequence text) 
    {
        text.length();
        return text + ";";
    }

}
