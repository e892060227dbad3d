/*
 * A value object filled either by key decoding or by a product-table entry, through three package
 * constructors. The first sets only the valid flag. The second sets the product number, edition,
 * platform, upgrade and educational flags and a required product. The third sets the key, prefix,
 * version, license code, serial and product number. Fields a constructor does not set keep their
 * defaults of null, 0 or false, and _valid stays true for the second and third.
 */
package solberel.license;

public class ProductInfo {
	/**
	 * These numbers differ from JRun40LicenseObject's edition constants, and the validator stores
	 * values using the latter.
	 */
	public static final int EDITION_PRO=1;
	public static final int EDITION_ENT=2;

	public static final int PLATFORM_WIN=1;
	public static final int PLATFORM_LIN=2;
	public static final int PLATFORM_SOL=3;
	public static final int PLATFORM_HPUX=4;
	public static final int PLATFORM_MAC=5;
	public static final int PLATFORM_MULTI=6;

	private boolean _valid=true;
	private String _key;
	private String _prefix;
	private int _version;
	private int _licCode;
	private int _rsn;
	private int _prodNum;
	private boolean _upgrade=false;
	private int _platform=0;
	private int _edition=0;
	private boolean _singleUser=false;
	private int _nversion=0;
	private boolean _educational=false;

	//required product for upgrade
	private ProductInfo _required;

	/**
	 * With false, prefix and version stay unset, so callers check isValid before reading them.
	 */
	ProductInfo(boolean b)	{
		_valid=b;
	}

	ProductInfo(int pn,int edt,int pf,boolean upd,boolean edu,ProductInfo req) {
		_prodNum=pn;
		_edition=edt;
		_platform=pf;
		_upgrade=upd;
		_educational=edu;
		_required=req;
	}

	ProductInfo(String strKey,String prefix,int ver,int code,int rsn,int pn)	{
		_key=strKey;
		_prefix=prefix;
		_version=ver;
		_licCode=code;
		_rsn=rsn;
		_prodNum=pn;
		// Integer division keeps the major version only, so 400 becomes 4.
		_nversion = _version / 100;
	}

	public void setUpgrade(boolean b) {
		this._upgrade=b;
	}

	public boolean isUpgrade() {
		return _upgrade;
	}

	public boolean isValid() {
		return _valid;
	}

	public String getPrefix() {
		return _prefix;
	}

	public int getEdition() {
		return _edition;
	}

	public int getPlatform() {
		return _platform;
	}

	public int getVersion() {
		return _version;
	}

	public int getLicCode() {
		return _licCode;
	}

	public int getSN() {
		return _rsn;
	}

	public int getProductNum() {
		return _prodNum;
	}

	public int getNumVersion() {
		return _nversion;
	}

	public boolean isEducational() {
		return _educational;
	}

	public void setRequired(ProductInfo req) {
		this._required=req;
	}

	public ProductInfo getRequired() {
		return _required;
	}

	public void setSingleUser(boolean single) {
		this._singleUser=single;
	}

	public boolean isSingleUser() {
		return _singleUser;
	}

	/**
	 * Joins the key fields with "|". It leaves out the numeric version, the single-user and
	 * educational flags, and the required product.
	 */
	public String toString() {
		String str=_valid+"|"+_key+"|"+_prefix+"|"+_edition+"|"+_platform+"|"+_version+"|"+
			_licCode+"|"+_rsn+"|"+_prodNum+"|"+_upgrade;
		return str;
	}
}
