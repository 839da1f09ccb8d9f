/*
 * Builds a URL from server, port, name and SSL flag, then hands it once to a WebClient
 * get call and logs any ConnectionException.
 */
package CalvoRio;

public class UrlConnector implements UrlBuilder {
  private String url;

  @Override
  public void buildUrl(String server, int port, String name, boolean isSSL){
  
  	StringBuilder sb = new StringBuilder();
  	if(isSSL)
  		sb.append("https://");
  	else
  		sb.append("http://");
  	sb.append(server).append(":").append(port).append("?").append(name);
  	url = sb.toString();
  }
  
  public void connect() { 
  	if (!StringUtil2.isNullOrEmpty(url)){
  			WebClient settings = new WebClient();
  			settings.config("DetectThreadInterrupt=true");
  			try {
				settings.get(url);
			} catch (ConnectionException e) {
				ErrorLogger.log(e);
			}
  		// Cleared even after a failure, so connect does nothing until buildUrl runs again.
  		url=null;
  	}
  }
}
