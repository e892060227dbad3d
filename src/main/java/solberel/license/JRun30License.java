package solberel.license;

import java.util.Date;

/**
 * Implementation of Licensing.
 */
public class JRun30License implements License
{
	public static final String SERIAL      = "serial.serial_number";
	public static final String INSTALLDATE = "serial.installtime";
	public final int UNLIMITED_CONCURRENCY = 0;
	public final int RESTRICTED_CONCURRENCY = 3;
	public final Date UNLIMITED_EXPIRATION = null; //Unlimited expiration

	private String 					edition = null;
	private Date  					expDate = UNLIMITED_EXPIRATION;
	private int                     connections = UNLIMITED_CONCURRENCY;
	private boolean 				upgrade = false;
	private boolean					expired = false;
    private int                     days;
    char licenseType;

	public static final String JR30P = "JR300P";
	public static final String JR30A = "JR300A";
	public static final String JR30E = "JR300E";
	
	private final static long MAGIC = 0xffffffffcafebabeL;

	/**
	 * Any failed check leaves edition null, which makes isValid false. The key must be 22 chars
	 * with dashes at zero-based 7, 12 and 17.
	 */
	JRun30License(String key)
	{
		if (key == null || key.length() != 22 
        || key.charAt(7) != '-'
        || key.charAt(12) != '-'
        || key.charAt(17) != '-') return;

		String s = key.substring(0, 6);

		// edition is set to the constant itself, not the input text, so the later == comparisons
		// hold.
		if (s.equalsIgnoreCase(JR30P)) edition = JR30P;
		else
		if (s.equalsIgnoreCase(JR30A)) edition = JR30A;
		else
		if (s.equalsIgnoreCase(JR30E)) edition = JR30E;
		else return;

		licenseType = key.charAt(6);
		switch (licenseType)
		{
			default:
			{
				edition = null;
				return;
			}
			case 'E':
			case 'e': case 'L': case 'l': case 'N': case 'n': case '1': case '2': case '4':
				break;
		}
		try
		{
		s = key.substring(8, 10);
		// These two chars must be digits. The value is not kept.
		Integer.parseInt(s);

		s = key.substring(10, 11);
		int upgradeCode = Integer.parseInt(s);
		switch (upgradeCode)
		{
			case 0: break; // new product
			case 1: upgrade = true; break; // upgrade
			default: edition = null; return;
		}

		s = key.substring(11, 12);
		int timeout = Integer.parseInt(s);
		switch (timeout)
		{
			case 0: /* we leave it as unlimited */ break;
			// 3, 6 or 9 give 30, 60 or 90 evaluation days.
			case 3: case 6: case 9: days=10*Integer.parseInt(s); break;
			default: throw (new IllegalArgumentException());
		}

		s = key.substring(13, 17);
		int code = Integer.parseInt(s);

		// The four-digit code must match both the edition and the evaluation days found above.
		switch (code)
		{
			default: throw (new IllegalArgumentException());
                            
			case 4266: /* A30 */ if (edition == JR30A && (days == 30)) break; throw (new IllegalArgumentException());
            case 7360: /* A */ if (edition == JR30A) break; throw (new IllegalArgumentException());
            case 1754: /* A60 */ if (edition == JR30A && (days == 60)) break; throw (new IllegalArgumentException());
            case 4689: /* A90 */ if (edition == JR30A && (days == 90)) break; throw (new IllegalArgumentException());
            case 2343: /* P30 */ if (edition == JR30P && (days == 30)) break; throw (new IllegalArgumentException());
            case 413:  /* P */ if (edition == JR30P) break; throw (new IllegalArgumentException());
            case 8734: /* P60 */ if (edition == JR30P && (days == 60)) break; throw (new IllegalArgumentException());
            case 9872: /* P90 */ if (edition == JR30P && (days == 90)) break; throw (new IllegalArgumentException());
            case 9823: /* E30 */ if (edition == JR30E && (days == 30)) break; throw (new IllegalArgumentException());
            case 6270: /* E */ if (edition == JR30E) break; throw (new IllegalArgumentException());
            case 3787: /* E60 */ if (edition == JR30E && (days == 60)) break; throw (new IllegalArgumentException());
            case 2873: /* E90 */ if (edition == JR30E && (days == 90)) break; throw (new IllegalArgumentException());
		}

		s = key.substring(18, 22);
		// The last group only has to parse as a number.
		code = Integer.parseInt(s);
		}
		catch (Exception ex) {edition = null; return;}
	}

	// Is a valid license
	public boolean isValid()
	{
		return (edition != null);
	}

	public boolean isUpgrade()
	{
		return (upgrade);
	}

	/** Get the expiration date
	 * @return null means unlimited expiration date. */
	public Date getExpirationDate()
	{
		return expDate;
	}
    
	/** Is there only 1 java process per host
	 * @return true if limited to a single process per host */
	public boolean isSingleIP()
	{
		// True only for an invalid license.
		return (isValid()?false:true);
	}

    /** If true, this product is licensed for EJB use */
    public boolean isEJBEnabled()
    {
        // Call only on a valid license, because edition is null otherwise.
        return !edition.equals(JR30P);
    }
    
	/** Returns major version of this product
	 * @return major version level. 
	 */
	public int getMajorVersion()
	{
		return 3;
	}

	/** Returns edition code 
	 * @return ie: JR300P, JR300A etc 
	 */
	public String getEditionCode()
	{
		return edition;
	}

	/** Returns edition name 
	 * @return ie: Advanced, Professional etc 
	 */
	public String getEdition()
	{
		// Compares identity, which holds because edition is always one of the constants.
		if (edition == JR30P) return "Professional";
		if (edition == JR30A) return "Advanced";
		// else E
		return "Enterprise";
	}

	/** Returns true if today is past the expiration date */
	public boolean isExpired()
	{
		return expired;
	}

	/** Returns initial number of days used during evaluation 
	 *  @return Number of evaluation days or 0 if unlimited
	 *
	 */
	public int getEvalDays()
	{
		return days;
	}
	
	/** Returns number of evaluation days left 
	 * @return number of Evaluation days, can return 0 if evaluation is expired with no future date or unlimited
	 */
	public long getEvalDaysLeft()
	{
		// The constructor never sets expDate, so this returns 0 here.
		if (expDate == UNLIMITED_EXPIRATION) return 0;
		int secToDays = 60 * 60 * 24;
		Date today = new Date();
		long todaySecs = (today.getTime())/1000;
		long expDateSecs = (expDate.getTime())/1000;
		
		long diffSecs = Math.abs(expDateSecs - todaySecs);
		/* convert seconds to days */
		long diffDays = diffSecs / (60*60*24);
		
		return(diffDays);
	}

	/** Returns the license type description 
	 * @return The license type, or an empty string if unknown.  
	 */
	public String getLicenseType()
	{
        // An unrecognized type yields the empty string.
        String retMsg = "";
        switch(this.licenseType) {
            case 'E':
            case 'e':
                retMsg = "OEM License";
                break;
            case 'L':
            case 'l':
                retMsg = "Open License Program";
                break;
            case 'N':
            case 'n':
                retMsg = "Not for Resale";
                break;
            case '1':
            case '2':
            case '4':
                retMsg = ("" + this.licenseType) + " CPU";
                break;
        }
        return retMsg;
    }

	/** Returns the last warning message.
	 * @return always null */
	public String getLastWarningMessage()
	{
		return null;
	}
}
