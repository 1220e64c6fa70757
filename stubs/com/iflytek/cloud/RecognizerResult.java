// Stand-in for the iFlytek speech SDK's RecognizerResult (not served by any registry): one
// dictation result in the service's JSON format.
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
