/*
 * Parses a raw HTTP response string. parse splits it on CRLF, rejects it unless the status line is
 * exactly HTTP/1.1 200 OK, and keeps the lines after the blank separator. getLine and isWmlFound
 * give only "" and false until parse succeeds.
 */
package com.dradenix.weather;

final class HttpResponseParser {
	private String response = null;
	private String[] lines = null;
	private boolean wmlFound = false;
	
	public HttpResponseParser(String resp){
		response = resp;
	}
	
	// return "" if lineNo is out of range
	public final String getLine(int lineNo) {
		if(lines != null && lineNo >= 0 && lineNo <= lines.length - 1 ){
			return lines[lineNo];
		}else {
			return "";
		}
	}
	
	public final boolean isWmlFound(){
		return wmlFound;
	}
	
	public final boolean parse(){
		boolean success = false;
		if(response != null && response.length() > 0){
			try{
				String[] mas = response.split("\r\n");
				for(int i = 0 ; i < mas.length ; i++){
					if(i == 0 && !mas[0].equals("HTTP/1.1 200 OK")){
						return false;
					}
					if(mas[i].length() == 0){
						// Each empty line restarts lines from the line after it. For example,
						// "HTTP/1.1 200 OK\r\nA: b\r\n\r\n<wml>x" splits into four parts; the
						// empty one is at i=2, so lines has length 4-2-1=1 and holds "<wml>x".
						// String.split drops trailing empty strings, so a final CRLF adds none.
						lines = new String[mas.length - i - 1];
						for(int j = 0; j < lines.length ; j++){
							lines[j] = mas[i + 1 + j];
						    if(lines[j].length() > 0){
						    	// wmlFound stays true once any body line contains the tag.
						    	if(lines[j].indexOf("<wml>") != -1){
						    		wmlFound = true;
						    	}
						    }
						}
					}
				}
				success = true;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return success;
	}
}
