/*
 * Validates 24-character serial keys and maps product codes to ProductInfo records. Subclasses
 * register entries with addItem and read them back with getItem, while their decode can hand a key
 * to decodeSerialNumber. That method checks the layout, gathers digit groups from scattered
 * positions, range-checks them and compares a four-digit checksum. Every failure path returns a
 * ProductInfo built with false rather than throwing.
 */
package solberel.license;

import solberel.util.FastHashtable;

public abstract class Decoder
{
	/**
	 * Maps boxed product codes to ProductInfo; addItem and getItem both box with new Integer, so
	 * lookups rely on Integer equality rather than identity.
	 */
	private FastHashtable _htable;

    protected Decoder()
	{
		_htable = new FastHashtable();
	}
	
	protected final void addItem(int pc, ProductInfo info)
	{
		_htable.put(new Integer(pc), info);
	}

	protected final ProductInfo getItem(int i)
	{
		Integer ikey = new Integer(i);
		return (ProductInfo) _htable.get(ikey);
	}

	abstract public ProductInfo decode(String key);

	protected final ProductInfo decodeSerialNumber(String strKey)
	{
	   String       dash        = null;
	   ProductInfo  pi;
       
       /* The algorithm: Portions of the substring make up the decoded no.s.
          Get those portions and generate the decoded nos. Then we do a
          checksum on the decoded nos to see if it matches with the decoded
          checksum. If the decoded nos are not valid, then we
          know for sure that the string is not valid.
       */
	   
	  if (strKey.length() != 24) {
		log ("Not of length 24");
		return new ProductInfo(false);
	  }
	  // Indexes 6, 12 and 18 must each hold a dash; the loop ends after 18 because the next step,
	  // 24, is past the bound.
	  for (int i = 6;i < 19; i += 6) {
		dash = strKey.substring(i, i + 1);
		if (!dash.equalsIgnoreCase("-")) {
			return new ProductInfo(false);
		}
	  }
        
	  //Get the respective portions of the key
	   
      int[] MSNLocMapping = {7, 16, 15, 22, 21, 24, 20, 23};
      int[] MPNLocMapping = {3, 11, 18, 17};
      int[] CNLocMapping = {4, 9, 10, 12, 14};

      char MSN[] = new char[7];
      char MPN[] = new char[3];
      char CN[] = new char[4];

      // The mapping values are 1-based positions in the key, so each is reduced by one before
      // charAt.
      for (int i = 1; i <= 7; i++) {
         MSN[i - 1] = strKey.charAt(MSNLocMapping[i] - 1);
      }
      for (int i = 1; i <= 3; i++) {
         MPN[i - 1] = strKey.charAt(MPNLocMapping[i] - 1);
      }
      for (int i = 1; i <= 4; i++) {
         CN[i - 1] = strKey.charAt(CNLocMapping[i] - 1);
      }

      int serialNum = 0, prodNum = 0, checkNum = 0, version = 0, shversion = 0, liccode = 0;
      // Any non-digit character makes parseInt throw, and the catch turns that into a rejection
      // instead of an exception for the caller.
      try {

     // Generate the integer representations of the nos. If these nos are not valid 
     // then the serial number is for sure invalid
      serialNum = Integer.parseInt(new String(MSN));
      prodNum = Integer.parseInt(new String(MPN));
      checkNum = Integer.parseInt(new String(CN));

      // version reads key indexes 3 to 5 and shversion only 3 and 4, so the two overlap; liccode
      // is the single character at index 7, just after the first dash.
      version = Integer.parseInt(strKey.substring(3, 6));
      shversion = Integer.parseInt(strKey.substring(3,5));

      liccode = Integer.parseInt(strKey.substring(7, 8));
      } catch(Exception e) {
         return new ProductInfo(false);
      }
      log("Serial num : " + serialNum + "|" + "Product num : " + prodNum + "|" + "Check sum: " + checkNum);
      log("Version: " + version + "|" + "Short ver: " + shversion + "|" + "Lic Code: " + liccode);
      // The checksum uses the raw parsed values, before the offsets below are subtracted, so
      // moving this call after the subtraction would change its result.
      long cs = checkSum(serialNum, liccode, prodNum, version);
      log("Check Sum: " + cs);

      // Convert the non-checksum nos. based on the decoding algorithm
      serialNum = serialNum - 739612;
      
      prodNum = prodNum - 27;
      
      log("Serial num : " + serialNum + "|" + "Product num : " + prodNum + "|" + "Check sum: " + checkNum);
      // check for non-checksum errors
      if (liccode < 0 || liccode > 9)
         return new ProductInfo(false);


      if (version < 0 || version > 999)
         return new ProductInfo(false);
         
      if (serialNum < 0 || serialNum > 9000000)
         return new ProductInfo(false);
      
      if (prodNum < 0 || prodNum > 900)
         return new ProductInfo(false);
         
      // Each check digit is a weighted sum taken mod 10, joined as thousands, hundreds, tens and
      // units, so it lines up with the four characters parsed into checkNum.
      if (cs != checkNum)
         return new ProductInfo(false);
         
      // The first three key characters become the product prefix, and the stored serial and
      // product numbers are the offset-adjusted values, not the raw digits.
      pi = new ProductInfo(strKey, strKey.substring(0, 3),
                           version, liccode, serialNum, prodNum);

      return(pi);

    }
    
