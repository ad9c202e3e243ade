/* Stand-in for the speech SDK (see SpeechRecognizer): told when a recognizer is ready. */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
