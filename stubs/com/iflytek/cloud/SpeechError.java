/* Stand-in for the speech SDK (see SpeechRecognizer): a failed session. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	public SpeechError(String description) {
		super(description);
	}
}