    /**
     * Each digit adds the inputs' truncated leading parts (the value divided by powers of ten)
     * with fixed weights and keeps the total mod 10; for example, serialVal/1000 keeps all but its
     * last three digits.
     */
    private long checkSum(long serialVal,
                            long licCode,
                            long prodNumVal,
                            long versNum)    {

      long checkDig1, checkDig2, checkDig3, checkDig4, checkSum;

      checkDig1 = ((serialVal/1000000) + 9 * (serialVal/100000) + 
                   (serialVal/10000) + 7 * (serialVal/1000) + 
                   3 * (serialVal/100) + 3 * (serialVal/10) + (serialVal/1) + 
                   9 * (licCode/1) +
                   ((prodNumVal/100) + 9 * (prodNumVal/10) + 7 * (prodNumVal/1))+
                   ((versNum/100) + (versNum/10))) % 10;

      checkDig2 = (3 * (serialVal/1000000) + (serialVal/100000) + 
                   (serialVal/10000) + 3 * (serialVal/1000) + 
                   (serialVal/100) + 7 * (serialVal/10) + 
                   (serialVal/1) + (licCode/1) +
                   ((prodNumVal/100) + 3 * (prodNumVal/10) + 9 * (prodNumVal/1))+
                   ((versNum/100) + (versNum/10))) % 10;

      checkDig3 = ((7 * (serialVal/1000000) + (serialVal/100000) +
                   (serialVal/10000) + 7 * (serialVal/1000) + 
                   3 * (serialVal/100) + (serialVal/10) + (serialVal/1) + 
                   (licCode/1) +
                   (3 * (prodNumVal/100) + 9 * (prodNumVal/10) + (prodNumVal/1)) +
                   ((versNum/100) + 3 * (versNum/10))) % 10);

      checkDig4 = (3 * (serialVal/1000000) + (serialVal/100000) +
                   3 * (serialVal/10000) + (serialVal/1000) + 
                   7 * (serialVal/100) + 3 * (serialVal/10) + 9 * (serialVal/1) + 
                   (licCode/1) +
                   ((prodNumVal/100) + 7 * (prodNumVal/10) + (prodNumVal/1)) +
                   (7 * (versNum/100) + 9 * (versNum/10))) % 10;

      checkSum = ((checkDig1 * 1000) + (checkDig2 * 100) +
                  (checkDig3 * 10) + (checkDig4 * 1));

      return(checkSum);
   }
    
    /**
     * Does nothing here; it is protected and not final, so a subclass can override it to receive
     * the trace messages.
     */
    protected void log(String str) {
        
    }
}
