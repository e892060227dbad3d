package solberel.license;

import java.util.Calendar;
import java.util.Date;

import solberel.kernel.JRunServer;
import solberel.util.RB;

/**
 * Implementation of Licensing.
 */
public final class JRun40License implements License
{
	JRun40LicenseObject licenseObject = null;

	private final static long MAGIC = 0xffffffffcafebabeL;
	//
	// evalCode is the encoded date at which an evaluation started.
	//
	private long evalCode;
	private Date expDate;
	private int  evalDays;
	private String warningMessage;
	
	public JRun40License(String key, long evalCode, String jrun30Key)
	{
		// A null licenseObject means invalid. evalCode 0 means no evaluation start has been stored
		// yet.
		licenseObject = JRun40LicenseValidator.validate(key);
		
		if (licenseObject != null) 
		{
			if (licenseObject.isTrial()) // up to 60 days
			{
                Calendar c = Calendar.getInstance();
                
                if (evalCode == 0L) // no stored evaluation code yet
                {
                    //
                    // set c to the start of today
                    //
                    c.set(Calendar.HOUR_OF_DAY,0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    // Stores the start of today, encoded, for the caller to persist through
                    // getEvalCode.
                    evalCode = encodeDate(c.getTime().getTime());
                }
                else
                {
                    Date evalDate = decodeDate(evalCode);
                    c.setTime(evalDate);
                }
				
				// an evaluation start in the future means the clock was set back
				if (c.after(Calendar.getInstance()))
                {
					// Expiry at now gives 0 days left, so isExpired reports true.
					expDate = new Date();
					evalDays = 0;
 					warningMessage = 
						RB.getString(this, "JRun40License.ClockChangeDetected");
				}
                else
				{
					//
					// 30 days trial, 60 days for license type '4'.
					//
					evalDays = 30;
					if (licenseObject.licenseType == '4')
					{
						evalDays = 60;
					}
					// The expiry is the start date plus 30 days, or plus 60 for type '4'.
					c.add(Calendar.DATE, evalDays);
					expDate = c.getTime();
					warningMessage = 
						RB.getString(this, "JRun40License.EvalTerminateWarning", getLicenseType(), Long.toString(getEvalDaysLeft()));
				}
			}
			else // no expiration date
			{
				// Non-trial keys keep evalDays at 0.
				expDate = LicenseServiceMBean.UNLIMITED_EXPIRATION;
			}
			
			if (licenseObject.isUpgrade())
			{
				final JRun30License license30 = new JRun30License(jrun30Key);
				if (!license30.isValid() || 
					!JRun40LicenseValidator.isValidUpgradePath(license30, licenseObject))
				{
					// A failed upgrade check invalidates the whole license, not just the upgrade.
					licenseObject = null;
				}
			}
		}

		// Assigned for every key, including the newly created code for a first trial run.
		this.evalCode = evalCode;
	}
    
	/**
	 * Inverse of encodeDate: xor with MAGIC, then swap the 32-bit halves. A code of 0 maps to
	 * null, meaning no stored date.
	 */
	static final Date decodeDate(long code)
	{
		Date d = null;
		if (code != 0)
		{
			code ^= MAGIC;
			long time = (code << 32) | (code >>> 32);
			d = new Date(time);
		}
		return d;
	}
    
	static long encodeDate(long time)
	{
		// Swaps the 32-bit halves, then xors with MAGIC. decodeDate reverses both steps.
		return MAGIC^((time >>> 32)|(time << 32));
	}

	
	/** Is there only 1 java process per host
	 * @return true if limited to a single process per host */
	public boolean isSingleIP()
	{
		// Returns false only for a valid, unexpired license whose key allows more than one
		// process.
		if (isValid() && 
            !isExpired() &&
			!licenseObject.isSingleIP())
		{
			return false;
		}
		else
		{
			return true;
		}
	}

    /** If true, this product is licensed for EJB use */
    public boolean isEJBEnabled()
    {
        // Invalid licenses are checked first so licenseObject is never dereferenced when null.
        return isValid() && !licenseObject.isPro();
    }
    
	// Is a valid license
	public boolean isValid()
	{
		return licenseObject != null;
	}

	
	/** Returns major version of this product
	* @return major version level. 
	*/
	public int getMajorVersion()
	{
		return	JRunServer.getMajorVersion();
	}

	/** Returns encoded evaluation date useful for persistence. 
	 * @return Encoded date information.
	 */
	public long getEvalCode()
	{
		return evalCode;
	}

	/** Get the expiration date
	 * @return null means unlimited expiration date. */
	public Date getExpirationDate()
	{
		return expDate;
	}

	/** Returns initial number of days used during evaluation 
	 *	@return Number of evaluation days or 0 if unlimited
	 *
	 */
	public int getEvalDays()
	{
		return evalDays;
	}

	/** Returns number of evaluation days left 
	 * @return number of Evaluation days, can return 0 if evaluation is expired with no future date or unlimited
	 */
	public long getEvalDaysLeft()
	{
		long diffDays = 0L;

		if (expDate != LicenseServiceMBean.UNLIMITED_EXPIRATION)
		{
			int millisecToDays = 1000 * 60 * 60 * 24;
			// Counts whole days since the epoch in UTC and floors the result at 0, so a past
			// expiry gives 0, not a negative number.
			long today = (new Date()).getTime() / millisecToDays;
			long expDay = expDate.getTime() / millisecToDays;

            diffDays = Math.max(0L,expDay - today);
        }
		
		return(diffDays);
	}

	/** Returns true if the evaluation period has ended */
	public boolean isExpired()
	{
		// Unlimited licenses have a null expDate and so never expire.
		return expDate != null && getEvalDaysLeft() == 0;
	}

	/** Returns edition name 
	 * @return <code>Professional</code>, <code>Advanced</code>, <code>Enterprise</code>, etc.  
	 */
	public String getEdition()
	{
		String s;
        
		if (isValid())
            s = licenseObject.getEdition();
		else
            s = RB.getString(this, "DeveloperEdition.edition");
        return s;		
	}
    
	/** Is an edition upgrade.
	* @return true if this is an edition upgrade.
	*/
	public boolean isUpgrade()
	{
		boolean upgrade = false;

		if (isValid())
		 upgrade = licenseObject.isUpgrade();

		return upgrade;
	}

	/** Returns the license type description 
	 * @return The license type of this license.  
	 */
	public String getLicenseType()
	{
		String s = ""; 
		if (isValid())
			s = licenseObject.getLicenseType();
		else
		s = RB.getString(this, "DeveloperEdition.licenseType");
			
		return s;
	}

	/** Returns the last warning message.
	 * @return the warning message, or null if there is none */
	public String getLastWarningMessage()
	{
		return warningMessage;
	}
}
