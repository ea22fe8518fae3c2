package http;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Appends the parameters as a query string to the url and runs the request in an HttpTask.
 */
public class HttpRequest {

	private Method method = Method.GET;
	/**
	 * Both fields belong to this request: the constructor and get or post set them for it alone.
	 */
	private Protocol protocol = Protocol.HTTP;
	
	public enum Method {
		GET,
		POST,
	}
	public enum Protocol {
		HTTP,
		HTTPS
	}
	public static HttpRequest lastRequest;
	
	/*
	 * object
	 */
	public ResponseListener listener = null;
	private String url = null;
	private String query = null;
	private Map<String,String> params = new HashMap<String,String>();
	private String tag = null;
	
	private HttpRequest ( String url,Map<String,String> params, String tag,
						 ResponseListener listener){
		this.url = url;
		this.listener = listener;
		this.params.clear();
		this.params.putAll(params);
		this.tag = tag;
		try {
			URL parsedUrl = new URL(this.url);
			if(parsedUrl.getProtocol().toLowerCase().equals("https") ){
				// The scheme is compared case-insensitively. Any other scheme, or a malformed url,
				// leaves the default HTTP in place.
				protocol = Protocol.HTTPS;
			} else if(parsedUrl.getProtocol().toLowerCase().equals("http") ) {
				protocol = Protocol.HTTP;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	public static HttpRequest create(String url,Map<String,String> params,
										 ResponseListener listener){
		// Holds the most recently created request.
		lastRequest =  new HttpRequest(url,params, "",listener);
		return lastRequest;
	}
	public static HttpRequest createWithTag(String url,
								  Map<String,String> params, String tag,
								  ResponseListener listener) {

		lastRequest = new HttpRequest(url,params,tag,listener);
		return lastRequest;
	}
	
	/**
	 * Builds the query from the parameters, encoding only the values. For example, a=1 and b="x y"
	 * give "a=1&b=x+y", in HashMap order.
	 */
	private void buildUrl() {
		try {
			if(this.params !=null && this.params.size()>0){
				StringBuilder sb = new StringBuilder();
				for(String key : this.params.keySet() ){
					if(this.params.get(key) == null){
						continue; // a value not known (e.g. operatorType after a number lookup) is left out
					}
					if(sb.length() != 0){
						sb.append("&");
					}
					sb.append(key).append("=").append(
							URLEncoder.encode(this.params.get(key),"utf-8"));
				}
				this.query = sb.toString();
			}
			
			if(this.query != null && this.query.length()>0){
				// The query follows a "?", or a "&" when the url already has a query of its own.
				if( ! this.url.contains("?")){
					this.url = this.url + "?" + this.query;
				}else {
					if(this.url.substring(this.url.length()-1).equals("?")){
						this.url = this.url + this.query;
					} else {
						this.url = this.url + "&" + this.query;
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/*
	~: public interface:
	*/

	public void get(){
		this.method = Method.GET;
		
		this.buildUrl();
		this.execute();
	}
	
	public void post(){
		this.method = Method.POST;
		
		this.buildUrl();
		this.execute();
	}
	
	private void execute() {
		try {
			HttpTask newRequest = new HttpTask(this.listener,this.method,this.protocol,this.tag);
			newRequest.execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
