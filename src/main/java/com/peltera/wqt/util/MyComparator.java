/*
 * Shared Comparator instances for sorting lists. One orders plain strings by the text
 * Util_pinyin.getPingYin produces for them. The other three order Model_customer or Model_user
 * objects by a name field, using the Chinese-locale collator. They are raw Comparators, so each
 * element must be of the type the comparator casts to, or a ClassCastException is thrown.
 */
package com.peltera.wqt.util;

import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.model.Model_user;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class MyComparator 
{
	
	 public static Comparator comparator_pingYing = new Comparator()
	 {  
	       @Override  
	       public int compare(Object sl, Object sr)  
	       {  
	           // Both sides are converted before comparing, so the order follows the natural
	           // String order of the converted text rather than the original characters.
	           String sls = (String) sl;  
	           String srs = (String) sr;  
	           String fir = Util_pinyin.getPingYin(sls);
	           String sec = Util_pinyin.getPingYin(srs);
               return fir.compareTo(sec); 
	       }  
	   };  
	   public static Comparator comparator_customerName = new Comparator()
		 {  
		       @Override  
		       public int compare(Object left, Object right)  
		       {  
		           String tempname1 = ((Model_customer)left).customerName;  
		           String tempname2 = ((Model_customer)right).customerName;  
		             
		           // A collator is fetched on every comparison. The collation keys only hand back
		           // their source strings, so the result is simply the collator's comparison of
		           // the two customer names.
		           RuleBasedCollator rbc = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);  
		           CollationKey left_one = rbc.getCollationKey(tempname1);  
		           CollationKey right_one = rbc.getCollationKey(tempname2);     
		           return rbc.compare(left_one.getSourceString(), right_one.getSourceString());  
		       }  
		   };  
		   public static Comparator comparator_contactPerson = new Comparator()
		 {  
		       @Override  
		       public int compare(Object left, Object right)  
		       {  
		           // Same rule as above, keyed on the contact person instead of the customer name.
		           String tempname1 = ((Model_customer)left).ContactPerson;  
		           String tempname2 = ((Model_customer)right).ContactPerson;  
		             
		           RuleBasedCollator rbc = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);  
		           CollationKey left_one = rbc.getCollationKey(tempname1);
		           CollationKey right_one = rbc.getCollationKey(tempname2);     
		           return rbc.compare(left_one.getSourceString(), right_one.getSourceString());  
		       }  
		   };	   
		   public static Comparator comparator_companyContact = new Comparator()
		   {
		       @Override  
		       public int compare(Object left, Object right)  
		       {   
		           // Orders Model_user entries by UserName with the same Chinese-locale collation.
		           String tempname1 = ((Model_user)left).UserName;  
		           String tempname2 = ((Model_user)right).UserName;  
		         
		           RuleBasedCollator rbc = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);  
		           CollationKey left_one = rbc.getCollationKey(tempname1);  
		           CollationKey right_one = rbc.getCollationKey(tempname2);     
		           return rbc.compare(left_one.getSourceString(), right_one.getSourceString());  
		       }  
		   };
}
