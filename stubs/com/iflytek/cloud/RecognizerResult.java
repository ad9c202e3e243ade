/* Stand-in for the speech SDK (see SpeechRecognizer): one result, as JSON text. */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String m_strResult;

	public RecognizerResult(String result) {
		m_strResult = result;
	}

	public String getResultString() {
		return m_strResult;
	}
}
