/*
 * Holds fixed calling-code strings for 23 regions and hands them out as an array, together with a
 * separate list of region names in the same order.
 */
package elvadex.lifecube.common;

import java.util.ArrayList;
import java.util.List;

public class CountryCode {
	private static String China = "86";
	private static String Macao = "853";
	private static String Hongkong = "852";
	private static String Taiwan = "886";
	
	private static String Russia = "007";
	private static String Germany = "49";
	private static String UK = "44";
	private static String France = "33";
	
	private static String USA = "001";
	private static String Canada = "1";
	
	private static String Japan = "81";
	private static String India = "91";
	private static String Iran = "98";
	private static String Brazil = "55";
	
	private static String Malaysia = "60";
	private static String Indonesia = "62";
	private static String Kampuchea = "855";
	private static String Laos = "856";
	private static String Burma = "95";
	private static String Philippines = "63";
	private static String NewZealand = "64";
	private static String Singapore = "65";
	private static String Thailand = "66";
	 
	/**
	 * Built once at class initialisation from the fields above. Its order must match
	 * getCountryNameList entry for entry: index 0 pairs "86" with "China", and index 9 pairs "1"
	 * with "Canada".
	 */
	private static final String[] mCountryCodeArray = new String[] {China,
		Macao, Hongkong, Taiwan, Russia, Germany, UK, France, USA, Canada, 
		Japan, India, Iran, Brazil, Malaysia, Indonesia, Kampuchea, Laos, Burma,
		Philippines, NewZealand, Singapore, Thailand};
	
	/**
	 * Returns the shared array itself, so a caller that writes into it changes the codes every
	 * later caller sees.
	 */
	public static String[] getCountryCodeArray(){
		return mCountryCodeArray;
	}
	
	/**
	 * Builds a new list on each call, so callers can modify it without affecting other callers.
	 */
	public static List<String> getCountryNameList(){
		List<String> mCountrylist = new ArrayList<String>();
		mCountrylist.add("China");
		mCountrylist.add("Macao");
		mCountrylist.add("Hongkong");
		mCountrylist.add("Taiwan");
		mCountrylist.add("Russia");
		mCountrylist.add("Germany");
		mCountrylist.add("UK");
		mCountrylist.add("France");
		mCountrylist.add("USA");
		mCountrylist.add("Canada");
		mCountrylist.add("Japan");
		mCountrylist.add("India");
		mCountrylist.add("Iran");
		mCountrylist.add("Brazil");
		mCountrylist.add("Malaysia");
		mCountrylist.add("Indonesia");
		mCountrylist.add("Kampuchea");
		mCountrylist.add("Laos");
		mCountrylist.add("Burma");
		mCountrylist.add("Philippines");
		mCountrylist.add("NewZealand");
		mCountrylist.add("Singapore");
		mCountrylist.add("Thailand");
		
		return mCountrylist;
	}
}
