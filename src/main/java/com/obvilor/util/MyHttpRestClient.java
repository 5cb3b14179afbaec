/*
 * Sends asynchronous HTTP requests through the loopj AsyncHttpClient, first printing each target
 * URL and its parameters to standard output. Each public call builds the full URL from a short
 * method name. It then replaces the shared static client with a fresh one carrying a new header
 * set before sending, so the client only ever holds the headers of the latest call. GET, PUT and
 * DELETE use JSON content headers, POST uses form-urlencoded headers, and both header setups give
 * a 30-second timeout. DELETE sends its parameters in a query string built by getParamsString
 * rather than as RequestParams.
 */
package com.obvilor.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.HashMap;
import java.util.Map;

public class MyHttpRestClient {

	/**
	 * Replaced by a new instance on every request; the response goes to the handler passed with
	 * that request.
	 */
	private static AsyncHttpClient client;  

	private final static String normalBaseUrl = "http://api.example/appapi2/i2.ashx?q="; 
    private final static String areaBaseUrl = "http://area.example/"; 

	/**
	 * Swaps the default host for the system property obvilor.api when one is set, then appends the
	 * method name; e.g. with no property set, method "login" gives the normal base URL ending in
	 * q=login.
	 */
	private static String addBaseUrl(String url){
		return normalBaseUrl.replace("http://api.example", System.getProperty("obvilor.api", "http://api.example")) + url;
	}
	
	/**
	 * Unlike addBaseUrl, the area host has no override and no query prefix.
	 */
	private static String addAreaBaseUrl(String url){
		return areaBaseUrl + url;
	}	
	

	
	private static void addHeaderUrlencoded(){
	    client = new AsyncHttpClient();
	    client.addHeader("Content-Type", "application/x-www-form-urlencoded");
	    client.addHeader("Accept", "application/json");
	    client.setTimeout(30*1000);
	}	
	
	private static void addHeaderJson(){
	    client = new AsyncHttpClient();
	    client.addHeader("Content-Type", "application/json;charset=UTF-8");
	    client.addHeader("Accept", "application/json");
	    client.setTimeout(30*1000);
	}		
	
	/**
	 * Joins entries as key=value pairs separated by & in the map's iteration order, using each
	 * key's and value's toString(); null or empty params return url unchanged.
	 */
	private static String getParamsString(String url, HashMap<String, Object> params) {
		String sParams = "";
		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (sParams.equals("")) {
					sParams = e.getKey().toString() + "=" + e.getValue().toString();
				}else {
					sParams = sParams + "&" + e.getKey().toString() + "=" + e.getValue().toString();
				}
			}
        }
		if (sParams.equals("")) {
			sParams = url;
		}else {
			// URLs from addBaseUrl already contain ?q=, so pairs go after an &; e.g. params {id=5}
			// on a URL ending q=order give one ending q=order&id=5.
			if (url.indexOf("?")>0) {
				sParams = url + "&" + sParams;
			}else {
				sParams = url + "?" + sParams;
			}
		}
		return sParams;
	}
	
	/**
	 * Logging only; with null params just the URL is printed.
	 */
	private static void printlnLOG(String method, String url,RequestParams params){
		if(params != null ){
			System.out.println(method + " url=" + url + "  params=" + params.toString());
		}else{
          	System.out.println(method + " url=" + url);
		}
	}	
	
	/**
	 * The two-argument overloads below pass null params, so the bare URL is requested.
	 */
	public static void get(String method, RequestParams params, JsonHttpResponseHandler responseHandler){
		
		printlnLOG("get", addBaseUrl(method), params);
		
		addHeaderJson();

		client.get(addBaseUrl(method), params, responseHandler);
	}
	
	public static void get(String method, JsonHttpResponseHandler responseHandler){

		get(method, null, responseHandler);
	}

	public static void getWithHeadUrl(String method, RequestParams params, JsonHttpResponseHandler responseHandler){
		
		printlnLOG("get", addAreaBaseUrl(method), params);
		
		addHeaderJson();

		client.get(addAreaBaseUrl(method), params, responseHandler);
	}
	
	public static void getWithHeadUrl(String method, JsonHttpResponseHandler responseHandler){

		getWithHeadUrl(method, null, responseHandler);
	}	
	
	/**
	 * POST is the one verb that switches the client to form-urlencoded headers, to match the
	 * RequestParams body.
	 */
	public static void post(String method, RequestParams params, JsonHttpResponseHandler responseHandler){
		
		printlnLOG("post", addBaseUrl(method), params);
		
		addHeaderUrlencoded();
		
		client.post(addBaseUrl(method), params, responseHandler);
	}
	
	public static void post(String method, JsonHttpResponseHandler responseHandler){

		post(method, null, responseHandler);
	}
	
	public static void put(String method, RequestParams params, JsonHttpResponseHandler responseHandler){
		
		printlnLOG("put", addBaseUrl(method), params);
		
		addHeaderJson();

		client.put(addBaseUrl(method), params, responseHandler);
	}	
	
	public static void put(String method, JsonHttpResponseHandler responseHandler){

		put(method, null, responseHandler);
	}
	
	public static void delete(String url,HashMap<String, Object> params,ResponseHandlerInterface responseHandler){
		
		if(params != null ){
			// 逐项放入参数, 仅用于打印
			RequestParams logParams = new RequestParams();
			for (Map.Entry<String, Object> e : params.entrySet()) {
				logParams.put(e.getKey(), String.valueOf(e.getValue()));
			}
			printlnLOG("delete", addBaseUrl(url), logParams);
		}else{
			printlnLOG("delete", addBaseUrl(url), null);
		}
		
		addHeaderJson();

		// The client's delete gets only a URL, so params travel in the query string from
		// getParamsString.
		client.delete(getParamsString(addBaseUrl(url), params), responseHandler);
	}	
	
	public static void delete(String url,ResponseHandlerInterface responseHandler){
		delete(url, null, responseHandler);
	}
}
