package solberel.util;

import java.util.Hashtable;

/**
 * The hashtable Decoder keeps its product entries in. A plain Hashtable does the work.
 */
public class FastHashtable extends Hashtable {
}
