/*
 * Callback that receives the outcome of a request as one string.
 */
package http;

public interface ResponseListener {
	
	public void onResponse(String response);
	
}
