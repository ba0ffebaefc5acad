/*
 * Fetches and decodes a login-side lookup: getUrlAdds builds a signed query URL for a user and
 * site, getServerFeedback reads that URL's body as text, and parse maps the returned XML to
 * element names and their text. The static helpers share no state, so a caller chains them in that
 * order. Each one prints a failure and returns null instead of throwing.
 */
package elvadex.lifecube.protocol;

import elvadex.lifecube.common.SingletonCommon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginCategory {
	//function: connect to server, get feedback
	public static String getServerFeedback(String urlString){

		// Stays null on a bad URL or a read error, while a reachable but empty body gives ""
		// instead.
		String result = null;		
		StringBuilder sb = new StringBuilder();		
		try {
			URL url = new URL(urlString);
			URLConnection urlConnection = url.openConnection();
			try (BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
				String line = "";
				while((line = br.readLine())!=null){
					// Each line gets a newline appended, so a one-line body "ok" comes back as
					// "ok\n".
					sb.append(line + "\n");
						}
			}
		} catch (MalformedURLException e) {
			System.out.println("--ERROR:Cannot connect to URL!--" + urlString);
			e.printStackTrace();
			return result;
		} catch (IOException e) {
			System.out.println("--ERROR:Connect to URL failed!--" + urlString);
			e.printStackTrace();
			return result;
		}		
		result = sb.toString();		
		return result;
	}
	
	//function: use SAX to parse XML gotten from server
	//interior class for parsing XML
		public static class TestSAX extends DefaultHandler{
			/**
			 * Keyed by qualified element name in sorted order; a name that appears twice keeps
			 * only its last text.
			 */
			private Map<String, String> elements = new TreeMap<String, String>();
			private StringBuffer buf;
			private String str;
			
			@Override
			public void startDocument() throws SAXException {
				buf = new StringBuffer();
				System.out.println("*******-- Start prase XML--*******");
			}
			@Override
			public void endDocument() throws SAXException {
				System.out.println("*******-- End prase XML--*********");
			}
			@Override
			public void endElement(String namespaceURI, String localName,
					String fullName) throws SAXException {
				 // The buffer is cleared at every closing tag, so a parent keeps only the text
				 // after its last child: <a><b>x</b></a> gives b="x" and a="".
				 str = buf.toString();
				 elements.put(fullName, str);
				 buf.delete(0, buf.length());
			}
			@Override
			public void characters(char[] chars, int start, int length)
					throws SAXException {
				buf.append(chars, start, length);
			}			
		}
		public static Map<String, String> parse(String protocolXML){
			Map<String, String> elements = null;
			try {
				SAXParserFactory saxfac = SAXParserFactory.newInstance();
				// do not resolve external entities in server responses
				try {
					// A parser lacking either feature throws here; that exception is swallowed and
					// parsing continues with the parser's default entity handling.
					saxfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
					saxfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				SAXParser saxparser = saxfac.newSAXParser();
				TestSAX tsax = new TestSAX();
				saxparser.parse(new InputSource(new StringReader(protocolXML)), tsax);		
				elements = tsax.elements;
			} catch (Exception e) {
				System.out.println("--Error: XML parse:" + e);
			}
			return elements;			
		}
		
		private static final String strKey1 = "KEY1_PLACEHOLDER";
		private static final String strKey2 = "KEY2_PLACEHOLDER";
		private static final String strKey3 = "KEY3_PLACEHOLDER";
		
		public static String getUrlAdds(String user, int site){
			String midKey = SingletonCommon.MD5(strKey1 + user + strKey2).substring(2, 12);
			String sign = SingletonCommon.MD5(midKey + strKey3).substring(0, 32);
			
			String Head = "http://www.vendor" + site + ".example/kd/api_get.php?type=domain";
			String User = "&user=" + user;
			String Pwd  = "&pass=" + sign;
			String UrlAdds = Head + User + Pwd;
			return UrlAdds;
		}
}
