/*
 * Holds one FAQ question and its answer as styled Android text.
 */
package org.welletra.DurbinStudent.model;

import android.text.SpannableString;

public class FaqItem {
	private String question;
	private SpannableString answer;
	
	public FaqItem(String question, SpannableString answer) {
		this.question = question;
		this.answer = answer;
	}

    /**
     * Wraps a plain answer in a SpannableString with no spans, so getAnswer returns the same type
     * whichever constructor was used.
     */
    public FaqItem(String question, String answer) {
        this.question = question;
        this.answer = new SpannableString(answer);
    }

    public SpannableString getAnswer() {
		return answer;
	}
	public String getQuestion() {
		return question;
	}

    @Override
    public String toString() {
        return "FaqItem [question=" + question + ", answer=" + answer + "]";
    }	
}
