/* Stand-in for the speech SDK (see SpeechRecognizer): result codes. */
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
}
