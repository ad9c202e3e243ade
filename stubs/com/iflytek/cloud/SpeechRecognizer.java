/*
 * Stand-in for the speech SDK's recognizer (com.iflytek.cloud), which cannot be had here: it stands
 * in for the microphone and the speech cloud. What the user "says" is the text queued with
 * SpeechRecognizer.queueResult(text); a listening session hands the next queued text back as the
 * SDK's result JSON (a partial result with the words, then an empty last one). With nothing queued
 * the session reports "no speech" through onError. Callbacks arrive on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SpeechRecognizer {

	private static final LinkedList<String> s_queue = new LinkedList<String>();

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> m_params = new HashMap<String, String>();
	private int m_nSession = 0;

	/** What the user says next: one utterance for the next listening session. */
	public static void queueResult(String text) {
		synchronized (s_queue) {
			s_queue.add(text);
		}
	}

	/**
	 * Ignores context and always returns a recognizer, while the SDK returns null until its
	 * SpeechUtility has been created.
	 */
	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			recognizer.m_handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
		return recognizer;
	}

	/** PARAMS with null clears every parameter; a null value removes one. */
	public boolean setParameter(String key, String value) {
		if (SpeechConstant.PARAMS.equals(key) && value == null) {
			m_params.clear();
		} else if (value == null) {
			m_params.remove(key);
		} else {
			m_params.put(key, value);
		}
		return true;
	}

	/** Starts a session; a new start replaces the one running. */
	public int startListening(final RecognizerListener listener) {
		final int nSession = ++m_nSession;
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (nSession != m_nSession) {
					return;
				}
				String text;
				synchronized (s_queue) {
					text = s_queue.poll();
				}
				listener.onBeginOfSpeech();
				if (text == null) {
					listener.onVolumeChanged(0, new byte[0]);
					listener.onError(new SpeechError("您好像没有说话哦"));
					return;
				}
				listener.onVolumeChanged(10, new byte[0]);
				listener.onEndOfSpeech();
				listener.onResult(new RecognizerResult(result(1, false, text)), false);
				if (nSession == m_nSession) {
					listener.onResult(new RecognizerResult(result(2, true, "")), true);
				}
			}
		});
		return ErrorCode.SUCCESS;
	}

	/** Ends the recording; what was said before still comes back as the result. */
	public void stopListening() {
	}

	/** Releases the engine: a session still running hands nothing back. */
	public boolean destroy() {
		++m_nSession;
		return true;
	}

	/** {"sn":n,"ls":last,"ws":[{"cw":[{"w":word}]}]}, no words for an empty text */
	private static String result(int sn, boolean last, String text) {
		try {
			JSONObject json = new JSONObject();
			json.put("sn", sn);
			json.put("ls", last);
			JSONArray ws = new JSONArray();
			if (text.length() > 0) {
				JSONArray cw = new JSONArray();
				cw.put(new JSONObject().put("w", text));
				ws.put(new JSONObject().put("cw", cw));
			}
			json.put("ws", ws);
			return json.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
